/*
 * Float hue trait spanning 0 to 360 in whole-degree steps; accept hands this instance to the
 * visitor's HueTrait overload.
 */
package com.dradalor.model.traits

import io.reactivex.subjects.BehaviorSubject

/**
 * Hue trait of a device, from 0 to 360.
 */
class HueTrait : ITrait<Float> {
    override val max: Float
        get() = 360f

    override val min: Float = 0f

    override val resolution: Float = 1f

    override var state = BehaviorSubject.createDefault(0f)

    override fun accept(v: ITraitVisitor) {
        v.visit(this)
    }
}
