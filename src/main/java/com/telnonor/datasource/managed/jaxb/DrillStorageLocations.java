/*
 * List of storage locations. Each repeated storageDetails child becomes one StorageLocation, and
 * with none the list stays empty.
 */
package com.telnonor.datasource.managed.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class DrillStorageLocations {

    private List<StorageLocation> storageDetails = new ArrayList<>();

    public List<StorageLocation> getStorageDetails() {
        return storageDetails;
    }
}
