package com.obdera.blex.utils;

/**
 * A URL taken apart into its scheme, its location (the host with an optional port) and the rest
 * (path, query and fragment). The scheme and the location are null where the URL has none.
 */
public final class Url {
    private final String scheme;
    private final String location;
    private final String rest;

    Url(String scheme, String location, String rest) {
        this.scheme = scheme;
        this.location = location;
        this.rest = rest;
    }

    public String getScheme() {
        return scheme;
    }

    public String getLocation() {
        return location;
    }

    /**
     * A copy with the location replaced.
     */
    public Url getUrlWithNewLocation(String newLocation) {
        return new Url(scheme, newLocation, rest);
    }

    @Override
    public String toString() {
        return (scheme == null ? "" : scheme + ':') + (location == null ? "" : "//" + location) + rest;
    }
}
