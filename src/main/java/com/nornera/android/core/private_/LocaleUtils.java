/*
 * Converts between a Locale and a language-hyphen-country string, and stores that string under
 * "locale" in a JSONObject.
 */
package com.nornera.android.core.private_;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocaleUtils
{

  private static final String SEPARATOR = "-";

  private LocaleUtils()
  {
  }

  public static void putLocale(Locale locale, JSONObject object)
    throws JSONException
  {
    object.put("locale", formatLocale(locale));
  }

  public static String formatLocale(Locale locale)
  {
    return locale.getLanguage() +
      (TextUtils.isEmpty(locale.getCountry()) ? "" : SEPARATOR) +
      locale.getCountry();
  }

  public static Locale parseLocale(String locale)
  {
    Locale parsedLocale;
    // Splits at the first hyphen only: "en-US" gives language en and country US, while "en" gives
    // a language-only locale; formatLocale writes the same two forms.
    if(locale.contains(SEPARATOR))
    {
      String[] split = locale.split(SEPARATOR, 2);
      parsedLocale = new Locale(split[0], split[1]);
    }
    else
    {
      parsedLocale = new Locale(locale);
    }
    return parsedLocale;
  }
}
