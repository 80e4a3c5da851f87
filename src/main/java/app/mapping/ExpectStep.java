/*
 * Connection step that asks the session to confirm the adapter and stream are connected. An
 * IOException from that check becomes a step error.
 */
package app.mapping;

import app.adapter.Adapter;
import app.adapter.Stream;

import java.io.IOException;

class ExpectStep
        extends ConnectionStep
{
    ExpectStep(Adapter adapter, Stream stream, int errorCode)
    {
        super(adapter, stream, errorCode);
    }

    @Override
    protected void execute(Session session, Adapter adapter, Stream stream)
            throws IOException
    {
        session.expectStream(adapter, stream);
    }
}
