package collections;

import java.util.List;

/**
 * A list whose toArray gives an array of its element class.
 */
public interface TypedList extends List {
}
