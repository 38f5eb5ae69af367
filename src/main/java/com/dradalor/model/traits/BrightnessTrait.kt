/*
 * Integer brightness trait spanning 0 to 100 in steps of 1, with its current value held in a
 * subject.
 */
package com.dradalor.model.traits

import io.reactivex.subjects.BehaviorSubject

/**
 * Brightness trait of a device.
 */
class BrightnessTrait : ITrait<Int> {
    override val max: Int
        get() = 100

    override val min: Int = 0

    override val resolution: Int = 1

    override var state = BehaviorSubject.createDefault(0)

    override fun accept(v: ITraitVisitor) {
        v.visit(this)
    }
}
