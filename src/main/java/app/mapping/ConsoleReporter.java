/*
 * Prints testcase headers and step results to the console and tallies outcomes in a shared counts
 * array: index 0 counts successes, 1 failures and 2 errors. onStepCount must run before any step
 * is reported, because it sets the number format printStep uses. onTestcase records a start time,
 * and each step line then shows the time elapsed since it. onEvent clears that time, so the
 * following step lines have no elapsed prefix.
 */
package app.mapping;

import java.io.PrintStream;
import java.util.Date;

final class ConsoleReporter implements Emitter {
  private final PrintStream out, err;
  private String format;
  private Date lastTime;
  /**
   * The array is shared with the caller, which reads the totals after all testcases have run.
   */
  final int[] counts;

  ConsoleReporter(int[] counts) {
    this.counts = counts;
    this.out = System.out;
    this.err = System.out;
  }

  @Override
  public void onEvent(String data) {
    lastTime = null;
  }

  @Override
  public void onTestcase(String name, String schemaPath, String adaptersPath) {
    synchronized (out) {
      lastTime = new Date();
      printTimestamp(out, lastTime);

      // The adapters path is shown as "[schema]" when it equals the schema path.
      out.println(name + " " + "\n  schema:   " + schemaPath + "\n" +
                "  adapters: " + (schemaPath.equals(adaptersPath) ?
                    "[schema]" : adaptersPath));

      out.flush();
    }
  }

  @Override
  public void onStepError(int stepId, String message) {
    // onStepError counts an error, onStepFailure a failure, and onStepSuccess a success.
    counts[2]++;
    synchronized (err) {
      printStep(err, stepId, "ERROR: " + message);
      err.flush();
    }
  }

  @Override
  public void onError(String action, String errorMessage) {
    // General errors are added to the same error tally as step errors.
    counts[2]++;
    synchronized (err) {
      err.println("ERROR: failed to " + action + ": " + errorMessage);
      err.flush();
    }
  }

  @Override
  public void onStepFailure(int stepId, String details) {
    counts[1]++;
    synchronized (err) {
      printStep(err, stepId, "FAILURE");
      printDetails(err, details);
      err.flush();
    }
  }

  /**
   * Prints each line of str, indented.
   * 
   * @param out
   * @param str 
   */
  protected void printDetails(PrintStream out, String str) {
    // Null or empty details print nothing.
    if (str == null || str.isEmpty())
      return;

    String[] lines = str.split("\n");
    for (String line: lines)
      out.println("        " + line);
  }

  private void printStep(PrintStream out, int stepId, String title) {
    printElapsed(out);
    // onStepCount must run first to set format.
    out.println("    [" + String.format(format, stepId) + "]..." + 
      ".." + title);
  }

  private void printTimestamp(PrintStream out, Date when) {
    out.print(TestBench.timestampFormat.format(when));
  }

  private void printElapsed(PrintStream out) {
    if (lastTime != null) {
      // The elapsed time is split into minutes, seconds and milliseconds. For example, 83456 ms
      // prints "> 01:23.456". Minutes wrap at 60.
      int stepDelta = (int) (System.currentTimeMillis() - lastTime.getTime());
      int ms = stepDelta % 1000;
      int s = (stepDelta / 1000) % 60;
      int m = (stepDelta / (1000 * 60)) % 60;
      out.print(String.format("> %02d:%02d.%03d", m, s, ms));
    }
  }

  @Override
  public void onStepSuccess(int stepId, String value) {
    counts[0]++;
    synchronized (out) {
      printStep(out, stepId, "OK");
      printDetails(out, value);
      out.flush();
    }
  }

  @Override
  public void onStepCount(int count) {
    // width of the step number column
    int digits = 1;
    // The digit count of count sets the column width. For example, 250 gives 3 digits and "%3d". 0
    // and any value from 1 to 9 give "%1d".
    while ((count /= 10) > 0)
      digits++;
    format = "%" + digits + "d";
  }
}
