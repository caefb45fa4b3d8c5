/*
 * A service exception for a failed dump delete, carrying only a message.
 */
package com.telnonor.spark.exception;

import com.telnonor.efw.exceptions.EfwServiceException;

public class DumpDeleteException extends EfwServiceException {

    public DumpDeleteException(String message) {
        super(message);
    }
}
