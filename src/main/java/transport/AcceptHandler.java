package transport;

/**
 * Told of the peer that a listening connection accepted.
 */
public interface AcceptHandler {
  void accepted(Connection connection);
}
