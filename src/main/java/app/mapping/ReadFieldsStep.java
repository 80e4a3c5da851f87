/*
 * Reads a buffer of the expected length and renders each listed field as a right-aligned 'name:
 * value' line, reporting the text as a success. readValue decodes a field into boxed values,
 * Object arrays or Tuple objects, recursing through arrays and tuples, and the append methods turn
 * that tree back into text. The buffer's position advances through the fields in list order, so
 * the field types must match the byte layout.
 */
package app.mapping;

import app.adapter.Adapter;
import app.buffer.Buffers;
import app.field.ArrayField;
import app.field.Field;
import app.field.StringField;
import app.field.TupleField;
import app.schema.FieldDef;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

/**
 * Decodes the received fields into readable text and reports it as a success. Nothing is compared.
 */
public class ReadFieldsStep
        extends TimedStep
{
    private final Adapter adapter;
    private final int expectedLength;
    private final List fields;
    private final int timeoutMillis;

    public ReadFieldsStep(int code, Adapter adapter, int expectedLength, List fields, int timeoutMillis)
    {
        super(code);

        assert adapter != null;

        this.adapter = adapter;
        this.expectedLength = expectedLength;
        this.fields = fields;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Prints elements as '[0]=a, [1]=b' with no enclosing braces, while an empty array prints
     * '{}'.
     */
    private void appendArray(Object[] array, StringBuilder message)
    {
        if (array == null) {
            message.append("null");
            return;
        }

        final int last;
        last = array.length - 1;
        if (last == -1) {
            // Empty array.
            message.append("{}");
            return;
        }

        // The loop has no exit condition of its own; it returns after appending the last element,
        // which avoids a trailing separator.
        for (int i = 0; ; i++) {

            final Object value;

            message.append("[").append(i).append("]=");
            value = array[i];
            appendValue(value, message);
            if (i == last)
                return;
            message.append(", ");
        }
    }

    /**
     * Prints '{name=value, ...}' in insertion order and recurses into nested values.
     */
    private void appendTuple(Tuple tuple, StringBuilder message)
    {
        final int last;
        last = tuple.entries.size() - 1;
        if (last == -1) {
            // Empty tuple.
            message.append("{}");
            return;
        }

        for (int i = 0; ; i++) {
            if (i == 0) {
                message.append('{');
            }
            message.append(((TupleEntry) tuple.entries.get(i)).name).
                    append("=");
            appendValue(
                    ((TupleEntry) tuple.entries.get(i)).value,
                    message);
            if (i == last) {
                message.append('}');
                return;
            }
            message.append(", ");
        }
    }

    private void appendValue(Object value, StringBuilder message)
    {
        // The cast holds for readValue's arrays, because their element types are wrapper or object
        // classes, never primitives.
        if (value.getClass().isArray()) {
            appendArray((Object[]) value, message);
        }
        else if (value instanceof Tuple) {
            appendTuple((Tuple) value, message);
        }
        else {
            message.append(value);
        }
    }

    /**
     * A kind with no case consumes no bytes and yields null.
     */
    private Object readValue(Field field, ByteBuffer buffer)
    {
        Object outValue;

        outValue = null;
        switch (field.getKind()) {
            case ARRAY:
                Object outArray;
                Object inValue;

                final ArrayField inArray;
                inArray = (ArrayField) field;
                // A zero-length array reads no bytes and becomes an empty Object array.
                if (inArray.getLength() == 0) {
                    outValue = new Object[0];
                    break;
                }
                // The first element is read before the array exists because its runtime class sets
                // the array's type; INT16 elements give a Short[].
                inValue = readValue(inArray.getElementType(), buffer);
                outArray = Array.newInstance(inValue.getClass(), inArray.getLength());
                Array.set(outArray, 0, inValue);
                // Each later element must have the same class, or Array.set throws
                // IllegalArgumentException.
                for (int i = 1; i < inArray.getLength(); i++) {
                    Array.set(outArray, i, readValue(inArray.getElementType(), buffer));
                }
                outValue = outArray;
                break;

            // Unsigned kinds are boxed with their signed Java types, so they print as signed
            // values.
            case INT08:
            case UINT08:
            case CHARACTER:
                outValue = buffer.get();
                break;

            case UINT16:
            case INT16:
                outValue = buffer.getShort();
                break;

            case UINT32:
            case INT32:
                outValue = buffer.getInt();
                break;

            // UINT64 is read as a plain Long, so values above Long.MAX_VALUE print as negative.
            case INT64:
            case TIMESTAMP:
            case UINT64:
                outValue = buffer.getLong();
                break;

            case FLOAT32:
                outValue = buffer.getFloat();
                break;

            case FLOAT64:
                outValue = buffer.getDouble();
                break;

            case MONEY:
                outValue = BigDecimal.valueOf(
                        buffer.getLong(),
                        Field.MONEY.getScale());
                break;

            case STRING:

                final byte[] bytes;
                final StringField stringField;
                stringField = (StringField) field;
                // Decodes exactly the declared number of bytes using Buffers.CHARSET.
                bytes = new byte[stringField.getLength()];
                buffer.get(bytes);
                outValue = new String(bytes, Buffers.CHARSET);
                break;

            case TUPLE:

                final TupleField tupleField;
                final Tuple tuple;
                tupleField = (TupleField) field;
                tuple = new Tuple();
                for (Iterator iterator = tupleField.getDefinition().getFields().iterator();
                     iterator.hasNext(); ) {

                    final FieldDef fieldEntry;

                    fieldEntry = (FieldDef) iterator.next();
                    tuple.add(
                            fieldEntry.getName(),
                            readValue(fieldEntry.getType(), buffer));
                }

                outValue = tuple;
                break;
        }
        return outValue;
    }

    private void appendLine(String fieldNameFormat,
                            int index,
                            String fieldName,
                            Object value,
                            StringBuilder message)
    {
        assert value != null;

        // No newline is added before the first field or into an empty builder, so the text never
        // starts with a blank line.
        if (message.length() > 0 && index > 0) {
            message.append('\n');
        }
        message.append(String.format(fieldNameFormat, fieldName)).append(": ");
        appendValue(value, message);
    }

    /**
     * Works in two passes: the first finds the longest field name, with a floor of 15, and the
     * second decodes and prints each field.
     */
    protected String describe(List fields, ByteBuffer buffer)
    {
        int fieldNameWidth;
        fieldNameWidth = 15;
        for (Iterator iterator = fields.iterator(); iterator.hasNext(); ) {

            final String fieldName;

            fieldName = ((FieldDef) iterator.next()).getName();
            // Names 'id' and 'settlementCurrency' (18 chars) give width 18, so the format '%18s'
            // right-aligns every name.
            fieldNameWidth = Math.max(fieldNameWidth, fieldName.length());
        }

        final String fieldNameFormat;
        final StringBuilder message;
        fieldNameFormat = "%" + fieldNameWidth + "s";
        message = new StringBuilder(128);
        for (int i = 0; i < fields.size(); i++) {

            final FieldDef fieldEntry;
            final String fieldName;
            final Object value;

            fieldEntry = (FieldDef) fields.get(i);
            fieldName = fieldEntry.getName();
            value = readValue(fieldEntry.getType(), buffer);
            appendLine(fieldNameFormat, i, fieldName, value, message);
        }
        // An empty field list yields null.
        return message.length() > 0 ?
                message.toString() :
                null;
    }

    @Override
    protected void exchange(Session session)
            throws IOException
    {
        final ByteBuffer actual;
        final String result;
        actual = session.readBuffer(adapter, expectedLength, timeoutMillis);
        // Decodes from the read buffer's current position. A buffer shorter than the fields throws
        // BufferUnderflowException, which TimedStep.run reports as a step error.
        result = describe(fields, actual);
        // A success whether or not text was produced.
        session.onStepSuccess(code, result);
    }
}
