package support;

/**
 * Names the appliance's message codes.
 */
public class MessageCodes {
  public static String describe(final long id) {
    return "message code 0x" + Long.toHexString(id);
  }
}
