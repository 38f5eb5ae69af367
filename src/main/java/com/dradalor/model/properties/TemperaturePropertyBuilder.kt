/*
 * Builds a TemperatureProperty by appending fan-speed and Celsius/Fahrenheit temperature traits in
 * chained calls, each optionally seeded with a starting state. The Celsius/Fahrenheit pairing is
 * checked only when create is called.
 */
package com.dradalor.model.properties

import com.dradalor.model.traits.FanSpeedTrait
import com.dradalor.model.traits.TemperatureCTrait
import com.dradalor.model.traits.TemperatureFTrait

class TemperaturePropertyBuilder {
    fun withFanSpeed(v: Int? = null): TemperaturePropertyBuilder {
        val trait = FanSpeedTrait()
        if (v != null) trait.state.onNext(v)
        // Each call appends another trait and notifies the property's observers, so repeated calls
        // add duplicates.
        property.children += trait
        return this
    }

    fun withTemperatureF(v: Double? = null): TemperaturePropertyBuilder {
        val trait = TemperatureFTrait()
        if (v != null) trait.state.onNext(v)
        property.children += trait
        return this
    }

    fun withTemperatureC(v: Double? = null): TemperaturePropertyBuilder {
        val trait = TemperatureCTrait()
        if (v != null) trait.state.onNext(v)
        property.children += trait
        return this
    }

    /**
     * Creates the object while enforcing invariant on if it's being built correctly (TemperatureC and temperatureF must
     * be both present or both absent)
     */
    fun create(): IProperty{
        // Example: withTemperatureC(21.0) alone gives hasC true and hasF false, so create throws.
        // Calling neither or both passes, and fan speed is not checked.
        val hasC = property.children.any { it is TemperatureCTrait }
        val hasF = property.children.any { it is TemperatureFTrait }
        if (hasC != hasF){
            throw IncompatibleClassChangeError("$LOG_NAME: If TemperatureProperty has TemperatureCTrait or " +
                    "TemperatureFTrait it must also have the other. ")
        }

        return property
    }
    private val LOG_NAME = TemperaturePropertyBuilder::class.java.simpleName
    val property = TemperatureProperty()

}
