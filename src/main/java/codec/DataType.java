/*
 * Abstract codec for a fixed-width value in a ByteBuffer: subclasses read and write at an absolute
 * byte index, draw samples from a value generator and parse text, with shared instances for the
 * primitive kinds.
 */
package codec;

import app.workload.ValueGenerator;

import java.nio.ByteBuffer;

public abstract class DataType {

	public static final Int64Type      INT64      = new Int64Type();
	public static final DoubleType     DOUBLE     = new DoubleType();
	public static final TimestampType  TIMESTAMP  = new TimestampType();


	public abstract Object read(ByteBuffer buffer, int index);


	public abstract TypeKind getKind();


	public abstract int size();


	public abstract void writeSample(ByteBuffer buffer, int index, ValueGenerator generator);


	public abstract Object fromSample(ValueGenerator generator);


	public abstract Object parse(String text);


	public abstract void writeValue(ByteBuffer buffer, int index, Object value);


	@Override
	public String toString() {
		// Prints the kind in lower case, such as "int64".
		return getKind().name().toLowerCase();
	}

}
