package app.field;

import app.schema.TupleDef;

/**
 * A nested tuple, laid out member after member.
 */
public class TupleField extends Field {
  private final TupleDef definition;

  public TupleField(TupleDef definition) {
    super(FieldKind.TUPLE);
    this.definition = definition;
  }

  public TupleDef getDefinition() {
    return definition;
  }
}
