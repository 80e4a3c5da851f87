// Stand-in for the schema compiler's settings: the real compiler is not part of this project.
package compiler;

/**
 * Compiler options; the stand-in compiler has none.
 */
public class CompilerSettings {
}
