/*
 * A StructNode whose member expressions are set one by one by name.
 */
package expr;

import types.StructType;

public class StructBuilder extends StructNode {
  public StructBuilder(final StructType type) {
    super(type);
  }

  public void set(final String name, final Expr value) {
    fields.put(name, value);
  }
}
