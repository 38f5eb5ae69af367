/*
 * Wraps a value so that getOrNull hands it out once, while peekContent can read it any number of
 * times.
 */
package com.dradalor.sharedutils.helper

class ConsumableEvent<out T>(private val content: T) {
    var isConsumed = false
        private set

    fun getOrNull(): T? {
        return if (isConsumed) {
            null
        } else {
            isConsumed = true
            content
        }
    }

    fun peekContent(): T = content
}
