package com.telnonor.efw.exceptions;

/**
 * The service framework's failure: its message is the answer a caller gets.
 */
public class EfwServiceException extends RuntimeException {

    public EfwServiceException(String message) {
        super(message);
    }
}
