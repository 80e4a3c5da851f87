/*
 * Yields start, start plus step, and so on from nextLong; asking for doubles throws.
 */
package app.workload;

class SequenceGenerator extends ValueGenerator {

    final long start, step;

    long current;


    SequenceGenerator(long start, long step) {

        super(GeneratorKind.SEQUENCE);

        this.start = start;
        this.step  = step;

        this.current = start;

    }


    @Override
    public double nextDouble() {
        throw new UnsupportedOperationException();
    }


    @Override
    public long nextLong() {

        // Returns the value before stepping: start 5 and step 3 give 5, 8, 11.
        long result = current;

        current += step;

        return result;

    }

}
