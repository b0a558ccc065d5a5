package com.obdera.di.pr.client.api;

/**
 * The rank of one page, as the server answered it.
 */
public final class Rank {
    private final int rank;

    public Rank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    @Override
    public String toString() {
        return "Rank{" +
                "rank=" + rank +
                '}';
    }
}
