package license;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the licence check. It reads the licence file and always refuses it:
 * no licence is valid here, and nothing lets one pass.
 */
public class License {
  public License(InputStream in) throws IOException {
    in.readAllBytes();
  }

  public boolean isValid() {
    return false;
  }

  public boolean isEvaluation() {
    return false;
  }
}
