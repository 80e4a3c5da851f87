/*
 * Wraps a long whose bits are read as unsigned. Equality and hashing use the raw bits, and
 * toString prints the unsigned decimal.
 */
package app.numeric;

/**
 * A 64-bit word read as an unsigned number.
 */
public final class Uint64Value {
  private final long bits;

  private Uint64Value(long bits) {
    this.bits = bits;
  }

  public static Uint64Value valueOf(long bits) {
    return new Uint64Value(bits);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof Uint64Value && ((Uint64Value) other).bits == bits;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(bits);
  }

  @Override
  public String toString() {
    // Bits of -1 print as 18446744073709551615.
    return Long.toUnsignedString(bits);
  }
}
