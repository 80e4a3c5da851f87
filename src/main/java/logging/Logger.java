package logging;

/**
 * A named logger: each call joins its parts on one line of System.err.
 */
public class Logger {
  private final String name;

  private Logger(final String name) {
    this.name = name;
  }

  public static Logger get(final String name) {
    return new Logger(name);
  }

  public void info(final Object[] parts) {
    System.err.println(line(parts));
  }

  public void error(final Throwable error, final Object[] parts) {
    System.err.println(line(parts) + ": " + error);
  }

  private String line(final Object[] parts) {
    final StringBuilder b = new StringBuilder(name).append(": ");
    for (final Object part : parts) {
      b.append(part);
    }
    return b.toString();
  }
}
