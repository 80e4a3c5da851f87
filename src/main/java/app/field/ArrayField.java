/*
 * A fixed-length array field. TestcaseRunner parses int8[4][2] as two elements of type int8[4].
 */
package app.field;

public class ArrayField extends Field {
  private final Field elementType;
  private final int length;

  public ArrayField(Field elementType, int length) {
    super(FieldKind.ARRAY);
    this.elementType = elementType;
    this.length = length;
  }

  public Field getElementType() {
    return elementType;
  }

  public int getLength() {
    return length;
  }
}
