package text;

import java.util.Locale;

/**
 * StringUtils represents a class for utilizing strings
 * */
public final class StringUtils {

  /**
   * Returns the uppercased version of the string with any characters that are non-letters removed.
   */
  public static String toUpperLettersOnly(String s) {
    // Empty input is returned as is. Null input throws NullPointerException.
    if (s.length() == 0) {
      return s;
    }
    final char[] result = new char[s.length()];
    int index = 0;
    for (int i = 0; i < result.length; i++) {
      final char curr = s.charAt(i);
      if (Character.isLetter(curr)) {
        // Letters keep their order and case here. For example, "a1-b" becomes "ab", then "AB".
        result[index++] = s.charAt(i);
      }
    }
    // If every character was a letter, the original is uppercased and no new string is built.
    if (index == result.length) {
      // A fixed locale keeps the result the same whatever the device locale is.
      return s.toUpperCase(Locale.ENGLISH);
    }
    return new String(result, 0, index).toUpperCase(Locale.ENGLISH);
  }

  /**
   * Returns the number of positions between {@code first} and {@code second} where the
   * characters at those positions are the same.
   */
  public static int countSamePositionChars(String first, String second) {
    int samePositionChars = 0;
    // A null on either side gives 0. Only the shorter length is compared, so "abc" and "abdx" give
    // 2.
    if (first != null && second != null) {
      int minLength = Math.min(first.length(), second.length());
      for (int i = 0; i < minLength; i++) {
        if (first.charAt(i) == second.charAt(i)) {
          samePositionChars++;
        }
      }
    }
    return samePositionChars;
  }
}
