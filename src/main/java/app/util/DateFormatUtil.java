package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Formats a calendar's time with the given pattern.
 */
public final class DateFormatUtil {
  public static String format(SimpleDateFormat format, Calendar calendar) {
    return format.format(calendar.getTime());
  }
}
