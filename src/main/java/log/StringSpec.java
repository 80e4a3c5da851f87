/*
 * Reads a fixed-size string packed into argument words, lowest byte first, each byte taken as one
 * char, stopping within a word at a zero byte.
 */
package log;

import java.io.IOException;

final class StringSpec extends FormatSpec {

  private final int byteCount;

  StringSpec(final int byteCount) {
    this.byteCount = byteCount;
  }

  @Override
  void append(final LogInput src, final StringBuilder dst) throws IOException {
    // Rounds up to whole words: 12 bytes need (12 + 7) / 8 = 2 words, and every word is read even
    // after a zero byte.
    final int neededChunks = (byteCount + 8 - 1) / 8;
    for (int i = 0; i < neededChunks; ++i) {
      final long v = src.readLong();
      for (long chunk = v; chunk != 0; chunk >>>= 8) {
        final char c = (char) (chunk & 0xFF);
        if (c == 0) {
          break;
        }
        dst.append(c);
      }
    }
  }

  @Override
  public String toString() {
    return "%[" + byteCount + "c%";
  }
}
