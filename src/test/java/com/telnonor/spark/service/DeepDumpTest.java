/*
 * Tests the deep dump end to end through the service call. It then drives DeepStoragePhase
 * directly to check query building, partitioned writing and connection opening, and how the fully
 * qualified prefix is made from catalog and schema. Each Spark database is named by the connection
 * id plus the lower-cased database name, so connection 1 on APP becomes 1app.
 */
package com.telnonor.spark.service;

import static com.telnonor.spark.service.TestSystem.RESOURCE_DB;
import static com.telnonor.spark.service.TestSystem.SPARK;
import static com.telnonor.spark.service.TestSystem.dump;
import static com.telnonor.spark.service.TestSystem.metadata;
import static com.telnonor.spark.service.TestSystem.rows;
import static com.telnonor.spark.service.TestSystem.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnonor.adhoc.metadata.jaxb.Table;
import com.telnonor.datasource.DriverConnection;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

class DeepDumpTest {

    /**
     * Template for an extra connection, where %d is the connection id and %s its table elements;
     * SHOP is the Derby schema that holds PRODUCTS.
     */
    static final String SHOP = "<connectionDatabase><connectionDetails><connectionId>%d</connectionId><connectionType>jdbc"
            + "</connectionType></connectionDetails><database><name>SHOP</name><tables>%s</tables></database></connectionDatabase>";
    /**
     * A directory connection whose only table is the csv written under data, the storage location
     * that drillConfig.xml names.
     */
    static final String FILES = "<connectionDatabase><connectionDetails><connectionId>%d</connectionId><directory>data</directory>"
            + "</connectionDetails><database><name>files</name><tables>" + table("q1-sales.csv", "table")
            + "</tables></database></connectionDatabase>";

    @Test
    void deepDumpCopiesJdbcAndDirectoryTablesAndRecordsThePhase() throws Exception {
        // Three APP tables, one with an upper-case type and one a view that the source lacks, plus
        // connections 11 and 12; the dump still succeeds although NO_SUCH_VIEW does not exist.
        String answer = dump(1, "deep", table("ORDERS", "table") + table("CUSTOMERS", "TABLE") + table("NO_SUCH_VIEW", "view"),
                String.format(SHOP, 11, table("PRODUCTS", "table")) + String.format(FILES, 12));
        JSONObject data = JSONObject.fromObject(answer).getJSONObject("response");
        assertEquals("Cube Dump Successful", data.getString("message"));
        data = data.getJSONObject("data");
        assertEquals("SUCCESS", data.getString("status"));
        assertEquals("Cube 1", data.getString("title"));
        // ORDERS has five source rows, and the dump adds a hi_dump_date column to them.
        assertEquals(5, rows("1app.ORDERS"));
        assertTrue(Arrays.asList(SPARK.table("1app.ORDERS").columns()).contains("hi_dump_date"));
        assertEquals(1, rows("1app.CUSTOMERS"));
        assertEquals(2, rows("11shop.PRODUCTS"));
        // The file q1-sales.csv becomes table q1_sales, losing the hyphen and the extension; its
        // three data rows follow the header line.
        assertEquals(3, rows("12files.q1_sales"));
        // The phase record keeps database names as the metadata writes them (APP, SHOP, files),
        // while Spark's database names are lower case.
        assertEquals("SUCCESS,1APP,11SHOP,12files", RESOURCE_DB.queryForObject("SELECT PROCESS_STATUS || ',' || DB_NAMES"
                + " FROM CUBE_PHASE_DETAILS WHERE ID = ?", String.class, data.getLong("id")));
        // The counts add up as 5 + 1 + 2 + 3 = 11 records over the four dumped tables.
        assertEquals(11, RESOURCE_DB.queryForObject(
                "SELECT SUM(TOTAL_RECORDS) FROM CUBE_METADATA_INFORMATION WHERE LAST_PHASE_ID = ?", Long.class, data.getLong("id")));
        // A successful dump marks its metadata as cached.
        assertTrue(RESOURCE_DB.queryForObject("SELECT CACHED FROM METADATA_RESOURCE WHERE METADATA_ID = 1", Boolean.class));
    }

    @Test
    void queryDumpPartitionsTheGeneratedSelectAndTheConnectionOpens() throws Exception {
        // Metadata 2 has no extra connections; the view's single column follows the table_column
        // alias form that the generated select uses.
        metadata(2, "deep", "<tables>" + table("ORDERS", "table") + "<table id=\"2\" name=\"ORDERS_BY_DAY\" type=\"view\"><columns>"
                + "<column id=\"1\" name=\"ORDERS_ORDERED_AT\" type=\"java.sql.Timestamp\"/></columns></table></tables>", "");
        // Runs the phase on 2.xml in the test directory itself, bypassing the service.
        DeepStoragePhase phase = new DeepStoragePhase("2.xml", TestSystem.DIR.getPath());
        assertTrue(phase.executePhase());
        List<Table> tables = phase.getMetadata().getDatabase().getTables().getTableList();
        String query = phase.generateQuery(tables.get(0));
        // Each column is aliased as table_column, and the select is capped at 1000 rows.
        assertEquals("select ORDERS.ORDERED_AT as ORDERS_ORDERED_AT, ORDERS.ID as ORDERS_ID from ORDERS limit 1000", query);
        // The view's partition column ORDERS_ORDERED_AT splits the five ORDERS rows by their three
        // distinct timestamps, which gives three partitions.
        assertTrue(phase.dumpData(query, phase.getPartitionColumnNames(tables.get(1)), "orders_by_day"));
        assertEquals(5, rows("2app.orders_by_day"));
        assertEquals(3, SPARK.sql("show partitions 2app.orders_by_day").count());
        // A partitioned dump adds hi_created_by as well as hi_dump_date.
        assertTrue(Arrays.asList(SPARK.table("2app.orders_by_day").columns()).containsAll(List.of("hi_dump_date", "hi_created_by")));

        // The connection comes from metadata connection 2, which is the Derby source, so ORDERS
        // can be read from it directly.
        DriverConnection connection = phase.getConnectionFromFactory();
        ResultSet resultSet = connection.getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM ORDERS");
        assertTrue(resultSet.next());
        assertEquals(5, resultSet.getInt(1));
        connection.getConnection().close();
    }

    @Test
    void fullyQualifiedPrefixIsMadeOfCatalogAndSchema() throws Exception {
        // Each pair holds the database XML and the expected prefix: the catalog, then the schema,
        // each followed by a dot, and empty when neither is set.
        String[][] cases = {{"<catalog>c</catalog><schema>s</schema>", "c.s."}, {"<catalog>c</catalog>", "c."},
                {"<schema>s</schema>", "s."}, {"", ""}};
        for (String[] databaseAndPrefix : cases) {
            // 9.xml is rewritten for each case, so every new phase reads that case's metadata.
            metadata(9, "deep", databaseAndPrefix[0], "");
            assertEquals(databaseAndPrefix[1], new DeepStoragePhase("9.xml", TestSystem.DIR.getPath()).getFullyQualified());
        }
    }
}
