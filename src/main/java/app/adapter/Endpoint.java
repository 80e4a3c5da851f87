package app.adapter;

import java.net.InetAddress;

/**
 * A host by the name it was given and its address.
 */
public class Endpoint {
  private final String name;
  private final InetAddress address;

  public Endpoint(String name, InetAddress address) {
    this.name = name;
    this.address = address;
  }

  public String getName() {
    return name;
  }

  public InetAddress getAddress() {
    return address;
  }
}
