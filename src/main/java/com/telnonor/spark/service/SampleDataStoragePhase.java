/*
 * Copies a capped sample of each non-view table described by a cube's metadata into Spark-managed
 * tables and records the run as a phase. executePhase first saves a phase record so its id exists
 * before any table is stored. Then, for the main connection and for each extra connection
 * database, it rebuilds the table and column maps, creates and switches to a Spark database, and
 * calls dumpTables. dumpTables passes each non-view table to dumpDataUsingTableName. If any step
 * fails, the phase record is marked FAILED and every database created so far is deleted.
 */
package com.telnonor.spark.service;

import com.telnonor.adhoc.metadata.jaxb.Column;
import com.telnonor.adhoc.metadata.jaxb.ConnectionDatabase;
import com.telnonor.adhoc.metadata.jaxb.ConnectionDetails;
import com.telnonor.adhoc.metadata.jaxb.Connections;
import com.telnonor.adhoc.metadata.jaxb.Database;
import com.telnonor.adhoc.metadata.jaxb.Metadata;
import com.telnonor.admin.model.CubeMetadataInformation;
import com.telnonor.admin.model.CubePhaseDetails;
import com.telnonor.admin.utils.AuthenticationUtils;
import com.telnonor.efw.framework.utils.ApplicationContextAccessor;
import com.telnonor.efw.utility.HISparkContext;
import com.telnonor.efw.utility.JsonUtils;
import com.telnonor.resourcedb.processor.DBProcessor;
import com.telnonor.spark.dataloader.DataLoaderFactory;
import com.telnonor.spark.utils.ConnectionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SaveMode;
import org.apache.spark.sql.SparkSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SampleDataStoragePhase extends DeepStoragePhase {

    private static final Logger LOGGER = LoggerFactory.getLogger(SampleDataStoragePhase.class);


    public SampleDataStoragePhase(Metadata metadata) {
        super(metadata);
    }

    public SampleDataStoragePhase(String metadataFileName, String location) {
        super(metadataFileName, location);
    }

    @SuppressWarnings("unchecked")
    public Boolean dumpDataUsingTableName(String tableName, List<Column> columnList, ConnectionDetails connectionDetails) {
        // The connection is normalised to standard JSON keys, and its "driverclass" value decides
        // which driver sparkWrapper loads.
        JSONObject connection = ConnectionUtils.getStandardConnection(getJsonConnectionDetails(connectionDetails));
        String driverClass = connection.getString("driverclass");

        // For a middleware driver, a Drill driver is swapped into connectionDetails and copied
        // back into the JSON, so the loaded driver and the connection used for reading name the
        // same class.
        if (driverClass.startsWith(JsonUtils.getHiMiddleWareName())) {
            sparkWrapper.updateDrillDriver(connectionDetails);
            driverClass = connectionDetails.getDriverClass().getDriverClass();
            connection.put("driverclass", driverClass);
        }
        sparkWrapper.loadDriver(driverClass);
        Dataset<Row> rowDataset;
        // A name with an extension is read as a file by the loader registered for that extension;
        // a name without one is read as a table over the JDBC connection.
        String extension = FilenameUtils.getExtension(tableName);


        String saveTableName;
        if (StringUtils.isBlank(extension)) {
            rowDataset = getRowDataset(tableName, connection);
        } else {
            rowDataset = DataLoaderFactory.getDataLoader(extension).load(tableName);
        }
        // File sources are saved without their extension and with special characters replaced, so
        // "orders.csv" becomes a table named from "orders".
        saveTableName = StringUtils.isBlank(extension) ? tableName : DBProcessor.checkAndReplaceSpecialChars
                ((FilenameUtils.removeExtension(tableName)));

        Long sampleSize = HISparkContext.getSampleSize();
        sparkWrapper.resetDriver();
        long count;
        // Keep only up to the configured sample size
        if ((count = rowDataset.count()) > sampleSize) {
            rowDataset = rowDataset.limit(Math.toIntExact(sampleSize));


        }
        // Overwrite replaces any same-named table in the database selected by the latest "use"
        // statement in executePhase.
        rowDataset.write().mode(SaveMode.Overwrite).saveAsTable(saveTableName);
        CubeMetadataInformation cubeMetadataInformation = new CubeMetadataInformation();
        // phaseId is assigned in executePhase, so this method needs that method to run first.
        cubeMetadataInformation.setLastPhaseId(phaseId);
        cubeMetadataInformation.setPhaseName("sample-storage");
        cubeMetadataInformation.setStorageLocation(HISparkContext.getWareHousePath());
        cubeMetadataInformation.setTotalRecords(count);
        cubeMetadataInformation.setTableName(saveTableName);

        cubeMetadata.addCubeMetadataInformation(cubeMetadataInformation);
        return true;
    }


    @Override
    public Boolean executePhase() {
        CubePhaseDetails cubePhaseDetails = new CubePhaseDetails();
        cubePhaseDetails.setPhaseName("sample_storage");
        cubePhaseDetails.setProcessStatus("STARTED");
        // -1 marks the record as not yet linked to a phase. It is replaced with the real id when
        // the run ends.
        cubePhaseDetails.setLastPhaseId(-1L);
        String processName = Thread.currentThread().getName() + "- " + Thread.currentThread().getId();
        cubePhaseDetails.setProcessName(processName);
        cubePhaseDetails.setLastPhase("NA");
        cubePhaseDetails.setProcessStartTime(new Date());
        cubePhaseDetails.setTriggeredBy(AuthenticationUtils.getUserId());
        cubePhaseDetails.setMetadataId(metadata.getMetadataId());
        // The id is taken before any tables are dumped because each stored table's metadata
        // carries it.
        phaseId = phaseDetailsService.addCubePhaseDetails(cubePhaseDetails);
        CubePhaseDetails storedPhaseDetails = phaseDetailsService.findCubePhaseDetails(phaseId);
        Boolean success = true;
        String status = "SUCCESS";
        List<String> dbNames = new ArrayList<>();
        try {
            populateTableMap(metadata.getDatabase());
            populateColumnMap();


            SparkSession sparkSession = sparkWrapper.getSparkSession();
            // The database name joins the connection id and the database name, then sanitises the
            // result, so the same database name under different connections gets separate Spark
            // databases.
            String dbName = DBProcessor.checkAndReplaceSpecialChars(metadata.getConnectionDetails().getConnectionId() +
                    metadata.getDatabase().getName()).trim();

            sparkSession.sql("create database " + dbName);
            sparkSession.sql("use " + dbName);
            // A name is added only after create succeeds, so cleanup never targets a database this
            // run did not create.
            dbNames.add(dbName);
            dumpTables(metadata.getConnectionDetails());
            Connections connections;
            List<ConnectionDatabase> connectionDatabases;
            ConnectionDetails connectionDetails;
            Database database;

            if ((connections = metadata.getConnections()) != null && !((connectionDatabases = connections.getConnectionDatabase()).isEmpty())) {


                for (ConnectionDatabase connectionDatabase : connectionDatabases) {


                    connectionDetails = connectionDatabase.getConnectionDetails();
                    database = connectionDatabase.getDatabase();
                    // The map is reset so that tables from the previous database are not dumped
                    // again under this one.
                    this.tableMap = new HashMap<>();

                    populateTableMap(database);

                    populateColumnMap();


                    dbName = DBProcessor.checkAndReplaceSpecialChars(connectionDetails.getConnectionId() +
                            database.getName()).trim();
                    sparkSession.sql("create database " + dbName);
                    sparkSession.sql("use " + dbName);
                    dbNames.add(dbName);

                    dumpTables(connectionDetails);
                }

            }


        } catch (Exception e) {
            // Any failure stops the remaining databases. The names collected so far stay in
            // dbNames for cleanup.
            LOGGER.error("Exception occurred during phase execution {}", e);
            failureMessage = e.getMessage();
            success = false;
            status = "FAILED";

        }

        // The saved record from the service is edited, not the local object, so it keeps the id
        // and fields the store holds.
        cubePhaseDetails = storedPhaseDetails;
        cubePhaseDetails.setProcessStatus(status);
        cubePhaseDetails.setProcessEndTime(new Date());
        cubePhaseDetails.setLastPhaseId(phaseId);
        cubePhaseDetails.setDbNames(dbNames);
        phaseDetailsService.editCubePhaseDetails(cubePhaseDetails);
        if (!success) {
            // Cleanup runs only after the FAILED status and database names have been saved.
            dbNames.forEach(ApplicationContextAccessor.getBean(SparkDeleteService.class)::delete);
        }
        return success;
    }


    private void dumpTables(ConnectionDetails connectionDetails) {
        tableMap.forEach((s, table) -> {
            List<Column> partitionColumns = getPartitionColumnNames(table);

            // Views are skipped, so only base tables and files are sampled.
            if (!"view".equalsIgnoreCase(table.getType())) {
                dumpDataUsingTableName(table.getName(), partitionColumns, connectionDetails);
            }
        });
    }


}
