/*
 * Double-valued temperature trait with step 0.5; min and max start at 0.0 and can be reassigned
 * only within this class.
 */
package com.dradalor.model.traits

import io.reactivex.subjects.BehaviorSubject

class TemperatureCTrait : ITrait<Double> {
    override var max: Double = 0.0
        private set

    override var min: Double = 0.0
        private set

    override val resolution: Double = 0.5
    override var state = BehaviorSubject.createDefault(0.0)

    override fun accept(v: ITraitVisitor) {
        v.visit(this)
    }
}
