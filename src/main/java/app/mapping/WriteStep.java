/*
 * Writes a fixed buffer to a stream through an adapter without checking any response. An
 * IOException or ChannelException from the write becomes a step error, and a successful write
 * reports nothing.
 */
package app.mapping;

import app.adapter.Adapter;
import app.adapter.Stream;
import app.channel.ChannelException;

import java.io.IOException;
import java.nio.ByteBuffer;

public class WriteStep
    extends Step
{
    private final int code;
    private final Adapter adapter;
    private final Stream stream;
    private final ByteBuffer buffer;

    public WriteStep(int code, Adapter adapter, Stream stream, ByteBuffer buffer)
    {
        assert adapter != null;

        this.code = code;
        this.adapter = adapter;
        this.stream = stream;
        this.buffer = buffer;
    }

    @Override
    void run(Session session)
    {
        try {
            session.writeBuffer(adapter, stream, buffer);
        }
        catch (IOException | ChannelException e) {
            session.onStepError(code, ErrorText.toText(e));
        }
    }
}
