/*
 * Named record of columns kept by name in insertion order; its byte size is the sum of the column
 * type sizes.
 */
package app.workload;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

abstract class Record {

    final String name;
    final Map columns = new LinkedHashMap();


    public Record(String name) {
        this.name = name;
    }


    void addColumn(Column column) {
        // A column with an existing name replaces the old one but keeps its original position.
        columns.put(column.name, column);
    }


    /**
     * Returns null for an unknown name.
     */
    Column getColumn(String name) {
        return (Column) columns.get(name);
    }


    Collection getColumns() {
        return columns.values();
    }


    int byteSize() {

        int size = 0;

        for (Iterator i = columns.values().iterator(); i.hasNext();) {

            Column column = (Column) i.next();

            size += column.type.size();

        }

        return size;

    }

}
