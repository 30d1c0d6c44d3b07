/*
 * Formats dates as ISO-style date or date-time strings, and parses strings back by handing all
 * three patterns to TypeConverter.parseDate.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.util.TypeConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IsoDateFormats
{

  private static final String isoDateTimePattern = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
  private static final String isoDateTimeShortPattern = "yyyy-MM-dd'T'HH:mmZZZZZ";
  private static final String isoDatePattern = "yyyy-MM-dd";

  /**
   * Parsing gets the date-only pattern first, then the full and the short date-time patterns;
   * formatting uses only the date and full date-time ones.
   */
  public static String[] getPatterns()
  {
    return new String[] {
        isoDatePattern,
        isoDateTimePattern,
        isoDateTimeShortPattern
    };
  }

  /**
   * Each call makes its own SimpleDateFormat, since one instance must not be shared between
   * threads. Locale.ENGLISH keeps the device locale from changing the text.
   */
  public static String formatIso(Date date)
  {
    SimpleDateFormat isoDateFormat = new SimpleDateFormat(isoDatePattern, Locale.ENGLISH);
    return isoDateFormat.format(date);
  }

  public static String formatIsoWithZone(Date date)
  {
    SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat(isoDateTimePattern, Locale.ENGLISH);
    return isoDateTimeFormat.format(date);
  }

  public static Date parseIso(String dateString)
  {
    return TypeConverter.parseDate(dateString, getPatterns());
  }

}
