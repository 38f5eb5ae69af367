/*
 * Collects light traits on one LightProperty through chained with* calls, each optionally seeding
 * the trait's state. create then checks the trait combination before handing back that same
 * property. Calls can come in any order, and a trait may be added more than once.
 */
package com.dradalor.model.properties

import com.dradalor.model.traits.BrightnessTrait
import com.dradalor.model.traits.CCTTrait
import com.dradalor.model.traits.HueTrait
import com.dradalor.model.traits.SaturationTrait
import com.dradalor.model.traits.SwitchedTrait
import com.dradalor.model.traits.VibrancyTrait
import com.dradalor.model.traits.XTrait
import com.dradalor.model.traits.YTrait

class LightPropertyBuilder(){
    private val LOG_NAME = LightPropertyBuilder::class.java.simpleName
    /**
     * Public and created eagerly, so observers can be attached before any trait is added and will
     * see every append.
     */
    val property = LightProperty()
    /**
     * Returns the builder so calls chain; with v = 0.5f the new HueTrait's state receives 0.5f
     * before it joins the children.
     */
    fun withHue(v: Float?=null) = let { property.children += HueTrait().apply { if (v!=null) state.onNext(v) }; this }
    fun withSaturation(v: Float?=null) = let { property.children += SaturationTrait().apply { if (v!=null) state.onNext(v) }; this }
    fun withCCT(v: Int?=null) = let { property.children += CCTTrait().apply { if (v!=null) state.onNext(v) };this }
    fun withBrightness(v: Int?=null) = let { property.children += BrightnessTrait().apply { if (v!=null) state.onNext(v) }; this }
    fun withX(v: Double?=null) = let { property.children += XTrait().apply { if (v!=null) state.onNext(v) }; this }
    fun withY(v: Double?=null) = let { property.children += YTrait().apply { if (v!=null) state.onNext(v) }; this }
    fun withSwitched(v: Int?=null) = let { property.children += SwitchedTrait().apply { if (v!=null) state.onNext(v) }; this }
    fun withVibrancy(v: Int?=null) = let { property.children += VibrancyTrait().apply { if (v!=null) state.onNext(v) }; this }
    /**
     * Checks run in order and the first broken rule throws. Each rule looks only at whether a
     * trait type is present, not at how many there are.
     */
    fun create(): IProperty {
        // Brightness and switched cannot coexist, for example withBrightness(50).withSwitched(1)
        // throws here.
        if (property.children.any { it is BrightnessTrait } && property.children.any { it is SwitchedTrait })
            throw IncompatibleClassChangeError("$LOG_NAME: LightProperty cannot be both switched and dimmed (brightness).")
        // Comparing two presence flags requires both or neither: withX alone gives true != false
        // and throws, while neither gives false != false and passes.
        if (property.children.any { it is XTrait } != property.children.any { it is YTrait })
            throw IncompatibleClassChangeError("$LOG_NAME: If LightProperty has XTrait or YTrait it must also have the other. ")
        // The same both-or-neither rule applies to hue and saturation.
        if (property.children.any { it is HueTrait } != property.children.any { it is SaturationTrait })
            throw IncompatibleClassChangeError("$LOG_NAME: If LightProperty has HueTrait or SaturationTrait it must also have the other. ")
        return property
    }
}
