package com.dradalor.lutronconnect.communication.criteria;

/**
 * A test that a value must pass to be kept.
 *
 * @param <T> the type of the value tested
 */
public interface ICriteria<T> {
    /**
     * @return true when the value is to be kept.
     */
    boolean meetCriteria(T value);
}
