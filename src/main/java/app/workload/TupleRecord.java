package app.workload;

/**
 * The record type of an attribute: a plain named list of columns.
 */
class TupleRecord extends Record {

    TupleRecord(String name) {
        super(name);
    }

}
