/*
 * Holds the text of a driverClass element. @XmlValue maps the element's text content, so the
 * element carries simple content and has no children.
 */
package com.telnonor.adhoc.metadata.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
public class DriverClass {

    @XmlValue
    private String driverClass;

    public String getDriverClass() {
        return driverClass;
    }

    public void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }
}
