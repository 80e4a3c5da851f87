/*
 * An integer literal node: of leaves the type null and typed attaches one, which is how
 * ExprFactory builds the constant that replaces a folded operation.
 */
package expr;

/**
 * An integer literal with an optional type.
 */
public class IntConstant implements Expr {
  private final long value;
  private final Object type;

  private IntConstant(final long value, final Object type) {
    this.value = value;
    this.type = type;
  }

  public static IntConstant of(final long value) {
    return new IntConstant(value, null);
  }

  public static IntConstant typed(final long value, final Object type) {
    return new IntConstant(value, type);
  }

  public int intValue() {
    // Narrowing keeps only the low 32 bits, so 4294967297 gives 1.
    return (int) value;
  }

  public long longValue() {
    return value;
  }

  @Override
  public Object getType() {
    return type;
  }
}
