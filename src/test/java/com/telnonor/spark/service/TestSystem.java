/*
 * Builds the shared test environment once, in a static initializer that runs on first use. It
 * creates a temporary system directory holding drillConfig.xml, a csv file and datasources.json,
 * whose connections 1 to 20 all point at one embedded Derby database. It then creates the Derby
 * tables and view and starts the Spring context, from which it takes the resource database
 * template and the Spark session. Helpers write metadata files and run dumps through the service,
 * and two latches let a test pause a Spark read inside Derby.
 */
package com.telnonor.spark.service;

import com.telnonor.efw.AppStatistics;
import com.telnonor.efw.Application;
import com.telnonor.efw.serviceframework.ServiceUtils;
import com.telnonor.spark.SparkWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.spark.sql.SparkSession;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * One temporary system directory with a Derby source (schemas APP and SHOP) and a csv file, and
 * the Spring context that the start builds over it, shared by the tests.
 */
public final class TestSystem {

    static final File DIR;
    static final AnnotationConfigApplicationContext CONTEXT;
    static final JdbcTemplate RESOURCE_DB;
    static final SparkSession SPARK;
    /**
     * BLOCKED opens when a read reaches BLOCK, and RELEASE lets that read go on; each has a count
     * of one, so together they serve a single blocking test per run.
     */
    static final CountDownLatch BLOCKED = new CountDownLatch(1);
    static final CountDownLatch RELEASE = new CountDownLatch(1);

    static {
        try {
            // A fresh directory each run, so the Derby source and the metastore under it start
            // empty.
            DIR = Files.createTempDirectory("cube-dump").toFile();
            write("drillConfig.xml", "<drillConfig><drillStorageLocations><storageDetails><path>data</path>"
                    + "</storageDetails></drillStorageLocations></drillConfig>");
            write("data/q1-sales.csv", "REGION,AMOUNT\nnorth,1.5\nsouth,2\nwest,3\n");
            // Derby creates the database at this path on the first connection, the one below that
            // adds create=true.
            String url = "jdbc:derby:" + DIR + "/source";
            StringBuilder sources = new StringBuilder("[");
            // Gives every connection id a test uses, from 1 to 20, the same Derby source, so a
            // metadata id can double as its connection id.
            for (int id = 1; id <= 20; id++) {
                sources.append(id == 1 ? "" : ",").append("{\"id\":\"").append(id).append("\",\"type\":\"jdbc\",\"driver\":")
                        .append("\"org.apache.derby.jdbc.EmbeddedDriver\",\"url\":\"").append(url)
                        .append("\",\"user\":\"app\",\"password\":\"q7B9jZh0XjibmiIQ4utUAd==\"}");
            }
            write("datasources.json", sources.append("]").toString());
            JdbcTemplate source = new JdbcTemplate(new DriverManagerDataSource(url + ";create=true"));
            // With no user in the URL, unqualified tables go to Derby's default schema APP; the
            // qualified SHOP.PRODUCTS below creates the SHOP schema.
            source.execute("CREATE TABLE ORDERS (ID INT, ORDERED_AT TIMESTAMP)");
            // Five orders spread over three distinct timestamps, which is where the partition
            // counts the tests expect come from.
            source.execute("INSERT INTO ORDERS VALUES (1, '2026-01-01 10:00:00'), (2, '2026-01-01 10:00:00'),"
                    + " (3, '2026-01-02 10:00:00'), (4, '2026-01-02 10:00:00'), (5, '2026-01-03 10:00:00')");
            source.execute("CREATE TABLE CUSTOMERS (ID INT, NAME VARCHAR(20))");
            source.execute("INSERT INTO CUSTOMERS VALUES (1, 'Ann')");
            source.execute("CREATE TABLE SHOP.PRODUCTS (ID INT)");
            source.execute("INSERT INTO SHOP.PRODUCTS VALUES (1), (2)");
            // Derby calls the static block method below for each row, so reading SLOW blocks on
            // the reading thread.
            source.execute("CREATE FUNCTION BLOCK(X INT) RETURNS INT PARAMETER STYLE JAVA NO SQL LANGUAGE JAVA"
                    + " EXTERNAL NAME 'com.telnonor.spark.service.TestSystem.block'");
            source.execute("CREATE VIEW SLOW AS SELECT BLOCK(ID) AS ID FROM ORDERS");
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        // Set before the context is created, because SparkWrapper reads the system directory in
        // its constructor.
        System.setProperty("systemDirectory", DIR.getPath());
        CONTEXT = new AnnotationConfigApplicationContext(Application.class);
        // The SparkWrapper constructor sets the Spark flag, and the master flag is set here by
        // hand.
        AppStatistics.setMASTER_STARTED(true);
        RESOURCE_DB = CONTEXT.getBean(JdbcTemplate.class);
        SPARK = CONTEXT.getBean(SparkWrapper.class).getSparkSession();
    }

    private TestSystem() {
    }

    /** The Derby function behind the view SLOW: it holds the Spark task that reads it. */
    public static int block(int x) throws InterruptedException {
        // Every call counts down, but only the first opens the latch; the wait is bounded at 60
        // seconds so that a read is never held forever.
        BLOCKED.countDown();
        RELEASE.await(60, TimeUnit.SECONDS);
        return x;
    }

    static void write(String name, String text) throws IOException {
        File file = new File(DIR, name);
        // Creates parent folders, such as data, for nested names.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    static String table(String name, String type) {
        // Every table gets the same two columns, ORDERED_AT and ID, whatever its name, and its id
        // attribute is the same as its name.
        return "<table id=\"" + name + "\" name=\"" + name + "\" type=\"" + type + "\"><columns>"
                + "<column id=\"1\" name=\"ORDERED_AT\" type=\"java.sql.Timestamp\"/>"
                + "<column id=\"2\" name=\"ID\" type=\"java.lang.Integer\"/></columns></table>";
    }

    /**
     * Writes metadata file id.xml over connection id, database APP with the given elements, and
     * returns its dump request.
     */
    static String metadata(int id, String dumpType, String database, String connections) throws IOException {
        // The file names connection id and database APP, and datasources.json maps that id to the
        // Derby source.
        write(id + ".xml", "<metadata><metadataId>" + id + "</metadataId><fileName>Cube " + id + "</fileName>"
                + "<connectionDetails><connectionId>" + id + "</connectionId><connectionType>jdbc</connectionType>"
                + "</connectionDetails><database><name>APP</name>" + database + "</database>"
                + "<connections>" + connections + "</connections></metadata>");
        // The request points at the test directory and at the file just written.
        return "{\"location\":\"" + DIR + "\",\"metadataFileName\":\"" + id + ".xml\",\"dumpType\":\"" + dumpType + "\"}";
    }

    static String dump(int id, String dumpType, String tables, String connections) throws IOException {
        return ServiceUtils.execute("spark", "cube", "dump", metadata(id, dumpType, "<tables>" + tables + "</tables>", connections));
    }

    static long rows(String table) {
        // Takes a qualified name such as 1app.ORDERS and counts the rows Spark finds there.
        return SPARK.table(table).count();
    }
}
