/*
 * Walks a tag=value message one field at a time. It reports the first occurrence of each tag to
 * the Visitor with its value slice, and later occurrences as repeats. It also reports a checksum
 * mismatch, and only after the loop does it report the header, body and trailer slices. All reads
 * are absolute, so the buffer's position and limit stay put.
 */
package app.parser;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Splits a tag=value message into its fields. The tag digits are read as hex, so tag 10, the
 * checksum, is 0x10. The header holds tags 8 and 9, the trailer tag 10.
 */
public class Walker {
  private static final int BEGIN = 0x8, LENGTH = 0x9, CHECKSUM = 0x10;

  private final byte separator;
  private final Visitor visitor;

  public Walker(byte separator, Visitor visitor) {
    this.separator = separator;
    this.visitor = visitor;
  }

  public void walk(ByteBuffer buffer) {
    Map<Integer, Integer> seen = new HashMap<>();
    // headerEnd starts at start, so a message without tag 8 or 9 has an empty header. trailerStart
    // stays at limit until the checksum tag appears.
    int start = buffer.position(), headerEnd = start, trailerStart = buffer.limit();
    int sum = 0, index = 0;
    for (int field = start; field < buffer.limit(); index++) {
      int end = field;
      while (end < buffer.limit() && buffer.get(end) != separator)
        end++;
      int equals = field;
      while (equals < end && buffer.get(equals) != '=')
        equals++;
      // A field without '=' gets equals == end, so its whole text is parsed as the tag and its
      // value is empty.
      int tag = parseTag(buffer, field, equals);
      ByteBuffer value = slice(buffer, Math.min(equals + 1, end), end);
      int next = Math.min(end + 1, buffer.limit());
      if (tag == CHECKSUM) {
        trailerStart = field;
        int given = parseDecimal(value);
        // The sum covers every byte before the checksum field, separators included, taken modulo
        // 256. For example, bytes summing to 300 expect 44.
        if (given != (sum & 0xFF))
          visitor.onMismatch(sum & 0xFF, given);
      }
      else if (trailerStart == buffer.limit())
        for (int i = field; i < next; i++)
          sum += buffer.get(i) & 0xFF;
      if (tag == BEGIN || tag == LENGTH)
        headerEnd = next;
      // A repeated tag is reported by index and count only, so its value never reaches onField.
      int count = seen.merge(tag, 1, Integer::sum);
      if (count > 1)
        visitor.onRepeated(tag, index, count);
      else
        visitor.onField(tag, value);
      field = next;
    }
    visitor.onHeader(slice(buffer, start, headerEnd));
    visitor.onBody(slice(buffer, headerEnd, trailerStart));
    visitor.onTrailer(slice(buffer, trailerStart, buffer.limit()));
  }

  private static ByteBuffer slice(ByteBuffer buffer, int from, int to) {
    ByteBuffer slice = buffer.duplicate();
    // Math.max keeps the limit from dropping below from, so the result is an empty slice instead
    // of an exception.
    slice.limit(Math.max(from, to)).position(from);
    return slice.slice();
  }

  /**
   * Digits that are not hex give -1.
   */
  private static int parseTag(ByteBuffer buffer, int from, int to) {
    int tag = 0;
    for (int i = from; i < to; i++) {
      int digit = Character.digit(buffer.get(i), 16);
      if (digit < 0)
        return -1;
      tag = tag * 16 + digit;
    }
    // An empty tag, where from equals to, also gives -1.
    return from < to ? tag : -1;
  }

  private static int parseDecimal(ByteBuffer value) {
    int number = 0;
    for (int i = 0; i < value.limit(); i++)
      number = number * 10 + Character.digit(value.get(i), 10);
    return number;
  }
}
