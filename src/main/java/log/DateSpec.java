/*
 * Reads one argument word as nanoseconds and appends it as a Date, truncated to milliseconds.
 */
package log;

import java.io.IOException;
import java.util.Date;

final class DateSpec extends FormatSpec {

  @Override
  void append(final LogInput src, final StringBuilder dst) throws IOException {
    final long nanos = src.readLong();
    dst.append(new Date(nanos / 1000000L).toString());
  }

  @Override
  public String toString() {
    return "%t%";
  }

}
