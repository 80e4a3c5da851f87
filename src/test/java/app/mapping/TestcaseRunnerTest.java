package app.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appliance.Appliance;
import compiler.CompilerSettings;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import license.License;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestcaseRunnerTest {
  private static Appliance appliance;
  private static final PrintStream console = System.out;

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final int[] counts = new int[3];

  @BeforeClass
  public static void startAppliance() throws Exception {
    appliance = new Appliance(0);
    new Thread(appliance::run).start();
  }

  @AfterClass
  public static void stopAppliance() {
    appliance.close();
  }

  private static int freePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  /** The declarations of four adapters on free ports, one of each kind. */
  private static String adapters() throws Exception {
    return "adapter a tcp acceptor\nstream a main 127.0.0.1 " + freePort() + "\n"
      + "adapter b tcp initiator\nstream b main 127.0.0.1 " + freePort() + "\n"
      + "adapter u udp acceptor\nstream u main 127.0.0.1 " + freePort() + "\n"
      + "adapter v udp initiator\nstream v main 127.0.0.1 " + freePort() + "\n"
      + "adapter c cfg acceptor\n";
  }

  /** Runs the testcase as TestBench does and gives what it printed. */
  private String run(String testcase, File adapters, boolean ping, int delay, int ctrlPort)
      throws Exception {
    File cases = new File(folder.getRoot(), "cases");
    cases.mkdir();
    Files.writeString(cases.toPath().resolve("case.txt"), testcase);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      new TestcaseRunner(new License(new ByteArrayInputStream(new byte[0])), new CompilerSettings(),
        ping, delay).run(21760, InetAddress.getLoopbackAddress(), ctrlPort, cases, adapters,
        new ConsoleReporter(counts));
    } finally {
      System.setOut(console);
    }
    console.print(out);
    return out.toString(StandardCharsets.ISO_8859_1);
  }

  private static String fix(String fields) {
    String body = fields.replace('|', '\u0001');
    int sum = 0;
    for (byte b : body.getBytes(StandardCharsets.ISO_8859_1))
      sum += b;
    return "\"" + fields + String.format("10=%03d|", sum & 0xFF) + "\"";
  }

  private static String order(long id, long cents) {
    ByteBuffer order = ByteBuffer.allocate(44).putLong(id).putLong(cents)
      .put("widget\0\0".getBytes(StandardCharsets.ISO_8859_1)).putDouble(0.5)
      .putShort((short) 1).putShort((short) 2).putInt(-3).putInt(4);
    return HexFormat.of().formatHex(order.array());
  }

  @Test
  public void runsEveryStepKindAgainstTheAppliance() throws Exception {
    String message = fix("8=FIX.4.2|9=5|35=D|");
    String badChecksum = message.replaceFirst("10=\\d+", "10=999");
    int length = message.length() - 2;
    String output = run(adapters()
      + "tuple point x:int32 y:int32\n"
      + "tuple ratio r:float32\n"
      + "tuple order id:uint64 price:money name:string(8) ratio:float64 legs:int16[2] at:point\n"
      + "write u \"hi\"  # to a, b and v\n"
      + "read a 2000 \"hi\"\n"
      + "read b 2000 \"ho\"\n"
      + "read v 2000 6869\n"
      + "write b.main " + order(-1, 12345) + "\n"
      + "compare a 2000 order " + order(-1, 12345) + "\n"
      + "compare u 2000 order " + order(-1, 12346) + "\n"
      + "read v 2000 " + order(-1, 12345) + "\n"
      + "write a " + message + "\n"
      + "fix b " + length + " 2000 8=FIX.4.2 35=D\n"
      + "fix u " + length + " 2000 8=FIX.4.2 35=F\n"
      + "read v 2000 " + message + "\n"
      + "write a " + badChecksum + "\n"
      + "fix b " + length + " 2000 8=FIX.4.2 35=D\n"
      + "read u 2000 " + badChecksum + "\n"
      + "read v 2000 " + badChecksum + "\n"
      + "read a 300 \"nothing\"\n"
      + "unexpected\n"
      + "expect a\n"
      + "absent b\n"
      + "write v \"left\"\n"
      + "sleep 300\n"
      + "unexpected\n"
      + "write b.main 3f800000\n"
      + "compare a 2000 ratio 7fc00000\n", null, false, 0, appliance.getPort());

    assertTrue(output.contains("case.txt \n  schema:   " + folder.getRoot() + "/cases/case.txt\n  adapters: [schema]"));
    String[] ok = {" 2", " 4", " 6", " 8", "10", "12", "15", "16", "18"};
    for (String step : ok)
      assertTrue(step, output.contains("[" + step + "].....OK"));
    assertTrue(output.contains("[ 3].....FAILURE\n        expected:\n        0000  68 6f"));
    assertTrue(output.contains("        actual:\n        0000  68 69"));
    assertTrue(output.contains("[ 7].....FAILURE\n        price: expected: 123.46, actual: 123.45\n"));
    assertTrue(output.contains("[11].....FAILURE\n        35: expected: F, actual: D\n"));
    assertTrue(output.contains("[14].....FAILURE\n        10: expected: " + message.replaceAll(".*10=(\\d+).*", "$1")
      + ", actual: 999\n"));
    assertTrue(output.contains("[17].....ERROR: data receive timed out"));
    assertTrue(output.contains("[23].....FAILURE\n        unexpected data received from adapter "));
    assertTrue(output.contains("[25].....FAILURE\n        r: expected: NaN, actual: 1.0\n"));
    assertTrue(output.contains("adapter 'b' (streams 'main')"));
    assertFalse(output.contains("adapter 'v'"));
    assertTrue(output.contains(": u: received 2 bytes"));
    assertTrue(output.contains(": b: received 44 bytes"));

    Matcher steps = Pattern.compile("\\[\\s*\\d+\\]\\.\\.\\.\\.\\.").matcher(output);
    int reported = 0;
    while (steps.find())
      reported++;
    assertEquals(16, reported);
    assertEquals(reported, counts[0] + counts[1] + counts[2]);
    assertEquals(9, counts[0]);
  }

  @Test
  public void pingPrintsWhatArrivesAfterTheDelay() throws Exception {
    File adapters = folder.newFile("adapters.txt");
    Files.writeString(adapters.toPath(), adapters());
    String output = run("adapter a tcp acceptor\nstream a main 127.0.0.1 1\n"
      + "tuple point x:int32 y:int16 none:int8[0]\n"
      + "write a \"ABCDEF\"\n"
      + "compare b 2000 point 000000000000\n"
      + "read v 2000 \"ABCDEX\"\n", adapters, true, 700, appliance.getPort());

    assertTrue(output.contains("  adapters: " + adapters.getPath() + "\n"));
    assertTrue(output.contains("[2].....OK\n                      x: 1094861636\n                      y: 17734\n                   none: {}\n"));
    assertTrue(output.contains("[3].....OK\n                   data: ABCDEF\n"));
    Matcher elapsed = Pattern.compile("> (\\d\\d):(\\d\\d)\\.(\\d{3})").matcher(output);
    assertTrue(elapsed.find());
    assertTrue(elapsed.group(), Integer.parseInt(elapsed.group(2)) * 1000 + Integer.parseInt(elapsed.group(3)) >= 700);
  }

  @Test
  public void badLinesAndAMissingApplianceStopTheRun() throws Exception {
    String output = run("adapter a tcp acceptor\nstream a main 127.0.0.1 " + freePort()
      + "\nwrite zz \"x\"\n", null, false, 0, appliance.getPort());
    assertTrue(output.contains("cases/case.txt:3: unknown adapter 'zz'\n"
      + "ERROR: failed to compile schema: see error messages above"));

    output = run("adapter a tcp acceptor\nstream a main 127.0.0.1 " + freePort()
      + "\nwrite a \"x\"\n", null, false, 0, freePort());
    assertTrue(output.contains("ERROR: failed to send config: java.net.ConnectException: Connection refused"));
    assertEquals(2, counts[2]);
  }
}
