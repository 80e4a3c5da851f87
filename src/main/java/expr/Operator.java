/*
 * An expression node for a named operation on operand expressions, carrying a kind code and its
 * result type as ExprFactory passes them; the name is wrapped in a Function object.
 */
package expr;

/**
 * A call of a named function on operand expressions; the kind tells the operation class.
 */
public class Operator implements Expr {
  private final Function function;
  private final int kind;
  private final Object type;
  private final Expr[] operands;

  public Operator(final String function, final int kind, final Object type, final Expr... operands) {
    this.function = new Function(function);
    this.kind = kind;
    this.type = type;
    // The varargs array is kept as passed; typeOf passes no operands, so it can be empty.
    this.operands = operands;
  }

  public Function getFunction() {
    return function;
  }

  public int getKind() {
    return kind;
  }

  @Override
  public Object getType() {
    return type;
  }

  public static final class Function {
    private final String name;

    Function(final String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }
}
