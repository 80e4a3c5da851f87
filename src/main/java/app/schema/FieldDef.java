/*
 * Pairs a tuple member's name, taken before the colon, with its parsed field type.
 */
package app.schema;

import app.field.Field;

public class FieldDef {
  private final String name;
  private final Field type;

  public FieldDef(String name, Field type) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public Field getType() {
    return type;
  }
}
