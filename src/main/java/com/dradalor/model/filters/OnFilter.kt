/*
 * Tests whether a trait is away from its minimum: the trait's type picks one of fifteen visit
 * overloads, which writes the answer into filterConditionMet for the caller to read afterwards.
 * Five overloads (brightness, volume, switched, play/pause and fan speed) compare the current
 * state value with the trait's min, and the other ten always set false. Each visit replaces the
 * flag, so a reused instance reflects only the latest trait.
 */
package com.dradalor.model.filters

import com.dradalor.model.traits.BrightnessTrait
import com.dradalor.model.traits.CCTTrait
import com.dradalor.model.traits.FanSpeedTrait
import com.dradalor.model.traits.HueTrait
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

class OnFilter : ITraitFilter {
    /**
     * False until the first visit.
     */
    override var filterConditionMet: Boolean = false

    override fun visit(trait: VibrancyTrait) {
        this.filterConditionMet = false
    }

    override fun visit(trait: HueTrait) {
        this.filterConditionMet = false
    }

    override fun visit(trait: SaturationTrait) {
        this.filterConditionMet = false
    }

    override fun visit(trait: BrightnessTrait) {
        // Casts state.value to Int?, so a value of another type throws ClassCastException. For
        // example, value 0 with min 0 gives false, and value 40 with min 0 gives true.
        this.filterConditionMet= trait.state.value as Int? != trait.min
    }

    override fun visit(trait: TiltTrait) {
        this.filterConditionMet = false
    }

    override fun visit(trait: LiftTrait) {
        this.filterConditionMet = false
    }

    override fun visit(trait: VolumeTrait) {
        // A null value compares unequal to a non-null min, so it counts as met.
        this.filterConditionMet = trait.state.value as Int? != trait.min
    }

    override fun visit(trait: SwitchedTrait) {
        this.filterConditionMet= trait.state.value as Int? != trait.min
    }

    override fun visit(trait: PlayPauseTrait) {
        this.filterConditionMet= trait.state.value as Int? != trait.min
    }

    override fun visit(trait: CCTTrait) {
        this.filterConditionMet = false
    }

    override fun visit(trait: XTrait) {
        this.filterConditionMet = false
    }

    override fun visit(trait: YTrait) {
        this.filterConditionMet = false
    }

    override fun visit(trait: TemperatureFTrait) {
        this.filterConditionMet = false
    }

    override fun visit(trait: TemperatureCTrait) {
        this.filterConditionMet = false
    }

    override fun visit(trait: FanSpeedTrait) {
        // Same rule as brightness: any fan speed other than min counts as met.
        this.filterConditionMet= trait.state.value as Int? != trait.min
    }

}
