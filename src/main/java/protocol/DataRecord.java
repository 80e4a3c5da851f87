/*
 * Builds and reads expression records that pair a data expression with a constant size under the
 * two-field DATA_LAYOUT struct type. newRecord fills both fields, dataOf and sizeOf read them
 * back, and totalSize sums the sizes of several records.
 */
package protocol;

import types.StructType;
import types.Field;

import expr.StructNode;
import expr.IntConstant;
import expr.Expr;
import expr.StructBuilder;

public class DataRecord {
  public static final StructType DATA_LAYOUT =
      new StructType("$data", Field.DATA, "$size", Field.SIZE);

  public static StructNode newRecord(Expr data, int size) {
    StructBuilder record = new StructBuilder(DATA_LAYOUT);
    record.set("$data", data);
    record.set("$size", IntConstant.typed(size, Field.SIZE));
    return record;
  }

  public static Expr dataOf(Expr dataRecord) {
    return ((StructNode)dataRecord).field("$data");
  }

  public static int sizeOf(Expr dataRecord) {
    // The size field must be an IntConstant, as newRecord stores it; any other node fails the
    // cast.
    return ((IntConstant)((StructNode)dataRecord).field("$size")).intValue();
  }

  public static int totalSize(Expr... records ) {
    int total = 0;
    for (final Expr dr : records) {
      assert((StructNode) dr).getType().equals(DATA_LAYOUT);
      total += ((IntConstant)((StructNode)dr).field("$size")).intValue();
    }
    return total;
  }

  private DataRecord() { }
}
