/*
 * Holds the types of record fields. Fixed-width kinds are shared static constants that
 * TestcaseRunner looks up by type name. The ARRAY, STRING and TUPLE subclasses add a length or a
 * tuple definition.
 */
package app.field;

/**
 * The type of a record field. The fixed-width kinds share one instance each.
 */
public class Field {
  public static final Field INT08 = new Field(FieldKind.INT08);
  public static final Field UINT08 = new Field(FieldKind.UINT08);
  public static final Field CHARACTER = new Field(FieldKind.CHARACTER);
  public static final Field INT16 = new Field(FieldKind.INT16);
  public static final Field UINT16 = new Field(FieldKind.UINT16);
  public static final Field INT32 = new Field(FieldKind.INT32);
  public static final Field UINT32 = new Field(FieldKind.UINT32);
  public static final Field INT64 = new Field(FieldKind.INT64);
  public static final Field UINT64 = new Field(FieldKind.UINT64);
  public static final Field TIMESTAMP = new Field(FieldKind.TIMESTAMP);
  public static final Field FLOAT32 = new Field(FieldKind.FLOAT32);
  public static final Field FLOAT64 = new Field(FieldKind.FLOAT64);
  public static final Field MONEY = new Field(FieldKind.MONEY);

  private final FieldKind kind;

  /**
   * Outside this package only subclasses can construct a Field, so the constants above stay the
   * instances of the fixed-width kinds.
   */
  protected Field(FieldKind kind) {
    this.kind = kind;
  }

  public FieldKind getKind() {
    return kind;
  }

  /**
   * Decimal places of a MONEY value.
   */
  public int getScale() {
    // Returns 2 for every field kind, and no subclass shown overrides it.
    return 2;
  }
}
