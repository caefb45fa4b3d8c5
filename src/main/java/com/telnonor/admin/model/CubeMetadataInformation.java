/*
 * Plain bean for one CUBE_METADATA_INFORMATION row. CubeMetadataInformationService writes each
 * field to its column, and lastPhaseId ties the saved table to its phase.
 */
package com.telnonor.admin.model;

/**
 * One table saved by a dump phase.
 */
public class CubeMetadataInformation {

    /**
     * Groups rows by phase, because deletion removes every row that has this value.
     */
    private long lastPhaseId;
    private String phaseName;
    private String storageLocation;
    /**
     * A long, so counts past Integer.MAX_VALUE fit.
     */
    private long totalRecords;
    private String tableName;

    public long getLastPhaseId() { return lastPhaseId; }
    public void setLastPhaseId(long lastPhaseId) { this.lastPhaseId = lastPhaseId; }
    public String getPhaseName() { return phaseName; }
    public void setPhaseName(String phaseName) { this.phaseName = phaseName; }
    public String getStorageLocation() { return storageLocation; }
    public void setStorageLocation(String storageLocation) { this.storageLocation = storageLocation; }
    public long getTotalRecords() { return totalRecords; }
    public void setTotalRecords(long totalRecords) { this.totalRecords = totalRecords; }
    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
}
