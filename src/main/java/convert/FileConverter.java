package convert;

import java.io.File;

/**
 * Converts an operand to a File.
 */
public class FileConverter {
  public static File convert(String text) {
    return new File(text);
  }
}
