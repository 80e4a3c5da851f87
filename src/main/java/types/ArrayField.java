package types;

/**
 * A fixed number of elements of one field type.
 */
public class ArrayField {
  public final Field element;
  public final int length;

  public ArrayField(final Field element, final int length) {
    this.element = element;
    this.length = length;
  }
}
