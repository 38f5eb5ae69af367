/*
 * Integer fan speed trait with four levels, 0 through 3, stepping by 1, with its state starting at
 * 0.
 */
package com.dradalor.model.traits

import io.reactivex.subjects.BehaviorSubject

/**
 * Fan speed trait of a device.
 */
class FanSpeedTrait : ITrait<Int> {
    override val max: Int
        get() = 3

    override val min: Int = 0

    override val resolution: Int = 1

    override var state = BehaviorSubject.createDefault(0)

    override fun accept(v: ITraitVisitor) {
        v.visit(this)
    }
}
