/*
 * Supplies a value of type T on each generate call, without input.
 */
package com.dradalor.sharedutils.interfaces;

public interface Generator<T> {

  T generate();
}
