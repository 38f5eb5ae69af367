/*
 * Two-state integer trait, 0 or 1 with step 1, whose value is published through a subject starting
 * at 0.
 */
package com.dradalor.model.traits

import io.reactivex.subjects.BehaviorSubject

class PlayPauseTrait : ITrait<Int> {
    override val max: Int
        get() = 1

    override val min: Int = 0

    override val resolution: Int = 1

    override var state = BehaviorSubject.createDefault(0)

    override fun accept(v: ITraitVisitor) {
        v.visit(this)
    }
}
