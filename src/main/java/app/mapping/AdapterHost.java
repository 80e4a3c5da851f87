/*
 * Keeps one Connection per target stream for a channel's adapters and passes every report callback
 * unchanged to the Emitter. Connections are opened in bulk by openAll or on demand by openAdapter,
 * and are reused through the AdapterKey-keyed map. Writes go through getOrOpen, while reads go
 * through requireAdapter, which always uses the adapter's default stream. When an adapter neither
 * listens nor has a local target, no connection is opened, and the caller turns that null into a
 * third-party error. close closes and forgets every connection, and expectStream removes and
 * closes a single one.
 */
package app.mapping;

import app.adapter.Adapter;
import app.adapter.AggregateKind;
import app.adapter.Endpoint;
import app.adapter.NetConfig;
import app.adapter.Protocol;
import app.adapter.Stream;
import app.buffer.Buffers;
import transport.Connection;
import app.channel.Channel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Session that holds the test side's adapter connections and
 * forwards reports to an Emitter.
 */
public class AdapterHost implements Session {
  private final Channel channel;
  private final InetAddress address;
  // Connections keyed by target stream.
  private final Map connections = new HashMap<>();
  private final Emitter reporter;
  /**
   * A single buffer shared by every readBuffer call, so each read overwrites the bytes returned by
   * the previous one.
   */
  private final ByteBuffer buffer = Buffers.allocate(8192);

  AdapterHost(Channel channel, InetAddress address, Emitter reporter) {
    this.channel = channel;
    this.address = address;
    this.reporter = reporter;
  }

  @Override
  public void onEvent(final String data) {
    // pass event to reporter
    reporter.onEvent(data);
  }

  @Override
  public void onTestcase(String name, String schemaPath, String adaptersPath) {
    // pass event to reporter
    reporter.onTestcase(name, schemaPath, adaptersPath);
  }

  @Override
  public void close() {
    // The map is raw, so the values are cast. A failure to close one connection is reported and
    // the loop goes on to the next.
    for (Connection c : (Collection<Connection>) connections.values()) {
      try {
        c.close();
      } catch (IOException e) {
        reporter.onError("close connection", ErrorText.toText(e));
      }
    }
    // Clearing the map means a later openAdapter call opens fresh connections instead of handing
    // back closed ones.
    connections.clear();
  }

  @Override
  public void expectStream(Adapter adapter, Stream target)
    throws IOException {
    // A null target falls back to the default stream, the same rule openAdapter uses, so the key
    // matches the one the connection was stored under.
    if (target == null)
      target = adapter.getDefaultStream();

    AdapterKey key = new AdapterKey(target);
    // The entry is removed before it is closed, so a later open for the same stream creates a new
    // connection.
    Connection connection = (Connection) connections.remove(key);
    if (connection == null)
      throw new IOException("adapter " + adapter.getName() + ":"
        + target + " not opened (yet?)");
    connection.close();
  }

  @Override
  public void onStepError(int stepID, String message) {
    // pass event to reporter
    reporter.onStepError(stepID, message);
  }

  @Override
  public void onError(String action, String message) {
    // pass event to reporter
    reporter.onError(action, message);
  }

  @Override
  public void onStepFailure(int stepId, String value) {
    reporter.onStepFailure(stepId, value);
  }

  private Connection getOrOpen(Adapter adapter, Stream target)
    throws IOException {
    // A null adapter yields null instead of an exception.
    if (adapter == null)
      return null;

    // openAdapter returns null when the adapter neither listens nor targets a local address.
    Connection connection = openAdapter(adapter, target);
    if (connection == null)
      throw thirdPartyError(adapter);

    return connection;
  }

  private Connection requireAdapter(Adapter adapter) throws IOException {
    if (adapter == null)
      return null;

    // Passing a null target makes openAdapter use the adapter's default stream.
    Connection connection = openAdapter(adapter, null);
    if (connection == null)
      throw thirdPartyError(adapter);

    return connection;
  }

  @Override
  public Channel getChannel() {
    return channel;
  }

  private boolean isLocal(Stream target) {
    // A wildcard stream always counts as local.
    if (target.isWildcard())
      return true;

    try {
      // The stream is local only if the host's address belongs to a network interface on this
      // machine and equals the stream's address. A SocketException counts as not local.
      return NetworkInterface.getByInetAddress(address) != null &&
                   address.equals(target.getAddress());
    } catch (SocketException e) {
      return false;
    }
  }

  @Override
  public void expectNoStream(Adapter adapter, Stream target)
    throws IOException {
    // The result is ignored, so a stream that cannot be opened here passes silently.
    openAdapter(adapter, target);
  }

  private Connection openAdapter(Adapter adapter, Stream target)
    throws IOException {

    if (target == null)
      target = adapter.getDefaultStream();

    AdapterKey key = new AdapterKey(target);
    Connection connection = (Connection) connections.get(key);
    if (connection == null) {
      NetConfig netConfig = adapter.getNetConfig(target);
      if (netConfig.getProtocol() == Protocol.UDP) {
        if (adapter.isListening()) {
          Endpoint sourceEP = target.getSource();
          // If the stream has a source endpoint, its address replaces the host address as the UDP
          // destination, and the port still comes from the target.
          if (sourceEP == null)
            connection = Buffers.connectUdp(0,
              new InetSocketAddress(address, target.getPort()));
          else
            connection = Buffers.connectUdp(0,
              new InetSocketAddress(sourceEP.getAddress(), target.getPort()));
        } else if (isLocal(target)) {
          // A non-listening adapter with a local target gets a UDP socket bound to the stream's
          // port.
          connection = Buffers.bindUdp(target.getPort());
        }
      } else {
        assert (netConfig.getProtocol() == Protocol.TCP);
        if (adapter.isListening())
          connection = Buffers.connectTcp(0,
            new InetSocketAddress(address, target.getPort()), null);
        else if (isLocal(target)) {
          // The TCP counterpart: a non-listening adapter with a local target listens on the
          // stream's port.
          connection = Buffers.listenTcp(target.getPort(), null);
        }
      }
      // A null connection is not cached, so later calls try to open it again.
      if (connection != null)
        connections.put(key, connection);
    }
    return connection;
  }

  /**
   * Open all adapters of the specified kind.
   * Errors are reported and do not stop the remaining adapters.
   * 
   * @param kind Open only acceptors or only initiators.
   */
  public void openAll(AggregateKind kind) {
    for (final Adapter adapter : (Collection<Adapter>) channel.getAdapters()) {
      if (adapter.getName().equals("$initAdapter"))
        continue; // the init adapter is never opened
      if (adapter.isInternal())
        continue;
      // Adapters of the other aggregate kind are skipped, which lets the initiators and acceptors
      // be opened at different times.
      if (kind != adapter.getAggregate().getKind())
        continue; // only adapters of the requested kind

      for (Stream stream : (List<Stream>) adapter.getStreams())
        try {
          // Each stream gets its own connection. A failure on one stream is reported and the
          // remaining streams and adapters are still opened.
          openAdapter(adapter, stream);
        } catch (IOException ex) {
          onError("open connection for adapter " + adapter.getName(), 
            ErrorText.toText(ex));
        }
    }
  }

  @Override
  public ByteBuffer readBuffer(Adapter adapter, int expectedLength, int timeoutMillis)
    throws IOException {
    
    Connection connection = requireAdapter(adapter);
    // clear followed by limit caps the space offered to the read at expectedLength. A value above
    // the 8192-byte capacity makes limit throw IllegalArgumentException.
    buffer.clear();
    buffer.limit(expectedLength);
    connection.read(buffer, timeoutMillis);
    // flip exposes only the bytes that were read. For example, reading 40 bytes leaves position 0
    // and limit 40.
    buffer.flip();
    return buffer;
  }

  @Override
  public void writeBuffer(Adapter adapter, Stream target, ByteBuffer buffer) throws IOException {
    Connection connection = getOrOpen(adapter, target);
    connection.write(buffer);
  }

  @Override
  public void onStepSuccess(int stepID, String outputOnSuccess) {
    reporter.onStepSuccess(stepID, outputOnSuccess);
  }

  @Override
  public void onStepCount(int count) {
    reporter.onStepCount(count);
  }

  private IOException thirdPartyError(Adapter adapter) {
    return new IOException("adaper '" + adapter.getName() + "' is " +
      "configured for third party (" + adapter.getAggregate().getThirdParty().getName() + ")");
  }
}
