/*
 * Adapts a callback or a plain Observer to LiveData of ConsumableEvent. It forwards only content
 * that has not been consumed and ignores null events.
 */
package com.dradalor.sharedutils.helper

import androidx.lifecycle.Observer

class ConsumableEventObserver<T>(private val onNewEvent: (T) -> Unit) : Observer<ConsumableEvent<T>> {
    constructor(observer: Observer<T>) : this(observer::onChanged)

    override fun onChanged(value: ConsumableEvent<T>?) {
        value?.getOrNull()?.let(onNewEvent)
    }
}
