/*
 * Formats dates with SimpleDateFormat and turns a past timestamp into a short relative label.
 */
package com.obdarex.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {

  public static String DEFAULT_FORMAT = "yyyyMMddHHmmss";

  public static String formatDate(Date targetDate, String format) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
    return simpleDateFormat.format(targetDate);
  }

  public static String formatRelativeTime(long millis) {
    long timeDiff = new Date().getTime() - millis;
    // The year threshold needs a long literal because 1000*60*60*24*31*12 is 32,140,800,000 and
    // overflows int; the smaller thresholds fit. A future time gives a negative difference and so
    // "刚刚".
    if (timeDiff > (1000L * 60 * 60 * 24 * 31 * 12)) {
      return formatDate(new Date(millis), "yyyy-MM-dd");
    } else if (timeDiff > (1000 * 60 * 60 * 24 * 2)) {
      return formatDate(new Date(millis), "MM-dd HH:mm");
    } else if (timeDiff > (1000 * 60 * 60 * 24)) {
      return "昨天 " + formatDate(new Date(millis), "HH:mm");
    } else if (timeDiff > (1000 * 60 * 60)) {
      return formatDate(new Date(millis), "HH:mm");
    } else if (timeDiff > (1000 * 60)) {
      // Whole minutes, rounded down: 150 seconds ago gives 150000 / 60000 = 2, so "2分钟前".
      return (timeDiff / (1000 * 60)) + "分钟前";
    } else {
      return "刚刚";
    }
  }
}
