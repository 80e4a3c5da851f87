/*
 * Column derived from a source column, holding that source and an aggregation; the second
 * constructor builds one from an explicit type with neither.
 */
package app.workload;

import codec.DataType;

class AggregateColumn extends Column  {

    private final Column source;
    private final Aggregation aggregation;


    AggregateColumn(String name, int index, Column source, Aggregation aggregation) {

        // The type is read from source, so a null source fails here.
        super(name, source.type, index);

        this.source      = source;
        this.aggregation = aggregation;

    }


    AggregateColumn(String name, DataType type, int index) {

        super(name, type, index);

        source = null;
        aggregation = null;

    }

}
