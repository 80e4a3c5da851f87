package expr;

/**
 * Builds operator nodes; an operation on integer constants is folded into a constant.
 */
public class ExprFactory {
  private static final int DIVIDE = 1;
  private static final int CONVERT = 2;
  private static final int TYPE = 3;

  public Expr divide(final Expr dividend, final Expr divisor) {
    if (dividend instanceof IntConstant && divisor instanceof IntConstant)
      return IntConstant.typed(((IntConstant) dividend).longValue() / ((IntConstant) divisor).longValue(),
        dividend.getType());
    return new Operator("$divide", DIVIDE, dividend.getType(), dividend, divisor);
  }

  public Expr convert(final Expr value, final Expr type) {
    if (value instanceof IntConstant)
      return IntConstant.typed(((IntConstant) value).longValue(), type.getType());
    return new Operator("$convert", CONVERT, type.getType(), value, type);
  }

  /**
   * A node that stands for the type itself.
   */
  public Expr typeOf(final Object type) {
    return new Operator("$typeOf", TYPE, type);
  }
}
