package cli;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the argument of a DescribedOption in the usage.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Argument {
  String name();
}
