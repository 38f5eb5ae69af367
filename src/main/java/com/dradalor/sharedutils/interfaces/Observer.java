/*
 * Generic callback that receives a value of type T through update.
 */
package com.dradalor.sharedutils.interfaces;

public interface Observer<T> {

  void update(T value);
}
