package protocol;

import types.ArrayField;
import types.Field;

import expr.Operator;
import expr.Reducer;
import expr.ArrayReducer;

/**
 * Provides reducer tables for time-window max and sum operations that callers index by position,
 * and a check on window operators.
 */
public abstract class TimeWindowOps {
  private static final Reducer noop = ArrayReducer.NOOP;
  private static final Reducer passthrough = ArrayReducer.PASSTHROUGH;
  private static final Reducer maxOp = new ArrayReducer(new ArrayField(Field.MAX_ELEMENT, 8));
  private static final Reducer maxOpWindow = new ArrayReducer(new ArrayField(Field.MAX_ELEMENT, 8), 2);
  private static final Reducer sumOp = new ArrayReducer(new ArrayField(Field.SUM_ELEMENT, 8));
  private static final Reducer sumOpWindow = new ArrayReducer(new ArrayField(Field.SUM_ELEMENT, 8), 2);

  /**
   * Positions 0 to 4 are noop; 5 and 7 use the 8-element max reducer and 6 the one built with 2;
   * the extended table adds that windowed reducer at 8.
   */
  public static final Reducer[] maxOps = { noop, noop, noop, noop, noop, maxOp, maxOpWindow, maxOp };
  public static final Reducer[] maxOpsExtended = { noop, noop, noop, noop, noop, maxOp, maxOpWindow, maxOp, maxOpWindow };
  /**
   * The sum tables follow the max tables except that position 4 is passthrough.
   */
  public static final Reducer[] sumOps = { noop, noop, noop, noop, passthrough, sumOp, sumOpWindow, sumOp };
  public static final Reducer[] sumOpsExtended = { noop, noop, noop, noop, passthrough, sumOp, sumOpWindow, sumOp, sumOpWindow };

  private static void assertTimeWindowOp(final Operator operator) {
    assert  operator.getFunction().getName().equals("$timeWindowMax")
        || operator.getFunction().getName().equals("$timeWindowMin")
        || operator.getFunction().getName().equals("$timeWindowSum");
  }
  
  /**
   * With assertions on, rejects any operator whose function is not a time-window max, min or sum;
   * then reports kind 9.
   */
  public static boolean isFlaggedOp(final Operator operator) {
    assertTimeWindowOp(operator);
    return operator.getKind() == 9;
  }
}
