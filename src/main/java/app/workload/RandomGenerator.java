package app.workload;

import java.util.Random;

/**
 * A generator that draws its values from a pseudo-random source.
 */
abstract class RandomGenerator extends ValueGenerator {

    protected final Random random = new Random();


    RandomGenerator(GeneratorKind kind) {
        super(kind);
    }

}
