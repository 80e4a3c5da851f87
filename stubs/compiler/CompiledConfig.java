// Stand-in for the schema compiler's output: the real compiler is not part of this project.
package compiler;

import java.util.Map;

/**
 * The configuration as text lines that the appliance stand-in reads, and the formats of the log
 * messages it writes, by message id.
 */
public class CompiledConfig {
  final String text;
  private final Map threadNames;

  CompiledConfig(String text, Map threadNames) {
    this.text = text;
    this.threadNames = threadNames;
  }

  public Map getThreadNames() {
    return threadNames;
  }
}
