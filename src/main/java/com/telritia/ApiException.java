/*
 * Checked exception carrying a message for failed API requests.
 */
package com.telritia;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
