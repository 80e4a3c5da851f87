/*
 * Base for a named column stored at a fixed byte offset; reading and writing hand the buffer and
 * that offset to the column's data type.
 */
package app.workload;

import codec.DataType;

import java.nio.ByteBuffer;

abstract class Column  {

    final String name;

    final DataType type;
    /**
     * Absolute byte offset into the buffer, used by the type's indexed get and put calls.
     */
    final int index;


    Column(String name, DataType type, int index) {

        this.name  = name;
        this.type  = type;
        this.index = index;

    }


    Object read(ByteBuffer buffer) {
        return type.read(buffer, index);
    }


    public void write(ByteBuffer buffer, ValueGenerator generator) {
        type.writeSample(buffer, index, generator);
    }


    void writeRaw(ByteBuffer buffer, Object rawValue) {
        type.writeValue(buffer, index, rawValue);
    }

}
