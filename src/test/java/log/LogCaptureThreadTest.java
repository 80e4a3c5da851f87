package log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.buffer.Buffers;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import transport.Connection;

public class LogCaptureThreadTest {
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
    server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    connection = Buffers.connectTcp(0,
      new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getLocalPort()), null);
    appliance = new DataOutputStream(server.accept().getOutputStream());
  }

  @After
  public void close() throws Exception {
    connection.close();
    server.close();
    System.clearProperty("com.cepappliance.fpga.log.handler");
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
    return ((long) n << 4) | (1L << 28) | level;
  }

  @Test
  public void formatsEachKindOfArgumentAndDropsUnknownIds() throws Exception {
    Map<Long, String> formats = new HashMap<>();
    formats.put(id(1, 3), "d=%d% f=%f% b=%b% c=%c% t=%t% m=%m% s=%[12c%!");
    formats.put(id(2, 1), "failed %d%");
    LogCaptureThread capture = new LogCaptureThread(connection, new Recorder(), formats);
    long nanos = 1700000000123000000L;

    send(id(1, 3), nanos, -5, Double.doubleToLongBits(2.5), 1, 'x', nanos, 12345,
      0x6f77206f6c6c6568L, 0x646c72L);
    send(id(9, 3), nanos);
    send(id(2, 1), nanos, 7);
    send(4, nanos);
    for (int i = 0; i < 4; i++)
      capture.captureNext();

    assertEquals(List.of(
      "INFO d=-5 f=2.5 b=true c=x t=" + new Date(nanos / 1000000) + " m=123.45 s=hello world!",
      "ERROR failed 7",
      "FATAL FATAL: message code 0x4"), logged);
  }

  @Test
  public void handlerPropertyPicksTheClassOrFallsBackToTheConsole() throws Exception {
    Field cached = LogCaptureThread.class.getDeclaredField("defaultHandler");
    Field handler = LogCaptureThread.class.getDeclaredField("handler");
    cached.setAccessible(true);
    handler.setAccessible(true);

    cached.set(null, null);
    System.setProperty("com.cepappliance.fpga.log.handler", Recorder.class.getName());
    assertTrue(handler.get(new LogCaptureThread(connection, Map.of())) instanceof Recorder);

    cached.set(null, null);
    System.setProperty("com.cepappliance.fpga.log.handler", "no.such.Handler");
    assertTrue(handler.get(new LogCaptureThread(connection, Map.of())) instanceof ConsoleLogHandler);
  }
}
