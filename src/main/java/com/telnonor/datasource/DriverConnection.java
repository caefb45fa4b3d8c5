/*
 * Opens one JDBC connection in the constructor. The stored connection is first converted to
 * standard keys by ConnectionUtils, and its password is decrypted with CipherUtils.
 */
package com.telnonor.datasource;

import com.telnonor.admin.customauth.CipherUtils;
import com.telnonor.efw.exceptions.EfwServiceException;
import com.telnonor.spark.utils.ConnectionUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import net.sf.json.JSONObject;

/**
 * An open JDBC connection over a stored connection.
 */
public class DriverConnection {

    /**
     * Opened once and handed out. This class never closes it.
     */
    private final Connection connection;

    public DriverConnection(JSONObject storedConnection) {
        JSONObject standard = ConnectionUtils.getStandardConnection(storedConnection);
        try {
            // Loading the driver class lets it register with DriverManager before the connection
            // is requested.
            Class.forName(standard.getString("driverclass"));
            connection = DriverManager.getConnection(standard.getString("jdbcurl"), standard.getString("username"),
                    CipherUtils.decrypt(standard.getString("password")));
        } catch (ClassNotFoundException | SQLException e) {
            // A missing driver or a refused connection becomes EfwServiceException. A password
            // that fails to decrypt already fails the same way inside CipherUtils.
            throw new EfwServiceException(e.getMessage());
        }
    }

    public Connection getConnection() {
        return connection;
    }
}
