package transport;

import java.io.EOFException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.DatagramChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * A TCP or UDP socket channel. A listening connection accepts its one peer on first use; a UDP
 * channel that is bound but not connected answers the last peer it received from.
 */
public class Connection {
  private ByteChannel channel;
  private ServerSocketChannel server;
  private final AcceptHandler handler;
  private SocketAddress peer;
  private volatile boolean closed;

  public Connection(ByteChannel channel) {
    this.channel = channel;
    this.handler = null;
  }

  public Connection(ServerSocketChannel server, AcceptHandler handler) {
    this.server = server;
    this.handler = handler;
  }

  /**
   * Fills what remains of the buffer (UDP: one datagram); -1 at the end of the stream, also once
   * close() has closed the connection.
   */
  public int read(ByteBuffer buffer) throws IOException {
    return read(buffer, 0);
  }

  /**
   * Like read(buffer), but waits at most timeoutMillis (0: no limit): a SocketTimeoutException
   * when nothing came, or what came by then.
   */
  public int read(ByteBuffer buffer, int timeoutMillis) throws IOException {
    final long deadline = System.currentTimeMillis() + timeoutMillis;
    final int start = buffer.position();
    try {
      do {
        int wait = timeoutMillis == 0 ? 0 : (int) Math.max(1, deadline - System.currentTimeMillis());
        if (receiveOnce(buffer, wait) < 0)
          return buffer.position() > start ? buffer.position() - start : -1;
      } while (channel instanceof SocketChannel && buffer.hasRemaining());
    } catch (SocketTimeoutException e) {
      if (buffer.position() == start)
        throw e;
    } catch (IOException e) {
      if (closed)
        return -1;
      throw e;
    }
    return buffer.position() - start;
  }

  /**
   * Fills the buffer, or throws EOFException when the stream ends first.
   */
  public void receive(ByteBuffer buffer) throws IOException {
    if (read(buffer) < 0 || buffer.hasRemaining())
      throw new EOFException("connection closed by peer");
  }

  public void write(ByteBuffer buffer) throws IOException {
    accept(0);
    if (channel instanceof DatagramChannel && !((DatagramChannel) channel).isConnected()) {
      if (peer == null)
        throw new IOException("no peer has sent to this port yet");
      ((DatagramChannel) channel).send(buffer, peer);
    } else {
      while (buffer.hasRemaining())
        channel.write(buffer);
    }
  }

  public void close() throws IOException {
    closed = true;
    if (server != null)
      server.close();
    if (channel != null)
      channel.close();
  }

  private synchronized void accept(int timeoutMillis) throws IOException {
    if (server == null)
      return;
    server.socket().setSoTimeout(timeoutMillis);
    channel = server.socket().accept().getChannel();
    server.close();
    server = null;
    if (handler != null)
      handler.accepted(this);
  }

  private int receiveOnce(ByteBuffer buffer, int timeoutMillis) throws IOException {
    accept(timeoutMillis);
    final byte[] bytes = new byte[buffer.remaining()];
    final int n;
    if (channel instanceof SocketChannel) {
      final Socket socket = ((SocketChannel) channel).socket();
      socket.setSoTimeout(timeoutMillis);
      n = socket.getInputStream().read(bytes);
    } else {
      final DatagramSocket socket = ((DatagramChannel) channel).socket();
      socket.setSoTimeout(timeoutMillis);
      final DatagramPacket packet = new DatagramPacket(bytes, bytes.length);
      socket.receive(packet);
      peer = packet.getSocketAddress();
      n = packet.getLength();
    }
    if (n > 0)
      buffer.put(bytes, 0, n);
    return n;
  }
}
