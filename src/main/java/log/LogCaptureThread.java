/*
 * Turns a stream of binary log messages into text and hands each to a LogHandler. At construction
 * each format string in the map is parsed once into a FormatPattern of literal text and
 * placeholder specs, under the same key. Each captureNext call asks the input for the next
 * message, reads its id and timestamp words and, unless the id is fatal, looks up the pattern
 * whose specs then pull the argument words in order. Capture runs on its own daemon thread between
 * start and stop and reuses one StringBuilder, so messages are formatted one at a time.
 */
package log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import collections.TypedArrayList;
import collections.TypedList;
import logging.Logger;
import support.MessageCodes;
import types.Field;

public class LogCaptureThread implements Runnable {
  /**
   * These specs hold no state, so one shared instance of each serves every pattern.
   */
  private static final FormatSpec BOOLEAN_SPEC = new BooleanSpec();
  private static final FormatSpec INTEGER_SPEC = new IntegerSpec();
  private static final FormatSpec DOUBLE_SPEC = new DoubleSpec();
  private static final FormatSpec DECIMAL_SPEC = new DecimalSpec(Field.DECIMAL.scale());
  private static final FormatSpec CHAR_SPEC = new CharSpec();
  private static final FormatSpec DATE_SPEC = new DateSpec();

  static final Logger LOG = Logger.get("LogCapture");

  /**
   * Set on the first createDefaultHandler call and then shared by every instance built without an
   * explicit handler.
   */
  private static LogHandler defaultHandler  = null;

  private final LogHandler handler;
  private final LogInput input;
  /**
   * Maps each message-format key to its parsed FormatPattern; filled only in the constructor.
   */
  private final Map formatters;
  /**
   * Reused for every message and cleared by dispatch first, so it belongs to the capture thread.
   */
  private final StringBuilder messageBuilder  = new StringBuilder(4096);
  private Thread thread;

  /**
   * Order of choice: the cached handler, then a class named by the system property, then a
   * ConsoleLogHandler; if the named class cannot be instantiated the error is logged and the
   * console handler is used.
   */
  private static LogHandler createDefaultHandler() {
    if (defaultHandler != null) {
      return defaultHandler;
    }

    final String handler = System.getProperty("com.cepappliance.fpga.log.handler");
    if (handler != null) {
      try {
        // The named class needs a public no-argument constructor and must implement LogHandler.
        return defaultHandler = (LogHandler)Class.forName(handler).newInstance();
      } catch (final ReflectiveOperationException ex) {
        LOG.error(ex, new Object[] {
          "Failed to instantiate FPGA log handler ", handler
        });
      }
    }
    final LogHandler h = new ConsoleLogHandler();
    LOG.info(new Object[] {
      "Default FPGA log handler ", h.getClass().getName(), " instantiated"
    });
    return defaultHandler = h;
  }

  /**
   * The low 4 bits of a message id hold the LogLevel value: 1=ERROR, 2=DEBUG, 3=INFO, 4=FATAL.
   */
  private static boolean isFatal(final long fullMsgId) {
    final long levelField = fullMsgId & 0x0000_0000_0000_000FL;
    return levelField == LogLevel.FATAL.getValue();
  }

  /**
   * dispatch passes the full message id as the word to describe, not a timestamp.
   */
  public static void logFatal(final LogHandler handler, final long ts, final long fpgaTs) {
    handler.log(LogLevel.FATAL, ts, "FATAL: " + MessageCodes.describe(fpgaTs));
  }

  public LogCaptureThread(final transport.Connection source, final LogHandler h, final Map messageFormats) {
    this(new BinaryLogReader(source, messageFormats), h, messageFormats);
  }

  public LogCaptureThread(final transport.Connection source, final Map messageFormats) {
    this(source, createDefaultHandler(), messageFormats);
  }

  /**
   * Each map value must be a String. Keys are kept as given, so they must equal the boxed ids that
   * dispatch looks up.
   */
  public LogCaptureThread(final LogInput src, final LogHandler h, final Map messageFormats) {
    input = src;
    handler = h;
    formatters = new HashMap();
    for (final Iterator i = messageFormats.entrySet().iterator(); i.hasNext();) {
      final Map.Entry e = (Map.Entry)i.next();
      final TypedList elements = new TypedArrayList(FormatElement.class, 32);
      // Example: "x=%d% y=%%" yields "x=" with INTEGER_SPEC, then the literal " y=%".
      int startPos = 0;
      final String format = (String)e.getValue();
      do {
        final int pos = format.indexOf('%', startPos);
        if (pos == -1) {
          elements.add(new FormatElement(format.substring(startPos), null));
          break;
        }
        // A lone '%' as the last char stays literal, together with the text before it.
        if (pos + 1 >= format.length()) {
          elements.add(new FormatElement(format.substring(startPos), null));
          break;
        }
        // "%%" becomes one literal '%': the kept substring ends just after the first '%', and
        // scanning resumes after the second.
        if (format.charAt(pos + 1) == '%') {
          elements.add(new FormatElement(format.substring(startPos, pos + 1), null));
          startPos = pos + 2;
          continue;
        }
        // A spec runs up to the next '%', or to the end of the string when unclosed; scanning
        // resumes after that closing '%'.
        final int specEnd = format.indexOf('%', pos + 1);
        final int segmentEnd = specEnd != -1 ? specEnd : format.length();
        String text = null;
        if (pos > startPos) {
          text = format.substring(startPos, pos);
        }
        // An unknown spec letter gives null, so that element writes only its text and reads no
        // argument.
        final FormatSpec spec = specFor(format.substring(pos + 1, segmentEnd));
        elements.add(new FormatElement(text, spec));
        startPos = segmentEnd + 1;
      } while (startPos < format.length());
      formatters.put(e.getKey(), new FormatPattern((FormatElement[])elements.toArray()));
    }
  }

  /**
   * Handles at most one message per call and returns quietly when the input reports none.
   */
  public void captureNext() throws IOException {
    if (input.hasMore()) {
      dispatch(input);
    }
  }

  /**
   * Only the first char picks the spec, so "d" and "dx" both map to INTEGER_SPEC.
   */
  private FormatSpec specFor(final String spec) {
    switch (spec.charAt(0)) {
      case 'b':
        return BOOLEAN_SPEC;
      case 'd':
        return INTEGER_SPEC;
      case 'f':
        return DOUBLE_SPEC;
      case 'm':
        return DECIMAL_SPEC;
      case 'c':
        return CHAR_SPEC;
      case 't':
        return DATE_SPEC;
      // Digits after '[' give the length and a following 'c' makes a StringSpec of that many
      // bytes, so "[16c" reads a 16-byte string; any other letter there gives null.
      case '[':
        int endDim = 1;
        while (Character.isDigit(spec.charAt(endDim))) {
          endDim++;
        }
        final int dim = Integer.parseInt(spec.substring(1, endDim));
        switch (spec.charAt(endDim)) {
          case '[':
            throw new UnsupportedOperationException("multi-dimentional array");
          case 'c':
            return new StringSpec(dim);
        }
    }
    return null;
  }

  private void dispatch(final LogInput src) throws IOException {
    // Every message starts with its id word and then its timestamp word, before any argument
    // words.
    final long msgId = src.readLong();
    final long ts = src.readLong();
    // A fatal id is reported from MessageCodes alone, without its format and without reading
    // argument words.
    if (isFatal(msgId)) {
      logFatal(handler, ts, msgId);
      return;
    }
    // The low 4 bits pick the level; values other than 1 to 4 format the message but pass nothing
    // to the handler.
    final int level = (int)(msgId & 0x0000_0000_0000_000FL);
    // The lookup boxes msgId to Long, so messageFormats keys must be Long to match. Unknown ids
    // are dropped without reading their arguments.
    final FormatPattern pattern = (FormatPattern)formatters.get(msgId);
    if (pattern != null) {
      messageBuilder.setLength(0);
      pattern.format(src, messageBuilder);
      switch (level) {
        case 1:
          handler.log(LogLevel.ERROR, ts, messageBuilder.toString());
          break;
        case 2:
          handler.log(LogLevel.DEBUG, ts, messageBuilder.toString());
          break;
        case 3:
          handler.log(LogLevel.INFO, ts, messageBuilder.toString());
          break;
        case 4:
          handler.log(LogLevel.FATAL, ts, messageBuilder.toString());
          break;
      }
    }
  }

  @Override
  public void run() {
    try {
      // Thread.interrupted clears the flag and is checked only between messages; an IOException
      // ends the loop after it is logged.
      while (!Thread.interrupted()) { 
        captureNext();
      }
    } catch (final IOException ex) {
      LOG.error(ex, new Object[] {"Failed to capture log message"});
    }
  }

  public void start() {
    assert thread == null;
    // Daemon, so a running capture thread does not keep the JVM alive.
    thread = new Thread(this, "log-capture");
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * After stop, start may be called again. stop waits for the thread to end, so that two threads
   * never read the same input.
   */
  public void stop() {
    if (thread != null) {
      thread.interrupt();
      try {
        thread.join();
      } catch (final InterruptedException ex) {
        // Restores the caller's interrupt flag; thread is cleared even though the join did not
        // finish.
        Thread.currentThread().interrupt();
      }
      thread = null;
    }
  }
}
