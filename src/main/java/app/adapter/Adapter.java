/*
 * Holds one adapter's name, protocol, aggregate and ordered stream list, which TestcaseRunner
 * builds from the adapter and stream lines. The key prefix is just the name.
 */
package app.adapter;

import app.channel.ChannelException;

import java.util.List;

/**
 * A named network port of the appliance with its streams.
 */
public class Adapter {
  private final String name;
  private final Protocol protocol;
  private final Aggregate aggregate;
  private final List streams;

  public Adapter(String name, Protocol protocol, Aggregate aggregate, List streams) {
    this.name = name;
    this.protocol = protocol;
    this.aggregate = aggregate;
    this.streams = streams;
  }

  public String getName() {
    return name;
  }

  public String getKeyPrefix() {
    return name;
  }

  public List getStreams() {
    return streams;
  }

  public Stream getDefaultStream() {
    // The first stream in list order is the default. An adapter with no streams makes get(0) throw
    // IndexOutOfBoundsException.
    return (Stream) streams.get(0);
  }

  public NetConfig getNetConfig(Stream stream) {
    // Stream defines no equals, so contains passes only for the very Stream object held in this
    // adapter's list.
    if (!streams.contains(stream))
      throw new ChannelException("stream " + stream + " is not one of adapter " + name);
    // Each call builds a new NetConfig that carries only the adapter's protocol.
    return new NetConfig(protocol);
  }

  public Protocol getProtocol() {
    return protocol;
  }

  /**
   * True when the appliance accepts the connections, so the test side connects.
   */
  public boolean isListening() {
    return aggregate.getKind() == AggregateKind.ACCEPTOR;
  }

  public boolean isInternal() {
    return protocol == Protocol.CFG;
  }

  public Aggregate getAggregate() {
    return aggregate;
  }
}
