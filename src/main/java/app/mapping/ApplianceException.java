/*
 * A checked exception that carries an integer code alongside its message.
 */
package app.mapping;

public class ApplianceException extends Exception {
  private final int code;

  public ApplianceException(String message, int code) {
    super(message);
    this.code = code;
  }

  public int getCode() { return code; }
}
