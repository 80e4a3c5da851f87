/*
 * Codec for 8-byte signed longs at an absolute buffer index, sampling through the generator's
 * nextLong and parsing decimal text.
 */
package codec;

import app.workload.ValueGenerator;

import java.nio.ByteBuffer;

/**
 * TimestampType extends this class and reuses all of its encoding.
 */
public class Int64Type extends PrimitiveType {

    @Override
    public Object read(ByteBuffer buffer, int index) {
        return buffer.getLong(index);
    }


    @Override
    public TypeKind getKind() {
        return TypeKind.INT64;
    }


    @Override
    public int size() {
        return 8;
    }


    @Override
    public void writeSample(ByteBuffer buffer, int index, ValueGenerator distribution) {

        long value = distribution.nextLong();

        buffer.putLong(index, value);

    }


    @Override
    public Object fromSample(ValueGenerator distribution) {
        return Long.valueOf(distribution.nextLong());
    }


    @Override
    public Object parse(String text) {
        // Throws NumberFormatException on non-integer text such as "2.5".
        return Long.parseLong(text);
    }


    @Override
    public void writeValue(ByteBuffer buffer, int index, Object value) {
        // Narrows any Number to long, so a Double of 2.9 is stored as 2.
        buffer.putLong(index, ((Number) value).longValue());
    }

}
