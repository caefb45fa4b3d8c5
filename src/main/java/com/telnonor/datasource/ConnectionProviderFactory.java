/*
 * Looks up the stored connection named by the request's id and opens a DriverConnection over it.
 */
package com.telnonor.datasource;

import net.sf.json.JSONObject;

public class ConnectionProviderFactory {

    public static DriverConnection getConnection(JSONObject object, String type) {
        return new DriverConnection(DataSourceUtils.getConnectionJson(object));
    }
}
