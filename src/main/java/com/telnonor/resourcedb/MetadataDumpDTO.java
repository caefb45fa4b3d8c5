/*
 * Holds one saved dump's fields, each reached through a plain getter and setter pair with no
 * checks.
 */
package com.telnonor.resourcedb;

import java.util.Date;

/**
 * A saved dump, as the dump service answers it.
 */
public class MetadataDumpDTO {

    /**
     * A primitive, so an id that was never set reads as 0 rather than null.
     */
    private long id;
    private String dumpType;
    private String name;
    private String path;
    private String status;
    private String title;
    /**
     * Date is mutable, and the getter and setter hand over the same instance, so a caller that
     * changes it changes the DTO too.
     */
    private Date lastUpdatedTime;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getDumpType() { return dumpType; }
    public void setDumpType(String dumpType) { this.dumpType = dumpType; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public Date getLastUpdatedTime() { return lastUpdatedTime; }
    public void setLastUpdatedTime(Date lastUpdatedTime) { this.lastUpdatedTime = lastUpdatedTime; }
}
