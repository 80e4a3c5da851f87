package app.mapping;

import transport.Connection;
import log.LogCaptureThread;

import java.io.IOException;
import java.util.Map;

/**
 * A connection to the appliance, with optional log capture.
 * Closing it closes the connection and stops the log capture.
 */
class ApplianceSession implements AutoCloseable {
  /**
   * Closed together with the log capture in close().
   */
  private final Connection connection;
  private final LogCaptureThread adapters;

  /**
   * No log capture is started if threadNames is null.
   *
   * @param connection
   * @param threadNames
   */
  ApplianceSession(Connection connection, Map threadNames) {
    this.connection = connection;
    if (threadNames != null) {
      this.adapters = new LogCaptureThread(connection, threadNames);
      this.adapters.start();
    } else {
      this.adapters = null;
    }
  }

  @Override
  public void close() {
    // A failed connection close is only printed, so log capture is still stopped afterwards.
    try {
      connection.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    if (adapters != null)
      adapters.stop();
  }
}
