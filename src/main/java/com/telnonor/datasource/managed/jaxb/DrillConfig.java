/*
 * JAXB root of a storage config XML. Its root element is drillConfig by default, and it holds the
 * storage locations.
 */
package com.telnonor.datasource.managed.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DrillConfig {

    private DrillStorageLocations drillStorageLocations;

    public DrillStorageLocations getDrillStorageLocations() {
        return drillStorageLocations;
    }
}
