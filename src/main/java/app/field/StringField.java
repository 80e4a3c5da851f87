package app.field;

/**
 * A string of a fixed number of bytes, padding included.
 */
public class StringField extends Field {
  private final int length;

  public StringField(int length) {
    super(FieldKind.STRING);
    this.length = length;
  }

  public int getLength() {
    return length;
  }
}
