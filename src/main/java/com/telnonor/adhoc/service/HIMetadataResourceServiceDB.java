/*
 * Upserts one row per metadata id in METADATA_RESOURCE through the shared JdbcTemplate.
 */
package com.telnonor.adhoc.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * The cache flag of each metadata in the resource database.
 */
@Service
public class HIMetadataResourceServiceDB {

    @Autowired
    JdbcTemplate jdbcTemplate;

    public void setCache(int metadataId, boolean cache) {
        // An update count of 0 means the id has no row yet, so a row is inserted with the flag.
        if (jdbcTemplate.update("UPDATE METADATA_RESOURCE SET CACHED = ? WHERE METADATA_ID = ?", cache, metadataId) == 0) {
            jdbcTemplate.update("INSERT INTO METADATA_RESOURCE (METADATA_ID, CACHED) VALUES (?, ?)", metadataId, cache);
        }
    }
}
