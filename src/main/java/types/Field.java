package types;

/**
 * Field types of the compiled records.
 */
public enum Field {
  DATA, SIZE, MAX_ELEMENT, SUM_ELEMENT, DECIMAL;

  /**
   * Decimal places of the values: DECIMAL keeps two, the others none.
   */
  public int scale() {
    return this == DECIMAL ? 2 : 0;
  }
}
