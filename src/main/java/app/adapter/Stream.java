package app.adapter;

import java.net.InetAddress;

/**
 * A named host and port of an adapter; the host "*" is the wildcard, which has no address.
 */
public class Stream {
  private final String name;
  private final Endpoint host;
  private final int port;
  private final Endpoint source;

  public Stream(String name, Endpoint host, int port, Endpoint source) {
    this.name = name;
    this.host = host;
    this.port = port;
    this.source = source;
  }

  public String getName() {
    return name;
  }

  public InetAddress getAddress() {
    return host.getAddress();
  }

  public int getPort() {
    return port;
  }

  /**
   * The host the peer sends from, or null when none is given.
   */
  public Endpoint getSource() {
    return source;
  }

  public boolean isWildcard() {
    return host.getName().equals("*");
  }

  /**
   * Same port, and equal addresses or a wildcard on either side.
   */
  public boolean matches(Stream other) {
    return port == other.port
      && (isWildcard() || other.isWildcard() || getAddress().equals(other.getAddress()));
  }

  @Override
  public int hashCode() {
    return port;
  }

  @Override
  public String toString() {
    return name + " (" + host.getName() + ":" + port + ")";
  }
}
