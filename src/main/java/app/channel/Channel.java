package app.channel;

import app.adapter.Adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration of an appliance channel: its entries (adapters, stream entries) in order.
 */
public class Channel {
  private final List entries = new ArrayList();

  public void add(Object entry) {
    entries.add(entry);
  }

  public List getAdapters() {
    return getAll(Adapter.class);
  }

  public List getAll(Class type) {
    List all = new ArrayList();
    for (Object entry : entries)
      if (type.isInstance(entry))
        all.add(entry);
    return all;
  }
}
