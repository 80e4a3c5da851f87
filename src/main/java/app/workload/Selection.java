/*
 * Holds one selector and value pair plus the value generator chosen for each attribute name; the
 * no-argument form uses sentinel selector and value objects.
 */
package app.workload;

import java.util.HashMap;
import java.util.Map;

class Selection {

    final static String NO_SELECTOR = new String("<no-selector>");
    final static Object NO_VALUE    = new Object();

    final String selector;
    final Object value;

    /**
     * Maps attribute name to generator; putting the same name again replaces the earlier
     * generator.
     */
    final Map distributions = new HashMap();


    public Selection() {
        this(NO_SELECTOR, NO_VALUE);
    }


    Selection(String selector, Object value) {
        this.selector = selector;
        this.value = value;
    }


    void put(String attribute, ValueGenerator value) {
        distributions.put(attribute, value);
    }


    /**
     * Returns null when no generator was put for this name.
     */
    ValueGenerator get(String attributeName) {
        return (ValueGenerator) distributions.get(attributeName);
    }

}
