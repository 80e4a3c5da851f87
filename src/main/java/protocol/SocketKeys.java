/*
 * Holds shared small integer constants and builds per-adapter key names by putting the adapter's
 * key prefix before a fixed suffix.
 */
package protocol;

import app.adapter.Adapter;

import expr.IntConstant;

public abstract class SocketKeys {

  public static final IntConstant ONE = IntConstant.of(1L);
  public static final IntConstant TWO = IntConstant.of(2L);
  public static final IntConstant THREE = IntConstant.of(3L);
  public static final IntConstant FOUR = IntConstant.of(4L);
  public static final IntConstant EIGHT = IntConstant.of(8L);
  public static final IntConstant TWELVE = IntConstant.of(12L);
  public static final IntConstant SIXTEEN = IntConstant.of(16L);

  public static String socketIdKey(final Adapter adapter) {
    return prefixedKey(adapter, "$socketId");
  }

  public static String socketStateKey(final Adapter adapter) {
    return prefixedKey(adapter, "$socketState");
  }

  /**
   * Example: a prefix "a1." with key "$socketId" gives "a1.$socketId"; an empty prefix leaves the
   * key unchanged.
   */
  public static String prefixedKey(final Adapter adapter, final String key) {
    return adapter.getKeyPrefix() + key;
  }
}
