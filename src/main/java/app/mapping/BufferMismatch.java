package app.mapping;

import app.adapter.Adapter;
import app.trace.Hasher;

import java.nio.ByteBuffer;

/**
 * Data buffer mismatching.
 */

public class BufferMismatch
        extends ReadCompare
{
    /**
     * ByteBuffer.equals compares only the remaining bytes, so the positions of both buffers affect
     * the result.
     */
    private final ByteBuffer expected;

    /**
     * Constructs a new test.
     *
     * @param code     Associated report entry code.
     * @param adapter  Source adapter.
     * @param expected Expected data.
     */

    public BufferMismatch(int code, Adapter adapter, ByteBuffer expected, int timeoutMillis)
    {
        super(code, adapter, expected.limit(), timeoutMillis);

        this.expected = expected;
    }

    @Override
    protected String describe(ByteBuffer actual)
    {
        if (actual.equals(expected)) {
            return null;
        }
        else {

            final StringBuilder  message;

            // Allows about four characters per dumped byte plus slack. For example, 100 bytes each
            // gives 1824. This is only the initial capacity.
            message = new StringBuilder(
                    actual.remaining() * 4 + expected.limit() * 4 + 1024);

            // Append expected.
            message.append("expected:\n");
            Hasher.dump(expected, message);

            // Append actual.
            message.append("actual:\n");
            Hasher.dump(actual, message);

            return message.toString();
        }
    }
}
