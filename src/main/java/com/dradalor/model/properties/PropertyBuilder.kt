/*
 * Entry point that returns a new builder of the requested kind on every call, so builders are
 * never shared.
 */
package com.dradalor.model.properties

object PropertyBuilder {
    fun forLight() = LightPropertyBuilder()
    fun forShade() = ShadePropertyBuilder()
    fun forTemperature() = TemperaturePropertyBuilder()
    fun forAudio() = AudioPropertyBuilder()
}
