/*
 * Codec for 8-byte doubles at an absolute buffer index, sampling through the generator's
 * nextDouble.
 */
package codec;

import app.workload.ValueGenerator;

import java.nio.ByteBuffer;

public class DoubleType extends PrimitiveType  {

    /**
     * Package-private, so code outside the package reaches this type through the shared
     * DataType.DOUBLE.
     */
    DoubleType() {
    }


    @Override
    public Object read(ByteBuffer buffer, int index) {
        return buffer.getDouble(index);
    }


    @Override
    public TypeKind getKind() {
        return TypeKind.DOUBLE;
    }


    @Override
    public int size() {
        return 8;
    }


    @Override
    public void writeSample(ByteBuffer buffer, int index, ValueGenerator distribution) {

        double value = distribution.nextDouble();

        buffer.putDouble(index, value);

    }


    @Override
    public Object fromSample(ValueGenerator distribution) {
        return Double.valueOf(distribution.nextDouble());
    }


    @Override
    public Object parse(String text) {
        // Throws NumberFormatException for text that is not a number.
        return Double.parseDouble(text);
    }


    @Override
    public void writeValue(ByteBuffer buffer, int index, Object value) {
        // Accepts any Number, so a Long widens to double; a non-Number throws ClassCastException.
        buffer.putDouble(index, ((Number) value).doubleValue());
    }

}
