/*
 * Shortens a count for display to at most one decimal place, adding 万 from ten thousand upward or
 * 千 from one thousand upward.
 */
package com.evbetor.iapp.util;

import java.text.DecimalFormat;

public class NumberFormatUtil {

  public static String formatCount(int count) {
    String countUnit = "";
    float finalCount;
    if (count >= 10000) {
      finalCount = (count / 10000f);
      countUnit = "万";
    } else if (count >= 1000) {
      finalCount = (count / 1000f);
      countUnit = "千";
    } else {
      finalCount = count;
    }
    // Example: 12345 becomes 1.2345, formats as "1.2" and returns "1.2万"; 20000 returns "2万"
    // because # drops a trailing zero; 1234 returns "1.2千"; values below 1000, negatives included,
    // print unchanged.
    DecimalFormat decimalFormat = new DecimalFormat("####.#");
    String format = decimalFormat.format(finalCount).replaceFirst("\\.[0]+$", "");
    return format + countUnit;
  }
}
