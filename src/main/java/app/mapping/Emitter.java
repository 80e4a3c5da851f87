package app.mapping;

/**
 * Receives what a test run reports. Steps report by their code: onFlag a success, onIndexedAlt a
 * failure, onIndexed an error; onPair and onNamedPair report an error of the run itself.
 */
public interface Emitter {
  void onEvent(String data);

  /**
   * Heads a testcase: its name, its schema file and its adapters file.
   */
  void onRecord(String logHead, String expected, String actual);

  void onIndexed(int stepId, String value);

  void onPair(String key, String value);

  void onIndexedAlt(int stepId, String value);

  void onNamedPair(String key, String value);

  void onFlag(int stepId, String value);

  /**
   * The number of steps that follow.
   */
  void onCount(int count);
}
