package com.obdera.blex.utils;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;

/**
 * Parses and resolves URLs with java.net.URL. It never returns null: a URL it can't parse, or one
 * without a host such as "mailto:", comes back with a null location.
 */
public class UrlParser {

    public static Url parseUrl(String url) {
        return resolveUrl(null, url);
    }

    /**
     * Resolves href against baseUrl, or alone where baseUrl is null.
     */
    public static Url resolveUrl(Url baseUrl, String href) {
        try {
            URL base = baseUrl == null ? null : new URL(baseUrl.toString());
            URL url = new URL(base, href);
            String host = StringUtils.defaultIfEmpty(url.getHost(), null);
            String location = host == null || url.getPort() == -1 ? host : host + ':' + url.getPort();
            String rest = url.getFile() + (url.getRef() == null ? "" : "#" + url.getRef());
            return new Url(url.getProtocol(), location, rest);
        } catch (MalformedURLException e) {
            return new Url(null, null, href);
        }
    }
}
