/*
 * Builds one local Spark session with Hive support at construction, keeps its metastore in
 * embedded Derby under the system directory, and flags Spark as started. loadDriver and
 * resetDriver work as a pair on the calling thread. loadDriver swaps the thread's context class
 * loader for the driver's and keeps the first loader it replaced. resetDriver puts that loader
 * back.
 */
package com.telnonor.spark;

import com.telnonor.adhoc.metadata.jaxb.ConnectionDetails;
import com.telnonor.adhoc.metadata.jaxb.DriverClass;
import com.telnonor.efw.AppStatistics;
import com.telnonor.efw.ApplicationProperties;
import com.telnonor.efw.exceptions.EfwServiceException;
import com.telnonor.efw.utility.HISparkContext;

import java.io.File;

import org.apache.spark.sql.SQLContext;
import org.apache.spark.sql.SparkSession;
import org.springframework.stereotype.Component;

/**
 * The server's one local Spark session, with a Hive catalog kept under the system directory.
 */
@Component
public class SparkWrapper {

    private static final String DRILL_DRIVER = "org.apache.drill.jdbc.Driver";
    /**
     * Per thread, so loads on different threads each restore their own original loader.
     */
    private final ThreadLocal<ClassLoader> previousLoader = new ThreadLocal<>();
    private final SparkSession sparkSession;

    public SparkWrapper() {
        String metastore = new File(ApplicationProperties.getInstance().getSystemDirectory(), "metastore_db").getAbsolutePath();
        // local[*] runs one worker thread per logical core, and getOrCreate returns a session
        // already running in this JVM instead of building a second one.
        sparkSession = SparkSession.builder().master("local[*]").appName("cube-dump")
                .config("spark.ui.enabled", "false")
                .config("spark.sql.warehouse.dir", HISparkContext.getWareHousePath())
                .config("spark.hadoop.javax.jdo.option.ConnectionURL", "jdbc:derby:;databaseName=" + metastore + ";create=true")
                .enableHiveSupport().getOrCreate();
        AppStatistics.setSPARK_STARTED(true);
    }

    public SparkSession getSparkSession() {
        return sparkSession;
    }

    public SQLContext getSql() {
        return sparkSession.sqlContext();
    }

    public void loadDriver(String driverClass) {
        Thread thread = Thread.currentThread();
        try {
            Class<?> driver = Class.forName(driverClass, true, thread.getContextClassLoader());
            // Only the first load before a reset is remembered, so after repeated loads
            // resetDriver still restores the thread's original loader, not an earlier driver's.
            if (previousLoader.get() == null) {
                previousLoader.set(thread.getContextClassLoader());
            }
            thread.setContextClassLoader(driver.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new EfwServiceException("Driver class not found: " + driverClass);
        }
    }

    public void resetDriver() {
        ClassLoader loader = previousLoader.get();
        if (loader != null) {
            Thread.currentThread().setContextClassLoader(loader);
            previousLoader.remove();
        }
    }

    public void updateDrillDriver(ConnectionDetails connectionDetails) {
        if (connectionDetails.getDriverClass() == null) {
            connectionDetails.setDriverClass(new DriverClass());
        }
        // Any driver class already set on the connection is overwritten.
        connectionDetails.getDriverClass().setDriverClass(DRILL_DRIVER);
    }
}
