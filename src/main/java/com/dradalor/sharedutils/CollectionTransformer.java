package com.dradalor.sharedutils;

import java.util.ArrayList;
import java.util.List;

/**
 * Transformer class to convert one collection from one type to another.
 */
public abstract class CollectionTransformer<E, F> {

    /**
     * Apply method implementing the transforming the object from one type to the other.
     *
     * @param from object of original type e to be converted.
     * @return converted of class type F.
     */
    public abstract F transform(E from);

    /**
     * Converts a collection from 1 type to another for. Implement abstract class with {@link #transform(Object)} to specify
     * transformer from one type to another.
     *
     * @param fromCollection collection of type E to convert into collection of class F.
     * @return new collection of converted data of type F.
     */
    public List<F> transform(final List<E> fromCollection) {
        // One output per input, in the same order; nulls from transform are kept.
        final List<F> toCollection = new ArrayList<>();
        for (E object : fromCollection) {
            toCollection.add(transform(object));
        }
        return toCollection;
    }
}
