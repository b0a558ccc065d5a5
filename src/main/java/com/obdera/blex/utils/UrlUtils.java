/*
 * Static helpers for URL strings and hosts. They cover pulling out the host, base domain,
 * top-level suffix, path and folder; normalising a site address by adding a scheme, a slash and a
 * lower-case host; IDN conversion with GNU IDNA; percent encoding and decoding; regex validation;
 * and dotted-quad IPv4 checks. Most string helpers find the host the same way: getProtocolIndex
 * skips past "://", then getHostEndIndex finds the first '/', '?', '#' or '\'.
 * resolveAndValidateUrl chains slash collapsing, resolution by UrlParser, scheme and domain
 * validation, and Unicode conversion.
 */
package com.obdera.blex.utils;

import gnu.inet.encoding.IDNA;
import gnu.inet.encoding.IDNAException;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class UrlUtils {

    private static final String HTTP         = "http";
    private static final String HTTPS        = "https";

    public static final char SLASH_SMBL = '/';
    public static final char BW_SLASH_SMBL = '\\';
    private static final char COLON_SMBL          = ':';
    private static final String COLON_DOUBLE_SLASH = "://";

    private static final String SCHEME_HTTP = HTTP + COLON_DOUBLE_SLASH;
    private static final String SCHEME_HTTPS = HTTPS + COLON_DOUBLE_SLASH;

    private static final char ANCHOR = '#';
    private static final char PARAM = '?';

    /**
     * One host label of 1 to 63 characters from a single character class. The class excludes '.',
     * '/', whitespace and the listed punctuation, so labels split cleanly on dots.
     */
    private static final String SUBDOMAIN_PATTERN    = "(?:[^/\\(\\)<>\\.,;:\"\\[\\]\\s`~!#\\$%\\^&\\*\\+=\\{\\}\\|\\?@&&[\\p{ASCII}]]{1,63})";
    /**
     * The lookahead caps the host at 255 characters, followed by '/' or the end. At least two
     * labels are required, so "example.com" matches and "localhost" does not.
     */
    private static final String DOMAIN_REGEX         = "(?=.{1,255}(?:/|$))(?:" + SUBDOMAIN_PATTERN + "\\." + SUBDOMAIN_PATTERN + "(?:\\."
                                                             + SUBDOMAIN_PATTERN + ")*)";
    /**
     * An optional port of 1 to 5 digits may follow the host, as in "example.com:8080".
     */
    private static final String DOMAIN_PATTERN_WITH_PORT = DOMAIN_REGEX + "(:\\d{1,5})?";
    private static final Pattern DOMAIN_PATTERN = Pattern.compile(DOMAIN_PATTERN_WITH_PORT);

    private static final String URL_REGEX = "^(?:" + HTTP + "|" + HTTPS + ")://" + DOMAIN_PATTERN_WITH_PORT + "/\\p{ASCII}*";
    private static final Pattern URL_PATTERN = Pattern.compile(URL_REGEX);

    public static final String UTF_8 = "UTF-8";
    public static final Charset UTF8_CHARSET = Charset.forName(UTF_8);

    /**
     * A single shared codec that both encodeUrl overloads delegate to.
     */
    private static final BitSetURLCodec BIT_SET_URL_CODEC = new BitSetURLCodec();

    public static String getDomain(String url) {

        if (StringUtils.isBlank(url)) {
            return null;
        }
        int protocolIndex = getProtocolIndex(url);

        int endIndex = getHostEndIndex(url, protocolIndex);

        // An end index of 0 only happens when input without a scheme starts with a separator. That
        // case is treated like having no separator, so the whole remainder is kept.
        String domain = endIndex > 0 ? url.substring(protocolIndex, endIndex) : url.substring(protocolIndex);
        // Anything from the first ':' onward is dropped as a port.
        endIndex = domain.indexOf(COLON_SMBL);
        if ( endIndex != -1) {
            domain = domain.substring(0, endIndex);
        }
        return domain;
    }

    private static int getProtocolIndex(String url) {
        int protocolIndex = url.indexOf(COLON_DOUBLE_SLASH);
        if (protocolIndex == -1) {
            protocolIndex = 0;
        } else {
            // Skip "://". With no scheme, the host starts at 0.
            protocolIndex += COLON_DOUBLE_SLASH.length();
        }
        return protocolIndex;
    }

    private static int getHostEndIndex(String url, int protocolIndex) {
        // The host ends at the earliest of '/', '?', '#' and '\'.
        int index = StringUtils.indexOfAny(url.substring(protocolIndex), "/?#\\");
        return index == -1 ? -1 : protocolIndex + index;
    }

    public static String getBaseDomain (String url) {
        String domain = getDomain(url);
        if (domain == null) {
            return null;
        }

        String[] parts = StringUtils.split(domain, '.');

        if (parts.length <= 2) {
            return domain;
        }

        if (isMultiTld(parts)) {
            // The suffix length is three label lengths plus two dots. For "x.example.co.uk" that
            // is 7+2+2+2 = 13, so "example.co.uk" is the result.
            return parts.length == 3 ? domain : domain.substring(domain.length() - parts[parts.length - 3].length() - parts[parts.length - 2].length() - parts[parts.length - 1].length() - 2);
        }

        return domain.substring(domain.length() - parts[parts.length - 2].length() - parts[parts.length - 1].length() - 1);
    }

    /**
     * Checks only the second-to-last label against seven fixed names. The caller must pass at
     * least two parts; both callers pass at least three.
     */
    private static boolean isMultiTld(String[] parts) {
        String main = parts[parts.length - 2];
        if ("co".equals(main) || "com".equals(main) || "info".equals(main)
            || "gc".equals(main) || "net".equals(main) || "org".equals(main)
            || "edu".equals(main)) {
            return true;
        }
        return false;
    }

    /**
     * "example.co.uk" gives "co.uk" and "a.example.com" gives "com". Input with fewer than two
     * labels gives null.
     */
    public static String getTld (String domain) {
        String[] parts = StringUtils.split(domain, '.');

        if (parts.length < 2) {
            return null;
        }
        // With exactly two labels the multi-part check is skipped, so "co.uk" gives "uk".
        if (parts.length == 2) return parts[1];

        if (isMultiTld(parts)) {
            return parts[parts.length - 2] + "." + parts[parts.length - 1];
        }
        return parts[parts.length -1];
    }

    public static String removeAnchor(String url) {
        if (StringUtils.isEmpty(url)) return url;
        int anchorIndex = url.indexOf('#');
        if (anchorIndex != -1) {
            return url.substring(0, anchorIndex);
        }
        return url;
    }

    /**
     * Wraps the checked MalformedURLException in an unchecked exception whose message holds the
     * input.
     */
    public static URL createURL(String url) {
        try {
            return new URL(url);
        }
        catch (MalformedURLException e) {
            throw new RuntimeException("Wrong url: " + url);
        }
    }

    public static boolean isDomainURL(String domainUrl, String url) {
        // Both strings go through createURL, so malformed input throws instead of returning false.
        return isDomainURL(createURL(domainUrl), createURL(url));
    }

    public static boolean isDomainURL(URL domainUrl, URL pageUrl) {

        boolean isDomainsByHost = removeWWW(domainUrl.getHost()).equalsIgnoreCase(removeWWW(pageUrl.getHost()));
        boolean isDomainsByProtocol = domainUrl.getProtocol().equals(pageUrl.getProtocol());

            // Any two protocols that both contain "http" are treated as equal, so http and https
            // match each other.
            if (domainUrl.getProtocol().contains(HTTP) && pageUrl.getProtocol().contains(HTTP)) {
                isDomainsByProtocol = true;
            }

        return isDomainsByHost && isDomainsByProtocol;
    }

    public static String removeWWW(String host) {
        if (host == null) return null;

        if (host.length() > 4) {
            String www = host.substring(0, 4);
            if (www.equalsIgnoreCase("www.")) {
                host = host.substring(4);
            }
        }
        return host;
    }

    public static String domainToSiteUrl(String domain) {

        Validate.notNull(domain);

        if (isOnlySchema(domain)) {
            return domain.toLowerCase();
        }

        String result = addMissingSchema(domain.trim());
        result = addMissingSlashAfterDomain(result);
        return domainToLowerCase(result);
    }

    private static boolean isOnlySchema(String url) {
        int length = url.length();
        // The length check is a cheap filter that runs before lower-casing.
        if (length != SCHEME_HTTP.length() && length != SCHEME_HTTPS.length())
            return false;

        String urlToLower = url.toLowerCase();
        return SCHEME_HTTP.equals(urlToLower) || SCHEME_HTTPS.equals(urlToLower);
    }

    private static String addMissingSchema(String url) {
        String urlToLower = url.toLowerCase();
        if (urlToLower.indexOf(SCHEME_HTTP) != 0 && urlToLower.indexOf(SCHEME_HTTPS) != 0) {
            return SCHEME_HTTP + url;
        } else {
            return url;
        }
    }

    public static String addMissingSlashAfterDomain(String url) {

        if (url.length() == 0 || isOnlySchema(url)) {
            return url;
        }

        // endIndex becomes the earliest '?' or '#', or the string length when neither appears.
        int endIndex = url.length();
        int param = url.indexOf(PARAM);
        int anchor = url.indexOf(ANCHOR);

        if (anchor != -1 && param != -1) {
            endIndex = param < anchor ? param : anchor;
        } else if (param != -1) {
            endIndex = param;
        } else if (anchor != -1) {
            endIndex =  anchor;
        }

        String schema = getSchema(url);
        if (schema == null) return url;

        // The search for a slash starts after the scheme, so the slashes in "://" are not counted.
        int firstSlash = url.indexOf(SLASH_SMBL, schema.length());

        if (firstSlash == -1 ||
            firstSlash > endIndex ) {
            return url.substring(0, endIndex) + SLASH_SMBL + url.substring(endIndex);
        }

        return url;
    }

    /**
     * Only the scheme and host, up to the first slash after the scheme, are lower-cased; path and
     * query keep their case. Without such a slash the whole string is lower-cased, query included.
     */
    public static String domainToLowerCase(String url) {

        String schema = getSchema(url);

        if (schema == null) {
            return url;
        }

        int firstSlash = url.indexOf(SLASH_SMBL, schema.length());
        if (firstSlash > -1) {
            return url.substring(0, firstSlash).toLowerCase() + url.substring(firstSlash);
        } else {
            return url.toLowerCase();
        }
    }

    public static String getSchema(String url) {
        // "https" is tested first because "http" is its prefix. Only the prefix is checked, in any
        // case, not the "://".
        if (StringUtils.startsWithIgnoreCase(url, HTTPS)) {
            return SCHEME_HTTPS;
        } else if (StringUtils.startsWithIgnoreCase(url, HTTP)) {
            return SCHEME_HTTP;
        } else {
            return null;
        }
    }

    public static String getDomainUrl(String url) {

        if (StringUtils.isBlank(url)) {
            return null;
        }
        int protocolIndex = getProtocolIndex(url);

        int index = getHostEndIndex(url, protocolIndex);

        // With no separator the result is the whole input.
        return index == -1 ? url : url.substring(0, index);
    }

    public static String toWWW(String domain) {
        Validate.notEmpty(domain);
        if (domain.startsWith("www.")) return domain;
        return String.format("www.%s", domain);
    }

    public static String getPath(String url) {
        // url = http://example.com/home/about?key=value

        String result = getPathAndQuery(url);
        // For the example above this yields "/home/about". Cutting at '?' first and then at '#'
        // also removes a fragment that follows no query.
        int index = result.indexOf(PARAM);
        if (index >= 0) {
            result = result.substring(0, index);
        }
        index = result.indexOf(ANCHOR);
        if (index >= 0) {
            result = result.substring(0, index);
        }
        return result;
    }

    public static String getFolder(String url) {

        String result = getPathAndQuery(url);

        int end = result.lastIndexOf(SLASH_SMBL);

        if (end >= 0) {
            result = result.substring(0, end);
        }

        return result;
    }

    /**
     * A match counts only when the name sits right after '?' or '&' and is followed by '='. This
     * stops "id" from matching inside "pid=1" or "x=id".
     */
    public static String removeParam(String url, String param) {
        int i = -1;
        boolean isParamExist = false;
        // The fromIndex starts at -1, which indexOf treats as 0. The i++ resumes the search one
        // character past a rejected hit.
        while((i = url.indexOf(param, i)) != -1) {
            if (i > 0 && (url.charAt(i - 1) == '&' || url.charAt(i - 1) == PARAM)
                && i + param.length() < url.length() && url.charAt(i + param.length()) == '=') {
                isParamExist = true;
                break;
            }
            i++;
        }

        if (!isParamExist) return url;

        // For a parameter in the middle, the text from its name through the following '&' is
        // removed. So removing "x" from "/?x=1&y=2" gives "/?y=2".
        int end = url.indexOf('&', i);
        if (end == - 1) {
            // For the last parameter, i steps back so its leading '&' or '?' is removed too. The
            // removal ends at '#' or at the end, so removing "y" from "/?x=1&y=2#f" gives
            // "/?x=1#f".
            i--;
            end = url.indexOf(ANCHOR);
        } else end++;

        if (end == -1) {
            end = url.length();
        }

        return url.substring(0, i) + url.substring(end);
    }

    public static String getPathAndQuery(String url) {
        int protocolIndex = getProtocolIndex(url);
        // Starts at the first '/', '?', '#' or '\' after the host. "" is returned when none
        // follows the host.
        int index = getHostEndIndex(url, protocolIndex);

        if (index == -1) {
            return "";
        }
        return url.substring(index);
    }

    /**
     * A path without a dot, or an empty allowed list, passes. Otherwise ".ext" only has to appear
     * somewhere in the path, so "/a.html" passes for "htm".
     */
    public static boolean isUrlExtensionValid(String link, Collection<String> allowedExtensions) {
        String path = getPath(link);

        if (path.indexOf('.') == -1) {
            return true;
        }

        if (allowedExtensions.isEmpty()) {
            return true;
        }

        for (String ext : allowedExtensions) {
            if (path.contains('.' + ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUrlValid(String url) {
        // matches() needs the whole string to fit URL_REGEX, not just a prefix.
        Matcher matcher = URL_PATTERN.matcher(url);
        return matcher.matches();
    }

    public static String domainToIDN(String domain) {
        // ASCII input is returned unchanged. Only non-ASCII hosts go through IDNA.
        if (isAllASCII(domain)) return domain;
        return toASCII(domain);
    }

    private static String toASCII(String domain) {
        // A port after the host is kept as it is.
        int portIndex = domain.indexOf(COLON_SMBL);
        try {
            return portIndex == -1 ? IDNA.toASCII(domain) : IDNA.toASCII(domain.substring(0, portIndex)) + domain.substring(portIndex);
        } catch (IDNAException e) {
            throw new IllegalArgumentException("Invalid domain", e);
        }
    }

    /**
     * Only ASCII input is decoded, so ACE labels become Unicode. Input that already holds
     * non-ASCII characters is returned as is. A port is kept, as in toASCII.
     */
    public static String domainToUnicode(String domain) {
        if (isAllASCII(domain)) {
            int portIndex = domain.indexOf(COLON_SMBL);
            return portIndex == -1 ? IDNA.toUnicode(domain) : IDNA.toUnicode(domain.substring(0, portIndex)) + domain.substring(portIndex);
        } else {
            return domain;
        }
    }

    /**
     * The host is converted only when it is non-ASCII, and the first occurrence of the old host
     * text is replaced. Then the path, query and fragment are encoded by the shared codec and
     * replace their first occurrence.
     */
    public static String urlToIDN(String url) {
        String idnUrl = url;
        String domain = getDomain(url);

        if (!isAllASCII(domain)) {
            String asciiDomain = toASCII(domain);
            idnUrl = StringUtils.replaceOnce(url, domain, asciiDomain);
        }

        String path = getPathAndQuery(idnUrl);
        String encodedPath = encodeUrl(path);
        return StringUtils.replaceOnce(idnUrl, path, encodedPath);
    }

    public static String urlToIDN(String url, String charset) {
        String idnUrl = url;
        String domain = getDomain(url);

        if (!isAllASCII(domain)) {
            String asciiDomain = toASCII(domain);
            idnUrl = StringUtils.replaceOnce(url, domain, asciiDomain);
        }

        String path = getPathAndQuery(idnUrl);
        // Same steps as the one-argument form, except the codec encodes with the named charset.
        String encodedPath = encodeUrl(path, charset);
        return StringUtils.replaceOnce(idnUrl, path, encodedPath);
    }

    public static String urlToUnicode(String url) {
        String domain = getDomain(url);
        // The host is converted only when it is ASCII. After that the whole URL is percent-decoded
        // as UTF-8, so escapes in the path and query become characters.
        if (isAllASCII(domain)) {
            url = StringUtils.replaceOnce(url, domain, IDNA.toUnicode(domain));
        }
        return decodeUrl(url, UTF_8);
    }

    public static String removeRepeatingSlashes(String url) {
        if (url == null) return url;

        int length = url.length();
        char[] chars = new char[length];
        int n = 0;
        for (int i = 0; i < length; i++) {
             char c = url.charAt(i);
            while (i + 1 < length
                   && (c == SLASH_SMBL  && url.charAt(i + 1) == SLASH_SMBL
                       || c == BW_SLASH_SMBL && url.charAt(i + 1) == BW_SLASH_SMBL)
                    && (i > 0 && url.charAt(i - 1) != COLON_SMBL)) {
                i++;
            }
            chars[n++] = c;
        }
        // When nothing was dropped, the original instance is returned without building a new
        // string.
        return n == chars.length ? url : new String(chars, 0, n);
    }

    static String encodeUrl(String url) {
        return BIT_SET_URL_CODEC.encodeUrl(url);
    }

    static String encodeUrl(String url, String charset) {
        return BIT_SET_URL_CODEC.encodeUrl(url, charset);
    }

    public static String decodeUrlUTF8(String s) {
        return decodeUrl(s, UTF8_CHARSET);
    }

    public static String decodeUrl(String s, String enc) {
        // Unknown or illegal charset names make Charset.forName throw before any decoding happens.
        Charset charset = Charset.forName(enc);
        if (charset == null) {
            throw new RuntimeException("Encoding '" + enc + "' not valid");
        }
        return decodeUrl(s, charset);
    }

    /**
     * Decodes percent-escapes with the given charset; escaped zero bytes are dropped.
     */
    public static String decodeUrl(String s, Charset charset) {
        byte[] bytes = null;

        int i = s.indexOf('%');
        if (i == -1) {
            // Input without '%' is returned as is, without allocating anything.
            return s;
        }

        final int numChars = s.length();
        int sz = numChars > 500 ? numChars / 2 : numChars;
        StringBuilder sb = new StringBuilder(sz);

        i = 0;
        while (i < numChars) {
            char c = s.charAt(i);
            switch (c) {
                case '%':
                    if (bytes == null) {
                        // Each escape takes three characters, so one third of the remaining length
                        // is enough for every byte still to come. The buffer is allocated once and
                        // reused for each run.
                        bytes = new byte[(numChars - i) / 3];
                    }

                    int pos = 0;
                    // A run of back-to-back escapes is gathered into one byte array and decoded
                    // together. This lets multi-byte sequences such as "%C3%A9" become a single
                    // character in UTF-8. '+' is not turned into a space.
                    while (((i + 2) < numChars) && (c == '%')) {
                        i++;
                        byte val = fromHex(s, i);
                        if (val != 0) {
                            bytes[pos++] = val;
                        }
                        i += 2;
                        if ( i < numChars) {
                            c = s.charAt(i);
                        }
                    }

                    // A '%' with fewer than two characters after it, as in a trailing "%4", ends
                    // the run still holding '%', and an exception is thrown.
                    if ((i < numChars) && (c == '%')) {
                        throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern");
                    }
                    sb.append(new String(bytes, 0, pos, charset));
                    break;
                default:
                    sb.append(c);
                    i++;
            }
        }

        return sb.toString();
    }

    static byte fromHex(String s, int i) {
        // The high nibble is shifted left by four and ORed with the low one. "C3" gives (12<<4)|3
        // = 0xC3, which is stored as the signed byte -61.
        return (byte)((fromHex(s.charAt(i)) << 4) | fromHex(s.charAt(i+1)));
    }

    static byte fromHex(char ch) {
        if (ch >= '0' && ch <= '9') {
            return (byte)(ch - '0');
        } else if (ch >= 'A' && ch <= 'F') {
            return (byte)(ch - 'A' + 10);
        } else if (ch >= 'a' && ch <= 'f') {
            return (byte)(ch - 'a' + 10);
        }
        throw new IllegalArgumentException("URLDecoder: Illegal hex characters in escape (%) pattern");
    }

    /**
     * Returns true when every char is at most 0x7F; an empty string returns true.
     */
    public static boolean isAllASCII(String input) {
        boolean isASCII = true;
        for (int i = 0; i < input.length(); i++) {
            int c = input.charAt(i);
            if (c > 0x7F) {
                isASCII = false;
                break;
            }
        }
        return isASCII;
    }

    @Deprecated
    public static boolean isDomainValid(String domain) {
        domain = getDomain(domain);
        return domain != null && isUrlValid(String.format("http://%s/", domainToIDN(domain)));
    }

    public static Url resolveAndValidateUrl(Url baseUrl, String href) {

        if (StringUtils.isNotBlank(href)) {
            // Repeated slashes are collapsed, except a leading "//" and one after ':', and "&amp;"
            // is unescaped before resolving. The host is lower-cased before validation and then
            // turned to Unicode. Any failure yields null.
            href = removeRepeatingSlashes(href);

            href = StringUtils.replace(href, "&amp;", "&");

            Url url = UrlParser.resolveUrl(baseUrl, href);
            // A resolved URL without a location makes the whole result null.
            if (url.getLocation() == null) return null;

            url = url.getUrlWithNewLocation(url.getLocation().toLowerCase());
            // isValidDomain checks the ACE form of the host, so non-ASCII hosts are validated
            // against the ASCII-only pattern.
            if (isValidScheme(url.getScheme()) && isValidDomain(url.getLocation())) {
                try {
                    String domain = domainToUnicode(url.getLocation());
                    url = url.getUrlWithNewLocation(domain);
                    return url;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    public static boolean isValidScheme(String scheme) {
        if (scheme == null) {
            return false;
        }

        int length = scheme.length();
        // The length test rejects anything other than 4 or 5 characters before lower-casing.
        if (length != HTTP.length() && length != HTTPS.length()) {
            return false;
        }

        String schemeToLower = scheme.toLowerCase();
        return HTTP.equals(schemeToLower) || HTTPS.equals(schemeToLower);
    }

    public static boolean isValidDomain(String domain) {
        // matches() needs the whole host to fit, so "a.com:80" passes while "localhost" and
        // "a.com/x" fail.
        return domain != null && DOMAIN_PATTERN.matcher(domainToIDN(domain)).matches();
    }

    public static String revertDomain(String domainName) {
        String[] parts = StringUtils.split(domainName, '.');

        StringBuilder sb = new StringBuilder();
        for (int i = parts.length - 1; i >= 0; i--) {
            sb.append(parts[i]);
            if (i > 0) {
                sb.append('.');
            }
        }
        return sb.toString();
    }

    public static boolean isWww(String domainName) {
        return domainName.startsWith("www.");
    }

    public static boolean isHttps(String schema) {
        return schema.startsWith(HTTPS);
    }

    public static boolean isConvertedIP(String domain) {
        if (domain == null) return false;

        if (StringUtils.startsWith(domain, "0x") || StringUtils.contains(domain, ".0x")) {
            return true;
        }

        String[] parts = StringUtils.split(domain, '.');

        boolean leadingZeros = true;
        for (String p : parts) {
            leadingZeros &= StringUtils.startsWith(p, "0");
        }

        return leadingZeros;
    }

    public static byte[] getDomainAsIP(String domain) {
        if (domain == null) {
            return null;
        }

        String[] parts = StringUtils.split(domain, '.');

        if (parts == null || parts.length != 4) {
            return null;
        }

        boolean result = true;
        byte[] arr = new byte[4];

        byte i = 0;
        for (String part : parts) {
            result = part.length() > 0 && part.length() <= 3;
            result &= result && isByteValue(part);

            // The index i advances once per accepted label. The loop stops at the first rejected
            // one.
            result &= result && parseByte(part, arr, i++);

            if (!result) {
                break;
            }
        }
        return result ? arr : null;
    }

    private static boolean parseByte(String part, byte[] arr, byte i) {
        try {
            int val = Integer.parseInt(part);
            if (val < 0 || val > 255) {
                return false;
            }
            arr[i] = (byte)val;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isByteValue(String part) {
        for (int i = 0; i < part.length(); i++) {
            if (part.charAt(i) < '0' || part.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    public static String ipArrAsStr(byte[] ipArr) {
        if (ipArr == null || ipArr.length != 4) {
            return null;
        }

        // Masking with 0xFF turns each signed byte back into 0..255. For example, (byte)0xC0,
        // which is -64, prints as 192.
        return String.valueOf(ipArr[0] & 0x000000FF)
               + '.' + (ipArr[1] & 0x000000FF) + '.' + (ipArr[2] & 0x000000FF) + '.' + (ipArr[3] & 0x000000FF);
    }

    public static boolean isInternalIP(byte[] ipArr) {

        if (ipArr == null) {
            return false;
        }

        // Covers the ranges 10.x, 127.x, 172.16 to 172.31 and 192.168. The first bytes of the last
        // two are compared as signed values. The second byte of the 172 range is positive, so the
        // plain comparisons with 16 and 31 hold.
        return ipArr[0] == 10 ||
               ipArr[0] == 127||
               (ipArr[0] == (byte)(0xAC) &&  ipArr[1] >= 16 && ipArr[1] <= 31) ||
               (ipArr[0] == (byte)(0xC0) && ipArr[1] == (byte)(0xA8));
    }

    public static boolean isDomainAsInternalIP(String domain) {
        // A host that is not a dotted quad gives null from getDomainAsIP, and isInternalIP returns
        // false for null.
        return isInternalIP(getDomainAsIP(domain));
    }

    public static boolean isUrlAsInternalIP(String url) {
        return isInternalIP(getDomainAsIP(getDomain(url)));
    }
}
