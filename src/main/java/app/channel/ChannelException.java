package app.channel;

/**
 * A channel that does not hold what was asked of it.
 */
public class ChannelException extends RuntimeException {
  public ChannelException(String message) {
    super(message);
  }
}
