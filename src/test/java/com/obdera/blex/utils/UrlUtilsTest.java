package com.obdera.blex.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UrlUtilsTest {

    @Test
    void takesUrlApart() {
        String url = "https://www.shop.example.co.uk:8443/home/about?key=value#top";
        assertEquals("www.shop.example.co.uk", UrlUtils.getDomain(url));
        assertEquals("example.co.uk", UrlUtils.getBaseDomain(url));
        assertEquals("example.com", UrlUtils.getBaseDomain("http://a.b.example.com/"));
        assertEquals("co.uk", UrlUtils.getTld("shop.example.co.uk"));
        assertEquals("com", UrlUtils.getTld("example.com"));
        assertEquals("https://www.shop.example.co.uk:8443", UrlUtils.getDomainUrl(url));
        assertEquals("http://example.com", UrlUtils.getDomainUrl("http://example.com"));
        assertEquals("/home/about", UrlUtils.getPath(url));
        assertEquals("/home", UrlUtils.getFolder(url));
        assertEquals("/home/about?key=value#top", UrlUtils.getPathAndQuery(url));
        assertEquals("?q=1#f", UrlUtils.getPathAndQuery("http://a.com?q=1#f"));
        assertEquals("", UrlUtils.getPathAndQuery("http://a.com"));
        assertEquals("https://", UrlUtils.getSchema(url));
        assertNull(UrlUtils.getSchema("ftp://a.com/"));
        assertEquals("https://www.shop.example.co.uk:8443/home/about?key=value", UrlUtils.removeAnchor(url));
        assertEquals("example.com", UrlUtils.removeWWW("WWW.example.com"));
        assertEquals("www.example.com", UrlUtils.toWWW("example.com"));
        assertEquals("www.example.com", UrlUtils.toWWW("www.example.com"));
        assertTrue(UrlUtils.isWww("www.example.com"));
        assertEquals("com.b.a", UrlUtils.revertDomain("a.b.com"));
        assertTrue(UrlUtils.isHttps(url));
        assertFalse(UrlUtils.isHttps("http://a.com/"));
    }

    @Test
    void resolvesLinkAgainstPageUrl() {
        Url base = UrlParser.parseUrl("http://Example.com/dir/page.html");
        assertEquals("http://example.com/other.html", UrlUtils.resolveAndValidateUrl(base, "../other.html").toString());
        assertEquals("http://example.com/dir/sub/x?a=1&b=2", UrlUtils.resolveAndValidateUrl(base, "sub/x?a=1&amp;b=2").toString());
        assertEquals("https://foo.com:8443/z#f", UrlUtils.resolveAndValidateUrl(base, "HTTPS://Foo.com:8443/z#f").toString());
        assertNull(UrlUtils.resolveAndValidateUrl(base, "mailto:a@b.c"));
        assertNull(UrlUtils.resolveAndValidateUrl(base, "javascript:"));
        assertNull(UrlUtils.resolveAndValidateUrl(base, ""));
        assertNull(UrlUtils.resolveAndValidateUrl(base, "http://localhost/x"));
    }
}
