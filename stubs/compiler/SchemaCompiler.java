// Stand-in for the schema compiler: the real compiler is not part of this project. It writes the
// channel's adapters and streams as text lines for the appliance stand-in (appliance.Appliance).
package compiler;

import app.adapter.Adapter;
import app.adapter.Stream;
import app.channel.Channel;
import license.License;
import transport.Transport;

import java.util.HashMap;
import java.util.Map;

/**
 * Lines: "adapter NAME PROTOCOL KIND LOGID" and "stream ADAPTER NAME HOST PORT". Each adapter
 * that is not internal gets one INFO log message with one argument, the bytes it received.
 */
public class SchemaCompiler {
  private final License license;

  public SchemaCompiler(License license) {
    this.license = license;
  }

  public CompiledConfig compile(int port, Channel channel, CompilerSettings settings, Transport transport)
    throws CompileException {
    StringBuilder text = new StringBuilder();
    Map<Long, String> threadNames = new HashMap<>();
    int n = 0;
    for (Object entry : channel.getAdapters()) {
      Adapter adapter = (Adapter) entry;
      long id = adapter.isInternal() ? 0 : ((long) ++n << 4) | (1L << 28) | 3;
      if (id != 0)
        threadNames.put(id, adapter.getName() + ": received %d% bytes");
      text.append("adapter ").append(adapter.getName()).append(' ').append(adapter.getProtocol())
        .append(' ').append(adapter.getAggregate().getKind()).append(' ').append(id).append('\n');
      for (Object s : adapter.getStreams()) {
        Stream stream = (Stream) s;
        text.append("stream ").append(adapter.getName()).append(' ').append(stream.getName())
          .append(' ').append(stream.isWildcard() ? "*" : stream.getAddress().getHostAddress())
          .append(' ').append(stream.getPort()).append('\n');
      }
    }
    return new CompiledConfig(text.toString(), threadNames);
  }
}
