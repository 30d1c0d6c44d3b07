/*
 * Keeps ids and values in two parallel lists, so index i of one pairs with index i of the other.
 * add is the only method that appends, and it writes to both lists.
 */
package com.nornera.android.core.private_;

import java.util.ArrayList;
import java.util.List;

public class IdValueList<E>
{

  private ArrayList<Long> ids = new ArrayList<>();
  private ArrayList<E> values = new ArrayList<>();

  public void add(long id, E value)
  {
    ids.add(id);
    values.add(value);
  }

  public long getId(int index)
  {
    return ids.get(index);
  }

  public E getValue(int index)
  {
    return values.get(index);
  }

  /**
   * Finds the first value that is equal by equals and returns the id stored at the same index, or
   * -1 when no value matches.
   */
  long getIdOf(E value)
  {
    int index = values.indexOf(value);
    return index > -1 ? ids.get(index) : -1;
  }

  /**
   * Returns the backing list itself, so changes made through it can break the pairing with the
   * values.
   */
  public List<Long> getIds()
  {
    return ids;
  }

  public List<E> getValues()
  {
    return values;
  }

  public int size()
  {
    return ids.size();
  }

  public boolean isEmpty()
  {
    return ids.size() == 0;
  }

  @Override
  public String toString()
  {
    return "IdAndValueList{" +
            "mIdList=" + ids +
            ", mValueList=" + values +
            '}';
  }

}
