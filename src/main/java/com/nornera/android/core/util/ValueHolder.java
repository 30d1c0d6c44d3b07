/*
 * Mutable holder for one value of type T, read and replaced through its getter and setter; the
 * value is null until set when built empty.
 */
package com.nornera.android.core.util;

public class ValueHolder<T>
{

  private T value;

  public ValueHolder()
  {

  }

  public ValueHolder(T value)
  {
    this.value = value;
  }

  public T getValue()
  {
    return value;
  }

  public void setValue(T value)
  {
    this.value = value;
  }

}
