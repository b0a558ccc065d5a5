package com.obdera.util;

/**
 * URL helpers for page ids, which keep the port on the domain, unlike com.obdera.blex.utils.UrlUtils.
 */
public class UrlUtils {

    private static final String COLON_DOUBLE_SLASH = "://";

    /**
     * The host with its port: from after "://", or from the start where there is none, up to the
     * first '/', '?', '#' or '\'. "com:8080.example/x" gives "com:8080.example".
     */
    public static String getDomain(String url) {
        String domainUrl = com.obdera.blex.utils.UrlUtils.getDomainUrl(url);
        return domainUrl == null ? null : removeSchema(domainUrl);
    }

    /**
     * What follows "://", or the whole string where there is none.
     */
    public static String removeSchema(String url) {
        int index = url.indexOf(COLON_DOUBLE_SLASH);
        return index == -1 ? url : url.substring(index + COLON_DOUBLE_SLASH.length());
    }
}
