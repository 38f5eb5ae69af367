package com.dradalor.model.traits

import io.reactivex.subjects.BehaviorSubject

/**
 * A trait is a value that can be get and set on a device.
 */
interface ITrait<T: Any> {
    val max: T
    val min: T
    val resolution: T
    /**
     * A var, so the whole subject can be replaced; existing subscribers stay on the old one.
     */
    var state: BehaviorSubject<T>

    /**
     * Each trait calls back the overload matching its own class.
     */
    fun accept(v: ITraitVisitor)
}
