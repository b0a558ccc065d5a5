/*
 * Holds the non-null list of URLs to rank, stored as given. Its order sets the order of the ranks
 * in the response.
 */
package com.obdera.di.pr.client.api;

import java.util.List;
import java.util.Objects;

public final class RanksRequest {
    private final List<InternationalizedUrl> urls;

    public RanksRequest(List<InternationalizedUrl> urls) {
        this.urls = Objects.requireNonNull(urls);
    }

    public List<InternationalizedUrl> getUrls() {
        return urls;
    }

    @Override
    public String toString() {
        return "RanksRequest{" +
                "urls=" + urls +
                '}';
    }
}
