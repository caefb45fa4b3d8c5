/*
 * Copies a metadata's tables into Spark storage, either fully or as sample data, and answers with
 * a JSON summary of the stored dump. It runs the chosen phase, marks the metadata as cached, and
 * builds the summary from the phase record found by metadata id. An interruption reverts the dump
 * through the metadata delete handler and answers "Dump Save Reverted". Other failures are
 * rethrown. In every case the request id, if given, is removed from the active query registry.
 */
package com.telnonor.spark.service;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telnonor.adhoc.metadata.jaxb.Metadata;
import com.telnonor.adhoc.service.HIMetadataResourceServiceDB;
import com.telnonor.admin.model.CubePhaseDetails;
import com.telnonor.admin.service.PhaseDetailsService;
import com.telnonor.datasource.ActiveQueryRegistry;
import com.telnonor.efw.exceptions.EfwServiceException;
import com.telnonor.efw.framework.utils.ApplicationContextAccessor;
import com.telnonor.efw.serviceframework.IComponent;
import com.telnonor.resourcedb.MetadataDumpDTO;

import net.sf.json.JSONObject;

public class CubeDumpHandler implements IComponent {

    /**
     * Keeps no instance state; each call works only with its own local variables.
     */
    public boolean isThreadSafeToCache() {
        return true;
    }

    @Override
    public String executeComponent(String request) {
        // The request must carry location, metadataFileName and dumpType; requestId is read only
        // when present.
        JSONObject jsonObject = JSONObject.fromObject(request);
        String location = jsonObject.getString("location");
        String metadataFileName = jsonObject.getString("metadataFileName");
        String dumpType = jsonObject.getString("dumpType");
        ActiveQueryRegistry registry = ActiveQueryRegistry.getRegistry();
        ObjectNode response = JsonNodeFactory.instance.objectNode();
        DeepStoragePhase deepStoragePhase = null;
        try {
            // dumpType is matched ignoring case. A false phase result becomes an
            // EfwServiceException carrying the phase's failure message, which the catch below
            // rethrows with the same text.
            if (dumpType.equalsIgnoreCase("deep")) {
                deepStoragePhase = new DeepStoragePhase(metadataFileName, location);
                boolean status = deepStoragePhase.executePhase();
                if (!status) {
                    throw new EfwServiceException(deepStoragePhase.getFailureMessage());
                }
            } else if (dumpType.equalsIgnoreCase("sample")) {
                // The sample phase is a DeepStoragePhase subclass, so the code after the branch
                // treats both phases alike.
                deepStoragePhase = new SampleDataStoragePhase(metadataFileName, location);
                boolean status = deepStoragePhase.executePhase();
                if (!status) {
                    throw new EfwServiceException(deepStoragePhase.getFailureMessage());
                }
            } else {
                throw new EfwServiceException("Please provide a valid dumpType");
            }
            Metadata metadata = deepStoragePhase.getMetadata();
            HIMetadataResourceServiceDB resourceService = ApplicationContextAccessor.getBean(HIMetadataResourceServiceDB.class);
            // Marks the metadata as cached; MetadataDumpDeleteHandler clears the flag again when
            // the dump is deleted.
            resourceService.setCache(Integer.valueOf(metadata.getMetadataId()), true);
            response.put("message", "Cube Dump Successful");
            PhaseDetailsService phaseDetailsService = ApplicationContextAccessor.getBean(PhaseDetailsService.class);
            // The phase record is looked up by metadata id, and its id, end time and status fill
            // the response object.
            CubePhaseDetails cubePhaseDetails = phaseDetailsService.findCubePhaseDetailsByMetadataId(metadata.getMetadataId());
            MetadataDumpDTO metadataDumpDTO = new MetadataDumpDTO();
            metadataDumpDTO.setDumpType(dumpType);
            metadataDumpDTO.setId(cubePhaseDetails.getId());
            metadataDumpDTO.setLastUpdatedTime(cubePhaseDetails.getProcessEndTime());
            metadataDumpDTO.setName(metadataFileName);
            metadataDumpDTO.setPath(location + "/" + metadataFileName);
            metadataDumpDTO.setStatus(cubePhaseDetails.getProcessStatus());
            metadataDumpDTO.setTitle(metadata.getFileName());
            response.putPOJO("data", metadataDumpDTO);
        } catch (Exception exception) {
            // Interruption is recognised either as InterruptedException or by the "Interrupted"
            // message that DeepStoragePhase throws. Fields already put on success are removed. The
            // dump is then deleted by phase id, so the cache flag set above is also cleared.
            if (exception instanceof InterruptedException || "Interrupted".equals(exception.getMessage())) {
                if (response.has("message")) {
                    response.remove("message");
                }
                if (response.has("data")) {
                    response.remove("data");
                }
                if (deepStoragePhase != null && deepStoragePhase.getPhaseId() != null) {
                    MetadataDumpDeleteHandler deleteHandler = (MetadataDumpDeleteHandler) ApplicationContextAccessor.getBean("metadataDumpDeleteHandler");
                    deleteHandler.delete(deepStoragePhase.getPhaseId());
                }
                response.put("message", "Dump Save Reverted");
            } else {
                // Every other failure, including a false phase result raised above, is rethrown
                // with only its message.
                throw new EfwServiceException(exception.getMessage());
            }
        } finally {
            // Runs whether the dump succeeded, was reverted or failed, so the registry entry for
            // the request is removed in all three cases.
            if (jsonObject.has("requestId"))
                registry.deregisterDumpSaveThread(jsonObject.getString("requestId"));
        }
        return response.toString();
    }
}
