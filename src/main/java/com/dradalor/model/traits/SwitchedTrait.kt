/*
 * On/off trait encoded as an integer, 0 or 1, stepping by 1; subscribers receive the latest state
 * on subscribe.
 */
package com.dradalor.model.traits

import io.reactivex.subjects.BehaviorSubject

/**
 * On/off trait of a device.
 */
class SwitchedTrait : ITrait<Int>{
    override val max: Int
        get() = 1

    override val min: Int = 0

    override val resolution: Int = 1

    override var state = BehaviorSubject.createDefault(0)

    override fun accept(v: ITraitVisitor) {
        v.visit(this)
    }
}
