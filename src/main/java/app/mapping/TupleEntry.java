/*
 * Name and value pair held in a Tuple's entry list.
 */
package app.mapping;

/**
 * Representation of tuple record.
 */

class TupleEntry
{
    TupleEntry(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    final String name;
    final Object value;
}
