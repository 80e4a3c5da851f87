/*
 * Converts unit names to nanoseconds and nanosecond values to bucket indexes, both as plain longs
 * and as expressions built through an ExprFactory. UNIT_NANOS is filled once in the static block
 * and only read afterwards.
 */
package protocol;

import expr.ExprFactory;
import expr.IntConstant;
import expr.Expr;

import java.util.HashMap;
import java.util.Map;

public abstract class TimeUnits {
  /**
   * 2^55 - 1, the largest value that fits in 55 bits.
   */
  public static IntConstant MAX_VALUE = IntConstant.of(0x007FFFFFFFFFFFFFL);

  public static IntConstant NANOS_PER_SECOND = IntConstant.of(1000000000L);

  public static IntConstant NANOS_PER_MILLI = IntConstant.of(1000000L);

  private static final Map<String, Long> UNIT_NANOS = new HashMap<String, Long>();

  static {
    UNIT_NANOS.put("ns", 1L);
    UNIT_NANOS.put("nanos", 1L);
    UNIT_NANOS.put("millis", 1000000L);
    UNIT_NANOS.put("ms", 1000000L);
    UNIT_NANOS.put("sec", 1000000000L);
    UNIT_NANOS.put("secs", 1000000000L);
    UNIT_NANOS.put("s", 1000000000L);
    // "m" means minutes here, the same 60 * 10^9 as "min".
    UNIT_NANOS.put("m", 60000000000L);
    UNIT_NANOS.put("min", 60000000000L);
    UNIT_NANOS.put("mins", 60000000000L);
    UNIT_NANOS.put("h", 3600000000000L);
    UNIT_NANOS.put("hrs", 3600000000000L);
    UNIT_NANOS.put("hours", 3600000000000L);
    UNIT_NANOS.put("d", 86400000000000L);
    UNIT_NANOS.put("days", 86400000000000L);
    UNIT_NANOS.put("w", 604800000000000L);
    UNIT_NANOS.put("weeks", 604800000000000L);
    // A year counts as 365 days: 365 * 86400 * 10^9.
    UNIT_NANOS.put("y", 31536000000000000L);
    UNIT_NANOS.put("years", 31536000000000000L);
  }

  /**
   * Returns null for any unit not in the table, and lookup is case-sensitive, so "MS" is not
   * found.
   */
  public static Long unitNanos(final String unit) {
    return UNIT_NANOS.get(unit);
  }

  /**
   * Divides by the resolution in nanoseconds, resolutionMicros * 1000.
   */
  public static Expr roundTo(final ExprFactory factory, final Expr nanos, final long resolutionMicros) {
    // Example: 1000 micros give a divisor of 1000000; the quotient is converted back to a type
    // taken from nanos's own type.
    final long bucketNanos = resolutionMicros * 1000L;
    return factory.convert(
        factory.divide(
            nanos, 
            IntConstant.of(bucketNanos)),
        factory.typeOf(nanos.getType()));
  }

  /**
   * Example: resolutionMicros 10000 gives a divisor of 10000000, so nanos 350000000 maps to 35 - 1
   * = 34. The division truncates.
   */
  public static long bucketIndex(final long nanos, final long resolutionMicros) {
    final long bucketNanos = resolutionMicros * 1000L;
    return nanos / bucketNanos - 1;
  }
}
