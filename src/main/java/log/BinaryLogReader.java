package log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

import app.buffer.Buffers;

/**
 * Fills a fixed 4096-byte buffer one message at a time, room for the largest argument count.
 * hasMore reads the next header, so any unread words of the previous message are discarded.
 */
class BinaryLogReader extends LogInput {

  private final transport.Connection source;
  private final ByteBuffer buffer;
  private final Map messageFormats;

  BinaryLogReader(final transport.Connection source, final Map messageFormats) {
    this.source = source;
    this.messageFormats = messageFormats;
    buffer = Buffers.allocate(4096);
  }

  @Override
  protected boolean hasMore() throws IOException {
    // A read of 0 or -1 bytes reports no message, and the run loop simply tries again.
    return readHeader(buffer) > 0;
  }

  @Override
  protected long readLong() throws IOException {
    // When the buffer is used up, the next message is read in and its id word skipped.
    if (!buffer.hasRemaining()) {
      readHeader(buffer);
      buffer.getLong();
    }
    final int pos = buffer.position();
    // skip 16 bytes at every 16-byte boundary that is not a 32-byte boundary
    if (pos % 16 == 0 && pos % 32 != 0 && pos < buffer.limit()) {
      buffer.position(pos + 16);
    }
    return buffer.getLong();
  }

  private int readHeader(final ByteBuffer buffer) throws IOException {
    buffer.clear();
    buffer.limit(8);
    int n = source.read(buffer);
    if (n == 8) {
      final long msgId = buffer.getLong(0);
      // The argument count is bits 28 to 35 of the id. It is cut to the largest odd number not
      // above it (2 gives 1, 4 gives 3), and each counts 16 bytes, so 3 gives a limit of 48.
      final int numberOfArguments = (int)(msgId >> 28 & 0x00FF);
      if (numberOfArguments > 0) {
        try {
          final int rightNumberOfArguments = (numberOfArguments + 1 & ~1) - 1;
          buffer.limit(8 * (rightNumberOfArguments * 2));
        } catch (final IllegalArgumentException ex) {
          LogCaptureThread.LOG.error(ex, new Object[] {
            "Message [" + Long.toHexString(msgId) + "]: " + messageFormats.get(msgId)
            + ", argument count: " + numberOfArguments
          });
        }
      } else {
        // With no arguments, only the id and one more word are read, 16 bytes in all.
        buffer.limit(16);
      }
      assert buffer.position() == 8;
      n += source.read(buffer);
      buffer.flip();
    }
    return n;
  }
}
