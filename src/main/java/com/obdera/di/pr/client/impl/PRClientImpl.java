/*
 * Looks up ranks for a batch of URLs over HTTP. findRanks first normalizes every URL locally.
 * retrieveRanks then fetches server settings, which are cached in a volatile field, and hashes
 * each URL with a hasher sized by those settings. It posts the concatenated hashes as a
 * fixed-length binary body to the versioned search endpoint and reads back one rank per hash, in
 * request order. handle maps error responses to typed exceptions. A version mismatch clears the
 * cached settings so that the next attempt refetches them.
 */
package com.obdera.di.pr.client.impl;

import com.obdera.di.common.format.DomainPartAwareUrlHasher;
import com.obdera.di.common.format.UrlNormalizer;
import com.obdera.di.pr.client.api.InternationalizedUrl;
import com.obdera.di.pr.client.api.InvalidApiKeyException;
import com.obdera.di.pr.client.api.InvalidUrlException;
import com.obdera.di.pr.client.api.PRClient;
import com.obdera.di.pr.client.api.Rank;
import com.obdera.di.pr.client.api.RanksRequest;
import com.obdera.di.pr.client.api.RanksResponse;
import com.obdera.di.pr.client.api.RateLimitExceededException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.stream.Collectors;

public class PRClientImpl implements PRClient {
    private static final String SEARCH_ENDPOINT = "pr/find";
    private static final String SETTINGS_ENDPOINT = "pr/settings";
    private static final String VERSION_MISMATCH_MESSAGE = "versionMismatch";
    private static final String API_KEY_HEADER = "X-Api-Key";

    /**
     * Two attempts allow exactly one settings refresh after a version mismatch. A second mismatch
     * ends in the IOException at the end of findRanks.
     */
    private static final int MAX_ATTEMPTS = 2;

    /**
     * Timeouts are in milliseconds, so the defaults are 10 and 20 seconds.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 10_000;
    private static final int DEFAULT_READ_TIMEOUT = 20_000;

    /**
     * Settings shared by all threads. Null means they have not been fetched yet or were
     * invalidated, and volatile makes a cleared or newly fetched value visible to other threads.
     */
    private volatile Settings settings;

    private final URL serverAddress;
    private final String apiKey;
    private final int connectTimeout;
    private final int readTimeout;

    public PRClientImpl(String serverAddress) {
        this(serverAddress, null);
    }

    public PRClientImpl(String serverAddress, String apiKey) {
        this(serverAddress, apiKey, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    /**
     * A malformed server address fails at once with IllegalArgumentException. A null apiKey means
     * no key header is sent on any request.
     */
    public PRClientImpl(String serverAddress, String apiKey, int connectTimeout, int readTimeout) {
        try {
            this.serverAddress = new URL(serverAddress);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        this.apiKey = apiKey;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    public RanksResponse findRanks(RanksRequest request) throws IOException, InvalidUrlException {
        // Normalization runs once, before any network call, so an invalid URL fails the whole
        // request without contacting the server.
        List<String> normalizedUrls = normalize(request.getUrls());
        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            // Only VersionMismatchException is retried. IOException, InvalidApiKeyException and
            // RateLimitExceededException propagate out of the loop immediately.
            try {
                List<Rank> ranks = retrieveRanks(normalizedUrls);
                return new RanksResponse(Collections.unmodifiableList(ranks));
            } catch (VersionMismatchException e) {
                // cached settings are stale, fetch them again on the next attempt
                settings = null;
            }
        }
        throw new IOException("Failed to retrieve page ranks after performing " + MAX_ATTEMPTS + " attempts");
    }

    private List<Rank> retrieveRanks(List<String> normalizedUrls) throws IOException {
        // A single settings snapshot supplies both the hash width and the version in the search
        // URL, so the two match within a request.
        Settings settings = getSettings();
        DomainPartAwareUrlHasher hasher = new DomainPartAwareUrlHasher(settings.getDomainPartBytes());
        List<byte[]> ids = resolveIds(normalizedUrls, hasher);
        int[] pageRanks = retrieveRanks(ids, hasher, settings);
        return Arrays.stream(pageRanks).mapToObj(Rank::new).collect(Collectors.toList());
    }

    /**
     * Returns the normalized strings in input order, and an empty input gives an empty result.
     */
    private List<String> normalize(List<InternationalizedUrl> urls) throws InvalidUrlException {
        List<String> result = new ArrayList<>(urls.size());
        for (InternationalizedUrl raw : urls) {
            String normalizedUrl = UrlNormalizer.normalizeAndTransform(raw.getUrl(), raw.getCharset().name());
            if (normalizedUrl != null) {
                // The second stage runs only if the first succeeded. A null from either stage
                // rejects the URL, and the first rejected URL aborts the whole batch.
                normalizedUrl = UrlNormalizer.normalizePageId(normalizedUrl);
            }
            if (normalizedUrl == null) {
                throw new InvalidUrlException("Failed to normalize url " + raw.getUrl() + " using charset " + raw.getCharset(), raw.getUrl());
            }
            result.add(normalizedUrl);
        }
        return result;
    }

    private List<byte[]> resolveIds(List<String> urls, DomainPartAwareUrlHasher hasher) {
        return urls.stream().map(hasher::hash).collect(Collectors.toList());
    }

    private int[] retrieveRanks(List<byte[]> hashes, DomainPartAwareUrlHasher hasher, Settings settings) throws IOException {
        // Calling setDoOutput(true) makes HttpURLConnection send a POST.
        HttpURLConnection connection = (HttpURLConnection) getSearchEndpoint(settings.getVersion()).openConnection();
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        // The body length is declared up front, so 3 hashes of 16 bytes give 48. The long cast
        // keeps the product from overflowing int, and the connection throws if the bytes written
        // differ from this length.
        connection.setFixedLengthStreamingMode((long) hashes.size() * hasher.hashSize());
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (apiKey != null) {
            connection.setRequestProperty(API_KEY_HEADER, apiKey);
        }

        connection.connect();
        writeHashes(connection, hashes);
        // The response must hold exactly one value per hash. A shorter body makes readShort throw
        // EOFException, which then goes through handle.
        int[] result = new int[hashes.size()];
        readIntRanks(connection, result);
        return result;
    }

    private void writeHashes(HttpURLConnection connection, List<byte[]> hashes) throws IOException {
        try (OutputStream out = connection.getOutputStream()) {
            for (byte[] hash : hashes) {
                out.write(hash);
            }
            out.flush();
        }
    }

    private void readIntRanks(HttpURLConnection connection, int[] target) throws IOException {
        try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
            for (int i = 0; i < target.length; i++) {
                // Each rank is read as a two-byte big-endian signed value widened to int.
                target[i] = in.readShort();
            }
        } catch (IOException e) {
            // handle always throws, so target is complete only when the loop finished normally.
            handle(e, connection);
        }
    }

    /**
     * Returns the whole error body as one string, or null when there is no error stream or it is
     * empty. The "\\A" delimiter makes the scanner's single token span the entire stream.
     */
    private String getErrorMessage(HttpURLConnection connection) {
        InputStream errorStream = connection.getErrorStream();
        if (errorStream == null) {
            return null;
        }
        try (Scanner scanner = new Scanner(errorStream, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : null;
        }
    }

    /**
     * Double-checked locking. The unsynchronized read is the fast path, and the re-read inside the
     * lock makes only one thread fetch settings while waiting threads reuse its result.
     */
    private Settings getSettings() throws IOException {
        // The field is read once into a local, as findRanks may clear it at any time.
        Settings current = settings;
        if (current == null) {
            synchronized (this) {
                current = settings;
                if (current == null) {
                    settings = current = retrieveSettings();
                }
            }
        }
        return current;
    }

    /**
     * The settings arrive as Java properties text in UTF-8. A missing version or domainPartBytes
     * key makes Integer.parseInt throw NumberFormatException.
     */
    private Settings retrieveSettings() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) getSettingsEndpoint().openConnection();
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (apiKey != null) {
            connection.setRequestProperty(API_KEY_HEADER, apiKey);
        }

        connection.connect();
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            // handle always throws, so the properties are parsed only after a successful load.
            handle(e, connection);
        }
        return new Settings(Integer.parseInt(properties.getProperty(Settings.VERSION_PARAMETER_NAME)),
                Integer.parseInt(properties.getProperty(Settings.DOMAIN_PART_BYTES_PARAMETER_NAME)));
    }

    /**
     * The path is resolved relative to serverAddress. A base path ending in /api/ gives
     * /api/pr/find?version=3, while /api without the trailing slash gives /pr/find?version=3.
     */
    private URL getSearchEndpoint(int version) throws MalformedURLException {
        return new URL(serverAddress, SEARCH_ENDPOINT + "?" + Settings.VERSION_PARAMETER_NAME + "=" + version);
    }

    private URL getSettingsEndpoint() throws MalformedURLException {
        return new URL(serverAddress, SETTINGS_ENDPOINT);
    }

    /**
     * Always throws. It reads the error body before the status code. A 401 or 429 maps to its
     * typed exception, and a 400 whose body is exactly "versionMismatch" becomes
     * VersionMismatchException. Anything else rethrows the original exception.
     */
    private void handle(IOException e, HttpURLConnection connection) throws IOException {
        String errorMessage = getErrorMessage(connection);
        int responseCode = connection.getResponseCode();
        if (responseCode == 401) {
            throw new InvalidApiKeyException(e);
        }
        if (responseCode == 429) {
            throw new RateLimitExceededException(e);
        }
        if (responseCode == 400 && VERSION_MISMATCH_MESSAGE.equals(errorMessage)) {
            throw new VersionMismatchException(e);
        }
        throw e;
    }
}
