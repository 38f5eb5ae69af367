/*
 * Trait visitor that matches only BrightnessTrait, so it lets an action reach brightness traits
 * alone. Each of its fifteen visits overwrites filterConditionMet, setting it true for a
 * BrightnessTrait and false for the fourteen other trait types. The flag reflects only the latest
 * visit, so a caller reads it right after trait.accept(filter), as TraitManipulator does, before
 * another trait is visited. Because every visit assigns the flag rather than combining it with the
 * old value, one instance can be reused for a whole walk.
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

class BrightnessTraitFilter : ITraitFilter {
    /**
     * Starts false, so reading it before any visit reports no match.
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
        // The only visit that sets true; a later HueTrait visit resets it to false.
        this.filterConditionMet = true
    }

    override fun visit(trait: TiltTrait) {
        this.filterConditionMet = false
    }

    override fun visit(trait: LiftTrait) {
        this.filterConditionMet = false
    }

    override fun visit(trait: VolumeTrait) {
        this.filterConditionMet = false
    }

    override fun visit(trait: SwitchedTrait) {
        this.filterConditionMet = false
    }

    override fun visit(trait: PlayPauseTrait) {
        this.filterConditionMet = false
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
        this.filterConditionMet = false
    }
}
