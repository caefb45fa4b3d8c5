/*
 * Derives Spark settings from application properties: the warehouse directory under the system
 * directory, and sampleSize as a number.
 */
package com.telnonor.efw.utility;

import com.telnonor.efw.ApplicationProperties;

import java.io.File;

public class HISparkContext {

    public static String getWareHousePath() {
        return new File(ApplicationProperties.getInstance().getSystemDirectory(), "warehouse").getAbsolutePath();
    }

    public static Long getSampleSize() {
        // Long.valueOf throws NumberFormatException when sampleSize is missing or not an integer.
        return Long.valueOf(ApplicationProperties.getInstance().getProperty("sampleSize"));
    }
}
