package com.dradalor.sharedutils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Utils class to filter a collection.
 */
public class CollectionFilter {

    /**
     * Predicate interface. Implement this to check an object and return true or false.
     *
     * @param <T> data type
     */
    public interface Predicate<T> {
        /**
         * Apply method implementing filtering logic.
         *
         * @param obj object passed in for filtering.
         * @return true if object satisfies predicate and stays in the collection, false if element is filtered out.
         */
        boolean apply(T obj);
    }

    /**
     * Filters a collection with the given predicate.
     *
     * @param fromCollection  collection to filter.
     * @param predicate       predicate class to specify logic on filtering element.
     * @param <T> type of element in collection.
     * @return new collection of filtered element in original type.
     */
    public static <T> Collection<T> filter(final Collection<T> fromCollection, final Predicate<T> predicate) {
        // Results always go into a new ArrayList whatever the input type; the input is left
        // untouched and order is kept.
        final Collection<T> filteredCollection = new ArrayList<>();
        for (T object : fromCollection) {
            if (predicate.apply(object)) {
                filteredCollection.add(object);
            }
        }
        return filteredCollection;
    }

}
