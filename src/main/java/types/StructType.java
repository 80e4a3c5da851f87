package types;

import java.util.Arrays;

/**
 * A record type given as member names and field types in turn; two are equal when their members
 * are.
 */
public class StructType {
  private final Object[] members;

  public StructType(final Object... namesAndFields) {
    this.members = namesAndFields;
  }

  @Override
  public boolean equals(final Object other) {
    return other instanceof StructType && Arrays.equals(members, ((StructType) other).members);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(members);
  }
}
