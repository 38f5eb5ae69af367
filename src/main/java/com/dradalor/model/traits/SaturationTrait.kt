/*
 * Float saturation trait spanning 0 to 100 in whole steps, with its current value held in a
 * subject.
 */
package com.dradalor.model.traits

import io.reactivex.subjects.BehaviorSubject

class SaturationTrait : ITrait<Float> {
    override val max: Float
        get() = 100f

    override val min: Float = 0f

    override val resolution: Float = 1f

    override var state = BehaviorSubject.createDefault(0f)

    override fun accept(v: ITraitVisitor) {
        v.visit(this)
    }
}
