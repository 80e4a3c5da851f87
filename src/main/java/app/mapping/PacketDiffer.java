/*
 * Checks a received packet by walking it with a parser and comparing each field's bytes against an
 * expected text line looked up by tag. describe creates a DiffCollector, which calls compareField
 * for each field and appendMismatch for structural mismatches; both write into one message
 * builder. An empty builder means the packet passes. A fixed set of tags is never compared.
 */
package app.mapping;

import app.adapter.Adapter;
import app.buffer.Buffers;
import app.parser.Walker;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Packet data differ.
 */

public class PacketDiffer
        extends ReadCompare
{
    /**
     * Keyed by tag and valued by expected text. get is called with a boxed int, so the keys must
     * be Integers for lookups to succeed.
     */
    private final Map expectedLines;

    public PacketDiffer(int code, Adapter adapter, Map expectedLines, int expectedLength, int timeoutMillis)
    {
        super(code, adapter, expectedLength, timeoutMillis);

        this.expectedLines = expectedLines;
    }

    String formatHex(int tag)
    {
        // Lowercase hex with no prefix; 290 becomes '122'.
        return String.format("%1$x", tag);
    }

    void compareField(int index,
                      int tag,
                      ByteBuffer buffer,
                      StringBuilder message)
    {
        switch (tag) {

            // Tags that are not compared.

            case 0x09:
            case 0x10:
            case 0x52:
            case 0x60:
            case 0x122:
                return;

            default:
                final String expectedLine;
                final String hex;
                hex = formatHex(tag);
                expectedLine = (String) expectedLines.get(tag);
                // A tag with no expected line is reported as unexpected rather than skipped.
                if (expectedLine == null) {
                    appendUnexpected(index, hex, Buffers.asString(buffer), message);
                }
                else {
                    // Each byte is compared with a char. Byte 0x41 matches 'A', and a byte above
                    // 0x7F is negative after promotion, so it never matches.
                    if (buffer.limit() == expectedLine.length()) {
                        for (int i = 0; i < buffer.limit(); i++) {
                            if (buffer.get(i) != expectedLine.charAt(i)) {
                                appendMismatch(
                                        index,
                                        hex,
                                        expectedLine,
                                        Buffers.asString(buffer),
                                        message);
                                // Stops at the first differing byte, so each field produces at
                                // most one line.
                                return;
                            }
                        }
                    }
                    else {
                        appendMismatch(
                                index,
                                hex,
                                expectedLine,
                                Buffers.asString(buffer),
                                message);
                    }
                }
                return;
        }
    }

    @Override
    protected String describe(ByteBuffer buffer)
    {
        final StringBuilder message;
        final Walker walker;
        message = new StringBuilder(150);
        walker = new Walker(
                Buffers.DEFAULT,
                new DiffCollector(this, message));
        walker.walk(buffer);
        return message.length() > 0 ? message.toString() : null;
    }
}
