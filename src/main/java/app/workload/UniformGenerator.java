/*
 * Samples longs spread uniformly between min and max, storing the span as range; doubles throw.
 */
package app.workload;

class UniformGenerator extends RandomGenerator  {

    final long min, range;


    UniformGenerator(long min, long max) {

        super(GeneratorKind.UNIFORM);

        this.min = min;

        this.range = max - min;

    }


    @Override
    public double nextDouble() {
        throw new UnsupportedOperationException();
    }


    @Override
    public long nextLong() {
        // Scales a [0,1) double by range and rounds, so min 10 and max 20 yield 10 to 20
        // inclusive.
        return Math.round(random.nextDouble() * range) + min;
    }


    @Override
    public String toString() {
        return "uniform(" + min + ", " + (range + min) + ")";
    }

}
