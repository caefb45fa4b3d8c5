package com.telnonor.spark.service;

import com.telnonor.admin.service.IDumpDeleteHandler;
import com.telnonor.efw.exceptions.EfwServiceException;
import com.telnonor.efw.framework.utils.ApplicationContextAccessor;

/**
 * Picks the delete handler for a dump type; both of CubeDumpHandler's types are metadata dumps.
 */
public class DumpDeleteComponentFactory {

    public static IDumpDeleteHandler getHandler(String type) {
        if ("deep".equalsIgnoreCase(type) || "sample".equalsIgnoreCase(type)) {
            return (IDumpDeleteHandler) ApplicationContextAccessor.getBean("metadataDumpDeleteHandler");
        }
        throw new EfwServiceException("Unknown dump type: " + type);
    }
}
