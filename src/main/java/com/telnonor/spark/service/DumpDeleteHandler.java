/*
 * Deletes a stored dump given its id and type and answers with a JSON message saying whether it
 * worked. The delete handler for that type is chosen through DumpDeleteComponentFactory.
 */
package com.telnonor.spark.service;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telnonor.admin.service.IDumpDeleteHandler;
import com.telnonor.admin.utils.JacksonUtility;
import com.telnonor.efw.controllerutils.ControllerUtils;
import com.telnonor.efw.serviceframework.IComponent;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component("dumpDeleteHandler")
public class DumpDeleteHandler implements IComponent {


    /**
     * Keeps no instance state, so one cached instance can serve concurrent requests.
     */
    public boolean isThreadSafeToCache() {
        return true;
    }


    @Override
    public String executeComponent(String request) {
        ObjectNode node = JacksonUtility.fromObject(request);
        String id = node.get("id").asText();
        String type = node.get("type").asText();
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("id", id);
        parameterMap.put("type", type);
        // Both values must be non-empty before a handler is chosen.
        ControllerUtils.checkForNullsAndEmptyParameters(parameterMap);
        IDumpDeleteHandler dumpDeleteHandler = DumpDeleteComponentFactory.getHandler(type);
        // id must parse as a long; a non-numeric value throws NumberFormatException.
        boolean result = dumpDeleteHandler.delete(Long.valueOf(id));
        ObjectNode response = JacksonUtility.emptyNode();
        if (result) {
            response.put("message", "Dump deleted successfully.");

        } else {
            response.put("message", "could not delete dump.");
        }
        return response.toString();
    }
}
