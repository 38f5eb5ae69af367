/*
 * Double-valued temperature trait with step 1.0; min and max start at 0.0 and only this class may
 * reassign them.
 */
package com.dradalor.model.traits

import io.reactivex.subjects.BehaviorSubject

class TemperatureFTrait : ITrait<Double> {
    override var max: Double = 0.0
        private set

    override var min: Double = 0.0
        private set

    override val resolution: Double = 1.0
    override var state = BehaviorSubject.createDefault(0.0)

    override fun accept(v: ITraitVisitor) {
        v.visit(this)
    }
}
