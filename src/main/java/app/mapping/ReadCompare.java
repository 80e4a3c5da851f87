package app.mapping;

import app.adapter.Adapter;
import app.trace.HashAlgorithm;
import app.trace.Hasher;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Data Read-Compare Test.<br>
 * Reads data from specified source, compares it with reference data.
 */

public abstract class ReadCompare
        extends TimedStep
{
    private final Adapter adapter;
    protected final int expectedLength;
    protected final int timeoutMillis;
    protected final Hasher hasher;

    /**
     * Constructs a new comparison.
     *
     * @param code    Associated report entry code.
     * @param adapter Adapter to read data from.
     */

    public ReadCompare(int code, Adapter adapter, int expectedLength, int timeoutMillis)
    {
        super(code);

        // Each step has its own hasher, used to log received data.
        this.hasher = Hasher.of(
                HashAlgorithm.DATA);
        this.adapter = adapter;
        this.expectedLength = expectedLength;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Defines if expected data corresponds a specified one.
     *
     * @param actual Actual data.
     * @return If expected data corresponds a specified one returns <b>null</b>, else returns explanation message.
     */

    protected abstract String describe(ByteBuffer actual);

    /**
     * Lines take the form "name: expected: X, actual: Y". The assertions run only when assertions
     * are enabled.
     */
    protected void appendMismatch(
            int index,
            String field,
            Object expected,
            Object actual,
            StringBuilder message)
    {
        assert expected != null;
        assert actual != null;

        // A newline goes before a line only if text exists and the index is above 0. For example,
        // mismatches at 0 and 2 give "a: …\nc: …".
        if (message.length() > 0 && index > 0) {
            message.append('\n');
        }
        message.append(field).append(": ");
        message.append("expected: ").append(expected).append(", ");
        message.append("actual: ").append(actual);
    }

    protected void appendUnexpected(
            int index,
            String field,
            Object actual,
            StringBuilder message)
    {
        if (message.length() > 0 && index > 0) {
            message.append('\n');
        }
        message.append(field).append(": ").append("unexpected, ");
        message.append("actual: ").append(actual);
    }

    @Override
    protected final void exchange(Session session)
            throws IOException
    {
        final ByteBuffer actual;
        final String result;
        actual = session.readBuffer(adapter, expectedLength, timeoutMillis);
        // The data is logged before describe reads from the buffer.
        hasher.log(actual, "RECEIVED");
        result = describe(actual);
        // Null from describe means a pass and is reported as a success. Any text is reported as a
        // failure.
        if (result == null) {
            session.onStepSuccess(code, null);
        }
        else {
            session.onStepFailure(code, result);
        }
    }
}
