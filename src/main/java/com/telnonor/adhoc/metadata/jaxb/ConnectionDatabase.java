/*
 * Pairs a connection's details with the database read over it. Connections keeps a list of these,
 * and the child element names follow the field names.
 */
package com.telnonor.adhoc.metadata.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ConnectionDatabase {

    private ConnectionDetails connectionDetails;
    private Database database;

    public ConnectionDetails getConnectionDetails() {
        return connectionDetails;
    }

    public Database getDatabase() {
        return database;
    }
}
