/*
 * Builds the filter that matches a given trait's type by visiting the trait and letting the
 * overload for its concrete type store a new filter of the matching kind. getFilter drives the
 * sequence: it clears the traitFilter field, calls trait.accept with this object, and returns
 * whatever the callback left in the field. Because the object is a singleton, that field is its
 * only state and every call shares it.
 */
package com.dradalor.model.filters

import com.dradalor.model.traits.BrightnessTrait
import com.dradalor.model.traits.CCTTrait
import com.dradalor.model.traits.FanSpeedTrait
import com.dradalor.model.traits.HueTrait
import com.dradalor.model.traits.ITrait
import com.dradalor.model.traits.ITraitVisitor
import com.dradalor.model.traits.LiftTrait
import com.dradalor.model.traits.PlayPauseTrait
import com.dradalor.model.traits.SaturationTrait
import com.dradalor.model.traits.SwitchedTrait
import com.dradalor.model.traits.TemperatureCTrait
import com.dradalor.model.traits.TemperatureFTrait
import com.dradalor.model.traits.TiltTrait
import com.dradalor.model.traits.VibrancyTrait
import com.dradalor.model.traits.VolumeTrait
import com.dradalor.model.traits.XTrait
import com.dradalor.model.traits.YTrait

/**
 * This singleton object is used to return a filter based on the trait that is of traitType type.
 * The trait filter is based on the visitor pattern that accepts the ITraitVisitor as interface to set the correct object.
 */
internal object TraitFilterFactory : ITraitVisitor {

    /**
     * Written only by the visit overloads during getFilter, it keeps its value between calls until
     * the next getFilter clears it.
     */
    private var traitFilter: ITraitFilter? = null

    fun getFilter(trait: ITrait<*>): ITraitFilter {
        // Clearing the field first keeps a filter from an earlier call from being returned when
        // accept calls no overload, so such a trait reaches the exception instead.
        traitFilter = null
        trait.accept(this)
        // For a TiltTrait, accept calls visit(TiltTrait), the field becomes a new TiltTraitFilter,
        // and that instance is returned, so each call yields a fresh filter rather than a shared
        // one.
        return traitFilter
            ?: throw NotImplementedError("An attempt was made to create a filter for a trait that is not supported by the ITraitVisitor")
    }

    override fun visit(trait: BrightnessTrait) {
        traitFilter = BrightnessTraitFilter()
    }

    override fun visit(trait: CCTTrait) {
        traitFilter = CCTTraitFilter()
    }

    override fun visit(trait: FanSpeedTrait) {
        traitFilter = FanSpeedTraitFilter()
    }

    override fun visit(trait: HueTrait) {
        traitFilter = HueTraitFilter()
    }

    override fun visit(trait: LiftTrait) {
        traitFilter = LiftTraitFilter()
    }

    override fun visit(trait: PlayPauseTrait) {
        traitFilter = PlayPauseTraitFilter()
    }

    override fun visit(trait: SaturationTrait) {
        traitFilter = SaturationTraitFilter()
    }

    override fun visit(trait: SwitchedTrait) {
        traitFilter = SwitchedTraitFilter()
    }

    override fun visit(trait: TemperatureCTrait) {
        traitFilter = TemperatureCTraitFilter()
    }

    override fun visit(trait: TemperatureFTrait) {
        traitFilter = TemperatureFTraitFilter()
    }

    override fun visit(trait: TiltTrait) {
        traitFilter = TiltTraitFilter()
    }

    override fun visit(trait: VibrancyTrait) {
        traitFilter = VibrancyTraitFilter()
    }

    override fun visit(trait: VolumeTrait) {
        traitFilter = VolumeTraitFilter()
    }

    override fun visit(trait: XTrait) {
        traitFilter = XTraitFilter()
    }

    override fun visit(trait: YTrait) {
        traitFilter = YTraitFilter()
    }

}
