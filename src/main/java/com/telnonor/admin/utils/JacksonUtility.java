/*
 * Parses JSON text into a Jackson object node and creates empty ones, both through one shared
 * ObjectMapper.
 */
package com.telnonor.admin.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telnonor.efw.exceptions.EfwServiceException;

public class JacksonUtility {

    /**
     * One mapper serves all calls. ObjectMapper is thread-safe once configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static ObjectNode fromObject(String json) {
        try {
            return (ObjectNode) MAPPER.readTree(json);
        } catch (JsonProcessingException | ClassCastException e) {
            throw new EfwServiceException("Not a JSON object: " + json);
        }
    }

    public static ObjectNode emptyNode() {
        return MAPPER.createObjectNode();
    }
}
