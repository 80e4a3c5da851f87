// Stand-in for the compiler's config upload: the real compiler is not part of this project.
package compiler;

import app.buffer.Buffers;
import transport.Connection;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Sends a compiled configuration: a 4-byte length, then the text.
 */
public class ConfigSender {
  private final Connection connection;

  private ConfigSender(Connection connection) {
    this.connection = connection;
  }

  public static ConfigSender forConnection(Connection connection) {
    return new ConfigSender(connection);
  }

  public void send(CompiledConfig config) throws IOException {
    byte[] text = config.text.getBytes(Buffers.CHARSET);
    ByteBuffer buffer = Buffers.allocate(4 + text.length);
    buffer.putInt(text.length).put(text).flip();
    connection.write(buffer);
  }
}
