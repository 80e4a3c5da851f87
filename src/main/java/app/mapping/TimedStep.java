package app.mapping;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Represents exchange step that reports a timed out receive as a failure.
 */

public abstract class TimedStep
        extends Step
{
    /**
     * Report code used for both timeouts and other failures.
     */
    protected final int code;

    protected TimedStep(int code)
    {
        this.code = code;
    }

    /**
     * <p>
     * Performs data exchanging.
     * </p>
     */

    protected abstract void exchange(Session session)
            throws IOException;

    @Override
    final void run(Session session)
    {
        // The timeout catch must come before the one for Exception, or it would be unreachable.
        // Only Errors propagate.
        try {
            exchange(session);
        }
        catch (SocketTimeoutException e) {
            session.onStepError(code, "data receive timed out");
        }
        catch (Exception e) {
            session.onStepError(code, ErrorText.toText(e));
        }
    }
}
