/*
 * Receives each formatted entry with its level and the message's timestamp word.
 */
package log;

public interface LogHandler {

  public void log(LogLevel level, long ts, String message);
}
