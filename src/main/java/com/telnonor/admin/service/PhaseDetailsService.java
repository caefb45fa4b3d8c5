/*
 * Maps CubePhaseDetails to CUBE_PHASE_DETAILS rows for insert, lookup, update and delete. Insert
 * and update share setValues, which binds parameters 1 to 10 in one fixed order, so both SQL
 * column lists must keep that order. The update adds the id as parameter 11. Reads go through
 * toDetails, which rebuilds each bean and splits the stored dbNames text back into a list.
 */
package com.telnonor.admin.service;

import com.telnonor.admin.model.CubePhaseDetails;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Service;

/**
 * Cube phase details in the resource database; the dbNames are kept as one comma-separated text.
 */
@Service
public class PhaseDetailsService {

    /**
     * The trailing space lets a WHERE clause be appended directly.
     */
    private static final String SELECT = "SELECT * FROM CUBE_PHASE_DETAILS ";

    @Autowired
    JdbcTemplate jdbcTemplate;

    public long addCubePhaseDetails(CubePhaseDetails details) {
        // Receives the key the database generates for the new row.
        KeyHolder keyHolder = new GeneratedKeyHolder();
        jdbcTemplate.update(connection -> {
            PreparedStatement statement = connection.prepareStatement("INSERT INTO CUBE_PHASE_DETAILS (PHASE_NAME, PROCESS_NAME,"
                    + " PROCESS_STATUS, LAST_PHASE, LAST_PHASE_ID, PROCESS_START_TIME, PROCESS_END_TIME, TRIGGERED_BY,"
                    + " METADATA_ID, DB_NAMES) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
            setValues(statement, details);
            return statement;
        }, keyHolder);
        // Only the single generated id is read. If no key comes back, getKey returns null and
        // longValue throws.
        return keyHolder.getKey().longValue();
    }

    public CubePhaseDetails findCubePhaseDetails(long id) {
        List<CubePhaseDetails> found = jdbcTemplate.query(SELECT + "WHERE ID = ?", this::toDetails, id);
        // Null when no row has the id. Otherwise the first row returned is used.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The newest phase of the metadata, or null.
     */
    public CubePhaseDetails findCubePhaseDetailsByMetadataId(String metadataId) {
        // Sorting by descending ID puts the highest id first. Every match is still read before the
        // first is kept.
        List<CubePhaseDetails> found = jdbcTemplate.query(SELECT + "WHERE METADATA_ID = ? ORDER BY ID DESC",
                this::toDetails, metadataId);
        return found.isEmpty() ? null : found.get(0);
    }

    public void editCubePhaseDetails(CubePhaseDetails details) {
        jdbcTemplate.update(connection -> {
            PreparedStatement statement = connection.prepareStatement("UPDATE CUBE_PHASE_DETAILS SET PHASE_NAME = ?,"
                    + " PROCESS_NAME = ?, PROCESS_STATUS = ?, LAST_PHASE = ?, LAST_PHASE_ID = ?, PROCESS_START_TIME = ?,"
                    + " PROCESS_END_TIME = ?, TRIGGERED_BY = ?, METADATA_ID = ?, DB_NAMES = ? WHERE ID = ?");
            setValues(statement, details);
            // Parameter 11 is the WHERE id. With no matching row, nothing changes and no error is
            // raised.
            statement.setLong(11, details.getId());
            return statement;
        });
    }

    public void deleteCubePhaseDetails(long id) {
        // Deleting an id that has no row affects nothing and raises no error.
        jdbcTemplate.update("DELETE FROM CUBE_PHASE_DETAILS WHERE ID = ?", id);
    }

    private void setValues(PreparedStatement statement, CubePhaseDetails details) throws SQLException {
        statement.setString(1, details.getPhaseName());
        statement.setString(2, details.getProcessName());
        statement.setString(3, details.getProcessStatus());
        statement.setString(4, details.getLastPhase());
        statement.setLong(5, details.getLastPhaseId());
        statement.setTimestamp(6, toTimestamp(details.getProcessStartTime()));
        statement.setTimestamp(7, toTimestamp(details.getProcessEndTime()));
        statement.setString(8, details.getTriggeredBy());
        statement.setString(9, details.getMetadataId());
        // The list becomes one text, so [a, b] gives "a,b". An empty list gives an empty text,
        // which toDetails reads back as an empty list.
        statement.setString(10, String.join(",", details.getDbNames()));
    }

    private static Timestamp toTimestamp(Date date) {
        // Keeps a null date as SQL NULL instead of failing on getTime.
        return date == null ? null : new Timestamp(date.getTime());
    }

    /**
     * Row mapper passed to jdbcTemplate.query. The row index is not read.
     */
    private CubePhaseDetails toDetails(ResultSet resultSet, int row) throws SQLException {
        CubePhaseDetails details = new CubePhaseDetails();
        details.setId(resultSet.getLong("ID"));
        details.setPhaseName(resultSet.getString("PHASE_NAME"));
        details.setProcessName(resultSet.getString("PROCESS_NAME"));
        details.setProcessStatus(resultSet.getString("PROCESS_STATUS"));
        details.setLastPhase(resultSet.getString("LAST_PHASE"));
        // getLong gives 0 for a NULL column.
        details.setLastPhaseId(resultSet.getLong("LAST_PHASE_ID"));
        details.setProcessStartTime(resultSet.getTimestamp("PROCESS_START_TIME"));
        details.setProcessEndTime(resultSet.getTimestamp("PROCESS_END_TIME"));
        details.setTriggeredBy(resultSet.getString("TRIGGERED_BY"));
        details.setMetadataId(resultSet.getString("METADATA_ID"));
        String dbNames = resultSet.getString("DB_NAMES");
        // A null or empty column gives an empty list. Otherwise the text is split on commas, so
        // "a,b" gives [a, b]. Copying into an ArrayList makes the list modifiable, because
        // Arrays.asList is fixed-size.
        details.setDbNames(StringUtils.isEmpty(dbNames) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(dbNames.split(","))));
        return details;
    }
}
