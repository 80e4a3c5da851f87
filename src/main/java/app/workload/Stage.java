/*
 * Record whose name is its stage type in lower case, such as "aggregate".
 */
package app.workload;

abstract class Stage extends Record {

    public Stage(StageType type) {
        super(type.name().toLowerCase());
    }

}
