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
  private final LogCaptureThread logCapture;

  /**
   * No log capture is started if messageFormats is null.
   *
   * @param connection
   * @param messageFormats
   */
  ApplianceSession(Connection connection, Map messageFormats) {
    this.connection = connection;
    if (messageFormats != null) {
      this.logCapture = new LogCaptureThread(connection, messageFormats);
      this.logCapture.start();
    } else {
      this.logCapture = null;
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
    if (logCapture != null)
      logCapture.stop();
  }
}
