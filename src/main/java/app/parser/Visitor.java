package app.parser;

import java.nio.ByteBuffer;

/**
 * Told by a Walker of the parts of a tag=value message, each as a slice of its buffer.
 */
public interface Visitor {
  void onHeader(ByteBuffer buffer);

  void onBody(ByteBuffer buffer);

  void onTrailer(ByteBuffer buffer);

  void onField(int tag, ByteBuffer buffer);

  /**
   * A tag seen before: its tag, the index of this field and how often the tag has come so far.
   */
  void onRepeated(int tag, int index, int repeated);

  void onMismatch(int expected, int actual);
}
