package log;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ConsoleLogHandler implements LogHandler {

  private static final DateFormat timestampFormat = new SimpleDateFormat("yyyy.MM.dd-HH:mm.ss.SSS: ");

  @Override
  public void log(final LogLevel level, final long ts, final String message) {
    // DEBUG and INFO go to stdout; ERROR and FATAL go to stderr.
    switch (level) {
      case DEBUG: case INFO: printEntry(System.out, ts, message); break;
      case ERROR: case FATAL: printEntry(System.err, ts, message); break;
    }
  }

  protected void printEntry(final PrintStream out, final long ts, final String message) {
    // Locking the stream keeps timestamp and message together when several threads print.
    synchronized (out) {
      printTimestamp(out, ts);
      printLine(out, message);
      out.flush();
    }
  }

  protected void printLine(final PrintStream out, final String message) {
    out.println(message);
  }

  protected void printTimestamp(final PrintStream out, final long ts) {
    // ts is nanoseconds; dividing by 1000000 gives the milliseconds the formatter expects.
    // The formatter is shared by both streams and is not thread-safe, so it has its own lock.
    synchronized (timestampFormat) {
      out.print(timestampFormat.format(ts / 1000000L));
    }
  }
}
