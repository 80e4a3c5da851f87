/*
 * Checks small protocol helpers, one test each: word type round trip, time unit conversion and
 * rounding, data record fields and sizes, adapter-prefixed socket keys, and the time window
 * operator flag.
 */
package protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.adapter.Adapter;
import app.adapter.Aggregate;
import app.adapter.AggregateKind;
import app.adapter.Protocol;
import expr.Expr;
import expr.ExprFactory;
import expr.IntConstant;
import expr.Operator;
import java.util.List;
import org.junit.Test;
import types.Field;

public class ProtocolTest {

  @Test
  public void decodeTypeGivesBackTheWordType() {
    for (WordType type : WordType.values()) {
      // encodeFull and decodeType must round-trip each WordType's value, with the other fields
      // fixed at 5, 3 and 1.
      assertEquals(type.value, WordCodec.decodeType(WordCodec.encodeFull(5, 3, 1, type)));
    }
  }

  @Test
  public void timeUnitsConvertAndRound() {
    assertEquals(Long.valueOf(1000000L), TimeUnits.unitNanos("ms"));
    assertEquals(Long.valueOf(60000000000L), TimeUnits.unitNanos("m"));
    // An unknown unit gives null rather than throwing, which is why the results above are boxed
    // Longs.
    assertNull(TimeUnits.unitNanos("fortnight"));
    // 350000000 ns with a step of 10000 gives index 34, while roundTo below gives 35 for the same
    // numbers.
    assertEquals(34, TimeUnits.bucketIndex(350000000L, 10000));

    Expr nanos = IntConstant.typed(350000000L, Field.SIZE);
    IntConstant rounded = (IntConstant) TimeUnits.roundTo(new ExprFactory(), nanos, 10000);
    assertEquals(35, rounded.longValue());
    // The rounded constant keeps the Field.SIZE type of its input.
    assertSame(Field.SIZE, rounded.getType());
  }

  @Test
  public void dataRecordsHoldDataAndSize() {
    Expr data = IntConstant.of(7);
    Expr record = DataRecord.newRecord(data, 12);
    assertSame(data, DataRecord.dataOf(record));
    assertEquals(12, DataRecord.sizeOf(record));
    assertEquals(DataRecord.DATA_LAYOUT, ((expr.StructNode) record).getType());
    // totalSize adds the sizes of its records, 12 + 8 = 20, and is 0 when given none.
    assertEquals(20, DataRecord.totalSize(record, DataRecord.newRecord(data, 8)));
    assertEquals(0, DataRecord.totalSize());
  }

  @Test
  public void socketKeysArePrefixedByTheAdapter() {
    Adapter adapter = new Adapter("in", Protocol.TCP, new Aggregate(AggregateKind.ACCEPTOR, null), List.of());
    // Each key is the adapter's name, a dollar sign and the key's own name.
    assertEquals("in$socketId", SocketKeys.socketIdKey(adapter));
    assertEquals("in$socketState", SocketKeys.socketStateKey(adapter));
  }

  @Test
  public void onlyKindNineIsAFlaggedTimeWindowOp() {
    assertTrue(TimeWindowOps.isFlaggedOp(new Operator("$timeWindowMax", 9, null)));
    // Of the two kinds tried, 9 is flagged and 4 is not.
    assertFalse(TimeWindowOps.isFlaggedOp(new Operator("$timeWindowSum", 4, null)));
  }
}
