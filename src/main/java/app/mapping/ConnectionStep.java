/*
 * Base class for steps that run one session check against a fixed adapter and stream. run passes
 * both to the subclass's execute, and an IOException becomes a step error with the stored code and
 * the exception's message.
 */
package app.mapping;

import app.adapter.Adapter;
import app.adapter.Stream;

import java.io.IOException;

public abstract class ConnectionStep
        extends Step
{
    private final Adapter adapter;
    private final Stream stream;
    private final int errorCode;

    protected ConnectionStep(Adapter adapter, Stream stream, int errorCode)
    {
        this.adapter = adapter;
        this.stream = stream;
        this.errorCode = errorCode;
    }

    protected abstract void execute(Session session, Adapter adapter, Stream stream)
            throws IOException;

    @Override
    protected final void run(Session session)
    {
        try {
            execute(session, adapter, stream);
        }
        catch (IOException e) {
            // Only IOException is caught here, so any unchecked exception from execute leaves run.
            session.onStepError(errorCode, e.getMessage());
        }
    }
}
