package app.mapping;

import java.io.PrintStream;
import java.util.Date;

final class ConsoleReporter implements Emitter {
  private final PrintStream out, err;
  private String format;
  private Date lastTime;
  final int[] counts;

  ConsoleReporter(int[] counts) {
    this.counts = counts;
    this.out = System.out;
    // Errors also go to System.out, so out and err lock the same stream and lines stay in one
    // order.
    this.err = System.out;
  }

  @Override
  public void onEvent(String data) {
    // With lastTime cleared, the next step line prints no elapsed time.
    lastTime = null;
  }

  @Override
  public void onRecord(String logHead, String expected, String actual) {
    synchronized (out) {
      lastTime = new Date();
      printTimestamp(out, lastTime);

      out.println(logHead + " " + "\n  schema:   " + expected + "\n" +
                "  adapters: " + (expected.equals(actual) ?
                    "[schema]" : actual));

      out.flush();
    }
  }

  @Override
  public void onIndexed(int stepId, String expected) {
    // onIndexed counts an error, onIndexedAlt a failure, and onFlag a success.
    counts[2]++;
    synchronized (err) {
      printStep(err, stepId, "ERROR: " + expected);
      err.flush();
    }
  }

  @Override
  public void onPair(String testName, String errorMessage) {
    counts[2]++;
    synchronized (err) {
      err.println("ERROR: failed to " + testName + ": " + errorMessage);
      err.flush();
    }
  }

  @Override
  public void onIndexedAlt(int stepId, String expected) {
    counts[1]++;
    synchronized (err) {
      printStep(err, stepId, "FAILURE");
      printDetails(err, expected);
      err.flush();
    }
  }

  @Override
  public void onNamedPair(String testName, String errorMessage) {
    // Named errors are counted and printed exactly like onPair.
    onPair(testName, errorMessage);
  }

  /**
   * Prints each line of str, indented.
   * 
   * @param out
   * @param str 
   */
  protected void printDetails(PrintStream out, String str) {
    if (str == null || str.isEmpty())
      return;

    String[] lines = str.split("\n");
    for (String line: lines)
      out.println("        " + line);
  }

  private void printStep(PrintStream out, int stepId, String title) {
    printElapsed(out);
    // onCount must run first to set format.
    out.println("    [" + String.format(format, stepId) + "]..." + 
      ".." + title);
  }

  private void printTimestamp(PrintStream out, Date when) {
    out.print(TestBench.timestampFormat.format(when));
  }

  private void printElapsed(PrintStream out) {
    if (lastTime != null) {
      // Time since the last record, shown as minutes, seconds and millis. For example, 75123 ms
      // prints "> 01:15.123", and whole hours are dropped.
      int stepDelta = (int)
        ((System.currentTimeMillis() - lastTime.getTime()));
      int ms = stepDelta % 1000;
      int s = (int) ((stepDelta / 1000) % 60);
      int m = (int) ((stepDelta / (1000 * 60)) % 60);
      out.print(String.format(
          "> %02d:%02d." + String.format("%03d", ms), m, s,
          ms));
    }
  }

  @Override
  public void onFlag(int stepId, String value) {
    counts[0]++;
    synchronized (out) {
      String title = "OK";
      printStep(out, stepId, title);
      printDetails(out, value);
      out.flush();
    }
  }

  @Override
  public void onCount(int count) {
    // width of the step number column
    int digits = 1;
    // For example, count 250 gives 3 digits and "%3d". A count of 0 or less still gives width 1.
    while ((count /= 10) > 0)
      digits++;
    format = "%" + digits + "d";
  }
}
