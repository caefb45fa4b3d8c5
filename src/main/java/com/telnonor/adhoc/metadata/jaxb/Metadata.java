/*
 * Root of a metadata XML file, read by MetadataDBUtility, with children bound by field name.
 * Connections is null when the file has no connections element. When that element is present but
 * empty, its list is empty.
 */
package com.telnonor.adhoc.metadata.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A metadata file: the main connection and database, and further connection databases.
 */
@XmlRootElement(name = "metadata")
@XmlAccessorType(XmlAccessType.FIELD)
public class Metadata {

    private String metadataId;
    private String fileName;
    private ConnectionDetails connectionDetails;
    private Database database;
    private Connections connections;

    public String getMetadataId() {
        return metadataId;
    }

    public String getFileName() {
        return fileName;
    }

    public ConnectionDetails getConnectionDetails() {
        return connectionDetails;
    }

    public Database getDatabase() {
        return database;
    }

    public Connections getConnections() {
        return connections;
    }
}
