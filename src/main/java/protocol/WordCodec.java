/*
 * Packs header words from a subject, word type, word count and pass combinations, and reads the
 * type back from bits 13 and 14.
 */
package protocol;

public class WordCodec {

  public static long encodeHeader(int subject) {
    return 0xa200000000L | (subject << 7);
  }

  public static long encodeTyped(int subject, WordType type) {
    return encodeHeader(subject) | (type.value << 13);
  }

  public static long encodeFull(int subject, int numWords, int passCombinations, WordType type) {
    return encodeTyped(subject, type) | (numWords << 10) | passCombinations;
  }

  public static int decodeType(long wordValue) {
    return (int)((wordValue >> 13) & 0x3);
  }
}
