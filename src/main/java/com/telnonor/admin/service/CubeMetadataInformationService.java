/*
 * Adds and removes CUBE_METADATA_INFORMATION rows through the shared JdbcTemplate, with rows
 * grouped by the phase id they record.
 */
package com.telnonor.admin.service;

import com.telnonor.admin.model.CubeMetadataInformation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class CubeMetadataInformationService {

    @Autowired
    JdbcTemplate jdbcTemplate;

    public void addCubeMetadataInformation(CubeMetadataInformation information) {
        // Arguments follow the order of the column list. Each call adds a row without checking for
        // duplicates.
        jdbcTemplate.update("INSERT INTO CUBE_METADATA_INFORMATION (LAST_PHASE_ID, PHASE_NAME, STORAGE_LOCATION, TOTAL_RECORDS,"
                        + " TABLE_NAME) VALUES (?, ?, ?, ?, ?)", information.getLastPhaseId(), information.getPhaseName(),
                information.getStorageLocation(), information.getTotalRecords(), information.getTableName());
    }

    public void deleteCubeMetadataInformationByLastPhaseId(long lastPhaseId) {
        // Removes every row of that phase at once. Zero matches is not an error.
        jdbcTemplate.update("DELETE FROM CUBE_METADATA_INFORMATION WHERE LAST_PHASE_ID = ?", lastPhaseId);
    }
}
