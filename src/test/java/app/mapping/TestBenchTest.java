/*
 * Runs TestBench in a separate JVM, so its System.exit calls end only the child, then checks exit
 * code and combined output: 3 for a refused license, 2 plus usage for option errors, 0 for -help.
 */
package app.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class TestBenchTest {
  /**
   * Runs TestBench.main in a child JVM; returns the exit code and the output (stdout and stderr).
   */
  private static Object[] run(String... args) throws Exception {
    // Uses the java binary and class path of the running test JVM.
    List<String> command = new ArrayList<>(Arrays.asList(
      new File(System.getProperty("java.home"), "bin/java").getPath(),
      "-cp", System.getProperty("java.class.path"), TestBench.class.getName()));
    command.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
    // All output is read before waitFor, so the child cannot block on a full pipe.
    String out = new String(p.getInputStream().readAllBytes());
    return new Object[] {p.waitFor(), out};
  }

  private static void check(Object[] result, int code, String... texts) {
    // The child's output is the assertion message, so a failure shows what it printed.
    assertEquals(result[1].toString(), code, result[0]);
    for (String text : texts)
      assertTrue(result[1].toString(), result[1].toString().contains(text));
  }

  @Test
  public void licenseIsRefused() throws Exception {
    File license = File.createTempFile("license", ".txt");
    File testcase = File.createTempFile("testcase", ".txt");
    Files.writeString(license.toPath(), "any licence");
    try {
      check(run("-license", license.getPath(), testcase.getPath()), 3, "license is not valid");
    } finally {
      license.delete();
      testcase.delete();
    }
  }

  @Test
  public void errorsAndHelp() throws Exception {
    String usage = "usage: Test Bench";
    // Without -license the required-option check fails even though a testcase operand is given.
    check(run("t.txt"), 2, "Test Bench: option -license is required", usage);
    check(run("-license", "l", "-bogus"), 2, "unknown option -bogus", usage);
    check(run("-license", "l", "-delay"), 2, "-delay needs an argument", usage);
    check(run("-help"), 0, "-ping  print output from the appliance", "-delay <millis>",
      "TESTCASES: list of paths to testcases");
  }
}
