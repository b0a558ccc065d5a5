/*
 * Pins down the static URL helpers of UrlUtils by fixed examples, with UrlParser building the base
 * that links are resolved against. The tests share no state; each one runs independent assertions
 * on a single theme.
 */
package com.obdera.blex.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class UrlUtilsTest {

    @Test
    void takesUrlApart() {
        String url = "https://www.shop.example.co.uk:8443/home/about?key=value#top";
        assertEquals("www.shop.example.co.uk", UrlUtils.getDomain(url));
        // The base domain keeps both labels of the co.uk suffix, so three labels remain here, but
        // only two for a .com host.
        assertEquals("example.co.uk", UrlUtils.getBaseDomain(url));
        assertEquals("example.com", UrlUtils.getBaseDomain("http://a.b.example.com/"));
        assertEquals("co.uk", UrlUtils.getTld("shop.example.co.uk"));
        assertEquals("com", UrlUtils.getTld("example.com"));
        assertEquals("https://www.shop.example.co.uk:8443", UrlUtils.getDomainUrl(url));
        assertEquals("http://example.com", UrlUtils.getDomainUrl("http://example.com"));
        assertEquals("/home/about", UrlUtils.getPath(url));
        assertEquals("/home", UrlUtils.getFolder(url));
        assertEquals("/home/about?key=value#top", UrlUtils.getPathAndQuery(url));
        // With no path, the query starts right after the host, and a bare host yields an empty
        // string.
        assertEquals("?q=1#f", UrlUtils.getPathAndQuery("http://a.com?q=1#f"));
        assertEquals("", UrlUtils.getPathAndQuery("http://a.com"));
        // A slash inside the query doesn't end the host; the '?' already did.
        assertEquals("a.com", UrlUtils.getDomain("http://a.com?x=1/2"));
        assertEquals("?x=1/2", UrlUtils.getPathAndQuery("http://a.com?x=1/2"));
        assertEquals("http://a.com", UrlUtils.getDomainUrl("http://a.com?x=1/2"));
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
        // The base host has an upper-case letter, yet each resolved result below carries it in
        // lower case.
        Url base = UrlParser.parseUrl("http://Example.com/dir/page.html");
        assertEquals("http://example.com/other.html", UrlUtils.resolveAndValidateUrl(base, "../other.html").toString());
        // An HTML-escaped '&amp;' in the href becomes a plain '&'.
        assertEquals("http://example.com/dir/sub/x?a=1&b=2", UrlUtils.resolveAndValidateUrl(base, "sub/x?a=1&amp;b=2").toString());
        assertEquals("https://foo.com:8443/z#f", UrlUtils.resolveAndValidateUrl(base, "HTTPS://Foo.com:8443/z#f").toString());
        // A protocol-relative link takes the scheme of the base.
        assertEquals("http://other.com/x", UrlUtils.resolveAndValidateUrl(base, "//other.com/x").toString());
        assertEquals("http://пример.рф:8080/x", UrlUtils.resolveAndValidateUrl(base, "http://пример.рф:8080/x").toString());
        // A punycode host comes back in the same Unicode form as the line above, so both spellings
        // resolve alike.
        assertEquals("http://пример.рф:8080/x", UrlUtils.resolveAndValidateUrl(base, "http://xn--e1afmkfd.xn--p1ai:8080/x").toString());
        // Links without a host, an empty href and a localhost URL all give null instead of a Url.
        assertNull(UrlUtils.resolveAndValidateUrl(base, "mailto:a@b.c"));
        assertNull(UrlUtils.resolveAndValidateUrl(base, "javascript:"));
        assertNull(UrlUtils.resolveAndValidateUrl(base, ""));
        assertNull(UrlUtils.resolveAndValidateUrl(base, "http://localhost/x"));
    }

    @Test
    void buildsSiteUrlFromDomain() {
        assertEquals("http://example.com/", UrlUtils.domainToSiteUrl(" Example.COM "));
        assertEquals("https://example.com/Path?q=A", UrlUtils.domainToSiteUrl("https://Example.com/Path?q=A"));
        assertEquals("https://", UrlUtils.domainToSiteUrl("HTTPS://"));
        // The slash goes before whichever of '?' or '#' comes first, as the next line shows with
        // the order reversed.
        assertEquals("http://a.com/?q=1#f", UrlUtils.addMissingSlashAfterDomain("http://a.com?q=1#f"));
        assertEquals("http://a.com/#f?q", UrlUtils.addMissingSlashAfterDomain("http://a.com#f?q"));
        assertEquals("http://a.com/x", UrlUtils.addMissingSlashAfterDomain("http://a.com/x"));
        assertEquals("http://a.com/X", UrlUtils.domainToLowerCase("http://A.com/X"));
    }

    @Test
    void validatesUrlsAndDomains() {
        assertTrue(UrlUtils.isUrlValid("https://sub.example.com:8080/a?b=c"));
        // The same host with nothing after it is expected to fail, as are localhost, ftp and a
        // non-ASCII path below.
        assertFalse(UrlUtils.isUrlValid("http://example.com"));
        assertFalse(UrlUtils.isUrlValid("http://localhost/"));
        assertFalse(UrlUtils.isUrlValid("ftp://example.com/"));
        assertFalse(UrlUtils.isUrlValid("http://example.com/é"));
        assertTrue(UrlUtils.isValidDomain("пример.рф"));
        assertTrue(UrlUtils.isValidDomain("example.com:80"));
        assertFalse(UrlUtils.isValidDomain("a_b!.com"));
        assertTrue(UrlUtils.isDomainValid("http://example.com/x"));
        assertFalse(UrlUtils.isDomainValid(""));
        assertTrue(UrlUtils.isValidScheme("HTTPS"));
        assertFalse(UrlUtils.isValidScheme("ftp"));
        assertFalse(UrlUtils.isValidScheme(null));
        // Only the extension of the path counts, so '.php' in the query is ignored; the test
        // expects '.html' to pass with just "htm" listed.
        assertTrue(UrlUtils.isUrlExtensionValid("http://a.com/a.html?x=.php", Arrays.asList("htm")));
        assertFalse(UrlUtils.isUrlExtensionValid("http://a.com/a.php", Arrays.asList("html")));
        // A path without an extension passes, and an empty list lets every extension through.
        assertTrue(UrlUtils.isUrlExtensionValid("http://a.com/a", Arrays.asList("html")));
        assertTrue(UrlUtils.isUrlExtensionValid("http://a.com/a.php", Collections.emptyList()));
        // Scheme, case and a leading www are ignored when comparing domains.
        assertTrue(UrlUtils.isDomainURL("http://www.example.com/", "https://Example.com/x"));
        assertFalse(UrlUtils.isDomainURL("http://example.com/", "http://example.org/"));
        assertEquals("example.com", UrlUtils.createURL("http://example.com/").getHost());
        assertThrows(RuntimeException.class, () -> UrlUtils.createURL("no url"));
    }

    @Test
    void convertsIdnAndPercentEncoding() {
        // The host goes to punycode, non-ASCII characters and the space in path and query are
        // percent-encoded, and the fragment is left as it is.
        assertEquals("http://xn--e1afmkfd.xn--p1ai/%D0%BF%20a?q=%C3%A4#f", UrlUtils.urlToIDN("http://пример.рф/п a?q=ä#f"));
        // With a charset given, the path is encoded in that charset: one byte here, where UTF-8
        // above takes two.
        assertEquals("http://example.com/%EF", UrlUtils.urlToIDN("http://example.com/п", "windows-1251"));
        assertEquals("http://пример.рф/п a", UrlUtils.urlToUnicode("http://xn--e1afmkfd.xn--p1ai/%D0%BF%20a"));
        assertEquals("xn--e1afmkfd.xn--p1ai", UrlUtils.domainToIDN("пример.рф"));
        assertEquals("пример.рф", UrlUtils.domainToUnicode("xn--e1afmkfd.xn--p1ai"));
        assertEquals("é/é", UrlUtils.decodeUrl("%C3%A9/%c3%a9", "UTF-8"));
        // The escaped zero byte is dropped rather than kept in the result.
        assertEquals("ab", UrlUtils.decodeUrlUTF8("a%00b"));
        // A string with no '%' comes back as the same instance.
        assertSame("plain", UrlUtils.decodeUrlUTF8("plain"));
        assertThrows(IllegalArgumentException.class, () -> UrlUtils.decodeUrlUTF8("a%4"));
        assertThrows(IllegalArgumentException.class, () -> UrlUtils.decodeUrlUTF8("a%4g"));
        assertTrue(UrlUtils.isAllASCII("http://a.com/"));
        assertFalse(UrlUtils.isAllASCII("é"));
    }

    @Test
    void cleansUrl() {
        assertEquals("a?x=1&z=3", UrlUtils.removeParam("a?x=1&y=2&z=3", "y"));
        assertEquals("a?x=1#f", UrlUtils.removeParam("a?x=1&y=2#f", "y"));
        assertEquals("a?x=1", UrlUtils.removeParam("a?x=1&y=2", "y"));
        // Names must match whole: "xy" survives a request to remove "y", and so does "y" with no
        // '='.
        assertEquals("a?xy=1", UrlUtils.removeParam("a?xy=1", "y"));
        assertEquals("a?x=1&y", UrlUtils.removeParam("a?x=1&y", "y"));
        // Removing the only parameter also drops the '?', and the "http" of the scheme is left
        // alone.
        assertEquals("http://a.com/", UrlUtils.removeParam("http://a.com/?http=1", "http"));
        // Repeated slashes or backslashes collapse to one, while the '//' after the scheme stays.
        assertEquals("http://a.com/b/c\\d", UrlUtils.removeRepeatingSlashes("http://a.com//b///c\\\\d"));
        String clean = "http://a.com/b";
        assertSame(clean, UrlUtils.removeRepeatingSlashes(clean));
    }

    @Test
    void checksIpAddresses() {
        assertArrayEquals(new byte[] {10, 0, 0, 1}, UrlUtils.getDomainAsIP("10.0.0.1"));
        assertNull(UrlUtils.getDomainAsIP("1.2.3"));
        assertNull(UrlUtils.getDomainAsIP("1.2.3.256"));
        assertNull(UrlUtils.getDomainAsIP("1.2.3.a"));
        // 255 is held as a signed byte yet printed as 255; a three-byte array gives null.
        assertEquals("192.168.1.255", UrlUtils.ipArrAsStr(UrlUtils.getDomainAsIP("192.168.1.255")));
        assertNull(UrlUtils.ipArrAsStr(new byte[3]));
        // 172.16 through 172.31 count as internal, 172.32 doesn't, and null is not internal.
        assertTrue(UrlUtils.isInternalIP(UrlUtils.getDomainAsIP("172.16.0.1")));
        assertTrue(UrlUtils.isInternalIP(UrlUtils.getDomainAsIP("172.31.0.1")));
        assertFalse(UrlUtils.isInternalIP(UrlUtils.getDomainAsIP("172.32.0.1")));
        assertFalse(UrlUtils.isInternalIP(null));
        assertTrue(UrlUtils.isDomainAsInternalIP("192.168.0.1"));
        assertTrue(UrlUtils.isUrlAsInternalIP("http://127.0.0.1:8080/x"));
        // Hex and leading-zero forms count as converted, plain decimal doesn't.
        assertTrue(UrlUtils.isConvertedIP("0x7f.0.0.1"));
        assertTrue(UrlUtils.isConvertedIP("010.0.0.01"));
        assertFalse(UrlUtils.isConvertedIP("10.0.0.1"));
    }
}
