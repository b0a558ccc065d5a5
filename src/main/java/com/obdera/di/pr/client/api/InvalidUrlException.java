/*
 * A checked exception that carries the offending URL string with the message, so callers can
 * report which input failed normalization.
 */
package com.obdera.di.pr.client.api;

public class InvalidUrlException extends Exception {
    private final String invalidUrl;

    public InvalidUrlException(String message, String invalidUrl) {
        super(message);
        this.invalidUrl = invalidUrl;
    }

    public String getInvalidUrl() {
        return invalidUrl;
    }
}
