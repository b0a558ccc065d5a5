/*
 * Command-line client: builds a PRClientImpl from the server address and optional API key, asks
 * for the ranks of the remaining arguments in one request, and prints each URL with its rank.
 */
package com.obdera.di.pr.example;

import com.obdera.di.pr.client.api.InternationalizedUrl;
import com.obdera.di.pr.client.api.PRClient;
import com.obdera.di.pr.client.api.Rank;
import com.obdera.di.pr.client.api.RanksRequest;
import com.obdera.di.pr.client.impl.PRClientImpl;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Prints the rank of each URL given: FindRanks serverAddress apiKey url... ("-" for no API key).
 */
public class FindRanks {
    public static void main(String[] args) throws Exception {
        PRClient client = new PRClientImpl(args[0], "-".equals(args[1]) ? null : args[1]);
        List<InternationalizedUrl> urls = Arrays.stream(args, 2, args.length)
                .map(InternationalizedUrl::new).collect(Collectors.toList());
        List<Rank> ranks = client.findRanks(new RanksRequest(urls)).getRanks();
        for (int i = 0; i < urls.size(); i++) {
            // Pairs URLs and ranks by index, which relies on getRanks listing one rank per URL in
            // request order.
            System.out.println(urls.get(i).getUrl() + " " + ranks.get(i).getRank());
        }
    }
}
