/*
 * Converts loosely typed values, such as strings, boxed numbers, booleans, dates and collections
 * of these, into String, Integer, Long, boolean, Date and list forms. asString is the gate: it
 * accepts only the types listed in isSimpleType, and the number converters parse its result. The
 * list converters apply the single-value converters element by element. A null input gives null or
 * the caller's default, while an unsupported type throws IllegalArgumentException.
 */
package com.nornera.android.core.util;

import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class TypeConverter
{

  @Nullable
  public static String asString(@Nullable Object value)
  {
    String stringValue;
    // Only String, Long, Double, Float, Integer and Boolean instances pass, e.g. 3.5 gives "3.5",
    // while a Short, Date or List throws.
    if (value == null)
    {
      stringValue = null;
    } else if (isSimpleType(value.getClass()))
    {
      stringValue = value.toString();
    } else
    {
      throw new IllegalArgumentException("Invalid parameter: " + value);
    }
    return stringValue;
  }

  static Integer asIntegerOrDefault(@Nullable Object value, int defaultValue)
  {
    // The default applies only to null; a non-null value that cannot be converted still throws.
    return value == null ? defaultValue : asInteger(value);
  }

  @Nullable
  public static Integer asInteger(@Nullable Object value)
  {
    Integer integerValue;

    // Numbers skip asString, so any Number subclass works: 3.9 truncates to 3, and a long outside
    // int range wraps through intValue. Other values are parsed, so "42" gives 42, while "4.2" or
    // true throws NumberFormatException.
    if (value instanceof Number)
    {
      integerValue = ((Number) value).intValue();
    } else
    {
      String stringValue = asString(value);
      integerValue = (stringValue != null) ? Integer.parseInt(stringValue) : null;
    }

    return integerValue;
  }

  @Nullable
  static Long asLong(@Nullable Object value)
  {
    Long longValue;

    // Follows the asInteger rules at long width: a Number goes through longValue and anything else
    // is parsed with Long.parseLong.
    if (value instanceof Number)
    {
      longValue = ((Number) value).longValue();
    } else
    {
      String stringValue = asString(value);
      longValue = (stringValue != null) ? Long.parseLong(stringValue) : null;
    }

    return longValue;
  }

  static Long asLongOrDefault(@Nullable Object value, long defaultValue)
  {
    return value == null ? defaultValue : asLong(value);
  }

  public static boolean asBooleanOrDefault(@Nullable Object value, boolean defaultValue)
  {
    boolean booleanValue = defaultValue;

    if (value != null)
    {
      // Any nonzero number is true, e.g. 2 or 0.5, and 0 is false. Other values go through
      // Boolean.parseBoolean, which is true only for "true" in any case, so "yes" gives false.
      if (value instanceof Number)
      {
        booleanValue = ((Number) value).doubleValue() != 0;

      } else
      {
        booleanValue = Boolean.parseBoolean(asString(value));
      }
    }

    return booleanValue;
  }


  @Nullable
  public static Date asDate(@Nullable Object value, @Nullable String[] formats)
  {
    Date dateValue = null;
    if (value != null)
    {
      // A Date passes through unchanged, and a String is tried against the formats first. If that
      // yields nothing, the value is read as epoch milliseconds, so 1000L and "1000" both work.
      if (value instanceof Date)
      {
        dateValue = (Date) value;
      } else if (value instanceof String)
      {
        dateValue = parseDate(asString(value), formats);
      }

      // long format
      if (dateValue == null)
      {
        try
        {
          // Exceptions from asLong, such as for a non-numeric String or an unsupported type, are
          // swallowed so that the descriptive error below is thrown instead.
          dateValue = dateFromMillis(asLong(value));
        } catch (Exception ex)
        {
          // ignore
        }
      }

      if (dateValue == null)
      {
        StringBuilder supportedFormats = new StringBuilder("DateTime is malformed: " + value + ".");

        if (formats == null)
        {
          supportedFormats.append(" (Expected a Long format.");
        } else
        {
          supportedFormats.append(" (Expected date formats: ");

          for (int i = 0; i < formats.length; i++)
          {
            supportedFormats.append(formats[i]);

            if (i == formats.length - 1)
            {
              supportedFormats.append(").");
            } else
            {
              supportedFormats.append(", ");
            }
          }
        }

        throw new IllegalArgumentException(supportedFormats.toString());
      }
    }

    return dateValue;
  }

  @Nullable
  public static Date parseDate(@Nullable String value, @Nullable String[] formats)
  {
    Date result = null;

    // The formats are sorted longest first, in place, which changes the order of the caller's
    // array. SimpleDateFormat.parse may stop before the end of the text, so a short pattern tried
    // first could accept text that also carries a time and drop that time.
    if (value != null && formats != null)
    {
      // order longer formats to be formatted first
      Arrays.sort(formats, new Comparator()
      {
        @Override
        public int compare(Object o1, Object o2)
        {
          return compareStrings((String) o1, (String) o2);
        }

        public int compareStrings(String str1, String str2)
        {
          return str2.length() - str1.length();
        }
      });

      for (String format : formats)
      {
        try
        {
          // Locale.US keeps month and day names independent of the device locale. A ParseException
          // moves on to the next format, and null is returned when none matches.
          SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
          result = sdf.parse(value);

          if (result != null) break;

        } catch (ParseException ex)
        {
          // ignored
        }
      }
    }

    return result;
  }

  @Nullable
  private static Date dateFromMillis(@Nullable Long millis)
  {
    return millis == null ? null : new Date(millis);
  }

  @Nullable
  public static List<String> asStringList(@Nullable Object value)
  {
    List<String> stringListValue = null;

    if (value != null)
    {
      if (value instanceof Collection)
      {
        // The collection is copied in iteration order and each element goes through asString, so
        // null elements stay null and an element of any other type throws. A single value instead
        // becomes an immutable one-element list.
        ArrayList asList = Collections.list(Collections.enumeration((Collection<?>) value));
        stringListValue = new ArrayList(asList.size());
        for (Object str : asList)
        {
          stringListValue.add(asString(str));
        }

      } else
      {
        String strValue = asString(value);
        if (strValue != null)
        {
          stringListValue = Collections.singletonList(strValue);
        }
      }

      if (stringListValue == null)
      {
        throw new IllegalArgumentException("Invalid parameter: " + value + ". Expected a Collection or a single String.");
      }
    }

    return stringListValue;
  }

  @Nullable
  public static List<Date> asDateList(@Nullable Object value, @Nullable String[] formats)
  {
    List<Date> dateListValue = null;

    if (value != null)
    {
      if (value instanceof Collection)
      {
        // The same element-wise pattern, using asDate, so any non-null element that fails to parse
        // makes the whole call throw.
        ArrayList asList = Collections.list(Collections.enumeration((Collection<?>) value));
        dateListValue = new ArrayList(asList.size());
        for (Object obj : asList)
        {
          dateListValue.add(asDate(obj, formats));
        }
      } else
      {
        Date dateValue = asDate(value, formats);
        if (dateValue != null)
        {
          dateListValue = Collections.singletonList(dateValue);
        }
      }

      if (dateListValue == null)
      {
        throw new IllegalArgumentException("Invalid parameter: " + value + ". Expected a Collection or a single Date.");
      }
    }

    return dateListValue;
  }

  @Nullable
  public static List<Integer> asIntegerList(@Nullable Object value)
  {
    List<Integer> intListValue = null;

    if (value != null)
    {
      if (value instanceof Collection)
      {
        ArrayList asList = Collections.list(Collections.enumeration((Collection<?>) value));
        intListValue = new ArrayList(asList.size());
        for (Object obj : asList)
        {
          intListValue.add(asInteger(obj));
        }
      } else
      {
        Integer intValue = asInteger(value);
        if (intValue != null)
        {
          intListValue = Collections.singletonList(intValue);
        }
      }

      if (intListValue == null)
      {
        throw new IllegalArgumentException("Invalid parameter: " + value + ". Expected a Collection or a single Integer.");
      }
    }

    return intListValue;
  }

  /**
   * Defines the set that asString accepts. Other Number types, such as Short or BigDecimal, are
   * rejected here but still accepted by asInteger and asLong, which test for Number first.
   */
  private static boolean isSimpleType(Class<?> clazz)
  {
    return clazz.isPrimitive() ||
        clazz == String.class ||
        clazz == Long.class ||
        clazz == Double.class ||
        clazz == Float.class ||
        clazz == Integer.class ||
        clazz == Boolean.class;
  }

}
