/*
 * Reads one argument word as the raw IEEE 754 bits of a double and appends that double's
 * String.valueOf text.
 */
package log;

import java.io.IOException;

final class DoubleSpec extends FormatSpec {

  @Override
  void append(final LogInput src, final StringBuilder dst) throws IOException {
    final long bitsValue = src.readLong();
    final double doubleValue = Double.longBitsToDouble(bitsValue);
    dst.append(String.valueOf(doubleValue));
  }

  @Override
  public String toString() {
    return "%f%";
  }
}
