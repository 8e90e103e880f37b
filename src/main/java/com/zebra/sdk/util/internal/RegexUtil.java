/*
 * Returns the whole match and the groups of a regex's first match as a list.
 */
package com.zebra.sdk.util.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression helpers.
 */
public class RegexUtil {
  private RegexUtil() {
  }

  /**
   * The first match of regex in text: the whole match at index 0, then each group (null for a
   * group that took no part); an empty list if nothing matches.
   */
  public static List<String> getMatches(String regex, String text) {
    List<String> matches = new ArrayList<>();
    // The pattern is compiled on every call; for example, "(a)(b)?" on "xa" gives [a, a, null].
    Matcher matcher = Pattern.compile(regex).matcher(text);
    if (matcher.find()) {
      for (int i = 0; i <= matcher.groupCount(); i++) {
        matches.add(matcher.group(i));
      }
    }
    return matches;
  }
}
