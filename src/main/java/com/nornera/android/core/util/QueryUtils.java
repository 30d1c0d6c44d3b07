/*
 * Parses URL query strings into a map from each decoded name to a String or a List<String>, and
 * fills "[name]" placeholders in URL templates. parseQuery and parseQueryString build a URI for
 * parseUriQuery, which takes raw pairs from parseParams and readParams, then decodes and merges
 * them. Repeated names, "[]"-suffixed names and comma-separated values all become lists.
 */
package com.nornera.android.core.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.private_.UrlQueryBuilder;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class QueryUtils
{
  private static final String ARRAY_SUFFIX = "[]";
  private static final String VALUE_SEPARATOR = ",";
  private static final String PAIR_SEPARATOR = "&";
  private static final String KEY_VALUE_SEPARATOR = "=";

  private QueryUtils()
  {
  }

  static HashMap<String, Object> parseQuery(String url) throws URISyntaxException
  {
    URI uri = new URI(url);
    return parseUriQuery(uri);
  }

  public static HashMap<String, Object> parseQueryString(String queryString)
  {
    // The "localhost?" prefix turns a bare query into a parsable URI, e.g. "a=1&b=2" becomes
    // "localhost?a=1&b=2"; malformed text makes URI.create throw IllegalArgumentException.
    URI uri = URI.create("localhost?" + queryString);
    return parseUriQuery(uri);
  }

  public static HashMap<String, Object> parseUriQuery(URI uri)
  {
    HashMap<String, Object> params = new HashMap<>();

    List<QueryParam> parsedParams = parseParams(uri);
    for (QueryParam p : parsedParams)
    {
      String key = urlDecode(p.getName(), "UTF-8");
      String value = p.getValue();

      // A pair without "=" maps to an empty string, e.g. "debug" gives debug -> "".
      if (value == null)
      {
        params.put(key, "");
      } else
      {
        // verify if value parameter is a String with multiple values
        // (separated by VALUE_SEPARATOR)
        if (value.contains(VALUE_SEPARATOR))
        {
          // The comma test runs on the raw value, so an encoded %2C does not split it. "ids=1,2"
          // gives ids -> ["1","2"], replacing any earlier entry for that name.
          List<String> stringList = new ArrayList<>();
          String[] multValues = value.split(VALUE_SEPARATOR);

          for (String multValue : multValues)
          {
            stringList.add(urlDecode(multValue, "UTF-8"));
          }
          params.put(key, stringList);

        } else
        {
          // A "[]" suffix is removed from the key, and even a single value is then stored as a
          // list, e.g. "t[]=x" gives t -> ["x"].
          boolean isArray = key.endsWith(ARRAY_SUFFIX);
          if (isArray)
          {
            key = key.substring(0, key.length() - ARRAY_SUFFIX.length());
          }

          // if param already exists
          if (params.get(key) != null)
          {
            // A repeated name becomes a list: "t=x&t=y" gives t -> ["x","y"]. An earlier bare "t"
            // counts as present, so "t&t=x" gives ["","x"].
            Object obj = params.get(key);
            if (obj instanceof List)
            {
              ((List<String>) obj).add(urlDecode(value, "UTF-8"));
            } else
            {
              List<String> stringList = new ArrayList<>();
              stringList.add((String) obj);
              stringList.add(urlDecode(value, "UTF-8"));
              params.put(key, stringList);
            }
          } else
          {
            if (isArray)
            {
              List<String> stringList = new ArrayList<>();
              stringList.add(urlDecode(value, "UTF-8"));
              params.put(key, stringList);
            } else
            {
              params.put(key, urlDecode(value, "UTF-8"));
            }
          }
        }
      }
    }

    return params;
  }

  public static String buildUrl(String url, @Nullable Map<String, Object> params)
      throws UnsupportedEncodingException
  {
    // A null map is swapped for an empty one, so the builder always receives a map.
    if (params == null)
    {
      params = new HashMap<>();
    }

    return UrlQueryBuilder.buildQuery(url, params);
  }

  /**
   * Replaces every "[key]" with the value's toString, ignoring case, e.g. "/u/[ID]" with {"id": 7}
   * gives "/u/7"; every value must be non-null.
   */
  public static String replaceParams(String url, @NonNull Map<String, Object> params)
  {
    String result = url;

    for (String key : params.keySet())
    {
      String value = params.get(key).toString();
      // Pattern.quote makes regex characters in the key literal, and quoteReplacement stops "$" or
      // "\" in the value from being read as group references.
      result = result.replaceAll("(?i)\\[" + Pattern.quote(key) + "\\]", Matcher.quoteReplacement(value));
    }

    return result;
  }

  private static List<QueryParam> parseParams(URI uri)
  {
    List<QueryParam> params = Collections.emptyList();
    // The raw query keeps its percent escapes, so an encoded "&" or "=" does not split pairs;
    // decoding happens later in parseUriQuery. A null or empty query gives an immutable empty
    // list.
    String query = uri.getRawQuery();
    if (query != null && query.length() > 0)
    {
      params = new ArrayList<QueryParam>();
      Scanner scanner = new Scanner(query);
      readParams(params, scanner);
    }
    return params;
  }

  private static void readParams(List<QueryParam> params, Scanner scanner)
  {
    scanner.useDelimiter(PAIR_SEPARATOR);
    while (scanner.hasNext())
    {
      String nameValue = scanner.next();
      // The limit of 2 splits only at the first "=", so "a=b=c" gives name "a" and value "b=c".
      String[] pair = nameValue.split(KEY_VALUE_SEPARATOR, 2);
      if (pair.length == 0 || pair.length > 2)
      {
        throw new IllegalArgumentException("bad parameter");
      }

      String name = pair[0];
      String value = pair.length == 2 ? pair[1] : null;
      params.add(new QueryParam(name, value));
    }
  }

  private static String urlDecode(String encoded, String enc)
  {
    try
    {
      // URLDecoder turns "+" into a space and decodes %XX escapes. A null encoding falls back to
      // UTF-8, and an unsupported one is rethrown unchecked.
      return URLDecoder.decode(encoded, (enc == null) ? "UTF-8" : enc);
    } catch (UnsupportedEncodingException iex)
    {
      throw new IllegalArgumentException(iex);
    }
  }

  /**
   * Holds one raw, still-encoded name and value; a null value means the pair had no "=".
   */
  private static class QueryParam implements Serializable
  {

    private String name = null;
    private String value = null;

    QueryParam(String name, String value)
    {
      super();
      this.name = name;
      this.value = value;
    }

    public String getName()
    {
      return name;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    public String getValue()
    {
      return value;
    }

    public void setValue(String value)
    {
      this.value = value;
    }

    @Override
    public String toString()
    {
      return "name=" + name + ", value=" + value;
    }

    @Override
    public boolean equals(Object o)
    {
      if (this == o)
      {
        return true;
      }
      if (!(o instanceof QueryParam))
      {
        return false;
      }
      QueryParam that = (QueryParam) o;
      return (name != null ? name.equals(that.name) : that.name == null) &&
          (value != null ? value.equals(that.value) : that.value == null);
    }

    @Override
    public int hashCode()
    {
      int result = (name != null ? name.hashCode() : 0);
      result = 31 * result + (value != null ? value.hashCode() : 0);
      return result;
    }

  }
}
