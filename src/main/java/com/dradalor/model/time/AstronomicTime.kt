/*
 * Represents a time relative to sunrise or sunset plus an offset, and publishes itself through a
 * BehaviorSubject. Subscribers get the current instance on subscription and again after each
 * setter call. Equality and hashing depend only on the astronomic type and offset.
 */
package com.dradalor.model.time

import com.dradalor.model.enums.AstronomicTypeEnum
import com.dradalor.model.enums.TimeEventTypeEnum
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.joda.time.Duration

/**
 * Class for astronomic time .i.e. based on sunset/sunrise with an offset
 */
class AstronomicTime(type: AstronomicTypeEnum, offset: Duration): ITime {
    // Shares its JVM accessor names with the interface's type property; they differ only in return type
    @get:JvmName("getType")
    @set:JvmName("setType")
    var astronomicType: AstronomicTypeEnum = type
        set(value) {
            field = value
            // Emits the same mutated instance rather than a copy, so subscribers read the new
            // values from it.
            subject.onNext(this)
        }

    var offset: Duration = offset
        set(value) {
            field = value
            subject.onNext(this)
        }

    override fun asObservable(): Observable<out ITime> {
        return subject
    }

    override val type: TimeEventTypeEnum
        get() = TimeEventTypeEnum.Astronomic

    val subject: BehaviorSubject<AstronomicTime> = BehaviorSubject.createDefault(this)

    override fun acceptVisitor(visitor: ITimeVisitor) {
        visitor.visitedAstronomicTime(this)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AstronomicTime

        if (astronomicType != other.astronomicType) return false
        if (offset != other.offset) return false

        return true
    }

    override fun hashCode(): Int {
        var result = astronomicType.hashCode()
        // Example: a type hash of 2 and an offset hash of 5 give 31*2+5 = 67. The result changes
        // whenever a setter runs.
        result = 31 * result + offset.hashCode()
        return result
    }
}
