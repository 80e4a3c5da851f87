/*
 * Checks that Options.parse writes each option onto the static fields of TestBench, converted to
 * each field's type, and gathers the words after the last option into a File array.
 */
package startup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.mapping.TestBench;
import java.io.File;
import org.junit.Test;

public class OptionsTest {
  private static Object get(String name) throws Exception {
    // The fields are private and static, hence setAccessible and get(null).
    java.lang.reflect.Field f = TestBench.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(null);
  }

  @Test
  public void parseSetsFieldsByType() throws Exception {
    // Defaults are set before and after so that values parsed here do not carry into other tests
    // through the static fields.
    Options.setDefaults();
    Options.parse(("-appliance host:3000 -adapters a.txt -bind 5 -ping -delay 7 -license lic t1 t2")
      .split(" "), TestBench.class, CommonOptions.class, null);
    assertEquals("host:3000", get("appliance"));
    assertEquals(new File("a.txt"), get("adaptersFile"));
    assertEquals(5, get("bindPort"));
    // -ping takes no value; its presence alone sets the boolean.
    assertEquals(true, get("ping"));
    assertEquals(7, get("delay"));
    assertEquals(new File("lic"), get("license"));
    assertArrayEquals(new File[] {new File("t1"), new File("t2")}, (File[]) get("testcases"));
    Options.setDefaults();
  }
}
