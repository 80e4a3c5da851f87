/*
 * Walker visitor that passes each field to PacketDiffer.compareField along with a running field
 * index and the shared message builder. It reports a structural mismatch under tag 0x10, and
 * ignores the header, body, trailer and repeat callbacks.
 */
package app.mapping;

import app.parser.Visitor;

import java.nio.ByteBuffer;

class DiffCollector
        implements Visitor
{
    final StringBuilder builder;
    final PacketDiffer owner;
    int index;

    DiffCollector(PacketDiffer owner,
                  StringBuilder builder)
    {
        this.owner = owner;
        this.builder = builder;
        index = 0;
    }

    @Override
    public void onHeader(ByteBuffer buffer)
    {
    }

    @Override
    public void onBody(ByteBuffer buffer)
    {
    }

    @Override
    public void onTrailer(ByteBuffer buffer)
    {
    }

    @Override
    public void onField(int tag, ByteBuffer buffer)
    {
        // Every visited field advances the index, including tags that compareField skips, so the
        // newline rule in appendMismatch sees their positions.
        owner.compareField(index++, tag, buffer, builder);
    }

    @Override
    public void onRepeated(int tag, int index, int repeated)
    {
    }

    @Override
    public void onMismatch(int expected, int actual)
    {
        owner.appendMismatch(
                index,
                owner.formatHex(0x10),
                expected,
                actual,
                builder);
    }
}
