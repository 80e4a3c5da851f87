/*
 * Connection step that asks the session to confirm the adapter and stream are not connected. If
 * that check throws an IOException, it becomes a step error with the stored code.
 */
package app.mapping;

import app.adapter.Adapter;
import app.adapter.Stream;

import java.io.IOException;

class AbsentStep
        extends ConnectionStep
{
    AbsentStep(Adapter    adapter,
               Stream     stream,
               int        errorCode)
    {
        super(adapter, stream, errorCode);
    }

    @Override
    protected void execute(Session session,
                           Adapter    adapter,
                           Stream     stream)
            throws IOException
    {
        session.expectNoStream(adapter, stream);
    }
}
