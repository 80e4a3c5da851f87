package cli;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An option whose description (and argument name, if it takes one) appear in the usage.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DescribedOption {
  String name();

  String description();

  /**
   * An empty name means the usage shows a generic placeholder.
   */
  Argument argument() default @Argument(name = "");

  boolean required() default false;
}
