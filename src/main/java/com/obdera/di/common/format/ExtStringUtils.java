/*
 * Character-array helpers that work on slices in place: prefix comparison, range reversal, and
 * reversing the order of delimiter-separated segments (reverseByDelimiter turns "a.b.c" into
 * "c.b.a"). charSequence gives a CharSequence view over a slice. The nested UnsafeString class
 * reads String internals through field offsets that it looks up reflectively when the class
 * initializes. Its count and offset fields are optional because they exist only in some String
 * layouts.
 */
package com.obdera.di.common.format;

import java.lang.reflect.Field;
import java.nio.CharBuffer;

import sun.misc.Unsafe;

public class ExtStringUtils {
  /**
   * Tests whether slice 1 is a prefix of slice 0. An empty prefix matches, and a prefix longer
   * than slice 0 returns false before any element is read.
   */
  public static boolean startsWith(
      final char[] data0,
      final int offset0,
      final int length0,
      final char[] data1,
      final int offset1,
      final int length1) {
    if (length0 < length1) {
      return false;
    }

    if (length1 == 0) {
      return true;
    }

    final int end1 = offset1 + length1;
    for (int i = offset0, j = offset1; j < end1; i++, j++) {
      if (data0[i] != data1[j]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Converts the length to an inclusive end index. A length of 0 gives end = offset - 1, so
   * nothing changes.
   */
  public static void reverseByDelimiterInPlace(final char[] data, final int offset, final int length, final char sep) {
    reverseByDelimiterInPlace0(data, offset, offset + length - 1, sep);
  }

  public static String reverseByDelimiter(String source, final char sep) {
    char[] data = source.toCharArray();

    reverseByDelimiterInPlace(data, 0, data.length, sep);

    return hook(data);
  }

  public static void reverseInPlace(final char[] data, final int offset, final int length) {
    reverseInPlace0(data, offset, offset + length - 1);
  }

  // Internal char array of the string where it is a char[], a copy otherwise
  public static char[] hook(final String from) {
    // Callers must not write to the returned array, since it may back the string.
    return UnsafeString.getChars(from);
  }

  // String from char array
  public static String hook(final char[] from) {
    // The string copies the array, so later writes to the array don't show through the string.
    return new String(from);
  }

  /**
   * The view shares the array without copying. charAt reads data[offset + index], and subSequence
   * moves the offset forward by start, so nested views always index the original array.
   */
  public static CharSequence charSequence(final char[] data, final int offset, final int length) {
    return new CharSequence() {
      @Override
      public int length() {
        return length;
      }

      @Override
      public char charAt(int index) {
        return data[index + offset];
      }

      @Override
      public CharSequence subSequence(int start, int end) {
        return charSequence(data, offset + start, end - start);
      }

      @Override
      public String toString() {
        return new String(data, offset, length);
      }
    };
  }

  /**
   * Works in two passes. Reversing the whole range puts the segments in reverse order, each
   * spelled backwards. The scan then reverses each run between separators back into its original
   * spelling. After the loop, startIncluding equals endIncluding + 1, so the final call fixes the
   * last segment. Adjacent separators produce empty runs, which reverseInPlace0 leaves untouched.
   */
  private static void reverseByDelimiterInPlace0(
      final char[] data,
      int startIncluding,
      int endIncluding,
      final char sep) {

    reverseInPlace0(data, startIncluding, endIncluding);

    int from = startIncluding;
    for (; startIncluding <= endIncluding; startIncluding++) {
      final char ch = data[startIncluding];
      if (ch == sep) {
        reverseInPlace0(data, from, startIncluding - 1);
        from = startIncluding + 1;
      }
    }
    reverseInPlace0(data, from, startIncluding - 1);
  }

  /**
   * Swaps pairs toward the middle using inclusive bounds. When beg >= end it does nothing, so
   * empty and single-character ranges are left unchanged.
   */
  private static void reverseInPlace0(final char[] data, int beg, int end) {
    for (; beg < end; beg++, end--) {
      final char old = data[end];
      data[end] = data[beg];
      data[beg] = old;
    }
  }

  /**
   * valueOffset is final and required, while offsetOffset and countOffset are set to -1 when
   * String lacks those fields.
   */
  private static class UnsafeString {
    private static final Unsafe unsafe;
    private static final long valueOffset;
    private static long offsetOffset;
    private static long countOffset;

    static {
      // Obtains the Unsafe instance through its private theUnsafe field, then the offset of
      // String.value. The lookups of count and offset are allowed to fail on their own. Any other
      // failure makes class initialization throw a RuntimeException.
      try {
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        unsafe = (Unsafe) field.get(null);
        valueOffset = unsafe.objectFieldOffset(String.class.getDeclaredField("value"));
        Field countField = null;
        try {
          countField = String.class.getDeclaredField("count");
        } catch (NoSuchFieldException e) {
          // field not present in this String implementation
        }
        if (countField != null) {
          countOffset = unsafe.objectFieldOffset(countField);
        } else {
          countOffset = -1;
        }
        Field offsetField = null;
        try {
          offsetField = String.class.getDeclaredField("offset");
        } catch (NoSuchFieldException e) {
          // field not present in this String implementation
        }
        if (offsetField != null) {
          offsetOffset = unsafe.objectFieldOffset(offsetField);
        } else {
          offsetOffset = -1;
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }

    @SuppressWarnings("unused")
    public static String buildUnsafe(char[] chars) {
      String sharedValue = new String();

      unsafe.putObject(sharedValue, valueOffset, chars);
      if (countOffset != -1) {
        unsafe.putInt(sharedValue, countOffset, chars.length);
      }

      return sharedValue;
    }

    @SuppressWarnings("unused")
    public static String buildUnsafe(char[] chars, int offset, int count) {
      String sharedValue = new String();

      unsafe.putObject(sharedValue, valueOffset, chars);
      if (countOffset != -1) {
        unsafe.putInt(sharedValue, countOffset, count);
        unsafe.putIntVolatile(sharedValue, offsetOffset, offset);
      }

      return sharedValue;
    }

    public static char[] getChars(String source) {
      // Since Java 9 the value is a byte[], so the chars are copied out.
      Object value = unsafe.getObject(source, valueOffset);
      return value instanceof char[] ? (char[]) value : source.toCharArray();
    }

    /**
     * Returns 0 when String has no offset field, which matches a layout where the value array
     * always starts at index 0.
     */
    public static int getOffset(String source) {
      if (offsetOffset == -1) {
        return 0;
      }
      return unsafe.getInt(source, offsetOffset);
    }

    public static CharBuffer getStringAsCharBuffer(String s) {
      char[] chars = getChars(s);
      return CharBuffer.wrap(chars);
    }
  }
}
