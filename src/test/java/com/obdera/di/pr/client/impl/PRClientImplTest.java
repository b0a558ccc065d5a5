/*
 * Runs PRClientImpl against a PRServerStub server started afresh for each test on a free port. Its
 * settings are a copy of stubs/pr-server.properties in a temporary folder. The stub rereads that
 * file on every request, so a test can change the version or limit while the server runs by
 * rewriting it. writeSettings must come before start, which reads the file, and it also sets
 * apiKey.
 */
package com.obdera.di.pr.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obdera.di.pr.client.api.InternationalizedUrl;
import com.obdera.di.pr.client.api.InvalidApiKeyException;
import com.obdera.di.pr.client.api.InvalidUrlException;
import com.obdera.di.pr.client.api.PRClient;
import com.obdera.di.pr.client.api.Rank;
import com.obdera.di.pr.client.api.RanksRequest;
import com.obdera.di.pr.client.api.RateLimitExceededException;
import com.obdera.di.pr.stub.PRServerStub;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs against the PR server stand-in, started with the sample settings and ranks in stubs/.
 */
class PRClientImplTest {
    @TempDir
    Path dir;
    private Path settingsFile;
    private HttpServer server;
    private String serverAddress;
    private String apiKey;

    @BeforeEach
    void startServer() throws IOException {
        settingsFile = dir.resolve("pr-server.properties");
        writeSettings("1", "100");
        server = PRServerStub.start(settingsFile);
        // The bound socket gives the real port, since port 0 lets the system choose one.
        serverAddress = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    @Test
    void findsRanksInRequestOrder() throws Exception {
        PRClient client = new PRClientImpl(serverAddress, apiKey);
        // Ranks come back in request order, and an unknown URL gets 0, the stub's default for keys
        // it lacks.
        assertEquals(Arrays.asList(17, 0, 42, 5),
                findRanks(client, "http://пример.рф/путь", "http://example.com/missing", "http://example.org:80/news?id=7", "https://www.example.com"));
    }

    @Test
    void findRanksErrorPaths() throws Exception {
        // A limit of 2 requests a minute, which the running server applies because it rereads the
        // file.
        writeSettings("1", "2");
        PRClient client = new PRClientImpl(serverAddress, apiKey);
        // fails before any request, so the rate limit below is not reached early
        assertThrows(InvalidUrlException.class, () -> findRanks(client, "http://example.com/", "ftp://x.com/"));
        // The stub refuses a wrong key before counting the request, so this call doesn't use up
        // the limit; the call after the next one goes over it.
        assertThrows(InvalidApiKeyException.class, () -> findRanks(new PRClientImpl(serverAddress, "wrong"), "http://example.com/"));
        assertEquals(Arrays.asList(5), findRanks(client, "http://example.com/"));
        assertThrows(RateLimitExceededException.class, () -> findRanks(client, "http://example.com/"));

        // Version 2 makes the stub refuse requests still carrying version 1, yet the same client
        // is expected to get the rank; the raised limit lets it through within the same minute.
        writeSettings("2", "100");
        assertEquals(Arrays.asList(42), findRanks(client, "https://example.org/news?id=7"));
    }

    private static List<Integer> findRanks(PRClient client, String... urls) throws Exception {
        List<InternationalizedUrl> request = Arrays.stream(urls).map(InternationalizedUrl::new).collect(Collectors.toList());
        return client.findRanks(new RanksRequest(request)).getRanks().stream().map(Rank::getRank).collect(Collectors.toList());
    }

    /**
     * The sample settings, on any free port, with the given version and limit.
     */
    private void writeSettings(String version, String limit) throws IOException {
        Properties settings = new Properties();
        try (Reader reader = new FileReader("stubs/pr-server.properties")) {
            settings.load(reader);
        }
        apiKey = settings.getProperty("apiKey");
        settings.setProperty("port", "0");
        settings.setProperty("version", version);
        settings.setProperty("limit", limit);
        // Made absolute because start resolves ranksFile against the settings file's folder, and
        // resolveSibling returns an absolute path unchanged.
        settings.setProperty("ranksFile", Paths.get("stubs", settings.getProperty("ranksFile")).toAbsolutePath().toString());
        try (Writer writer = new FileWriter(settingsFile.toFile())) {
            settings.store(writer, null);
        }
    }
}
