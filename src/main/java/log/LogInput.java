/*
 * Source of 64-bit words: hasMore starts each message and readLong reads its words.
 */
package log;

import java.io.IOException;

public abstract class LogInput {

  protected abstract boolean hasMore() throws IOException;

  protected abstract long readLong() throws IOException;
}
