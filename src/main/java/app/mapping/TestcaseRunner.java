package app.mapping;

import app.adapter.Adapter;
import app.adapter.Aggregate;
import app.adapter.AggregateKind;
import app.adapter.Endpoint;
import app.adapter.Protocol;
import app.adapter.Stream;
import app.buffer.Buffers;
import app.channel.Channel;
import app.channel.StreamEntry;
import app.field.ArrayField;
import app.field.Field;
import app.field.StringField;
import app.field.TupleField;
import app.schema.FieldDef;
import app.schema.TupleDef;
import compiler.CompilerSettings;
import diag.Diagnostics;
import license.License;
import transport.Transport;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads testcases and runs each against the appliance. A testcase is a text file, one item a line,
 * '#' starting a comment: tuple, adapter and stream declarations, then the steps, numbered from 1.
 * DATA is hex digits, or text in double quotes in which '|' stands for the byte 0x01.
 */
public class TestcaseRunner {
  private static final Pattern TOKEN = Pattern.compile("\"[^\"]*\"|\\S+");
  private static final Map<String, Field> FIELDS = Map.ofEntries(
    Map.entry("int8", Field.INT08), Map.entry("uint8", Field.UINT08),
    Map.entry("char", Field.CHARACTER), Map.entry("int16", Field.INT16),
    Map.entry("uint16", Field.UINT16), Map.entry("int32", Field.INT32),
    Map.entry("uint32", Field.UINT32), Map.entry("int64", Field.INT64),
    Map.entry("uint64", Field.UINT64), Map.entry("timestamp", Field.TIMESTAMP),
    Map.entry("float32", Field.FLOAT32), Map.entry("float64", Field.FLOAT64),
    Map.entry("money", Field.MONEY));

  private final License license;
  private final boolean ping;
  private final int delay;

  /**
   * @param ping Print what the read steps receive instead of checking it.
   * @param delay Millis of sleep before the first step.
   */
  public TestcaseRunner(License license, CompilerSettings settings, boolean ping, int delay) {
    this.license = license;
    this.ping = ping;
    this.delay = delay;
  }

  /**
   * Runs the testcase, or each file of a directory by name.
   *
   * @param adapters File whose adapter and stream lines replace the testcase's, or null.
   */
  public void run(int appliancePort, InetAddress address, int ctrlPort, File src, File adapters,
                  Emitter reporter) {
    if (src.isDirectory()) {
      File[] files = src.listFiles();
      Arrays.sort(files);
      for (File file : files)
        run(appliancePort, address, ctrlPort, file, adapters, reporter);
      return;
    }
    Testcase testcase = new Testcase();
    try {
      if (adapters != null)
        testcase.read(adapters, true, false);
      testcase.read(src, adapters == null, true);
    } catch (IOException ex) {
      reporter.onError("read testcase", ErrorText.toText(ex));
      return;
    }
    reporter.onTestcase(src.getName(), src.getPath(),
      (adapters != null ? adapters : src).getPath());
    reporter.onStepCount(testcase.count);
    new ApplianceUploader(license, src.getName(), testcase.build(), Transport.TCP,
      testcase.diagnostics).uploadConfig(appliancePort, address, ctrlPort, testcase.steps, reporter);
  }

  /**
   * One testcase as read: declarations first, then the steps, which refer to them.
   */
  private class Testcase {
    final Diagnostics diagnostics = new Diagnostics();
    final Map<String, TupleDef> tuples = new HashMap<>();
    final Map<String, Enum[]> adapterLines = new LinkedHashMap<>();
    final Map<String, List<Stream>> streams = new HashMap<>();
    final Map<String, Endpoint> hosts = new HashMap<>();
    final Map<String, Adapter> adapters = new HashMap<>();
    final List<Object[]> stepLines = new ArrayList<>();
    final List<Step> steps = new ArrayList<>();
    int count;

    /**
     * @param network Take the adapter and stream lines.
     * @param rest Take the other lines.
     */
    void read(File file, boolean network, boolean rest) throws IOException {
      List<String> lines = Files.readAllLines(file.toPath(), Buffers.CHARSET);
      for (int n = 1; n <= lines.size(); n++) {
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(lines.get(n - 1));
        while (m.find() && !m.group().startsWith("#"))
          tokens.add(m.group());
        if (tokens.isEmpty())
          continue;
        String[] t = tokens.toArray(new String[0]);
        String where = file.getPath() + ":" + n + ": ";
        try {
          if (t[0].equals("adapter") || t[0].equals("stream")) {
            if (network && t[0].equals("adapter"))
              adapterLines.put(t[1], new Enum[] {Protocol.valueOf(t[2].toUpperCase()),
                AggregateKind.valueOf(t[3].toUpperCase())});
            else if (network)
              stream(t);
          } else if (rest && t[0].equals("tuple")) {
            tuples.put(t[1], tuple(Arrays.copyOfRange(t, 2, t.length)));
          } else if (rest) {
            stepLines.add(new Object[] {where, t, ++count});
          }
        } catch (RuntimeException | IOException ex) {
          error(where, ex, t);
        }
      }
    }

    void error(String where, Exception ex, String[] t) {
      diagnostics.error(where + (ex instanceof IndexOutOfBoundsException
        ? "missing value in '" + String.join(" ", t) + "'" : ex.getMessage()));
    }

    TupleDef tuple(String[] members) {
      List<FieldDef> fields = new ArrayList<>();
      for (String member : members) {
        int colon = member.indexOf(':');
        fields.add(new FieldDef(member.substring(0, colon), field(member.substring(colon + 1))));
      }
      return new TupleDef(fields);
    }

    Field field(String type) {
      if (type.endsWith("]")) {
        int open = type.lastIndexOf('[');
        return new ArrayField(field(type.substring(0, open)),
          Integer.parseInt(type.substring(open + 1, type.length() - 1)));
      }
      if (type.startsWith("string(") && type.endsWith(")"))
        return new StringField(Integer.parseInt(type.substring(7, type.length() - 1)));
      if (FIELDS.containsKey(type))
        return FIELDS.get(type);
      if (tuples.containsKey(type))
        return new TupleField(tuples.get(type));
      throw new IllegalArgumentException("unknown type '" + type + "'");
    }

    void stream(String[] t) throws IOException {
      if (!adapterLines.containsKey(t[1]))
        throw new IllegalArgumentException("unknown adapter '" + t[1] + "'");
      Endpoint host = t[3].equals("*") ? new Endpoint("*", null)
        : new Endpoint(t[3], InetAddress.getByName(t[3]));
      Endpoint source = t.length > 5 ? new Endpoint(t[5], InetAddress.getByName(t[5])) : null;
      hosts.putIfAbsent(t[1], host);
      streams.computeIfAbsent(t[1], k -> new ArrayList<>())
        .add(new Stream(t[2], host, Integer.parseInt(t[4]), source));
    }

    /**
     * Makes the adapters and the channel that holds them, then the steps.
     */
    Channel build() {
      Channel channel = new Channel();
      for (Map.Entry<String, Enum[]> line : adapterLines.entrySet()) {
        String name = line.getKey();
        List<Stream> own = streams.getOrDefault(name, new ArrayList<>());
        Adapter adapter = new Adapter(name, (Protocol) line.getValue()[0],
          new Aggregate((AggregateKind) line.getValue()[1], hosts.get(name)), own);
        adapters.put(name, adapter);
        channel.add(adapter);
        for (Stream stream : own)
          channel.add(new StreamEntry(adapter, stream));
      }
      if (delay > 0)
        steps.add(new SleepStep(delay));
      for (Object[] line : stepLines)
        try {
          steps.add(step((String[]) line[1], (Integer) line[2]));
        } catch (RuntimeException ex) {
          error((String) line[0], ex, (String[]) line[1]);
        }
      return channel;
    }

    Step step(String[] t, int code) {
      switch (t[0]) {
        case "write":
          return new WriteStep(code, adapter(t[1]), stream(t[1]), data(t[2]));
        case "sleep":
          return new SleepStep(Long.parseLong(t[1]));
        case "expect":
          return new ExpectStep(adapter(t[1]), stream(t[1]), code);
        case "absent":
          return new AbsentStep(adapter(t[1]), stream(t[1]), code);
        case "read": {
          ByteBuffer data = data(t[3]);
          return ping ? readFields(code, t[1], data.limit(), t[2])
            : new BufferMismatch(code, adapter(t[1]), data, Integer.parseInt(t[2]));
        }
        case "compare": {
          ByteBuffer data = data(t[4]);
          TupleDef tuple = tuples.get(t[3]);
          if (tuple == null)
            throw new IllegalArgumentException("unknown tuple '" + t[3] + "'");
          return ping
            ? new ReadFieldsStep(code, adapter(t[1]), data.limit(), tuple.getFields(), Integer.parseInt(t[2]))
            : new FieldComparison(code, adapter(t[1]), data, tuple.getFields(), Integer.parseInt(t[2]));
        }
        case "fix": {
          Map<Integer, String> expected = new HashMap<>();
          for (int i = 4; i < t.length; i++) {
            int equals = t[i].indexOf('=');
            expected.put(Integer.parseInt(t[i].substring(0, equals), 16), t[i].substring(equals + 1));
          }
          return ping ? readFields(code, t[1], Integer.parseInt(t[2]), t[3])
            : new PacketDiffer(code, adapter(t[1]), expected, Integer.parseInt(t[2]), Integer.parseInt(t[3]));
        }
        case "unexpected":
          return new UnexpectedStreams(code);
        default:
          throw new IllegalArgumentException("unknown item '" + t[0] + "'");
      }
    }

    /**
     * What ping reads: the received bytes as one string field named data.
     */
    Step readFields(int code, String adapter, int length, String timeout) {
      return new ReadFieldsStep(code, adapter(adapter), length,
        List.of(new FieldDef("data", new StringField(length))), Integer.parseInt(timeout));
    }

    Adapter adapter(String ref) {
      String name = ref.split("\\.", 2)[0];
      Adapter adapter = adapters.get(name);
      if (adapter == null)
        throw new IllegalArgumentException("unknown adapter '" + name + "'");
      return adapter;
    }

    /**
     * The stream ADAPTER.STREAM names, or null for the adapter's default stream.
     */
    Stream stream(String ref) {
      int dot = ref.indexOf('.');
      if (dot < 0)
        return null;
      for (Object stream : adapter(ref).getStreams())
        if (((Stream) stream).getName().equals(ref.substring(dot + 1)))
          return (Stream) stream;
      throw new IllegalArgumentException("unknown stream '" + ref + "'");
    }

    ByteBuffer data(String text) {
      byte[] bytes = text.startsWith("\"")
        ? text.substring(1, text.length() - 1).replace('|', '\u0001').getBytes(Buffers.CHARSET)
        : HexFormat.of().parseHex(text);
      return ByteBuffer.wrap(bytes);
    }
  }
}
