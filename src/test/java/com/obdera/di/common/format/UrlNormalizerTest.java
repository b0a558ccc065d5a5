/*
 * Checks the page id form that UrlNormalizer builds: host labels reversed with the port kept on
 * the top label, the path after them, and a trailing 'h' or 's' for the scheme. normalizePageId
 * strips that letter, a www label and a default port, while transformLinkV2 keeps such details
 * after a tab.
 */
package com.obdera.di.common.format;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UrlNormalizerTest {

  @Test
  void normalizesUrlIntoPageId() {
    assertEquals("com:8080.example/xh", UrlNormalizer.normalizeAndTransform("http://example.com:8080/x"));
    assertEquals("com:8080.example/x", UrlNormalizer.normalizePageId("com:8080.example/xh"));
    // Port 443 is dropped for https, but www and the 's' stay until normalizePageId removes them.
    assertEquals("com.example.www/a/bs", UrlNormalizer.normalizeAndTransform("https://www.example.com:443/a/b"));
    assertEquals("com.example/a/b", UrlNormalizer.normalizePageId("com.example.www/a/bs"));
    assertEquals("uk.co.example/", UrlNormalizer.normalizePageId(UrlNormalizer.normalizeAndTransform("http://www.example.co.uk")));
    assertNull(UrlNormalizer.normalizeAndTransform("ftp://x.com/"));
    // The host turns into punycode, while path and query are percent-encoded in the given charset.
    assertEquals("http://xn--e1afmkfd.xn--p1ai/%EF%F3%F2%FC?q=%E0",
        UrlNormalizer.normalize("http://пример.рф/путь?q=а", "windows-1251"));
  }

  @Test
  void defaultPortIsRemovedOnlyForItsScheme() {
    assertEquals("example.com", UrlNormalizer.removeDefaultPortsFromDomain("http://", "example.com:80"));
    // A port is dropped only if it is the default of the given scheme; with no scheme, no port is
    // dropped.
    assertEquals("example.com:443", UrlNormalizer.removeDefaultPortsFromDomain("http://", "example.com:443"));
    assertEquals("example.com:80", UrlNormalizer.removeDefaultPortsFromDomain(null, "example.com:80"));
    // In page ids the scheme comes from the trailing letter: 443 goes with 's', while 80 stays.
    assertEquals("com.example/xs", UrlNormalizer.removeDefaultPortsFromPageId("com:443.example/xs"));
    assertEquals("com:80.example/xs", UrlNormalizer.removeDefaultPortsFromPageId("com:80.example/xs"));
    assertEquals("com:8080.example/x", UrlNormalizer.woSchemaAndWWW("com:8080.example.www/xh"));
  }

  @Test
  void keepsMetaInfoBesidePageId() {
    String pageId = UrlNormalizer.transformLinkV2("https://www.example.com:443/a?b=1#f");
    // The fragment, www and port 443 are gone; 's' and 'w' follow the tab here, while the http URL
    // without www below gets only 'h'.
    assertEquals("com.example/a?b=1\tsw", pageId);
    assertEquals("com.example/a?b=1", UrlNormalizer.getUrlWoMetaInfo(pageId));
    // With two letters after the tab, getSchemaForPageId is expected to throw.
    assertThrows(IllegalArgumentException.class, () -> UrlNormalizer.getSchemaForPageId(pageId));
    String noWww = UrlNormalizer.transformLinkV2("http://example.com:8080");
    assertEquals("com:8080.example/\th", noWww);
    // The prefix excludes the tab and the one letter after it.
    assertEquals(noWww.length() - 2, UrlNormalizer.getUrlPrefixLength(noWww));
    assertEquals("http://", UrlNormalizer.getSchemaForPageId(noWww));
    assertEquals("https://", UrlNormalizer.getSchemaForPageId("com.example/s"));
  }

  @Test
  void readsPageIdParts() {
    assertEquals("uk", UrlNormalizer.tldForReversed("uk.co.example/a.b"));
    // A host without a dot has an empty top-level domain; in the direct form a trailing dot and
    // dots in the path are skipped.
    assertEquals("", UrlNormalizer.tldForReversed("localhost/"));
    assertEquals("com", UrlNormalizer.tldForDirect("www.example.com./a.b"));
    assertEquals("", UrlNormalizer.tldForDirect("localhost/a.b"));
    assertTrue(UrlNormalizer.isDomainAnIPv4("10.0.0.255"));
    assertFalse(UrlNormalizer.isDomainAnIPv4("10.0.0.256"));
    assertFalse(UrlNormalizer.isDomainAnIPv4("10.0.0"));
    assertFalse(UrlNormalizer.isDomainAnIPv4("a.b.c.d"));
    assertEquals("com.example.www", UrlNormalizer.reverseDomain("www.example.com"));
    assertEquals("com.example", UrlNormalizer.removeReverseDomainWWW("com.example.www"));
    // Only a whole www label is removed.
    assertEquals("com.wwwexample", UrlNormalizer.removeReverseDomainWWW("com.wwwexample"));
    assertEquals("com:8080.example", UrlNormalizer.getDomainWoReverseWWW("com:8080.example.www/x"));
  }
}
