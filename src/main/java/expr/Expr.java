package expr;

/**
 * A node of a compiled expression.
 */
public interface Expr {
  Object getType();
}
