/*
 * Wraps the underlying I/O failure when the server answers 429.
 */
package com.obdera.di.pr.client.api;

import java.io.IOException;

public class RateLimitExceededException extends IOException {
    public RateLimitExceededException(Throwable cause) {
        super(cause);
    }
}
