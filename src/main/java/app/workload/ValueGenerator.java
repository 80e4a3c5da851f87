package app.workload;

/**
 * A source of sample values for a column; the kind tells which distribution it follows.
 */
public abstract class ValueGenerator {

    final GeneratorKind kind;


    ValueGenerator(GeneratorKind kind) {
        this.kind = kind;
    }


    public abstract double nextDouble();


    public abstract long nextLong();

}
