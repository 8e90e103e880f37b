/*
 * Normalizes quoted values in printer replies.
 */
package com.zebra.sdk.util.internal;

/**
 * String helpers for printer replies.
 */
public class StringUtilities {
  private StringUtilities() {
  }

  /** "\"value\"" gives "value"; surrounding blanks and line ends go too. */
  public static String stripQuotes(String text) {
    String trimmed = text.trim();
    // At most one quote is removed from each end, independently, so ""x"" gives "x".
    if (trimmed.startsWith("\"")) {
      trimmed = trimmed.substring(1);
    }
    if (trimmed.endsWith("\"")) {
      trimmed = trimmed.substring(0, trimmed.length() - 1);
    }
    return trimmed;
  }
}
