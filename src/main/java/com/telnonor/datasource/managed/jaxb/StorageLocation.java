/*
 * One storage location, bound from the text of a path child element.
 */
package com.telnonor.datasource.managed.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class StorageLocation {

    private String path;

    public String getPath() {
        return path;
    }
}
