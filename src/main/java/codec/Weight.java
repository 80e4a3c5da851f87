package codec;

/**
 * One choice of an EnumType with its share of the samples.
 */
public class Weight {

    public final Object value;
    public final double weight;


    public Weight(Object value, double weight) {

        this.value  = value;
        this.weight = weight;

    }


    @Override
    public String toString() {
        return value + " (" + weight + ")";
    }

}
