/*
 * Formats dates in two compact patterns, date only or date with time and zone offset. It parses
 * strings back by handing both patterns to TypeConverter.parseDate.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.util.TypeConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CompactDateFormats
{

  private static final String compactPattern = "yyyyMMdd";
  private static final String compactZonePattern = "yyyyMMdd'T'HHmmssZ";

  public static String[] getPatterns()
  {
    return new String[] {
        compactPattern,
        compactZonePattern,
    };
  }

  /**
   * Each call builds its own SimpleDateFormat, since one instance must not be shared between
   * threads. Locale.ENGLISH keeps the output independent of the device locale.
   */
  public static String formatCompact(Date date)
  {
    SimpleDateFormat compactFormat = new SimpleDateFormat(compactPattern, Locale.ENGLISH);
    return compactFormat.format(date);
  }

  public static String formatCompactWithZone(Date date)
  {
    SimpleDateFormat compactZoneFormat = new SimpleDateFormat(compactZonePattern, Locale.ENGLISH);
    return compactZoneFormat.format(date);
  }

  public static Date parseCompact(String dateString)
  {
    return TypeConverter.parseDate(dateString, getPatterns());
  }

}
