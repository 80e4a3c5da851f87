package app.workload;

/**
 * Kinds of value generator; SequenceGenerator passes SEQUENCE to its superclass.
 */
enum GeneratorKind {

    NORMAL, UNIFORM, SEQUENCE, CURENTTIME 
}
