package app.buffer;

import transport.AcceptHandler;
import transport.Connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Byte buffers, and the connections that fill them.
 */
public class Buffers {
  /**
   * One byte a character, so every byte value reads back as itself.
   */
  public static final Charset CHARSET = StandardCharsets.ISO_8859_1;

  /**
   * The field separator of tag=value messages.
   */
  public static final byte DEFAULT = 0x01;

  public static ByteBuffer allocate(int capacity) {
    return ByteBuffer.allocate(capacity);
  }

  /**
   * The bytes from position to limit as text; the position stays where it is.
   */
  public static String asString(ByteBuffer buffer) {
    byte[] bytes = new byte[buffer.remaining()];
    buffer.duplicate().get(bytes);
    return new String(bytes, CHARSET);
  }

  /**
   * Bind port 0 takes any free port, a null bind address any local address.
   */
  public static Connection connectTcp(int bindPort, InetSocketAddress remote, InetAddress bindAddress)
    throws IOException {
    SocketChannel channel = SocketChannel.open();
    channel.bind(new InetSocketAddress(bindAddress, bindPort));
    channel.connect(remote);
    return new Connection(channel);
  }

  /**
   * Listens on the port; the connection accepts its one peer when first read or written.
   */
  public static Connection listenTcp(int port, AcceptHandler handler) throws IOException {
    ServerSocketChannel server = ServerSocketChannel.open();
    server.setOption(StandardSocketOptions.SO_REUSEADDR, true);
    server.bind(new InetSocketAddress(port));
    return new Connection(server, handler);
  }

  public static Connection connectUdp(int bindPort, InetSocketAddress remote) throws IOException {
    DatagramChannel channel = DatagramChannel.open();
    channel.bind(new InetSocketAddress(bindPort));
    channel.connect(remote);
    return new Connection(channel);
  }

  public static Connection bindUdp(int port) throws IOException {
    DatagramChannel channel = DatagramChannel.open();
    channel.bind(new InetSocketAddress(port));
    return new Connection(channel);
  }

  public static Connection open(int bindPort, String host, int port) throws IOException {
    return connectTcp(bindPort, new InetSocketAddress(host, port), null);
  }
}
