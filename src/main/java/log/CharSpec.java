/*
 * Reads one argument word and appends its low 16 bits as a single char.
 */
package log;

import java.io.IOException;

final class CharSpec extends FormatSpec {

  @Override
  void append(final LogInput src, final StringBuilder dst) throws IOException {
    final long v = src.readLong();
    dst.append((char) v);
  }

  @Override
  public String toString() {
    return "%c%";
  }
}
