package app.trace;

import logging.Logger;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

/**
 * Logs and dumps buffers; neither moves the buffer's position.
 */
public class Hasher {
  private static final Logger LOG = Logger.get("Hasher");

  private final HashAlgorithm algorithm;

  private Hasher(HashAlgorithm algorithm) {
    this.algorithm = algorithm;
  }

  public static Hasher of(HashAlgorithm algorithm) {
    return new Hasher(algorithm);
  }

  /**
   * One line: the label, the length and the hash of the bytes from position to limit.
   */
  public void log(ByteBuffer buffer, String label) {
    CRC32 crc = new CRC32();
    crc.update(buffer.duplicate());
    LOG.info(new Object[] {label, ": ", buffer.remaining(), " bytes, ", algorithm, " hash ",
      String.format("%08x", crc.getValue())});
  }

  /**
   * Sixteen bytes a line: the offset, the bytes in hex, then as text with '.' for the unprintable.
   */
  public static void dump(ByteBuffer buffer, StringBuilder out) {
    for (int line = buffer.position(); line < buffer.limit(); line += 16) {
      StringBuilder text = new StringBuilder(16);
      out.append(String.format("%04x ", line - buffer.position()));
      for (int i = line; i < line + 16; i++) {
        if (i < buffer.limit()) {
          int b = buffer.get(i) & 0xFF;
          out.append(String.format(" %02x", b));
          text.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
        } else {
          out.append("   ");
        }
      }
      out.append("  ").append(text).append('\n');
    }
  }
}
