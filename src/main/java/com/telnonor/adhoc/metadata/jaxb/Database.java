/*
 * Describes a connection's database. Name, catalog and schema are child text elements, and tables
 * is the nested tables element. A missing element leaves its field null.
 */
package com.telnonor.adhoc.metadata.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Database {

    private String name;
    private String catalog;
    private String schema;
    private Tables tables;

    public String getName() {
        return name;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public Tables getTables() {
        return tables;
    }
}
