/*
 * Models a keyed workload attribute that maps selector values to selections, all under one
 * selector name. Equality and hashing use only the key, so a set keeps one attribute per key.
 */
package app.workload;

import java.util.HashMap;
import java.util.Map;

class Attribute {

    final String key;
    final TupleRecord type;

    /**
     * Keyed by each selection's value; a later selection with the same value replaces the earlier
     * one.
     */
    final Map selections = new HashMap();

    String selectorName;
    ValueGenerator distribution;

    final String name;


    Attribute(String name, String key, TupleRecord type) {

        this.name = name;

        assert key != null;

        this.key   = key;
        this.type  = type;

    }


    void addSelection(Selection selection) {
        
        // all selections of an attribute must use the same selector
        if (selectorName == null) {
            // The first selection added fixes the selector name for the attribute.
            selectorName = selection.selector;
        }
        else if (!selectorName.equals(selection.selector)) {
            throw new IllegalArgumentException("illegal selector '" + selection.selector + "', expected '" + selectorName + "'");
        }
        
        selections.put(selection.value, selection);

    }


    @Override
    public boolean equals(Object that) {

        if (!(that instanceof Attribute)) {
            return false;
        }

        Attribute a = (Attribute) that;

        return key.equals(a.key);

    }


    /**
     * Returns null when no selection was added for this value.
     */
    Selection getSelection(Object value) {
        return (Selection) selections.get(value);
    }


    @Override
    public int hashCode() {
        return key.hashCode();
    }

}
