/*
 * Unchecked, so it passes through methods declaring only IOException up to findRanks' retry loop.
 */
package com.obdera.di.pr.client.impl;

class VersionMismatchException extends RuntimeException {
    public VersionMismatchException(Throwable th) {
        super(th);
    }
}
