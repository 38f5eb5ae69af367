/*
 * Integer colour temperature trait spanning 1400 to 10000 in steps of 10; its subject replays the
 * latest value to each new subscriber.
 */
package com.dradalor.model.traits

import io.reactivex.subjects.BehaviorSubject

/**
 * Color temperature (CCT) trait of a device.
 */
class CCTTrait : ITrait<Int> {
    override val max: Int
        get() = 10000

    override val min: Int = 1400

    override val resolution: Int = 10

    override var state = BehaviorSubject.createDefault(0)

    override fun accept(v: ITraitVisitor) {
        v.visit(this)
    }
}
