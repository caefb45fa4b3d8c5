package com.telnonor.efw;

/**
 * Start flags of the server: the start marks the master, SparkWrapper marks Spark.
 */
public class AppStatistics {

    private static volatile boolean MASTER_STARTED;
    private static volatile boolean SPARK_STARTED;

    public static boolean isMASTER_STARTED() {
        return MASTER_STARTED;
    }

    public static void setMASTER_STARTED(boolean masterStarted) {
        MASTER_STARTED = masterStarted;
    }

    public static boolean isSPARK_STARTED() {
        return SPARK_STARTED;
    }

    public static void setSPARK_STARTED(boolean sparkStarted) {
        SPARK_STARTED = sparkStarted;
    }
}
