/*
 * Plain bean that PhaseDetailsService maps field for field to a CUBE_PHASE_DETAILS row, reading
 * and writing every field. The database assigns the id on insert. addCubePhaseDetails returns that
 * id and does not store it on this object.
 */
package com.telnonor.admin.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One run of a dump phase, as stored in the resource database.
 */
public class CubePhaseDetails {

    /**
     * Zero until set. The insert ignores it, and the update uses it to pick the row.
     */
    private long id;
    private String phaseName;
    private String processName;
    private String processStatus;
    private String lastPhase;
    private long lastPhaseId;
    /**
     * Either date may be null, and it is then stored as SQL NULL.
     */
    private Date processStartTime;
    private Date processEndTime;
    private String triggeredBy;
    /**
     * Text that findCubePhaseDetailsByMetadataId matches exactly.
     */
    private String metadataId;
    /**
     * Starts empty and is stored joined with commas, so a name that contains a comma comes back as
     * two names.
     */
    private List<String> dbNames = new ArrayList<>();

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getPhaseName() { return phaseName; }
    public void setPhaseName(String phaseName) { this.phaseName = phaseName; }
    public String getProcessName() { return processName; }
    public void setProcessName(String processName) { this.processName = processName; }
    public String getProcessStatus() { return processStatus; }
    public void setProcessStatus(String processStatus) { this.processStatus = processStatus; }
    public String getLastPhase() { return lastPhase; }
    public void setLastPhase(String lastPhase) { this.lastPhase = lastPhase; }
    public long getLastPhaseId() { return lastPhaseId; }
    public void setLastPhaseId(long lastPhaseId) { this.lastPhaseId = lastPhaseId; }
    public Date getProcessStartTime() { return processStartTime; }
    public void setProcessStartTime(Date processStartTime) { this.processStartTime = processStartTime; }
    public Date getProcessEndTime() { return processEndTime; }
    public void setProcessEndTime(Date processEndTime) { this.processEndTime = processEndTime; }
    public String getTriggeredBy() { return triggeredBy; }
    public void setTriggeredBy(String triggeredBy) { this.triggeredBy = triggeredBy; }
    public String getMetadataId() { return metadataId; }
    public void setMetadataId(String metadataId) { this.metadataId = metadataId; }
    public List<String> getDbNames() { return dbNames; }
    /**
     * A null list here makes String.join in setValues throw on the next insert or update.
     */
    public void setDbNames(List<String> dbNames) { this.dbNames = dbNames; }
}
