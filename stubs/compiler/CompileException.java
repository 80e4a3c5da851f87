// Stand-in for the schema compiler's error: the real compiler is not part of this project.
package compiler;

public class CompileException extends Exception {
  public CompileException(String message) {
    super(message);
  }
}
