/*
 * Reads command-line arguments into static fields marked with Option, DescribedOption or Operands,
 * found by reflection on the classes given to parse. parse keeps those fields in a shared list
 * that usage and setDefaults read afterwards, so both work on the classes of the last parse.
 * Arguments starting with '-' are matched to option names; the others are converted into the
 * Operands field's array. An error prints the message and usage and ends the JVM with status 2,
 * while -help prints usage and ends with 0.
 */
package startup;

import cli.DescribedOption;
import cli.Operands;
import cli.Option;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sets the annotated static fields of the given classes from the command line.
 */
public class Options {
  private static String programName;
  private static String version;
  /**
   * The annotated fields of the classes last parsed; the usage is built from them.
   */
  private static final List<Field> fields = new ArrayList<>();

  public static void setProgramName(String name, String version) {
    programName = name;
    Options.version = version;
  }

  /**
   * Puts the fields of the last parse back to their default values and forgets them.
   */
  public static void setDefaults() {
    // Booleans return to false, ints to 0 and any other type to null; the list is then emptied, so
    // a second call does nothing.
    for (Field f : fields)
      set(f, f.getType() == boolean.class ? (Object) false : f.getType() == int.class ? 0 : null);
    fields.clear();
  }

  public static void parse(String[] args, Class<?>... classes) {
    fields.clear();
    for (Class<?> c : classes)
      if (c != null)
        for (Field f : c.getDeclaredFields())
          if (name(f) != null || f.isAnnotationPresent(Operands.class)) {
            // Lets set write fields that are not public, such as the package-private
            // CommonOptions.help.
            f.setAccessible(true);
            fields.add(f);
          }
    List<String> operands = new ArrayList<>();
    Set<Field> seen = new HashSet<>();
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      if (!arg.startsWith("-")) {
        operands.add(arg);
        continue;
      }
      // The first field in list order with exactly this name wins; error exits the JVM, so f is
      // not null past this check.
      Field f = fields.stream().filter(g -> arg.equals(name(g))).findFirst().orElse(null);
      if (f == null)
        error("unknown option " + arg);
      // A boolean option takes no argument and becomes true; any other type consumes the next
      // argument, e.g. "-delay 500" sets an int field to 500.
      Object value = true;
      if (f.getType() != boolean.class) {
        if (++i == args.length)
          error("option " + arg + " needs an argument");
        value = args[i];
        if (f.getType() == File.class)
          value = new File(args[i]);
        else if (f.getType() == int.class)
          try {
            value = Integer.parseInt(args[i]);
          } catch (NumberFormatException ex) {
            error("option " + arg + " needs a number, not " + args[i]);
          }
      }
      set(f, value);
      seen.add(f);
    }
    // Checked after every argument is read but before the required-option check, so -help alone
    // succeeds even when a required option is missing.
    if (CommonOptions.help) {
      System.out.print(usage());
      System.exit(0);
    }
    for (Field f : fields)
      if (required(f) && !seen.contains(f))
        error("option " + name(f) + " is required");
    Field target = fields.stream().filter(f -> f.isAnnotationPresent(Operands.class))
      .findFirst().orElse(null);
    if (target == null)
      return;
    // Each operand goes through the static convert(String) of the class named in the annotation,
    // as FileConverter provides; no operands give an empty array.
    Object array = Array.newInstance(target.getType().getComponentType(), operands.size());
    try {
      for (int i = 0; i < operands.size(); i++)
        Array.set(array, i, target.getAnnotation(Operands.class).type()
          .getMethod("convert", String.class).invoke(null, operands.get(i)));
    } catch (ReflectiveOperationException ex) {
      throw new IllegalStateException(ex);
    }
    set(target, array);
  }

  /**
   * Prints "program: text" and the usage to System.err, and exits 2.
   */
  public static void error(String text) {
    System.err.println(programName + ": " + text);
    System.err.print(usage());
    System.exit(2);
  }

  public static void invalidLicense() {
    System.err.println(programName + ": the license is not valid");
    System.exit(3);
  }

  public static void evaluationNotice() {
    System.err.println(programName + ": this is an evaluation license");
  }

  private static String usage() {
    StringBuilder sb = new StringBuilder(version == null ? "" : programName + " " + version + "\n");
    sb.append("usage: ").append(programName).append(" [options]");
    String lines = "";
    String operands = "";
    for (Field f : fields) {
      Operands o = f.getAnnotation(Operands.class);
      DescribedOption d = f.getAnnotation(DescribedOption.class);
      // The placeholder is "<value>" unless DescribedOption names the argument, e.g. "-delay
      // <millis>".
      String argument = d == null || d.argument().name().isEmpty() ? "value" : d.argument().name();
      if (o != null) {
        sb.append(" ").append(o.name());
        operands += o.name() + ": " + o.description() + "\n";
      } else
        lines += "  " + name(f) + (f.getType() == boolean.class ? "" : " <" + argument + ">")
          + (d == null ? "" : "  " + d.description()) + "\n";
    }
    // Option lines come before operand descriptions; a version line leads only when setProgramName
    // was given a version.
    return sb.append("\n").append(lines).append(operands).toString();
  }

  private static String name(Field f) {
    Option o = f.getAnnotation(Option.class);
    DescribedOption d = f.getAnnotation(DescribedOption.class);
    // Option takes precedence over DescribedOption on the same field; null means the field is not
    // an option.
    return o != null ? o.name() : d != null ? d.name() : null;
  }

  private static boolean required(Field f) {
    Option o = f.getAnnotation(Option.class);
    DescribedOption d = f.getAnnotation(DescribedOption.class);
    return o != null ? o.required() : d != null && d.required();
  }

  private static void set(Field f, Object value) {
    try {
      f.set(null, value);
    } catch (IllegalAccessException ex) {
      throw new IllegalStateException(ex);
    }
  }
}
