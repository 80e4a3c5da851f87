package diag;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the messages found while reading a testcase; each is an error.
 */
public class Diagnostics {
  private final List<String> messages = new ArrayList<>();

  public void error(String text) {
    messages.add(text);
  }

  public int getMessageCount() {
    return messages.size();
  }

  public int getErrorCount() {
    return messages.size();
  }

  public void print() {
    for (String message : messages)
      System.out.println(message);
  }
}
