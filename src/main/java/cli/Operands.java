package cli;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a static array field that receives the operands (the arguments that are not options).
 * Each operand goes through the static convert(String) method of type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Operands {
  String name();

  String description();

  int max();

  Class<?> type();
}
