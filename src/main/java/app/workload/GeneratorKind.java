package app.workload;

/**
 * Kinds of value generator; SequenceGenerator2 passes SEQUENCE to its superclass.
 */
enum GeneratorKind {

    NORMAL, UNIFORM, SEQUENCE, CURENTTIME 
}
