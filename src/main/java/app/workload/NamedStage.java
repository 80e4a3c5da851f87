/*
 * Pairs a stage with a name, as stored in workload bindings.
 */
package app.workload;

class NamedStage {

    final String name;
    final Stage stage;


    public NamedStage(String name, Stage stage) {
        this.name  = name;
        this.stage = stage;
    }

}
