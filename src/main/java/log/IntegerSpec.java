/*
 * Reads one argument word and appends it as a signed decimal long.
 */
package log;

import java.io.IOException;

final class IntegerSpec extends FormatSpec {

  @Override
  void append(final LogInput src, final StringBuilder dst) throws IOException {
    final long v = src.readLong();
    dst.append(String.valueOf(v));
  }

  @Override
  public String toString() {
    return "%d%";
  }
}
