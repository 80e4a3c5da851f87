/*
 * Reads one argument word and appends "true" when it is non-zero, otherwise "false".
 */
package log;

import java.io.IOException;

final class BooleanSpec extends FormatSpec {

  @Override
  void append(final LogInput src, final StringBuilder dst) throws IOException {
    final long v = src.readLong();
    dst.append(Boolean.toString(v != 0));
  }

  @Override
  public String toString() {
    return "%b%";
  }
}
