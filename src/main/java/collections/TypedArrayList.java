/*
 * An ArrayList whose no-argument toArray returns an array of the element class given at
 * construction, sized to the list, rather than Object[].
 */
package collections;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class TypedArrayList extends ArrayList implements TypedList {
  private final Class elementType;

  public TypedArrayList(final Class elementType, final int capacity) {
    super(capacity);
    this.elementType = elementType;
  }

  @Override
  public Object[] toArray() {
    return toArray((Object[]) Array.newInstance(elementType, size()));
  }
}
