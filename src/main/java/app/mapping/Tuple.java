/*
 * Ordered list of named values that readValue builds for a TUPLE field and appendTuple prints.
 * Duplicate names are kept.
 */
package app.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of tuple object.
 */

class Tuple
{
    final List     entries;

    Tuple()
    {
        entries =   new ArrayList();
    }

    void add(String    name,
             Object    value)
    {
        entries.add(new TupleEntry(name, value));
    }
}
