/*
 * Checks that no stream delivers data when none is expected. exchange probes each stream entry of
 * the session's channel, skipping those whose adapter uses the CFG protocol, by reading one byte
 * with a short timeout. Any entry whose read returns is grouped under its adapter. If any group
 * exists, the step fails with a message listing each adapter and its streams; otherwise it
 * succeeds.
 */
package app.mapping;

import app.adapter.Adapter;
import app.adapter.Protocol;
import app.channel.Channel;
import app.channel.StreamEntry;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Verification of lacking data arrival from unexpected streams.
 */

public class UnexpectedStreams
    extends TimedStep
{
    /**
     * How long each stream is probed for data, in milliseconds.
     */
    private final int timeoutPerStream = 50;

    public UnexpectedStreams(int code)
    {
        super(code);
    }

    @Override
    protected void exchange(Session session)
        throws IOException
    {
        final Map map;
        final Iterator iterator;
        final Channel channel;
        // An identity map groups adapters by instance rather than by equals. Its iteration order
        // is unspecified, so the order of adapters in the message can vary.
        map = new IdentityHashMap();
        channel = session.getChannel();
        iterator  = channel.getAll(StreamEntry.class).iterator();
        while (iterator.hasNext()) {

            final StreamEntry entry;

            entry = (StreamEntry) iterator.next();

            if (entry.getAdapter().getProtocol() == Protocol.CFG) {
                continue;
            }
            // Only a timeout counts as silence. Any other IOException ends the whole step, and
            // TimedStep.run reports it as an error.
            try {

                final Adapter adapter;
                final List entries;

                adapter = entry.getAdapter();
                // The data read is discarded; what matters is whether the read returns within 50
                // ms. Entries that share an adapter each probe that adapter again.
                session.readBuffer(adapter, 1, timeoutPerStream);
                entries = (List) map.get(entry.getAdapter());
                if (entries != null) {
                    entries.add(entry);
                }
                else {

                    final List newEntries;

                    newEntries = new ArrayList();
                    map.put(entry.getAdapter(), newEntries);
                    newEntries.add(entry);
                }
            }
            catch (SocketTimeoutException e) {
                // Nothing received from this adapter.
            }
        }
        if (!map.isEmpty()) {

            final StringBuilder builder;
            final Set set;

            builder  = new StringBuilder(1024);
            set = map.entrySet();
            for (Iterator groups = set.iterator(); groups.hasNext();) {

                final Map.Entry mapEntry;
                final Adapter adapter;
                final List streamEntries;

                mapEntry = (Map.Entry) groups.next();
                adapter = (Adapter) mapEntry.getKey();
                streamEntries = (List) mapEntry.getValue();
                // An adapter 'feed' with streams 'a' and 'b' yields: unexpected data received from
                // adapter 'feed' (streams 'a', 'b').
                builder.append("unexpected data received from adapter '")
                    .append(adapter.getName())
                    .append("' (streams '")
                    .append(((StreamEntry) streamEntries.get(0)).getStream().getName())
                    .append('\'');
                for (int i = 1; i < streamEntries.size(); i++) {
                    builder.append(", '")
                        .append(((StreamEntry) streamEntries.get(i)).getStream().getName())
                        .append('\'');
                }
                builder.append(')');
            }
            // Reached only when at least one stream delivered data. An empty map is reported as
            // a success instead.
            session.onStepFailure(code, builder.toString());

        }
        else {
            session.onStepSuccess(code, null);
        }
    }
}
