/*
 * Removes a metadata dump: drops every Spark database the phase record lists, deletes the stored
 * table records and the phase record, and clears the metadata's cache flag. It runs only when both
 * the master and Spark are reported started. It throws DumpDeleteException otherwise, or when no
 * phase record has the given id.
 */
package com.telnonor.spark.service;

import com.telnonor.adhoc.service.HIMetadataResourceServiceDB;
import com.telnonor.admin.model.CubePhaseDetails;
import com.telnonor.admin.service.CubeMetadataInformationService;
import com.telnonor.admin.service.IDumpDeleteHandler;
import com.telnonor.admin.service.PhaseDetailsService;
import com.telnonor.efw.AppStatistics;
import com.telnonor.spark.exception.DumpDeleteException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("metadataDumpDeleteHandler")
public class MetadataDumpDeleteHandler implements IDumpDeleteHandler {


    private final static Logger LOGGER
            = LoggerFactory.getLogger(MetadataDumpDeleteHandler.class);
    @Autowired
    HIMetadataResourceServiceDB mdServiceDb;
    @Autowired
    SparkDeleteService sparkDeleteService;
    @Autowired
    PhaseDetailsService phaseDetailsService;
    @Autowired
    CubeMetadataInformationService cubeMdInfoService;


    @Override
    public boolean delete(long id) {
        if(AppStatistics.isMASTER_STARTED() && AppStatistics.isSPARK_STARTED()) {
            CubePhaseDetails details = phaseDetailsService.findCubePhaseDetails(id);
            if(details == null){
                throw new DumpDeleteException("Dump not found.");
            }
            int metadataId = Integer.valueOf(details.getMetadataId());
            List<String> dbNames = details.getDbNames();
            dbNames.forEach(sparkDeleteService::delete);
            // Deletes go by lastPhaseId, which DeepStoragePhase sets to the record's own id when
            // the run ends. The same id is copied into each table record.
            long lastPhaseId = details.getLastPhaseId();
            cubeMdInfoService.deleteCubeMetadataInformationByLastPhaseId(lastPhaseId);
            phaseDetailsService.deleteCubePhaseDetails(lastPhaseId);
            // Undoes the cache flag that CubeDumpHandler set after a successful dump.
            mdServiceDb.setCache(metadataId,false);
            return true;
        }else{
            throw new DumpDeleteException("DICE not started.");
        }
    }
}
