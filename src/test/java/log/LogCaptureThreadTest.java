/*
 * Tests the capture of log messages: a loopback socket pair stands in for the link the capture
 * reads, each test writes 64-bit words on the accepted side, and LogCaptureThread is driven either
 * one message at a time with captureNext or on its own thread with start and stop. The handler's
 * lines land in the static logged list. The @Before method clears that list and opens the sockets.
 * The @After method closes them and resets the handler property and the cached default handler, so
 * each test resolves its handler afresh.
 */
package log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.buffer.Buffers;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import transport.Connection;

public class LogCaptureThreadTest {
  /**
   * Static because Recorder is built by name with no arguments and so cannot be handed a list; it
   * is cleared before each test.
   */
  static final List<String> logged = new ArrayList<>();

  /** Made by name through the handler property. */
  public static class Recorder implements LogHandler {
    public void log(LogLevel level, long ts, String message) {
      logged.add(level + " " + message);
    }
  }

  private ServerSocket server;
  private Connection connection;
  private DataOutputStream appliance;

  @Before
  public void connect() throws Exception {
    logged.clear();
    // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
    // connection made just below.
    server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    connection = Buffers.connectTcp(0,
      new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getLocalPort()), null);
    // DataOutputStream writes each long as eight big-endian bytes, and these bytes arrive on the
    // connection given to the capture.
    appliance = new DataOutputStream(server.accept().getOutputStream());
  }

  @After
  public void close() throws Exception {
    connection.close();
    server.close();
    System.clearProperty("com.cepappliance.fpga.log.handler");
    // The default handler is cached in a static field; without clearing it, a handler chosen in
    // one test would carry over to the next.
    Field cached = LogCaptureThread.class.getDeclaredField("defaultHandler");
    cached.setAccessible(true);
    cached.set(null, null);
  }

  /** The id and time, then each argument word behind a zero word, as the reader takes them. */
  private void send(long id, long ts, long... args) throws Exception {
    appliance.writeLong(id);
    appliance.writeLong(ts);
    for (long arg : args) {
      appliance.writeLong(0);
      appliance.writeLong(arg);
    }
  }

  private static long id(int n, int level) {
    // n starts at bit 4, bit 28 is set and the level fills the low bits; for example, id(2, 1) is
    // 32 | 268435456 | 1 = 268435489.
    return ((long) n << 4) | (1L << 28) | level;
  }

  @Test
  public void formatsEachKindOfArgumentAndDropsUnknownIds() throws Exception {
    Map<Long, String> formats = new HashMap<>();
    // The expected line shows how the words are used in order: -5 for %d, the bits of 2.5 for %f,
    // 1 shown as true, the char code shown as x, nanos shown as a Date, 12345 shown as 123.45 for
    // %m, and the last two words as the text for %[12c.
    formats.put(id(1, 3), "d=%d% f=%f% b=%b% c=%c% t=%t% m=%m% s=%[12c%!");
    formats.put(id(2, 1), "failed %d%");
    // The expected line shows that a doubled %% prints one percent sign and uses up no argument.
    formats.put(id(3, 3), "load 100%% of %d%");
    LogCaptureThread capture = new LogCaptureThread(connection, new Recorder(), formats);
    // Divided by 1000000 this is 1700000000123 ms, the Date that the %t argument is expected to
    // print.
    long nanos = 1700000000123000000L;

    send(id(1, 3), nanos, -5, Double.doubleToLongBits(2.5), 1, 'x', nanos, 12345,
      0x6f77206f6c6c6568L, 0x646c72L);
    // id(9, 3) has no format and is expected to give no line at all.
    send(id(9, 3), nanos);
    send(id(2, 1), nanos, 7);
    // 4 lacks bit 28 and is expected to come out as a FATAL line naming the code in hex, unlike
    // the unknown id(9, 3).
    send(4, nanos);
    send(id(3, 3), nanos, 7);
    // One captureNext per message: five calls for the five sends, in order.
    for (int i = 0; i < 5; i++)
      capture.captureNext();

    assertEquals(List.of(
      "INFO d=-5 f=2.5 b=true c=x t=" + new Date(nanos / 1000000) + " m=123.45 s=hello world!",
      "ERROR failed 7",
      "FATAL FATAL: message code 0x4",
      "INFO load 100% of 7"), logged);
  }

  @Test
  public void aMessageOfManyArgumentsIsReadWhole() throws Exception {
    LogCaptureThread capture = new LogCaptureThread(connection, new Recorder(),
      Map.of(id(2, 1), "failed %d%"));
    // The header has n = 1, level 3 and 129 in the field from bit 28, and no format exists for it.
    // The 256 words after its time word are expected to be skipped with it, even though each of
    // them equals a known id.
    appliance.writeLong((1L << 4) | (129L << 28) | 3);
    appliance.writeLong(0);
    for (int i = 0; i < 256; i++)
      appliance.writeLong(id(2, 1));
    send(id(2, 1), 5, 7);
    // The first call must consume all 258 words of that message, so that the second call reads the
    // real id(2, 1) message and only ERROR failed 7 is logged.
    capture.captureNext();
    capture.captureNext();
    assertEquals(List.of("ERROR failed 7"), logged);
  }

  @Test
  public void stopWaitsForTheThreadSoThatARestartIsTheOnlyReader() throws Exception {
    BlockingQueue<Long> words = new LinkedBlockingQueue<>();
    // Reads come from a queue that blocks while empty; an interrupt during take surfaces as
    // InterruptedIOException.
    LogInput input = new LogInput() {
      protected boolean hasMore() {
        return true;
      }

      protected long readLong() throws IOException {
        try {
          return words.take();
        } catch (InterruptedException ex) {
          throw new InterruptedIOException();
        }
      }
    };
    AtomicInteger inside = new AtomicInteger();
    CountDownLatch entered = new CountDownLatch(1);
    CountDownLatch done = new CountDownLatch(2);
    // The handler counts how many threads are inside it and holds each message for 300 ms
    // (300000000 ns), so a second reader running during the first one's handling would record two
    // readers.
    LogCaptureThread capture = new LogCaptureThread(input, (level, ts, message) -> {
      if (inside.incrementAndGet() > 1)
        logged.add("two readers");
      entered.countDown();
      for (long end = System.nanoTime() + 300000000L; System.nanoTime() < end; )
        Thread.onSpinWait();
      logged.add(message);
      inside.decrementAndGet();
      done.countDown();
    }, Map.of(id(2, 1), "failed %d%"));

    capture.start();
    words.addAll(List.of(id(2, 1), 0L, 1L));
    // stop is called only once the first thread is inside the handler, so it lands during that 300
    // ms spin.
    entered.await();
    capture.stop();
    // If the first thread still read after the restart, two threads would take from the one queue.
    // The expected list holds both messages in order and no two readers entry.
    capture.start();
    words.addAll(List.of(id(2, 1), 0L, 2L));
    done.await();
    assertEquals(List.of("failed 1", "failed 2"), logged);
  }

  @Test
  public void consoleTimestampsStayWholeWhenInfoAndErrorArePrintedAtOnce() throws Exception {
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    ByteArrayOutputStream errors = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    PrintStream stderr = System.err;
    // Both standard streams are swapped for in-memory ones and restored in finally.
    System.setOut(new PrintStream(printed));
    System.setErr(new PrintStream(errors));
    ConsoleLogHandler handler = new ConsoleLogHandler();
    Thread[] threads = new Thread[2];
    try {
      for (int t = 0; t < 2; t++) {
        // Thread 0 logs INFO and thread 1 logs ERROR, both through one handler at the same time;
        // the check below reads stdout's text and then stderr's.
        LogLevel level = t == 0 ? LogLevel.INFO : LogLevel.ERROR;
        long start = t * 1000000000000L;
        threads[t] = new Thread(() -> {
          // Each thread makes 100000 calls, with ms rising by 8640013 from its start (thread 1
          // starts at 1000000000000). The time is passed in nanoseconds and the message is the
          // same millisecond count as text.
          for (long ms = start; ms < start + 100000 * 8640013L; ms += 8640013L)
            handler.log(level, ms * 1000000L, String.valueOf(ms));
        });
        threads[t].start();
      }
      for (Thread thread : threads)
        thread.join();
    } finally {
      System.setOut(stdout);
      System.setErr(stderr);
    }
    // Formatting happens only on the test thread after both joins, since one SimpleDateFormat must
    // not be used by two threads at once.
    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd-HH:mm.ss.SSS: ");
    String[] lines = (printed + "" + errors).split(System.lineSeparator());
    // Two threads times 100000 calls, one line per call.
    assertEquals(200000, lines.length);
    for (String line : lines) {
      // The message is the line's last word, so each line must equal its own millisecond count
      // formatted with the console pattern and followed by that count. A timestamp mixed from two
      // calls would not match.
      String ms = line.substring(line.lastIndexOf(' ') + 1);
      assertEquals(format.format(new Date(Long.parseLong(ms))) + ms, line);
    }
  }

  @Test
  public void handlerPropertyPicksTheClassOrFallsBackToTheConsole() throws Exception {
    Field cached = LogCaptureThread.class.getDeclaredField("defaultHandler");
    Field handler = LogCaptureThread.class.getDeclaredField("handler");
    cached.setAccessible(true);
    handler.setAccessible(true);

    // Cleared before each construction so that the constructor without a handler reads the
    // property again instead of using a cached handler.
    cached.set(null, null);
    System.setProperty("com.cepappliance.fpga.log.handler", Recorder.class.getName());
    // Recorder can be made by name because it is a public static nested class with an implicit
    // public no-argument constructor.
    assertTrue(handler.get(new LogCaptureThread(connection, Map.of())) instanceof Recorder);

    cached.set(null, null);
    System.setProperty("com.cepappliance.fpga.log.handler", "no.such.Handler");
    // A name that loads no class falls back to ConsoleLogHandler instead of failing the
    // constructor.
    assertTrue(handler.get(new LogCaptureThread(connection, Map.of())) instanceof ConsoleLogHandler);
  }
}
