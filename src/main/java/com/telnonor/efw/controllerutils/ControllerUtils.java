/*
 * Validates request parameters and fails on the first value that is null, empty or whitespace
 * only.
 */
package com.telnonor.efw.controllerutils;

import com.telnonor.efw.exceptions.EfwServiceException;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ControllerUtils {

    public static void checkForNullsAndEmptyParameters(Map<String, String> parameters) {
        parameters.forEach((name, value) -> {
            // isBlank also treats whitespace-only values as missing. The map's iteration order
            // decides which name is reported.
            if (StringUtils.isBlank(value)) {
                throw new EfwServiceException("The parameter " + name + " is null or empty.");
            }
        });
    }
}
