/*
 * Word kinds with the two-bit codes WordCodec places at bit 13.
 */
package protocol;

public enum WordType {
  OPCODE(0), DATA(1), COMMIT(2), PASS_COMBINATIONS(3);

  final int value;
  
  private WordType(int value) {
    this.value = value;
  }
}
