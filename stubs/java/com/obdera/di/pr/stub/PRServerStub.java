/*
 * A stand-in for the PR server, which this machine lacks, so that PRClientImpl can be tried and
 * tested here. It speaks what PRClientImpl speaks: "POST /pr/settings" and
 * "POST /pr/find?version=V". Each rank comes from the ranks file, whose URLs are turned into keys
 * by the project's own UrlNormalizer and DomainPartAwareUrlHasher, as the client does it.
 */
package com.obdera.di.pr.stub;

import com.obdera.di.common.format.DomainPartAwareUrlHasher;
import com.obdera.di.common.format.UrlNormalizer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PRServerStub {
    private static final long MINUTE_MILLIS = 60_000;

    private final Path settingsFile;
    /**
     * Rank by normalized page id.
     */
    private final Map<String, Integer> ranks = new HashMap<>();
    private long windowStart;
    private int requestsInWindow;

    private PRServerStub(Path settingsFile, Path ranksFile) throws IOException {
        this.settingsFile = settingsFile;
        for (String line : Files.readAllLines(ranksFile, StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2 && !parts[0].startsWith("#")) {
                ranks.put(toPageId(parts[0]), Integer.parseInt(parts[1]));
            }
        }
    }

    /**
     * Arguments: the settings file, stubs/pr-server.properties where none is given.
     */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get(args.length > 0 ? args[0] : "stubs/pr-server.properties"));
        InetSocketAddress address = server.getAddress();
        System.out.println("PR server stand-in at http://" + address.getHostString() + ":" + address.getPort() + "/");
    }

    /**
     * Starts the stand-in with the given settings file; port 0 takes any free port.
     */
    public static HttpServer start(Path settingsFile) throws IOException {
        Properties settings = load(settingsFile);
        PRServerStub stub = new PRServerStub(settingsFile, settingsFile.resolveSibling(settings.getProperty("ranksFile")));
        HttpServer server = HttpServer.create(new InetSocketAddress(settings.getProperty("host"),
                Integer.parseInt(settings.getProperty("port"))), 0);
        server.createContext("/pr/", stub::handle);
        server.start();
        return server;
    }

    private static String toPageId(String url) {
        String pageId = UrlNormalizer.normalizeAndTransform(url);
        if (pageId == null) {
            throw new IllegalArgumentException("Can't normalize " + url);
        }
        return UrlNormalizer.normalizePageId(pageId);
    }

    private static Properties load(Path file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Properties settings = load(settingsFile);
        String version = settings.getProperty("version");
        int domainPartBytes = Integer.parseInt(settings.getProperty("domainPartBytes"));
        String apiKey = settings.getProperty("apiKey", "");
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "methodNotAllowed");
        } else if (!apiKey.isEmpty() && !apiKey.equals(exchange.getRequestHeaders().getFirst("X-Api-Key"))) {
            send(exchange, 401, "invalidApiKey");
        } else if (isOverLimit(Integer.parseInt(settings.getProperty("limit")))) {
            send(exchange, 429, "rateLimitExceeded");
        } else if (path.equals("/pr/settings")) {
            String answer = "version=" + version + "\ndomainPartBytes=" + domainPartBytes + "\n";
            send(exchange, 200, answer);
        } else if (!path.equals("/pr/find")) {
            send(exchange, 404, "notFound");
        } else if (!("version=" + version).equals(exchange.getRequestURI().getQuery())) {
            send(exchange, 400, "versionMismatch");
        } else {
            DomainPartAwareUrlHasher hasher = new DomainPartAwareUrlHasher(domainPartBytes);
            if (body.length % hasher.hashSize() != 0) {
                send(exchange, 400, "badKeyLength");
            } else {
                send(exchange, 200, findRanks(body, hasher));
            }
        }
    }

    private byte[] findRanks(byte[] keys, DomainPartAwareUrlHasher hasher) throws IOException {
        Map<ByteBuffer, Integer> rankByKey = new HashMap<>();
        ranks.forEach((pageId, rank) -> rankByKey.put(ByteBuffer.wrap(hasher.hash(pageId)), rank));
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(answer);
        for (int offset = 0; offset < keys.length; offset += hasher.hashSize()) {
            out.writeShort(rankByKey.getOrDefault(ByteBuffer.wrap(keys, offset, hasher.hashSize()), 0));
        }
        return answer.toByteArray();
    }

    /**
     * Counts the request in the current minute and tells whether it goes over the limit.
     */
    private boolean isOverLimit(int limit) {
        long now = System.currentTimeMillis();
        if (now - windowStart >= MINUTE_MILLIS) {
            windowStart = now;
            requestsInWindow = 0;
        }
        return ++requestsInWindow > limit;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
