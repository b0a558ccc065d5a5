/*
 * Holds a raw URL string together with the charset used to interpret it during normalization. Both
 * values are required to be non-null, and the one-argument constructor uses UTF-8 as the charset.
 */
package com.obdera.di.pr.client.api;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public final class InternationalizedUrl {
    private final String url;
    private final Charset charset;

    public InternationalizedUrl(String url) {
        this(url, StandardCharsets.UTF_8);
    }

    public InternationalizedUrl(String url, Charset charset) {
        this.url = Objects.requireNonNull(url);
        this.charset = Objects.requireNonNull(charset);
    }

    public String getUrl() {
        return url;
    }

    public Charset getCharset() {
        return charset;
    }

    @Override
    public String toString() {
        return "InternationalizedUrl{" +
                "url='" + url + '\'' +
                ", charset=" + charset +
                '}';
    }
}
