/*
 * Copies the tables described by a metadata definition into Spark databases and records the run as
 * a cube phase. Construction loads the metadata and fetches the Spark and persistence services.
 * executePhase then creates one Spark database for the main connection and one for each extra
 * connection database. For every non-view table it reads the rows over JDBC or through a file
 * loader and saves them as a Spark table. The shared tableMap is rebuilt per database, and phaseId
 * tags every stored table record; on failure the created databases are dropped.
 */
package com.telnonor.spark.service;

import com.telnonor.adhoc.metadata.genericdb.MetadataDBUtility;
import com.telnonor.adhoc.metadata.jaxb.Column;
import com.telnonor.adhoc.metadata.jaxb.ConnectionDatabase;
import com.telnonor.adhoc.metadata.jaxb.ConnectionDetails;
import com.telnonor.adhoc.metadata.jaxb.Connections;
import com.telnonor.adhoc.metadata.jaxb.Database;
import com.telnonor.adhoc.metadata.jaxb.Metadata;
import com.telnonor.adhoc.metadata.jaxb.Table;
import com.telnonor.admin.customauth.CipherUtils;
import com.telnonor.admin.model.CubeMetadataInformation;
import com.telnonor.admin.model.CubePhaseDetails;
import com.telnonor.admin.service.CubeMetadataInformationService;
import com.telnonor.admin.service.PhaseDetailsService;
import com.telnonor.admin.service.ProcessDetailsService;
import com.telnonor.admin.utils.AuthenticationUtils;
import com.telnonor.datasource.ConnectionProviderFactory;
import com.telnonor.datasource.DataSourceUtils;
import com.telnonor.datasource.DriverConnection;
import com.telnonor.efw.exceptions.EfwServiceException;
import com.telnonor.efw.framework.utils.ApplicationContextAccessor;
import com.telnonor.efw.serviceframework.ServiceUtils;
import com.telnonor.efw.utility.HISparkContext;
import com.telnonor.efw.utility.JsonUtils;
import com.telnonor.resourcedb.processor.DBProcessor;
import com.telnonor.spark.SparkWrapper;
import com.telnonor.spark.dataloader.DataLoaderFactory;
import com.telnonor.spark.dataloader.IDataLoader;
import com.telnonor.spark.utils.ConnectionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SQLContext;
import org.apache.spark.sql.SaveMode;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.functions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeepStoragePhase implements Phase {

    private final static Logger LOGGER
            = LoggerFactory.getLogger(DeepStoragePhase.class);
    private final static String myOs =
            System.getProperty("os.name").toLowerCase();
    /**
     * Must be set before initialize runs, since initialize reads its database.
     */
    protected Metadata metadata;
    /**
     * Tables of the database currently being loaded, keyed by table id; executePhase replaces it
     * for each database, and loadConnectionTables iterates it.
     */
    protected Map<String, Table> tableMap;
    protected SparkWrapper sparkWrapper;
    protected PhaseDetailsService phaseDetailsService;
    protected CubeMetadataInformationService cubeMetadata;
    /**
     * Id of the phase record created by executePhase; zero until then. Each
     * CubeMetadataInformation written by dumpDataUsingTableName carries it.
     */
    protected long phaseId;
    /**
     * Set from the exception message when executePhase fails; CubeDumpHandler reports it as the
     * error text.
     */
    protected String failureMessage;
    private Database database;
    private Map<String, Column> columnMap;
    /**
     * Set only by the two-argument constructor, and sent by generateQuery; with the Metadata
     * constructor this field and location stay null.
     */
    private String metadataFileName;
    private String location;
    /**
     * Catalog/schema prefix of the main database, computed once in initialize.
     */
    private String fullyQualifiedPrefix;

    public String getFailureMessage() {
        return failureMessage;
    }

    public void setFailureMessage(String failureMessage) {
        this.failureMessage = failureMessage;
    }

    /**
     * Takes already loaded metadata, so metadataFileName and location stay null.
     */
    public DeepStoragePhase(Metadata metadata) {
        this.metadata = metadata;
        initialize();
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Loads the metadata from location and file name before initialize reads its database.
     */
    public DeepStoragePhase(String metadataFileName, String location) {
        this.metadataFileName = metadataFileName;
        this.location = location;
        this.metadata = MetadataDBUtility.getMetadata(location, metadataFileName);
        initialize();
    }

    /**
     * Both constructors assign metadata first, because the database and the qualified prefix are
     * derived from it here.
     */
    private void initialize() {
        this.database = metadata.getDatabase();
        sparkWrapper = ApplicationContextAccessor.getBean(SparkWrapper.class);
        fullyQualifiedPrefix = getFullyQualified();
        phaseDetailsService = ApplicationContextAccessor.getBean(PhaseDetailsService.class);
        ApplicationContextAccessor.getBean(ProcessDetailsService.class);
        cubeMetadata = ApplicationContextAccessor.getBean(CubeMetadataInformationService.class);
    }

    /**
     * Collectors.toMap throws IllegalStateException if two tables share an id.
     */
    protected void populateTableMap(Database database) {
        List<Table> tables = database.getTables().getTableList();
        //noinspection Convert2MethodRef
        tableMap = tables.stream().collect(Collectors.toMap(e -> e.getId(), e -> e));
    }

    /**
     * Merges the columns of all tables in tableMap, keyed by column id. Across tables, putAll lets
     * a later column with the same id replace an earlier one. Within one table, a duplicate id
     * throws.
     */
    protected void populateColumnMap() {
        columnMap = new HashMap<>();
        tableMap.forEach((s, table) -> {
            List<Column> columnList = table.getColumns().getColumn();
            //noinspection Convert2MethodRef
            columnMap.putAll(columnList.stream().collect(Collectors.toMap(e -> e.getId(), e -> e)));
        });
    }

    /**
     * Example: catalog "c" with schema "s" gives "c.s."; catalog "c" alone gives "c."; schema "s"
     * alone gives "s."; neither gives "".
     */
    public String getFullyQualified() {
        // Prefix made of the catalog and/or schema, when present in the metadata.
        String fullyPath = "";
        if (StringUtils.isNotBlank(database.getCatalog())) {
            fullyPath += database.getCatalog() + ".";
            if (StringUtils.isNotBlank(database.getSchema())) {
                fullyPath += database.getSchema() + ".";
            }
        } else if (StringUtils.isNotBlank(database.getSchema())) {
            fullyPath += database.getSchema() + ".";
        }
        return fullyPath;
    }

    /**
     * Asks the adhoc report service for a query over every column of the table and returns
     * response.query from its reply. Original names fall back to plain names. With prefix "c.s.",
     * table "orders" and column "id", the entry is column "c.s.orders.id" with alias "id".
     */
    public String generateQuery(Table table) {
        List<Column> columnList = table.getColumns().getColumn();
        String tableOriginalName = table.getOriginalName();
        tableOriginalName = tableOriginalName == null ? table.getName() :
                tableOriginalName;
        String tableName = fullyQualifiedPrefix + tableOriginalName;
        JSONArray jsonArray = new JSONArray();
        for (Column column : columnList) {
            String originalName = column.getOriginalName();
            originalName = originalName == null ? column.getName() : originalName;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("column", tableName + "." + originalName);
            jsonObject.put("alias", originalName);
            jsonArray.add(jsonObject);
        }
        JSONObject payload = new JSONObject();
        payload.put("location", location);
        payload.put("metadataFileName", metadataFileName);
        payload.put("columns", jsonArray);
        payload.put("functions", "{}");
        payload.put("limitBy", "1000");
        payload.put("prependTableNameToAlias", "true");
        String response = ServiceUtils.execute("adhoc", "report", "generateQuery", payload.toString());
        JSONObject responseJsonObject = JSONObject.fromObject(response);
        JSONObject innerJsonObject = responseJsonObject.getJSONObject("response");
        return innerJsonObject.getString("query");
    }

    /**
     * Directory-based connections give null. Otherwise the connection id plus workflow data for
     * its type are passed to the provider factory.
     */
    public DriverConnection getConnectionFromFactory() {
        JSONObject object = new JSONObject();
        ConnectionDetails connectionDetails = metadata.getConnectionDetails();
        if (connectionDetails.getDirectory() != null) {
            return null;
        }
        object.put("id", connectionDetails.getConnectionId());
        String connectionType = connectionDetails.getConnectionType();
        DataSourceUtils.addExtraDataForWorkflowProcess(object, connectionType);
        return ConnectionProviderFactory.getConnection(object, connectionType);
    }

    /**
     * Applies the same directory rule. The id and type become the connection's JSON settings,
     * which loadConnectionTables turns into the standard form whose driverclass, jdbcurl, username
     * and password getRowDataset reads.
     */
    public JSONObject getJsonConnectionDetails(ConnectionDetails connectionDetails) {
        JSONObject object = new JSONObject();
        if (connectionDetails.getDirectory() != null) {
            return null;
        }
        object.put("id", connectionDetails.getConnectionId());
        object.put("type", connectionDetails.getConnectionType());
        return DataSourceUtils.getConnectionJson(object);
    }

    /**
     * A source with no file extension is read as a JDBC table; one with an extension goes to the
     * loader for that extension. The rows are written with overwrite into the current Spark
     * database, chosen by executePhase's use statement. A CubeMetadataInformation row then records
     * the count, warehouse path, table name and phaseId.
     */
    public Boolean dumpDataUsingTableName(String sourceName, List<Column> columnList
            , JSONObject standardConnection) {
        String ext = FilenameUtils.getExtension(sourceName);
        Dataset<Row> rowDataset;
        if (StringUtils.isBlank(ext)) {
            rowDataset = getRowDataset(sourceName, standardConnection);
        } else {
            IDataLoader dataLoader = DataLoaderFactory.getDataLoader(ext);
            rowDataset = dataLoader.load(sourceName);
        }
        sparkWrapper.resetDriver();
        // count runs a Spark job that reads the whole source before the write reads it again.
        long recordCount = rowDataset.count();
        // File sources are named after the file without its extension, with special characters
        // replaced; sales.csv is saved under a name built from sales.
        String name = StringUtils.isBlank(ext) ? sourceName : DBProcessor.checkAndReplaceSpecialChars(FilenameUtils.removeExtension(sourceName));
        rowDataset.write().mode(SaveMode.Overwrite).saveAsTable(name);
        CubeMetadataInformation cubeMetadataInformation = new CubeMetadataInformation();
        cubeMetadataInformation.setLastPhaseId(phaseId);
        cubeMetadataInformation.setPhaseName("deep-storage");
        cubeMetadataInformation.setStorageLocation(HISparkContext.getWareHousePath());
        cubeMetadataInformation.setTotalRecords(recordCount);
        cubeMetadataInformation.setTableName(name);
        cubeMetadata.addCubeMetadataInformation(cubeMetadataInformation);
        return Boolean.TRUE;
    }

    /**
     * Reads one table over JDBC with the driver, URL, user and decrypted password from the
     * standard connection, then adds hi_dump_date holding the current date.
     */
    protected Dataset<Row> getRowDataset(String sourceName, JSONObject standardConnection) {
        SparkSession sparkSession = sparkWrapper.getSparkSession();
        String driverClass = standardConnection.getString("driverclass");
        String fq;
        // Derby tables are addressed as database."table". The database is the current Spark
        // database with its leading digits stripped: since Spark names are built from connection
        // id plus database name, 12sales becomes sales, giving sales."orders".
        if (driverClass.toLowerCase().contains("derby")) {
            String currentDatabase = sparkSession.catalog().currentDatabase();
            currentDatabase = currentDatabase.replaceAll("^[0-9]+", "");
            fq = currentDatabase + ".\"" + sourceName + "\"";
        } else {
            fq = sourceName;
        }
        String jdbcurl = standardConnection.getString("jdbcurl");
        if (jdbcurl.startsWith("jdbc:mariadb")) {
            jdbcurl = jdbcurl.replace("jdbc:mariadb", "jdbc:mysql");
            jdbcurl = jdbcurl.contains("?") ? jdbcurl + "&" : jdbcurl + "?";
            jdbcurl += "permitMysqlScheme=true";
        }
        Dataset<Row> jdbcDF = sparkSession.read().format("jdbc")
                .option("url", jdbcurl).option("dbtable", fq)
                .option("driver", driverClass).option("user", standardConnection.getString("username"))
                .option("password", CipherUtils.decrypt(standardConnection.getString("password")))
                .load();
        jdbcDF = jdbcDF.withColumn("hi_dump_date", functions.current_date());
        return jdbcDF;
    }

    /**
     * Runs the query through the SQL context and adds hi_dump_date and hi_created_by, the latter
     * holding the current user id. The result is saved as tableName, partitioned by the columns'
     * original names, with plain names as fallback. With a null list nothing is saved, and TRUE is
     * still returned.
     */
    public Boolean dumpData(String query, List<Column> columnList, String tableName) {
        SQLContext sql = sparkWrapper.getSql();
        Dataset<Row> sqlDF = sql.sql(query);
        sqlDF = sqlDF.withColumn("hi_dump_date", functions.current_date());
        sqlDF = sqlDF.withColumn("hi_created_by", functions.lit(AuthenticationUtils.getUserId()));
        if (columnList != null) {
            String[] partitionColumns = new String[columnList.size()];
            int count = 0;
            for (Column column : columnList) {
                String originalName = column.getOriginalName();
                partitionColumns[count] = originalName != null ? originalName : column.getName();
                count++;
            }
            sqlDF.write()
                    .partitionBy(partitionColumns)
                    .saveAsTable(tableName);
        }
        return Boolean.TRUE;
    }

    @Override
    public Boolean executePhase() {
        // A STARTED record is stored first so that phaseId exists before any table record is
        // written; lastPhaseId stays -1 until the outcome is saved.
        CubePhaseDetails processDetails = new CubePhaseDetails();
        processDetails.setPhaseName("deep_storage");
        processDetails.setProcessStatus("STARTED");
        processDetails.setLastPhaseId(-1L);
        Thread currentThread = Thread.currentThread();
        processDetails.setProcessName(currentThread.getName() + "- " + currentThread.getId());
        processDetails.setLastPhase("NA");
        processDetails.setProcessStartTime(new Date());
        processDetails.setTriggeredBy(AuthenticationUtils.getUserId());
        processDetails.setMetadataId(metadata.getMetadataId());
        phaseId = phaseDetailsService.addCubePhaseDetails(processDetails);
        // The stored record is reloaded here and later updated in place with the outcome.
        CubePhaseDetails cubePhaseDetails = phaseDetailsService.findCubePhaseDetails(phaseId);
        Boolean status = Boolean.TRUE;
        String processStatus = "SUCCESS";
        List<String> dbNames = new ArrayList<>();
        try {
            populateTableMap(database);
            populateColumnMap();
            String connectionId = metadata.getConnectionDetails().getConnectionId();
            // The Spark database name is the connection id followed by the database name, with
            // special characters replaced and the result trimmed.
            String databaseName = connectionId + metadata.getDatabase().getName();
            databaseName = DBProcessor.checkAndReplaceSpecialChars(databaseName).trim();
            SparkSession spark = sparkWrapper.getSparkSession();
            // Spark's create database throws if the name already exists. The phase then fails
            // before the name is listed, so that existing database is not dropped.
            spark.sql("create database " + databaseName);
            spark.sql("use " + databaseName);
            // A name is added as soon as its database is created, so a failure while loading its
            // tables still stores and drops it.
            dbNames.add(databaseName);
            // Loads the main database's tables into the database just selected.
            loadConnectionTables(metadata.getConnectionDetails());
            Connections connections = metadata.getConnections();
            if (connections != null) {
                List<ConnectionDatabase> connectionDatabases = connections.getConnectionDatabase();
                if (!connectionDatabases.isEmpty()) {
                    for (ConnectionDatabase connectionDatabase : connectionDatabases) {
                        ConnectionDetails connectionDetails = connectionDatabase.getConnectionDetails();
                        Database database = connectionDatabase.getDatabase();
                        // Each extra connection database gets its own table map, Spark database
                        // and use statement, so its tables land there rather than in the previous
                        // database.
                        tableMap = new HashMap<>();
                        populateTableMap(database);
                        populateColumnMap();
                        String schemaName = connectionDetails.getConnectionId() + database.getName();
                        schemaName = DBProcessor.checkAndReplaceSpecialChars(schemaName).trim();
                        spark.sql("create database " + schemaName);
                        spark.sql("use " + schemaName);
                        dbNames.add(schemaName);
                        loadConnectionTables(connectionDetails);
                    }
                }
            }
        } catch (Exception e) {
            // An InterruptedException leaves as EfwServiceException("Interrupted") before any
            // status update, and CubeDumpHandler matches that message to revert the dump. Any
            // other exception is recorded as FAILED here, then saved again below with end time and
            // database names.
            LOGGER.error("Exception occurred during phase execution {}", e);
            failureMessage = e.getMessage();
            status = Boolean.FALSE;
            processStatus = "FAILED";
            if (e instanceof InterruptedException) {
                throw new EfwServiceException("Interrupted");
            }
            cubePhaseDetails.setProcessStatus(processStatus);
            cubePhaseDetails.setLastPhaseId(phaseId);
            phaseDetailsService.editCubePhaseDetails(cubePhaseDetails);
        }
        cubePhaseDetails.setProcessStatus(processStatus);
        cubePhaseDetails.setProcessEndTime(new Date());
        cubePhaseDetails.setLastPhaseId(phaseId);
        cubePhaseDetails.setDbNames(dbNames);
        phaseDetailsService.editCubePhaseDetails(cubePhaseDetails);
        // Drops every Spark database created in this run, including ones fully loaded before the
        // failure.
        if (!status) {
            SparkDeleteService deleteService = ApplicationContextAccessor.getBean(SparkDeleteService.class);
            dbNames.forEach(deleteService::delete);
        }
        return status;
    }

    /**
     * Resolves the standard connection settings once, then dumps each non-view table of the
     * current tableMap. When the driver class starts with the middleware name, the Spark wrapper's
     * Drill driver is updated. The connection's own driver class then replaces it in the settings.
     */
    private void loadConnectionTables(ConnectionDetails connectionDetails) {
        JSONObject jsonConnectionDetails = getJsonConnectionDetails(connectionDetails);
        JSONObject standardConnection = ConnectionUtils.getStandardConnection(jsonConnectionDetails);
        String driverClass = standardConnection.getString("driverclass");
        if (driverClass.startsWith(JsonUtils.getHiMiddleWareName())) {
            sparkWrapper.updateDrillDriver(connectionDetails);
            driverClass = connectionDetails.getDriverClass().getDriverClass();
            standardConnection.put("driverclass", driverClass);
        }
        // Copied because the lambda can only capture an effectively final variable.
        String finalDriverClass = driverClass;
        tableMap.forEach((s, table) -> {
            List<Column> partitionColumns = getPartitionColumnNames(table);
            // The driver is loaded once per table, views included, before the type check.
            sparkWrapper.loadDriver(finalDriverClass);
            String type = table.getType();
            if (!"view".equalsIgnoreCase(type)) {
                dumpDataUsingTableName(table.getName(), partitionColumns, standardConnection);
            }
        });
    }

    /**
     * Keeps only columns whose declared type is exactly java.sql.Timestamp; no other timestamp
     * type name matches.
     */
    public List<Column> getPartitionColumnNames(Table table) {
        List<Column> columnList = table.getColumns().getColumn();
        return columnList.stream()
                .filter(c -> c.getType()
                        .equals("java.sql.Timestamp"))
                .collect(Collectors.toList());
    }

    /**
     * Boxes the stored id; it is zero until executePhase has stored its record.
     */
    public Long getPhaseId() {
        return phaseId;
    }
}
