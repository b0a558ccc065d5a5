/*
 * Builds a fixed-length byte key for a URL from two Murmur3 hashes. The key starts with the first
 * domainPartBytes bytes of a 128-bit hash of the domain, followed by a 32-bit hash of the path and
 * query. A null or blank input gets a zero-filled array of the same length. The key length is
 * domainPartBytes + 4, which hashSize reports.
 */
package com.obdera.di.common.format;

import com.obdera.blex.utils.UrlUtils;
import com.google.common.hash.Hashing;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class DomainPartAwareUrlHasher {
  public static final int DEFAULT_DOMAIN_PART_BYTES = 6;
  public static final int NUM_PATH_AND_QUERY_BYTES = Integer.BYTES;
  private final int domainPartBytes;

  public DomainPartAwareUrlHasher() {
    this(DEFAULT_DOMAIN_PART_BYTES);
  }

  public DomainPartAwareUrlHasher(int domainPartBytes) {
    Validate.isTrue(domainPartBytes > 0, "Domain part bytes must be greater than zero");
    // The bounds keep the domain slice within the 16-byte murmur3_128 output. With the default of
    // 6, every key is 10 bytes long.
    Validate.isTrue(domainPartBytes <= Long.BYTES, "Domain part bytes must be less than or equal to eight");
    this.domainPartBytes = domainPartBytes;
  }

  public byte[] hash(String neighborId) {
    if (neighborId == null || StringUtils.isBlank(neighborId)) return zeroHash();
    String domain = UrlUtils.getDomain(neighborId);
    String path = UrlUtils.getPathAndQuery(neighborId);
    try {
      byte[] domainHash = Hashing.murmur3_128().newHasher().putBytes(domain.getBytes("UTF-8")).hash().asBytes();
      byte[] pathHash = Hashing.murmur3_32().hashBytes(path.getBytes("UTF-8")).asBytes();
      // The domain bytes come first, so URLs on the same domain share a key prefix. With 6 domain
      // bytes, res[0..5] holds the domain hash and res[6..9] holds the 4-byte murmur3_32 path
      // hash.
      byte[] res = new byte[domainPartBytes + NUM_PATH_AND_QUERY_BYTES];
      System.arraycopy(domainHash, 0, res, 0, domainPartBytes);
      System.arraycopy(pathHash, 0, res, domainPartBytes, pathHash.length);
      return res;
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  private byte[] zeroHash() {
    return new byte[domainPartBytes + NUM_PATH_AND_QUERY_BYTES];
  }

  public int hashSize() {
    return domainPartBytes + NUM_PATH_AND_QUERY_BYTES;
  }

  public int domainPartSize() {
    return domainPartBytes;
  }
}
