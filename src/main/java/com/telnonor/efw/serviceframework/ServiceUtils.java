/*
 * Loads the service registry once, when the class initializes. For each request it maps
 * type.service.method to a component class name, creates that class reflectively and runs it.
 */
package com.telnonor.efw.serviceframework;

import com.telnonor.efw.exceptions.EfwServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Runs a service request with the component that services.properties registers under
 * "type.service.method", and wraps its answer as {"response": ...}.
 */
public class ServiceUtils {

    private static final Properties SERVICES = new Properties();

    static {
        try (InputStream in = ServiceUtils.class.getResourceAsStream("/services.properties")) {
            SERVICES.load(in);
        } catch (IOException e) {
            // A read failure aborts class initialization, so later uses of ServiceUtils fail too.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static String execute(String type, String service, String method, String payload) {
        // The key joins the three names with dots, so adhoc, query and generate give
        // adhoc.query.generate.
        String componentClass = SERVICES.getProperty(type + "." + service + "." + method);
        if (componentClass == null) {
            throw new EfwServiceException("No service " + type + " " + service + " " + method);
        }
        IComponent component;
        try {
            // Each request gets a new instance, which needs an accessible no-argument constructor.
            // A class that is not an IComponent raises ClassCastException, which is not caught.
            component = (IComponent) Class.forName(componentClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new EfwServiceException(e.getMessage());
        }
        // The answer is inserted unquoted, so the whole result is JSON only if the answer already
        // is.
        return "{\"response\":" + component.executeComponent(payload) + "}";
    }
}
