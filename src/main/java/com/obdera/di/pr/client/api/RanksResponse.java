/*
 * Holds the non-null list of ranks, stored as passed. PRClientImpl fills it with one rank per
 * requested URL, in request order.
 */
package com.obdera.di.pr.client.api;

import java.util.List;
import java.util.Objects;

public final class RanksResponse {
    private final List<Rank> ranks;

    public RanksResponse(List<Rank> ranks) {
        this.ranks = Objects.requireNonNull(ranks);
    }

    public List<Rank> getRanks() {
        return ranks;
    }

    @Override
    public String toString() {
        return "RanksResponse{" +
                "ranks=" + ranks +
                '}';
    }
}
