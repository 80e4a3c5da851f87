package expr;

import types.ArrayField;

/**
 * Reduces an array field, over the whole array or over a window of its elements.
 */
public class ArrayReducer implements Reducer {
  public static final ArrayReducer NOOP = new ArrayReducer(null);
  public static final ArrayReducer PASSTHROUGH = new ArrayReducer(null, 1);

  private final ArrayField field;
  private final int window;

  public ArrayReducer(final ArrayField field) {
    this(field, 0);
  }

  public ArrayReducer(final ArrayField field, final int window) {
    this.field = field;
    this.window = window;
  }
}
