/*
 * Compares a received buffer with an expected one, field by field, but only when the two are not
 * byte-for-byte equal; it writes one line per differing value. describe walks the field
 * definitions in order, and compareValue reads each value from both buffers in lockstep, recursing
 * into arrays and tuples so that both buffers advance by the same number of bytes per field.
 * Integers, strings and money must match exactly, while floats may differ within a fixed
 * tolerance. The expected buffer's position is shared state across calls and is rewound after each
 * full walk.
 */
package app.mapping;

import app.adapter.Adapter;
import app.buffer.Buffers;
import app.field.ArrayField;
import app.field.Field;
import app.field.StringField;
import app.field.TupleField;
import app.numeric.Uint64Value;
import app.schema.FieldDef;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

/**
 * Data buffer field-by-field comparison.
 */

public class FieldComparison
        extends ReadCompare
{
    /**
     * Read with relative gets during describe, so its position moves. describe rewinds it at the
     * end of a walk.
     */
    private final ByteBuffer expectedBuffer;
    /**
     * Raw list of FieldDef entries, read in order. Their types decide how many bytes each
     * comparison consumes.
     */
    private final List fields;
    /**
     * Absolute tolerance for FLOAT32 and FLOAT64 fields. For example, 1.0 against 1.0000005
     * differs by 0.0000005 and passes, while 1.0 against 1.00001 fails.
     */
    private final double tolerance = 0.000001D;

    /**
     * Constructs a new test.
     *
     * @param code           Associated report entry code.
     * @param adapter        Source adapter.
     * @param expectedBuffer Prepared expected data buffer.
     * @param fields         Fields to compare.
     */

    public FieldComparison(int code, Adapter adapter, ByteBuffer expectedBuffer, List fields, int timeoutMillis)
    {
        // The expected buffer's limit becomes the number of bytes that ReadCompare asks the
        // session to read.
        super(code, adapter, expectedBuffer.limit(), timeoutMillis);

        this.expectedBuffer = expectedBuffer;
        this.fields = fields;
    }

    @Override
    protected String describe(ByteBuffer actualBuffer)
    {
        // ByteBuffer.equals compares the remaining bytes of both buffers, so a full match returns
        // here without decoding any field.
        if (expectedBuffer.equals(actualBuffer)) {
            return null;
        }
        else {

            final StringBuilder message;

            message = new StringBuilder(128);
            // The top-level index i is passed unchanged into arrays and tuples, so every line that
            // comes from one top-level field shares that index.
            for (int i = 0; i < fields.size(); i++) {

                final FieldDef fieldDef;
                final String fieldName;
                final Field field;

                fieldDef = (FieldDef) fields.get(i);
                fieldName = fieldDef.getName();
                field = fieldDef.getType();

                compareValue(i, fieldName, field, actualBuffer, message);
            }
            // Lets a later describe call start reading the expected data from the beginning; the
            // actual buffer is left where the walk ended.
            expectedBuffer.rewind();
            // Buffers can be unequal with no field reported, for example floats within tolerance
            // or bytes past the last field, so an empty message still counts as a pass.
            return message.length() > 0 ? message.toString() : null;
        }
    }

    private void compareValue(int index, String fieldName, Field field, ByteBuffer actualBuffer, StringBuilder message)
    {
        // Each case reads the same number of bytes from both buffers before comparing, so later
        // fields stay aligned even after a mismatch. A kind with no case reads nothing.
        switch (field.getKind()) {

            case ARRAY:

                final ArrayField array;
                array = (ArrayField) field;
                for (int i = 0; i < array.getLength(); i++) {
                    // Elements are named with an index suffix such as 'prices[2]', and nested
                    // arrays stack suffixes such as 'm[0][1]'.
                    compareValue(index, fieldName + "[" + i + "]", array.getElementType(), actualBuffer, message);
                }
                break;

            // Signed and unsigned 8-bit kinds share this case and are compared as raw bytes, so a
            // mismatch prints signed values; a byte 0xFF shows as -1.
            case INT08:
            case UINT08:
            case CHARACTER:

                final byte expectedByte;
                final byte actualByte;
                expectedByte = expectedBuffer.get();
                actualByte = actualBuffer.get();
                if (expectedByte != actualByte) {
                    appendMismatch(
                            index,
                            fieldName,
                            expectedByte,
                            actualByte,
                            message);
                }
                break;

            // Compared as raw 16-bit values, so unsigned values above 32767 print as negative
            // numbers.
            case UINT16:
            case INT16:

                final short expectedShort;
                final short actualShort;
                expectedShort = expectedBuffer.getShort();
                actualShort = actualBuffer.getShort();
                if (expectedShort != actualShort) {
                    appendMismatch(
                            index,
                            fieldName,
                            expectedShort,
                            actualShort,
                            message);
                }
                break;


            case UINT32:
            case INT32:

                final int expectedInt;
                final int actualInt;
                expectedInt = expectedBuffer.getInt();
                actualInt = actualBuffer.getInt();
                if (expectedInt != actualInt) {
                    appendMismatch(
                            index,
                            fieldName,
                            expectedInt,
                            actualInt,
                            message);
                }
                break;

            // Timestamps are compared and printed as raw long values.
            case INT64:
            case TIMESTAMP:

                final long expectedLong;
                final long actualLong;
                expectedLong = expectedBuffer.getLong();
                actualLong = actualBuffer.getLong();
                if (expectedLong != actualLong) {
                    appendMismatch(index, fieldName, expectedLong, actualLong, message);
                }
                break;

            // The long is wrapped in Uint64Value, and that type's equals and string form decide
            // the result and the printed text.
            case UINT64:

                final Uint64Value expectedUint64;
                final Uint64Value actualUint64;
                expectedUint64 = Uint64Value.valueOf(expectedBuffer.getLong());
                actualUint64 = Uint64Value.valueOf(actualBuffer.getLong());
                if (!expectedUint64.equals(actualUint64)) {
                    appendMismatch(index, fieldName, expectedUint64, actualUint64, message);
                }
                break;

            case MONEY:

                final BigDecimal expectedMoney;
                final BigDecimal actualMoney;
                // Money is a scaled long. With a scale of 2, for example, a stored 12345 reads as
                // 123.45. Both sides use the same scale, so equals compares the values.
                expectedMoney = BigDecimal.valueOf(
                        expectedBuffer.getLong(),
                        Field.MONEY.getScale());
                actualMoney = BigDecimal.valueOf(
                        actualBuffer.getLong(),
                        Field.MONEY.getScale());
                if (!expectedMoney.equals(actualMoney)) {
                    appendMismatch(index, fieldName, expectedMoney, actualMoney, message);
                }
                break;

            case STRING:

                final String expectedString;
                final String actualString;
                final byte[] bytes;
                // One array holds the fixed-length bytes of both strings in turn. The expected
                // String is built before the array is refilled, so the two do not mix.
                bytes = new byte[((StringField) field).getLength()];
                expectedBuffer.get(bytes);
                expectedString = new String(bytes, Buffers.CHARSET);
                actualBuffer.get(bytes);
                actualString = new String(bytes, Buffers.CHARSET);
                if (!expectedString.equals(actualString)) {
                    appendMismatch(index, fieldName, expectedString, actualString, message);
                }
                break;

            case FLOAT32:

                final float expectedFloat;
                final float actualFloat;
                expectedFloat = expectedBuffer.getFloat();
                actualFloat = actualBuffer.getFloat();
                // The float difference is widened to double before it is checked against the
                // tolerance. As for FLOAT64, NaN matches only NaN.
                if (Math.abs(expectedFloat - actualFloat) > tolerance
                        || Float.isNaN(expectedFloat) != Float.isNaN(actualFloat)) {
                    appendMismatch(index, fieldName, expectedFloat, actualFloat, message);
                }
                break;

            case FLOAT64:

                final double expectedDouble;
                final double actualDouble;
                expectedDouble = expectedBuffer.getDouble();
                actualDouble = actualBuffer.getDouble();
                // When neither value is NaN, only the absolute difference matters; 2.5 and
                // 2.5000009 pass.
                if (!Double.isNaN(expectedDouble) && !Double.isNaN(actualDouble)) {
                    if (Math.abs(expectedDouble - actualDouble) > tolerance) {
                        appendMismatch(index, fieldName, expectedDouble, actualDouble, message);
                    }
                }
                // Only one of the values is NaN.
                else if (Double.isNaN(expectedDouble) != Double.isNaN(actualDouble)) {
                    appendMismatch(index, fieldName, expectedDouble, actualDouble, message);
                }
                break;

            case TUPLE:

                final TupleField tuple;
                final Iterator iterator;
                tuple = (TupleField) field;
                // Tuple members are compared in definition order, with dotted names such as
                // 'quote.bid', and each member consumes its bytes in sequence.
                iterator = tuple.getDefinition().getFields().iterator();
                while (iterator.hasNext()) {

                    final FieldDef fieldDef;

                    fieldDef = (FieldDef) iterator.next();
                    compareValue(
                            index,
                            fieldName + "." + fieldDef.getName(),
                            fieldDef.getType(),
                            actualBuffer,
                            message);
                }
        }

    }
}
