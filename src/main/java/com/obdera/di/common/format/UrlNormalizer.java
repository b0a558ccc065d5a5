/*
 * Turns raw URLs into page ids and reads those ids back. normalize converts a URL through
 * urlToIDN, adds a missing slash after the domain, rejects results over 2063 characters and can
 * optionally validate. transformLink then reverses the domain labels, drops a default port and the
 * anchor, and appends 'h' or 's' for the scheme. transformLinkV2 also strips www and puts its
 * markers after a tab. The remaining helpers parse ids: the scheme from the last character, the
 * top-level domain from the first label, and default-port removal, and normalizePageId chains port
 * removal with woSchemaAndWWW.
 */
package com.obdera.di.common.format;

import com.obdera.blex.utils.UrlUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class UrlNormalizer {

  private static final Logger LOG = Logger.getLogger(UrlNormalizer.class.getName());

  // 's' < 'w' and 'h' < 'w' lexicographically
  public static final char SIGN_HTTPS = 's';
  public static final char SIGN_HTTP = 'h';
  public static final char SIGN_WWW = 'w';
  public static final String WWW_SUFFIX = ".www";

  /**
   * In V2 ids this character separates the path from the scheme and www markers.
   */
  public static final char URL_META_INFO_SEPARATOR = '\t';

  public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

  public static final String HTTP = "http://";
  public static final String HTTPS = "https://";
  public static final String DEFAULT_PORT_HTTP = "80";
  public static final String DEFAULT_PORT_HTTPS = "443";

  private UrlNormalizer() {
  }

  public static String normalizeAndTransform(String link, String charset) {
    return normalizeAndTransform(link, charset, true);
  }

  public static String normalizeAndTransform(String link, String charset, boolean validateStrictly) {
    String res = normalize(link, charset, validateStrictly);
    if (res != null)
      res = transformLink(res);
    return res;
  }

  public static String normalizeAndTransform(String link) {
    return normalizeAndTransform(link, DEFAULT_CHARSET.name());
  }

  public static String normalize(String url, String charset) {
    return normalize(url, charset, true);
  }

  @SuppressWarnings("WeakerAccess")
  public static String normalize(String url, String charset, boolean validateStrictly) {
    charset = charset == null ? DEFAULT_CHARSET.name() : charset;
    if (StringUtils.isBlank(url))
      return null;

    String res = urlToAscii(url, charset);
    if (res != null)
      res = UrlUtils.addMissingSlashAfterDomain(res);

    // Any of these cases gives null: a conversion failure (already logged), a result longer than
    // 2063 characters, or, when validateStrictly is set, a URL that isUrlValid rejects.
    if (res == null ||
        res.length() > 2063 ||
        (validateStrictly && !UrlUtils.isUrlValid(res))
    ) {
      return null;
    }

    return res;
  }

  public static String normalize(String url) {
    return normalize(url, DEFAULT_CHARSET.name());
  }

  public static String removeReverseDomainWWW(String reverseDomain) {
    return reverseDomain.endsWith(WWW_SUFFIX) ?
        reverseDomain.substring(0, reverseDomain.length() - WWW_SUFFIX.length()) :
        reverseDomain;
  }

  /**
   * Cuts the id at the domain's length and drops its last character, which in a V1 id is the
   * scheme marker. A trailing ".www" label is also removed from the domain.
   */
  public static String woSchemaAndWWW(String pageId) {
    String domain = com.obdera.util.UrlUtils.getDomain(pageId);
    String norm = domain.endsWith(WWW_SUFFIX) ?
        domain.substring(0, domain.length() - WWW_SUFFIX.length()) :
        domain;
    String last = pageId.substring(domain.length(), pageId.length() - 1);
    return norm + last;
  }

  @SuppressWarnings("unused")
  public static String getDomainWoReverseWWW(String url) {
    String domain = com.obdera.util.UrlUtils.getDomain(url);
    return removeReverseDomainWWW(domain);
  }

  @SuppressWarnings({"WeakerAccess"})
  @Deprecated
  public static String transformLink(String link) {
    String domain = com.obdera.util.UrlUtils.getDomain(link);
    String url = com.obdera.util.UrlUtils.removeSchema(link);
    url = UrlUtils.removeAnchor(url);
    String appendix = UrlUtils.getPathAndQuery(url);

    String schema = UrlUtils.getSchema(link);
    domain = removeDefaultPortsFromDomain(schema, domain);

    String reverseDomain = reverseDomain(domain);
    return reverseDomain + (appendix.startsWith("/") ? "" : "/") + appendix +
        (UrlUtils.isHttps(link) ? SIGN_HTTPS : SIGN_HTTP);
  }

  @SuppressWarnings("WeakerAccess")
  public static String transformLinkV2(String link) {
    String domain = com.obdera.util.UrlUtils.getDomain(link);
    String domainClean = UrlUtils.removeWWW(domain);
    boolean isWWW = !domainClean.equals(domain);
    String url = com.obdera.util.UrlUtils.removeSchema(link);
    url = UrlUtils.removeAnchor(url);
    String appendix = UrlUtils.getPathAndQuery(url);

    String schema = UrlUtils.getSchema(link);
    String domainNoDefaultPorts = removeDefaultPortsFromDomain(schema, domainClean);

    String reverseDomain = reverseDomain(domainNoDefaultPorts);
    return reverseDomain + (appendix.startsWith("/") ? "" : "/") + appendix +
        URL_META_INFO_SEPARATOR + (UrlUtils.isHttps(link) ? SIGN_HTTPS : SIGN_HTTP) +
        (isWWW ? SIGN_WWW : "");
  }

  @SuppressWarnings("WeakerAccess")
  public static String getUrlWoMetaInfo(String neighbor) {
    return neighbor.substring(0, getUrlPrefixLength(neighbor));
  }

  @SuppressWarnings("WeakerAccess")
  public static int getUrlPrefixLength(String neighbor) {
    char last = neighbor.charAt(neighbor.length() - 1);
    return neighbor.length() - (last == SIGN_WWW ? 3 : 2);
  }

  @SuppressWarnings("WeakerAccess")
  public static String removeDefaultPortsFromDomain(String schema, String domain) {
    if (StringUtils.isBlank(schema) || StringUtils.isBlank(domain))
      return domain;

    String port;
    switch (schema) {
      case HTTP:
        port = DEFAULT_PORT_HTTP;
        break;
      case HTTPS:
        port = DEFAULT_PORT_HTTPS;
        break;
      default:
        return domain;
    }

    int pos = domain.indexOf(':');
    if (pos == -1 || pos == domain.length() - 1) {
      return domain;
    }
    String testPort = domain.substring(pos + 1);
    if (port.equals(testPort)) {
      return domain.substring(0, pos);
    } else {
      return domain;
    }
  }

  public static boolean isDomainAnIPv4(String domain) {
    if (StringUtils.isBlank(domain))
      return false;

    String[] parts = domain.split("\\.");
    if (parts.length != 4)
      return false;
    for (String part : parts) {
      int value;
      try {
        value = Integer.parseInt(part);
      } catch (NumberFormatException e) {
        return false;
      }
      if (value < 0 || value > 255)
        return false;
    }
    return true;
  }

  public static String reverseDomain(String domain) {
    return ExtStringUtils.reverseByDelimiter(domain, '.');
  }

  /**
   * In a reversed id the top-level domain is the first label, so "com.example/ah" gives "com". A
   * port travels with it, as in "com:80.example". No dot, or a dot at index 0, gives "".
   */
  public static String tldForReversed(String pageId) {
    int pos = pageId.indexOf(".");
    if (pos > 0)
      return pageId.substring(0, pos);
    else
      return "";
  }

  /**
   * Handles a trailing dot. For "example.com." the search starts at length - 2 and returns "com".
   */
  public static String tldForDirect(String pageId) {
    String domain = com.obdera.util.UrlUtils.getDomain(pageId);
    boolean tail = domain.charAt(domain.length() - 1) == '.';
    int pos = domain.lastIndexOf('.', domain.length() - (tail ? 2 : 1));
    if (pos > 0) {
      return domain.substring(pos + 1, domain.length() - (tail ? 1 : 0));
    } else {
      return "";
    }
  }

  /**
   * A RuntimeException from the conversion is logged with the URL and charset and turned into
   * null, which normalize then treats as a rejection.
   */
  private static String urlToAscii(final String url, final String charset) {
    try {
      return UrlUtils.urlToIDN(url, charset);
    } catch (RuntimeException e) {
      LOG.log(
          Level.SEVERE,
          e,
          () -> String.format("Invalid url=%s, charset=%s", url, charset));
      return null;
    }
  }

  public static String getSchemaForPageId(String pageId) {
    Validate.notEmpty(pageId);
    // Only the last character is read, so this fits V1 ids. Any character other than 'h' or 's'
    // throws.
    final char lastOne = pageId.charAt(pageId.length() - 1);
    switch (lastOne) {
      case SIGN_HTTP:
        return HTTP;
      case SIGN_HTTPS:
        return HTTPS;
      default:
        throw new IllegalArgumentException("Illegal page id with unknown protocol: " + pageId);
    }
  }

  public static String removeDefaultPortsFromPageId(String pageId) {
    final String schema = getSchemaForPageId(pageId);

    String port;
    switch (schema) {
      case HTTP:
        port = DEFAULT_PORT_HTTP;
        break;
      case HTTPS:
        port = DEFAULT_PORT_HTTPS;
        break;
      default:
        return pageId;
    }

    // A port on a reversed id sits on the first label. For "com:443.example/as" the label is
    // "com:443", which matches the https default, so the result is "com" + ".example/as".
    final String tld = tldForReversed(pageId);

    if (StringUtils.isBlank(tld)) return pageId;
    int pos = tld.indexOf(':');
    if (pos == -1 || pos == tld.length() - 1) return pageId;
    final String testPort = tld.substring(pos + 1);
    if (port.equals(testPort)) {
      final String newTld = tld.substring(0, pos);
      return newTld + pageId.substring(pageId.indexOf(tld) + tld.length());
    } else {
      return pageId;
    }
  }

  public static String normalizePageId(String pageId) {
    // Port removal runs first because it reads the scheme marker, which woSchemaAndWWW then drops.
    pageId = UrlNormalizer.removeDefaultPortsFromPageId(pageId);
    pageId = UrlNormalizer.woSchemaAndWWW(pageId);
    return pageId;
  }
}
