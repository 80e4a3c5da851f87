/*
 * Levels with the numeric codes carried in a message id's low 4 bits.
 */
package log;

public enum LogLevel {
  DEBUG(2), ERROR(1), FATAL(4), INFO(3);

  private final int value;

  private LogLevel(final int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

}
