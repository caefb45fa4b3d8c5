/*
 * Finds a stored connection by id, reading the whole file on every call. It also tags workflow
 * objects with a type.
 */
package com.telnonor.datasource;

import com.telnonor.efw.ApplicationProperties;
import com.telnonor.efw.exceptions.EfwServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The stored connections: a JSON array in datasources.json under the system directory.
 */
public class DataSourceUtils {

    public static JSONObject getConnectionJson(JSONObject request) {
        File file = new File(ApplicationProperties.getInstance().getSystemDirectory(), "datasources.json");
        JSONArray connections;
        try {
            // The file is read on every lookup, so edits take effect without a restart. Its
            // content must be a JSON array.
            connections = JSONArray.fromObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new EfwServiceException("Could not read " + file);
        }
        // getString throws if the request has no id.
        String id = request.getString("id");
        for (Object connection : connections) {
            // The first matching entry wins, so a later duplicate id is never reached. Every entry
            // checked must have an id, or getString throws.
            if (id.equals(((JSONObject) connection).getString("id"))) {
                return (JSONObject) connection;
            }
        }
        throw new EfwServiceException("No data source with id " + id);
    }

    public static void addExtraDataForWorkflowProcess(JSONObject object, String type) {
        // Sets or overwrites type on the given object in place.
        object.put("type", type);
    }
}
