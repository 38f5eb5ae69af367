/*
 * Represents a specific clock time that republishes itself through a BehaviorSubject on every
 * change to localTime. Ordering, equality and hashing all follow localTime alone, so comparison
 * agrees with equals.
 */
package com.dradalor.model.time

import com.dradalor.model.enums.TimeEventTypeEnum
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.joda.time.LocalTime

/**
 * Class for specific time
 */
class FixedTime(localTime: LocalTime): ITime, Comparable<FixedTime> {
    var localTime: LocalTime = localTime
        set(value) {
            field = value
            subject.onNext(this)
        }

    override fun asObservable(): Observable<out ITime> {
        return subject
    }

    val subject: BehaviorSubject<FixedTime> = BehaviorSubject.createDefault(this)

    override fun acceptVisitor(visitor: ITimeVisitor) { visitor.visitedFixedTime(this)}

    /**
     * Example: 07:00 compares before 19:30, and two instances at 19:30 compare as 0 and are equal.
     */
    override fun compareTo(other: FixedTime) = localTime.compareTo(other.localTime)

    override val type: TimeEventTypeEnum
        get() = TimeEventTypeEnum.FixedTime

    override fun hashCode(): Int {
        return localTime.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FixedTime

        if (localTime != other.localTime) return false

        return true
    }
}
