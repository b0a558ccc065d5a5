package com.obdera.blex.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class UrlUtilsTest {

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
