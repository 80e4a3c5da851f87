package app.mapping;

/**
 * Pause for a specified time (in milliseconds).
 */
public class SleepStep extends Step {
  private final long delayMillis;

  /**
   * @param delayMillis Time in milliseconds.
   */
  public SleepStep(long delayMillis) {
    this.delayMillis = delayMillis;
  }

  @Override
  void run(Session session) {
    try {
      // An interrupt ends the pause early, and it is not reported.
      Thread.sleep(delayMillis);
    } catch (InterruptedException ex) {
    }
  }
}
