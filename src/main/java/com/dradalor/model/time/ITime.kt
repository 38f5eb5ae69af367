/*
 * Common contract for time events: visitor dispatch, an observable of changes, and a type tag.
 */
package com.dradalor.model.time

import com.dradalor.model.enums.TimeEventTypeEnum
import io.reactivex.Observable

/**
 * Interface for time events
 */
interface ITime {
    fun acceptVisitor(visitor: ITimeVisitor)

    fun asObservable() : Observable<out ITime>
    val type: TimeEventTypeEnum
}
