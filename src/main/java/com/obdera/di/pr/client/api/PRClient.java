package com.obdera.di.pr.client.api;

import java.io.IOException;

/**
 * Ranks are matched to request URLs by position. The API-key and rate-limit exceptions extend
 * IOException, which is why only two exceptions are declared.
 */
public interface PRClient {
    /**
     * Finds ranks for every passed page.
     *
     * @param request the request object.
     * @return a response object containing ranks in the same order as pages go in the request.
     * @throws IOException              if an network-related error has happened until returning a
     *                                  response from the server.
     * @throws InvalidUrlException      if some of urls in the request can not be normalized.
     * @throws InvalidApiKeyException   if an invalid API key was passed.
     * @throws RateLimitExceededException if rate limit is exceeded. 
     */
    RanksResponse findRanks(RanksRequest request) throws IOException, InvalidUrlException;
}
