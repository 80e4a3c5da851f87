package expr;

import types.StructType;

import java.util.HashMap;
import java.util.Map;

/**
 * A record value: an expression for each member of its StructType.
 */
public class StructNode implements Expr {
  private final StructType type;
  protected final Map<String, Expr> fields = new HashMap<>();

  public StructNode(final StructType type) {
    this.type = type;
  }

  public Expr field(final String name) {
    return fields.get(name);
  }

  @Override
  public StructType getType() {
    return type;
  }
}
