package app.mapping;

import app.adapter.Adapter;
import app.adapter.Stream;
import app.channel.Channel;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Represents an open session.
 */

interface Session extends Emitter, AutoCloseable
{
    /**
     * Verifies connection between specified adapter and stream.
     *
     * @param adapter Adapter to check the connection to.
     * @param stream  Stream to check the connection to.
     * @throws IOException I/O error occured.
     */

    void expectStream(Adapter adapter, Stream stream) throws IOException;

    /**
     * Returns channel associated with this session.
     *
     * @return Channel associated with session.
     */

    Channel getChannel();

    /**
     * Verifies lacking connection between specified adapter and stream.
     *
     * @param adapter Adapter to check the connection to.
     * @param stream  Stream to check the connection to.
     * @throws IOException I/O error occured.
     */

    void expectNoStream(Adapter adapter, Stream stream) throws IOException;

    /**
     * Reads buffer with data through the specified adapter.
     *
     * @param adapter Adapter.
     * @return Buffer with the data read.
     * @throws IOException            I/O error occured.
     */

    ByteBuffer readBuffer(Adapter adapter, int expectedLength, int timeoutMillis) throws IOException;

    /**
     * Writes the buffer to the stream through the adapter; WriteStep reports an IOException from
     * here under its own code. Callers of readBuffer take a SocketTimeoutException to mean nothing
     * arrived, and ConnectionStep reports an IOException from either expect method under its error
     * code.
     */
    void writeBuffer(Adapter adapter, Stream stream, ByteBuffer buffer) throws IOException;
}
