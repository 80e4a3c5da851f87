/*
 * Carries the protocol an adapter gives out for one of its streams.
 */
package app.adapter;

public class NetConfig {
  private final Protocol protocol;

  public NetConfig(Protocol protocol) {
    this.protocol = protocol;
  }

  public Protocol getProtocol() {
    return protocol;
  }
}
