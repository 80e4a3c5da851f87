package app.parser;

import static org.junit.Assert.assertEquals;

import app.buffer.Buffers;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class WalkerTest {

  private static String text(ByteBuffer buffer) {
    return Buffers.asString(buffer).replace('\u0001', '|');
  }

  /** Walks the message ('|' for the separator) and lists what the visitor was told. */
  private static List<String> walk(String message) {
    List<String> told = new ArrayList<>();
    new Walker(Buffers.DEFAULT, new Visitor() {
      public void onHeader(ByteBuffer buffer) { told.add("header " + text(buffer)); }
      public void onBody(ByteBuffer buffer) { told.add("body " + text(buffer)); }
      public void onTrailer(ByteBuffer buffer) { told.add("trailer " + text(buffer)); }
      public void onField(int tag, ByteBuffer buffer) { told.add(Integer.toHexString(tag) + "=" + text(buffer)); }
      public void onRepeated(int type, int index, int repeated) {
        told.add("repeated " + Integer.toHexString(type) + " at " + index + ", " + repeated + " times");
      }
      public void onMismatch(int expected, int actual) { told.add("checksum " + expected + " not " + actual); }
    }).walk(ByteBuffer.wrap(message.replace('|', '\u0001').getBytes(Buffers.CHARSET)));
    return told;
  }

  @Test
  public void splitsFieldsPartsAndRepeatedTags() {
    // 8=A|9=5|35=D|35=E| adds up to 824, which is 56 mod 256
    assertEquals(List.of("8=A", "9=5", "35=D", "repeated 35 at 3, 2 times", "10=056",
      "header 8=A|9=5|", "body 35=D|35=E|", "trailer 10=056|"),
      walk("8=A|9=5|35=D|35=E|10=056|"));
  }

  @Test
  public void reportsAChecksumOtherThanTheSum() {
    assertEquals("checksum 56 not 7", walk("8=A|9=5|35=D|35=E|10=007|").get(4));
  }
}
