/*
 * Holds a table's columns. With FIELD access and no @XmlElement, each repeated child element must
 * be named column, after the field.
 */
package com.telnonor.adhoc.metadata.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Columns {

    private List<Column> column = new ArrayList<>();

    public List<Column> getColumn() {
        return column;
    }
}
