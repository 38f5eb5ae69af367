/*
 * Lets a LiveData of ConsumableEvent be observed with a plain callback, which gets an event's
 * content only if nothing has consumed it yet.
 */
package com.dradalor.sharedutils.extension

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.dradalor.sharedutils.helper.ConsumableEvent
import com.dradalor.sharedutils.helper.ConsumableEventObserver

fun <T> LiveData<ConsumableEvent<T>>.observeEvent(owner: LifecycleOwner, onUpdate: (data: T) -> Unit) {
    observe(owner, ConsumableEventObserver<T> { onUpdate(it) })
}
