/*
 * Server-supplied parameters for a rank lookup: the protocol version sent as a query parameter,
 * and the domain-part byte count given to the hasher. The name constants serve both as properties
 * keys and as the query parameter name.
 */
package com.obdera.di.pr.client.impl;

class Settings {
    public static final String VERSION_PARAMETER_NAME = "version";
    public static final String DOMAIN_PART_BYTES_PARAMETER_NAME = "domainPartBytes";

    private final int version;
    private final int domainPartBytes;

    public Settings(int version, int domainPartBytes) {
        this.version = version;
        this.domainPartBytes = domainPartBytes;
    }

    public int getVersion() {
        return version;
    }

    public int getDomainPartBytes() {
        return domainPartBytes;
    }

    @Override
    public String toString() {
        return "Settings{" +
                "version=" + version +
                ", domainPartBytes=" + domainPartBytes +
                '}';
    }
}
