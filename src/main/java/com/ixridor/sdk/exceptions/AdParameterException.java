package com.ixridor.sdk.exceptions;

/**
 * A required ad-request or expand/resize parameter is missing or invalid.
 */
public class AdParameterException extends Exception {
    public AdParameterException(String message) {
        super(message);
    }
}
