/*
 * Wraps a metadata file's further connection databases. Each connectionDatabase child becomes one
 * entry, and with none the list stays empty.
 */
package com.telnonor.adhoc.metadata.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Connections {

    private List<ConnectionDatabase> connectionDatabase = new ArrayList<>();

    public List<ConnectionDatabase> getConnectionDatabase() {
        return connectionDatabase;
    }
}
