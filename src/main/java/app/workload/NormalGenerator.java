/*
 * Samples longs from a normal distribution; asking for doubles throws.
 */
package app.workload;

class NormalGenerator extends RandomGenerator {

    final long mean, stdDev;

    NormalGenerator(long mean, long stdDev) {

        super(GeneratorKind.NORMAL);

        this.mean   = mean;
        this.stdDev = stdDev;

    }


    @Override
    public double nextDouble() {
        throw new UnsupportedOperationException();
    }


    @Override
    public long nextLong() {
        // Scales a standard Gaussian by stdDev, rounds, then adds mean: mean 100, stdDev 10 and a
        // Gaussian of 0.5 give 105.
        return Math.round(random.nextGaussian() * stdDev) + mean;
    }


    @Override
    public String toString() {
        return "normal(" + mean + ", " + stdDev + ")";
    }

}
