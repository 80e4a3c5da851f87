/*
 * Parses the options into static fields, loads and checks the license, and splits -appliance
 * host[:port] into a host name and a control port. It then runs each testcase operand through
 * TestcaseRunner with a new ConsoleReporter for each run, all sharing one counts array so the
 * totals accumulate. At the end it prints the success, failure and error totals. The process exit
 * status is failures plus errors, so 0 means every step succeeded.
 */
package app.mapping;

import cli.Argument;
import cli.DescribedOption;
import cli.Operands;
import cli.Option;
import compiler.CompilerSettings;
import convert.FileConverter;
import license.License;
import startup.CommonOptions;
import startup.Options;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Command-line test bench: runs testcases against a CEP appliance
 * and prints the number of successes, failures and errors.
 */
public class TestBench {
  /**
   * host[:port] of the appliance.
   */
  @Option(name = "-appliance")
  private static String appliance;

  @Option(name = "-adapters")
  private static File adaptersFile;

  @Option(name = "-bind", required = false)
  private static int bindPort;

  @DescribedOption(name = "-ping", 
    description = "print output from the appliance, do not verify it", required = false)
  private static boolean ping;

  @DescribedOption(name = "-delay",
    description = "delay (in millis) before the first test step is executed " +
    "after schema is uploaded to the appliance", argument = @Argument(name = "millis"),
    required = false)
  private static int delay;

  /**
   * The license file used for all testcases.
   */
  @Option(name = "-license", required = true)
  private static File license;

  /**
   * Testcases or directories containing testcases.
   */
  @Operands(
    name = "TESTCASES", description = "list of paths to testcases or "
    + "directories containing testcases", max = Integer.MAX_VALUE,
    type = FileConverter.class)
  private static File[] testcases;

  /**
   * ConsoleReporter uses this format for the timestamp that starts each testcase header.
   */
  static final DateFormat timestampFormat = 
    new SimpleDateFormat("yyyy.MM.dd-HH:mm.ss.SSS ");

  /**
   * Invoked from command line. 
   * Operands are testcases or directories containing testcases.
   *
   * @param args
   */
  public static void main(String[] args) throws IOException {
    Options.setProgramName("Test Bench", null);
    Options.setDefaults();
    Options.parse(args, TestBench.class, CommonOptions.class, null);
    License config;
    // try-with-resources closes the license stream whether or not reading the license fails.
    try (FileInputStream licenseStream = new FileInputStream(license)) {
      config = new License(licenseStream);
      if (! config.isValid())
        Options.invalidLicense();
      else if (config.isEvaluation())
        Options.evaluationNotice();
    }
    assert config != null;

    // With no -appliance option, the appliance is localhost on the default ports.
    if (TestBench.appliance == null)
      appliance = "localhost";

    String appliance = TestBench.appliance;
    // Only the control port can be overridden. appliancePort always stays at its default.
    int applianceCtrlPort = 21761;
    int appliancePort = 21760;

    // The static field still holds the full option text. For example, "host:9000" gives host
    // "host" and control port 9000. A non-numeric port makes parseInt throw NumberFormatException.
    int i = TestBench.appliance.indexOf(':');
    if (i >= 0) {
      applianceCtrlPort = Integer.parseInt(TestBench.appliance.substring(i + 1));
      appliance = TestBench.appliance.substring(0, i);
    }

    assert testcases != null;
    // Without any testcase paths an error is reported and nothing runs.
    if (testcases.length == 0) {
      Options.error("No path(s) to testcase definitions specified.");
      return;
    }

    TestcaseRunner runner =
      new TestcaseRunner(config, new CompilerSettings(), ping, delay);

    // The host name is resolved once. A resolution failure propagates out of main as an
    // IOException.
    InetAddress applianceAddress = InetAddress.getByName(appliance);
    // Index 0 holds successes, 1 failures and 2 errors, matching ConsoleReporter's increments.
    int[] counts = new int[3];
    for (File src : testcases)
      runner.run(appliancePort, applianceAddress, applianceCtrlPort,
        src, adaptersFile, new ConsoleReporter(counts));

    System.out.println();
    System.out.println("SUCCESS: " + counts[0]);
    System.out.println("FAILURE: " + counts[1]);
    System.out.println("ERROR:   " + counts[2]);

    // exit code is the number of failures plus errors
    System.exit(counts[1] + counts[2]);
  }
}
