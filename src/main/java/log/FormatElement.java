/*
 * Holds one piece of a parsed message format: literal text, a spec that consumes argument words,
 * or both, written text first. Either part may be null and is then skipped.
 */
package log;

import java.io.IOException;

class FormatElement {

  final String text;
  final FormatSpec spec;

  FormatElement(final String text, final FormatSpec spec) {
    this.text = text;
    this.spec = spec;
  }

  void format(final LogInput src, final StringBuilder dst) throws IOException {
    if (text != null) {
      dst.append(text);
    }
    if (spec != null) {
      spec.append(src, dst);
    }
  }

  @Override
  public String toString() {
    final StringBuilder b = new StringBuilder(64);
    if (text != null) {
      b.append(text);
    }
    if (spec != null) {
      b.append(spec);
    }
    return b.toString();
  }

}
