/*
 * Codec for a value limited to weighted choices, stored and read through a base type of the same
 * width. Sampling walks the cumulative weights with one generator double, and parsing accepts only
 * listed values.
 */
package codec;

import app.workload.ValueGenerator;

import java.nio.ByteBuffer;

public class EnumType extends DataType {

    final DataType base;
    final Weight[] choices;


    public EnumType(DataType base, Weight... choices) {

        this.base    = base;
        this.choices = choices;

    }


    @Override
    public Object read(ByteBuffer buffer, int index) {
        return base.read(buffer, index);
    }


    @Override
    public TypeKind getKind() {
        return TypeKind.ENUM;
    }


    @Override
    public int size() {
        return base.size();
    }


    @Override
    public void writeSample(ByteBuffer buffer, int index, ValueGenerator distribution) {


        // Picks a choice, then writes it raw through the base, so the base's own sampling is not
        // used.
        Object choice = fromSample(distribution);

        base.writeValue(buffer, index, choice);

    }


    @Override
    public Object fromSample(ValueGenerator distribution) {

        // With weights 0.2, 0.5 and 0.3, a sample of 0.6 passes the total 0.2, stops at 0.7 and
        // returns the second value.
        double random = distribution.nextDouble();

        double total = 0;

        // first choice whose cumulative weight exceeds the sample
        for (Weight choice : choices) {

            total += choice.weight;

            if (random < total) {
                return choice.value;
            }

        }

        // Reached when the sample is at or above the summed weights; the last choice takes that
        // case.
        return choices[choices.length - 1].value;

    }


    @Override
    public Object parse(String text) {

        // The base parses first, so its parse errors surface before the membership check.
        Object result = base.parse(text);

        for (Weight choice : choices) {

            if (choice.value.equals(result)) {
                return result;
            }

        }

        throw new IllegalStateException("illegal enum value: " + text);

    }


    @Override
    public void writeValue(ByteBuffer buffer, int index, Object value) {
        base.writeValue(buffer, index, value);
    }


    @Override
    public String toString() {

        StringBuilder result = new StringBuilder();

        result.append("enum of ").append(base).append(" { ");
        // Needs at least one choice; an empty list throws here, as it does in the fallback of
        // fromSample.
        result.append(choices[0]);

        for (int i = 1; i < choices.length; i++) {
            result.append(", ").append(choices[i]);
        }

        result.append(" }");

        return result.toString();

    }

}
