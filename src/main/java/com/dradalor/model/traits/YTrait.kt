/*
 * Double coordinate trait from 0.0 to 1.0 in 0.01 steps; accept routes this instance to the
 * visitor's YTrait overload.
 */
package com.dradalor.model.traits

import io.reactivex.subjects.BehaviorSubject

/**
 * Y coordinate trait, from 0 to 1.
 */
class YTrait : ITrait<Double> {
    override val max: Double
        get() = 1.0

    override val min: Double = 0.0

    override val resolution: Double = 0.01

    override var state = BehaviorSubject.createDefault(0.0)

    override fun accept(v: ITraitVisitor) {
        v.visit(this)
    }
}
