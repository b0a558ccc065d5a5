/*
 * Checks that DomainPartAwareUrlHasher splits each key into a domain part and a rest, so keys of
 * one domain share a prefix, and that the constructor limits the domain part size.
 */
package com.obdera.di.common.format;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DomainPartAwareUrlHasherTest {

  @Test
  void keysOfOneDomainShareTheirPrefix() {
    DomainPartAwareUrlHasher hasher = new DomainPartAwareUrlHasher(4);
    assertEquals(8, hasher.hashSize());
    assertEquals(4, hasher.domainPartSize());
    byte[] first = hasher.hash("com.example/a");
    byte[] second = hasher.hash("com.example/b?c=1");
    byte[] other = hasher.hash("org.example/a");
    assertEquals(8, first.length);
    // The first 4 bytes depend only on the domain, equal for com.example and different for
    // org.example; the last 4 follow the path, so /a matches across domains.
    assertArrayEquals(Arrays.copyOf(first, 4), Arrays.copyOf(second, 4));
    assertFalse(Arrays.equals(Arrays.copyOfRange(first, 4, 8), Arrays.copyOfRange(second, 4, 8)));
    assertFalse(Arrays.equals(Arrays.copyOf(first, 4), Arrays.copyOf(other, 4)));
    assertArrayEquals(Arrays.copyOfRange(first, 4, 8), Arrays.copyOfRange(other, 4, 8));
  }

  @Test
  void refusesDomainPartOutOfRangeAndZeroesBlankInput() {
    // Domain parts of 0 or 9 bytes are refused; the default hasher makes 10-byte keys, all zero
    // for blank input.
    assertThrows(IllegalArgumentException.class, () -> new DomainPartAwareUrlHasher(0));
    assertThrows(IllegalArgumentException.class, () -> new DomainPartAwareUrlHasher(9));
    assertArrayEquals(new byte[10], new DomainPartAwareUrlHasher().hash(" "));
  }
}
