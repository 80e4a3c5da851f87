/*
 * Formats one message by running its elements in order, so each spec reads its argument words from
 * the input in the order the format string lists them.
 */
package log;

import java.io.IOException;

class FormatPattern {

  final FormatElement[] elements;

  FormatPattern(final FormatElement[] elements) {
    this.elements = elements;
  }

  public void format(final LogInput src, final StringBuilder dst) throws IOException {
    for (int i = 0; i < elements.length; i++) {
      formatElement(i, src, dst);
    }
  }

  private void formatElement(final int n, final LogInput src, final StringBuilder dst)
      throws IOException {
    elements[n].format(src, dst);
  }

  /**
   * Rebuilds the format text, with each spec shown by its own placeholder form.
   */
  @Override
  public String toString() {
    final StringBuilder b = new StringBuilder(128);
    for (final FormatElement element : elements) {
      b.append(element.toString());
    }
    return b.toString();
  }
}
