/*
 * Builds a ShadeProperty by appending lift and tilt traits through chained calls, optionally
 * seeding each trait's state with a starting value, then returns that one shared instance from
 * create.
 */
package com.dradalor.model.properties

import com.dradalor.model.traits.LiftTrait
import com.dradalor.model.traits.TiltTrait

class ShadePropertyBuilder {
    fun withLift(v: Int? = null): ShadePropertyBuilder {
        val trait = LiftTrait()
        if (v != null) trait.state.onNext(v)
        property.children += trait
        return this
    }

    fun withTilt(v: Int? = null): ShadePropertyBuilder {
        val trait = TiltTrait()
        if (v != null) trait.state.onNext(v)
        property.children += trait
        return this
    }

    fun create(): IProperty = property

    val property = ShadeProperty()
}
