/*
 * Pairs a stream with its adapter as a channel entry. TestcaseRunner adds one for each stream,
 * right after the adapter itself.
 */
package app.channel;

import app.adapter.Adapter;
import app.adapter.Stream;

public class StreamEntry {
  private final Adapter adapter;
  private final Stream stream;

  public StreamEntry(Adapter adapter, Stream stream) {
    this.adapter = adapter;
    this.stream = stream;
  }

  public Adapter getAdapter() {
    return adapter;
  }

  public Stream getStream() {
    return stream;
  }
}
