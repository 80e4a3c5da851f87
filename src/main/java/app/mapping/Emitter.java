package app.mapping;

/**
 * Receives what a test run reports. Steps report by their code: onStepSuccess a success,
 * onStepFailure a failure, onStepError an error; onError reports an error of the run itself.
 */
public interface Emitter {
  void onEvent(String data);

  /**
   * Heads a testcase: its name, its schema file and its adapters file.
   */
  void onTestcase(String name, String schemaPath, String adaptersPath);

  void onStepError(int stepId, String message);

  /**
   * What failed to be done, and why.
   */
  void onError(String action, String message);

  void onStepFailure(int stepId, String details);

  void onStepSuccess(int stepId, String details);

  /**
   * The number of steps that follow.
   */
  void onStepCount(int count);
}
