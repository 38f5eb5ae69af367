/*
 * Builds one AudioProperty by appending traits, each optionally seeded with a starting state.
 * Every create call returns the same instance.
 */
package com.dradalor.model.properties

import com.dradalor.model.traits.PlayPauseTrait
import com.dradalor.model.traits.VolumeTrait

class AudioPropertyBuilder {
    val property = AudioProperty()
    /**
     * A null argument leaves the new trait's state unset; calling this twice adds two VolumeTrait
     * children.
     */
    fun withVolume(v: Int?=null) = let { property.children += VolumeTrait().apply { if (v!=null) state.onNext(v) } ; this }
    fun withPlayPause(v: Int?=null) = let { property.children += PlayPauseTrait().apply { if (v!=null) state.onNext(v) } ; this }
    fun create(): IProperty {
        return property
    }
}
