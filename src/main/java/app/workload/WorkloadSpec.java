/*
 * Named workload holding a set of attributes and a set of named stage bindings; attributes can be
 * looked up by name to get their record type.
 */
package app.workload;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WorkloadSpec {

    private final String name;

    /**
     * Attributes are equal by key, so adding one whose key is already present leaves the set
     * unchanged.
     */
    private final Set attributes = new HashSet();
    private final Set bindings   = new HashSet();


    public WorkloadSpec(String name) {
        this.name = name;
    }


    public void addBinding(NamedStage binding) {
        bindings.add(binding);
    }


    void addAttribute(Attribute attribute) {
        attributes.add(attribute);
    }


    public String getName() {
        return name;
    }


    public Set getBindings() {
        return bindings;
    }


    public Set getAttributes() {
        return attributes;
    }


    /**
     * Linear scan by attribute name, not key; returns the type of a matching attribute, or null
     * when none matches.
     */
    public TupleRecord findAttribute(String label) {

        for (Iterator i = attributes.iterator(); i.hasNext();) {

            Attribute attribute = (Attribute) i.next();

            if (label.equals(attribute.name)) {
                return attribute.type;
            }

        }

        return null;

    }

}
