/*
 * Builds an aggregate stage whose record holds one derived column per input column, named with a
 * "$" prefix and laid out back to back.
 */
package app.workload;

import java.util.HashMap;
import java.util.Map;

class AggregateStage extends Stage {

    final Column[] aggregations;
    final AggregateColumn[] aggregateColumns;
    final Map columnsByName = new HashMap();


    AggregateStage(Column[] aggregations) {

        super(StageType.AGGREGATE);

        this.aggregations = aggregations;

        aggregateColumns = new AggregateColumn[aggregations.length];

        for (int i = 0; i < aggregateColumns.length; i++) {

            // each column is placed at the current end of the record
            AggregateColumn column = new AggregateColumn("$" + aggregations[i].name, byteSize(), aggregations[i], null);

            aggregateColumns[i] = column;

            // Adding the column after its offset is computed grows byteSize() for the next one, so
            // two INT64 sources land at offsets 0 and 8.
            addColumn(column);

        }

    }

}
