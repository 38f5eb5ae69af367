/*
 * Supplies one shared DispatcherProvider instance that keeps every default dispatcher.
 */
package com.dradalor.sharedutils.coroutinedispatchers

object DefaultDispatcherProvider : DispatcherProvider
