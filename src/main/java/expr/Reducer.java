package expr;

/**
 * Reduces the elements of a time window to one value.
 */
public interface Reducer {
}
