package com.telnonor.spark.utils;

import com.telnonor.efw.utility.JsonUtils;

import net.sf.json.JSONObject;

/**
 * Turns a stored connection into the keys the phases read: driverclass, jdbcurl, username and
 * password. A directory connection (null) gets the middleware connection, whose files the phases
 * load themselves.
 */
public class ConnectionUtils {

    public static JSONObject getStandardConnection(JSONObject connection) {
        JSONObject standard = new JSONObject();
        if (connection == null) {
            standard.put("driverclass", JsonUtils.getHiMiddleWareName() + ".Driver");
            standard.put("jdbcurl", "jdbc:drill:zk=local");
            standard.put("username", "");
            standard.put("password", "");
            return standard;
        }
        standard.put("driverclass", connection.getString("driver"));
        standard.put("jdbcurl", connection.getString("url"));
        standard.put("username", connection.optString("user"));
        standard.put("password", connection.optString("password"));
        return standard;
    }
}
