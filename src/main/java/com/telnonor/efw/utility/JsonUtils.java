/*
 * Reads two settings from the application properties: the drillConfig.xml path under the system
 * directory and the hiMiddleWareName value.
 */
package com.telnonor.efw.utility;

import com.telnonor.efw.ApplicationProperties;

public class JsonUtils {

    public static String getDrillConfigPath() {
        return ApplicationProperties.getInstance().getSystemDirectory() + "/drillConfig.xml";
    }

    public static String getHiMiddleWareName() {
        return ApplicationProperties.getInstance().getProperty("hiMiddleWareName");
    }
}
