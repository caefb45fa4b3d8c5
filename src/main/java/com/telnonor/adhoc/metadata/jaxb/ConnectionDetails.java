/*
 * Bound from a connectionDetails element. Child element names follow the field names, and a
 * missing element leaves its field null.
 */
package com.telnonor.adhoc.metadata.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A stored connection's id and type, or a directory whose files are the tables.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ConnectionDetails {

    private String connectionId;
    private String connectionType;
    private String directory;
    private DriverClass driverClass;

    public String getConnectionId() {
        return connectionId;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public String getDirectory() {
        return directory;
    }

    public DriverClass getDriverClass() {
        return driverClass;
    }

    /**
     * This is the one setter, so the driver class can be replaced after the file is read. The
     * other fields are set only by JAXB.
     */
    public void setDriverClass(DriverClass driverClass) {
        this.driverClass = driverClass;
    }
}
