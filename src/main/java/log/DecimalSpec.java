/*
 * Reads one argument word as an unscaled integer and appends it as a plain decimal with a fixed
 * scale.
 */
package log;

import java.io.IOException;
import java.math.BigDecimal;

final class DecimalSpec extends FormatSpec {

  private final int scale;

  DecimalSpec(final int scale) {
    this.scale = scale;
  }

  @Override
  void append(final LogInput src, final StringBuilder dst) throws IOException {
    // Example: the word 12345 with scale 2 appends 123.45.
    dst.append(BigDecimal.valueOf(src.readLong(), scale).toPlainString());
  }

  @Override
  public String toString() {
    return "%m%";
  }
}
