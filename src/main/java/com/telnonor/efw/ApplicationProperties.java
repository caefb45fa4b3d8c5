/*
 * Loads application.properties from the classpath once, on first use, and answers lookups with
 * system properties taking precedence.
 */
package com.telnonor.efw;

import com.telnonor.efw.exceptions.EfwServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings from application.properties; a system property of the same name overrides each.
 */
public class ApplicationProperties {

    /**
     * Created lazily. getInstance is synchronized, so only one instance is built.
     */
    private static ApplicationProperties instance;
    private final Properties properties = new Properties();

    private ApplicationProperties() {
        try (InputStream in = ApplicationProperties.class.getResourceAsStream("/application.properties")) {
            // If the resource is missing, in is null and load throws NullPointerException, which
            // this catch does not handle.
            properties.load(in);
        } catch (IOException e) {
            throw new EfwServiceException(e.getMessage());
        }
    }

    public static synchronized ApplicationProperties getInstance() {
        if (instance == null) {
            instance = new ApplicationProperties();
        }
        return instance;
    }

    public String getProperty(String name) {
        // A system property wins. Otherwise the file's value is used, or null when neither has the
        // name.
        return System.getProperty(name, properties.getProperty(name));
    }

    public String getSystemDirectory() {
        // Base directory for datasources.json, the resource database and the warehouse.
        return getProperty("systemDirectory");
    }
}
