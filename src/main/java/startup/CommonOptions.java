package startup;

import cli.Option;

/**
 * Options every program takes. With -help, Options.parse prints the usage and exits 0.
 */
public class CommonOptions {
  @Option(name = "-help")
  static boolean help;
}
