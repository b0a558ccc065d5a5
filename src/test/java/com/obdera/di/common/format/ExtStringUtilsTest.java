/*
 * Checks the in-place reversal and range comparison of ExtStringUtils on char arrays, with each
 * range given as an offset and a length.
 */
package com.obdera.di.common.format;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ExtStringUtilsTest {

  @Test
  void reversesByDelimiter() {
    assertEquals("c.b.a", ExtStringUtils.reverseByDelimiter("a.b.c", '.'));
    // The port stays on its label, so it ends up on the top-level label.
    assertEquals("com:8080.example", UrlNormalizer.reverseDomain("example.com:8080"));
    assertArrayEquals(new char[] {'a', 'b', 'c'}, ExtStringUtils.hook("abc"));
    char[] data = "x|ab.c|y".toCharArray();
    // Offset 2, length 4 covers "ab.c"; its parts swap to "c.ab" and the chars outside stay.
    ExtStringUtils.reverseByDelimiterInPlace(data, 2, 4, '.');
    assertEquals("x|c.ab|y", ExtStringUtils.hook(data));
    ExtStringUtils.reverseInPlace(data, 0, 3);
    assertEquals("c|x.ab|y", ExtStringUtils.hook(data));
  }

  @Test
  void comparesRanges() {
    char[] data = "xxabcd".toCharArray();
    char[] prefix = "abc".toCharArray();
    // A range of 4 from offset 2 is "abcd"; a range shorter than the prefix, or one from offset 1,
    // fails, while an empty prefix matches.
    assertTrue(ExtStringUtils.startsWith(data, 2, 4, prefix, 0, 3));
    assertFalse(ExtStringUtils.startsWith(data, 2, 2, prefix, 0, 3));
    assertFalse(ExtStringUtils.startsWith(data, 1, 5, prefix, 0, 3));
    assertTrue(ExtStringUtils.startsWith(data, 0, 6, prefix, 0, 0));
    // Indexes of the view count from offset 2, not from the start of the array.
    CharSequence sequence = ExtStringUtils.charSequence(data, 2, 4);
    assertEquals('b', sequence.charAt(1));
    assertEquals("bc", sequence.subSequence(1, 3).toString());
  }
}
