/*
 * Holds a float width and height that JsonModel maps to JSON fields of the same names, with
 * equality based on their values.
 */
package com.nornera.android.core.private_;

import android.graphics.Rect;

import org.json.JSONObject;

public class Size
extends JsonModel
{
  @JsonModel.JsonField(name = "width")
  public float width;

  @JsonModel.JsonField(name = "height")
  public float height;

  /**
   * * ********************************* IMPLEMENTATION ********************************** *
   */

  public Size()
  {
  }

  public Size(JSONObject json)
    throws ConfigException
  {
    super(json);
  }

  public Size(float width, float height)
  {
    this.width = width;
    this.height = height;
  }

  public static Size fromRect(Rect source)
  {
    return new Size(source.width(), source.height());
  }

  public void set(float width, float height)
  {
    this.width = width;
    this.height = height;
  }

  /**
   * * ********************************* EQUALS AND HASHCODE ********************************** *
   */

  @Override
  public boolean equals(Object o)
  {
    if(this == o)
    {
      return true;
    }

    if(o == null || getClass() != o.getClass())
    {
      return false;
    }

    Size size = (Size) o;

    // Float.compare makes NaN equal to NaN and treats 0.0 and -0.0 as different, unlike ==.
    if(Float.compare(size.width, width) != 0)
    {
      return false;
    }

    return Float.compare(size.height, height) == 0;

  }

  @Override
  public int hashCode()
  {
    // The != test is false for both +0.0f and -0.0f, so both zeros hash to 0; other values use
    // their int bits, and height is mixed in with the usual factor 31.
    int result = width != +0.0f ? Float.floatToIntBits(width) : 0;
    result = 31 * result + (height != +0.0f ? Float.floatToIntBits(height) : 0);

    return result;
  }

  @Override
  public String toString()
  {
    return "Size" + " (" + width + "," + height + ")";
  }
}
