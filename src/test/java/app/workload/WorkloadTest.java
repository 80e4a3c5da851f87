/*
 * Unit tests for the workload codec and model: types writing and reading at a buffer offset,
 * weighted enum sampling, attribute lookup, selector rules, aggregate column layout and generators
 * feeding columns. The fixed helper makes generator-driven code deterministic.
 */
package app.workload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import codec.DataType;
import codec.EnumType;
import codec.StringType;
import codec.Weight;
import java.nio.ByteBuffer;
import org.junit.Test;

public class WorkloadTest {

    /** A generator whose samples are given. */
    static ValueGenerator fixed(double sample) {
        // Both sample methods return the given value, so callers get it whether they ask for a
        // double or a long; nextLong truncates, so 0.9 gives 0.
        return new ValueGenerator(GeneratorKind.UNIFORM) {
            public double nextDouble() { return sample; }
            public long nextLong() { return (long) sample; }
        };
    }

    @Test
    public void typesParseWriteAndReadBackAtAnOffset() {
        ByteBuffer buffer = ByteBuffer.allocate(64);
        DataType[] types = { DataType.INT64, DataType.DOUBLE, DataType.TIMESTAMP, new StringType(5) };
        String[] texts = { "-42", "2.5", "1700000000", "abc" };
        for (int i = 0; i < types.length; i++) {
            // Each type parses its text, writes at offset 8 and reads back; strings are trimmed
            // before comparing, as they may come back padded.
            types[i].writeValue(buffer, 8, types[i].parse(texts[i]));
            Object back = types[i].read(buffer, 8);
            assertEquals(texts[i], back instanceof String ? ((String) back).trim() : back.toString());
        }
        // StringType sizes round up to a multiple of 8: 5 and 8 give 8, 9 gives 16.
        assertEquals(8, new StringType(5).size());
        assertEquals(16, new StringType(9).size());
        assertEquals(8, new StringType(8).size());

        buffer.putLong(16, 7);
        // An over-long string is cut to its 8-byte slot ("longer t") and the long at offset 16
        // keeps 7, so the write stays within its size.
        new StringType(5).writeValue(buffer, 8, "longer than eight");
        assertEquals("longer t", new StringType(5).read(buffer, 8));
        assertEquals(7, buffer.getLong(16));
    }

    @Test
    public void enumPicksByCumulativeWeightAndRefusesOtherValues() {
        EnumType colours = new EnumType(DataType.INT64,
            new Weight(1L, 0.2), new Weight(2L, 0.5), new Weight(3L, 0.3));
        // Cumulative shares are 0.2, 0.7 and 1.0: 0.1 falls in the first, 0.6 in the second, 0.7
        // and 1.0 in the third.
        assertEquals(1L, colours.fromSample(fixed(0.1)));
        assertEquals(2L, colours.fromSample(fixed(0.6)));
        assertEquals(3L, colours.fromSample(fixed(0.7)));
        assertEquals(3L, colours.fromSample(fixed(1.0)));

        ByteBuffer buffer = ByteBuffer.allocate(16);
        colours.writeSample(buffer, 8, fixed(0.6));
        assertEquals(2L, colours.read(buffer, 8));
        assertEquals(2L, colours.parse("2"));
        try {
            // Only listed values parse; 4 is not one.
            colours.parse("4");
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("illegal enum value: 4", expected.getMessage());
        }
        assertEquals("enum of int64 { 1 (0.2), 2 (0.5), 3 (0.3) }", colours.toString());
    }

    @Test
    public void specFindsTheRecordOfAnAttributeByName() {
        WorkloadSpec spec = new WorkloadSpec("load");
        TupleRecord orders = new TupleRecord("orders");
        spec.addAttribute(new Attribute("order", "k1", orders));
        spec.addAttribute(new Attribute("trade", "k2", new TupleRecord("trades")));
        // findAttribute returns the attribute's record, not the Attribute, and null for an unknown
        // name.
        assertSame(orders, spec.findAttribute("order"));
        assertNull(spec.findAttribute("quote"));
    }

    @Test
    public void attributeRefusesASecondSelector() {
        Attribute attribute = new Attribute("order", "k1", new TupleRecord("orders"));
        Selection buy = new Selection("side", "buy");
        attribute.addSelection(buy);
        // Another value of the same selector "side" is accepted; a different selector name is
        // refused.
        attribute.addSelection(new Selection("side", "sell"));
        assertSame(buy, attribute.getSelection("buy"));
        try {
            attribute.addSelection(new Selection("venue", "x"));
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("illegal selector 'venue', expected 'side'", expected.getMessage());
        }
    }

    @Test
    public void aggregateStageLaysColumnsEndToEnd() {
        AggregateStage stage = new AggregateStage(new Column[] {
            new AggregateColumn("a", DataType.INT64, 0),
            new AggregateColumn("b", new StringType(10), 0),
            new AggregateColumn("c", DataType.INT64, 0) });
        assertEquals("aggregate", stage.name);
        // Indexes are byte offsets laid end to end: a takes 8 bytes, b's StringType(10) rounds up
        // to 16, so c starts at 24 and the stage spans 32.
        assertEquals(0, stage.getColumn("$a").index);
        assertEquals(8, stage.getColumn("$b").index);
        assertEquals(24, stage.getColumn("$c").index);
        assertEquals(32, stage.byteSize());
    }

    @Test
    public void columnsWriteGeneratedValuesIntoARecord() {
        ByteBuffer buffer = ByteBuffer.allocate(32);
        Column sequence = new AggregateColumn("s", DataType.INT64, 0);
        Column uniform = new AggregateColumn("u", DataType.INT64, 8);
        Column normal = new AggregateColumn("n", DataType.INT64, 16);
        ValueGenerator steps = new SequenceGenerator(5, 2);
        ValueGenerator range = new UniformGenerator(10, 20);
        // The sequence starts at 5 and steps by 2, checked over 248 calls, while uniform values
        // must stay within 10 to 20 inclusive.
        for (long expected = 5; expected < 500; expected += 2) {
            sequence.write(buffer, steps);
            assertEquals(expected, sequence.read(buffer));
            uniform.write(buffer, range);
            long value = (Long) uniform.read(buffer);
            assertTrue(value + " out of range", value >= 10 && value <= 20);
        }
        // NormalGenerator(100, 0) gives exactly 100, so this value is deterministic.
        normal.write(buffer, new NormalGenerator(100, 0));
        assertEquals(100L, normal.read(buffer));
        sequence.writeRaw(buffer, 7);
        assertEquals(7L, sequence.read(buffer));
    }
}
