package app.schema;

import java.util.List;

/**
 * The fields of a tuple, in layout order.
 */
public class TupleDef {
  private final List fields;

  public TupleDef(List fields) {
    this.fields = fields;
  }

  public List getFields() {
    return fields;
  }
}
