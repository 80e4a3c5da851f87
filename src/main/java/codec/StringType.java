/*
 * Codec for fixed-width byte strings whose field length is rounded up to a multiple of eight.
 * Values are truncated or zero-padded to that width and read back whole.
 */
package codec;

import app.workload.ValueGenerator;

import java.nio.ByteBuffer;

public class StringType extends DataType {

    final int length;


    /**
     * A length of 5 becomes 8 and a length of 9 becomes 16.
     */
    public StringType(int length) {

        super();

        // rounded up to a multiple of 8 bytes
        this.length = (length + 7) & ~7;

    }


    @Override
    public Object read(ByteBuffer buffer, int index) {

        byte[] bytes = new byte[length];

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = buffer.get(index + i);
        }

        // Decodes with the platform charset, and any trailing zero padding stays in the returned
        // string.
        return new String(bytes);

    }


    @Override
    public TypeKind getKind() {
        return TypeKind.STRING;
    }


    @Override
    public int size() {
        return length;
    }


    @Override
    public void writeSample(ByteBuffer buffer, int index, ValueGenerator distribution) {
    }


    @Override
    public Object fromSample(ValueGenerator distribution) {
        return null;
    }


    @Override
    public Object parse(String text) {
        return text;
    }


    @Override
    public void writeValue(ByteBuffer buffer, int index, Object value) {

        // getBytes uses the platform charset, so a non-ASCII character may take several bytes of
        // the width.
        byte[] bytes = value.toString().getBytes();

        // cut to the field width, so the next column is not overwritten
        for (int i = 0; i < Math.min(bytes.length, length); i++) {
            buffer.put(index + i, bytes[i]);
        }

        // zero-pad the rest of the field
        for (int i = bytes.length; i < length; i++) {
            buffer.put(index + i, (byte) 0);
        }

    }

}
