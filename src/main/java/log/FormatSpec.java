/*
 * Base for placeholders that read argument words and append their text.
 */
package log;

import java.io.IOException;

abstract class FormatSpec {

  abstract void append(LogInput src, StringBuilder dst) throws IOException;
}
