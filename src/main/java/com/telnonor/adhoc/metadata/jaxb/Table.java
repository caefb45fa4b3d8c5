/*
 * One table of a database. Its identifying values come from attributes of the table element, while
 * its columns come from a nested columns element.
 */
package com.telnonor.adhoc.metadata.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class Table {

    @XmlAttribute
    private String id;
    @XmlAttribute
    private String name;
    @XmlAttribute
    private String originalName;
    @XmlAttribute
    private String type;
    /**
     * Null when the table element has no columns child.
     */
    private Columns columns;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getType() {
        return type;
    }

    public Columns getColumns() {
        return columns;
    }
}
