/*
 * Wraps a Stream as a map key. Equality follows Stream.matches, and the hash code is the stream's
 * own.
 */
package app.mapping;

import app.adapter.Stream;

class AdapterKey {
  private final Stream target;

  AdapterKey(Stream target) {
    assert target != null;
    this.target = target;
  }
  
  @Override
  public boolean equals(Object other) {
    if (! (other instanceof AdapterKey))
      return false;

    AdapterKey rhs = (AdapterKey) other;
    return target.matches(rhs.target);
  }

  @Override
  public int hashCode() {
    return target.hashCode();
  }
}
