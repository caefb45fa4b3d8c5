/*
 * Collects a database's tables. @XmlElement names each repeated item table rather than tableList,
 * and an absent item leaves the list empty.
 */
package com.telnonor.adhoc.metadata.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Tables {

    @XmlElement(name = "table")
    private List<Table> tableList = new ArrayList<>();

    public List<Table> getTableList() {
        return tableList;
    }
}
