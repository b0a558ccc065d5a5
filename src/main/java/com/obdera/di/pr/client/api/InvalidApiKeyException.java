/*
 * Wraps the underlying I/O failure when the server answers 401.
 */
package com.obdera.di.pr.client.api;

import java.io.IOException;

public class InvalidApiKeyException extends IOException {
    public InvalidApiKeyException(Throwable cause) {
        super(cause);
    }
}
