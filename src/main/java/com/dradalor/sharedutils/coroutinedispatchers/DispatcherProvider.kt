/*
 * Exposes the four standard coroutine dispatchers as overridable properties, so an implementation
 * can replace any of them.
 */
package com.dradalor.sharedutils.coroutinedispatchers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

interface DispatcherProvider {
    /**
     * Each getter reads from Dispatchers on every access instead of storing a value.
     */
    val main: CoroutineDispatcher
        get() = Dispatchers.Main

    val IO: CoroutineDispatcher
        get() = Dispatchers.IO

    val default: CoroutineDispatcher
        get() = Dispatchers.Default

    val unconfined: CoroutineDispatcher
        get() = Dispatchers.Unconfined
}
