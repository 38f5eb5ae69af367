/*
 * Reports whether a visited trait is a YTrait: visiting a YTrait sets filterConditionMet to true,
 * and visiting any other trait type listed here sets it to false. Every visit overwrites the flag,
 * so it reflects only the most recent trait. A caller dispatches one trait to this filter and then
 * reads the flag.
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

class YTraitFilter: ITraitFilter {
    /**
     * Starts false, so reading it before any visit reports no match. Nothing resets it between
     * visits except the next visit's assignment.
     */
    override var filterConditionMet: Boolean = false

    override fun visit(trait: VibrancyTrait) {
        filterConditionMet = false
    }

    override fun visit(trait: HueTrait) {
        filterConditionMet = false
    }

    override fun visit(trait: SaturationTrait) {
        filterConditionMet = false
    }

    override fun visit(trait: BrightnessTrait) {
        filterConditionMet = false
    }

    override fun visit(trait: TiltTrait) {
        filterConditionMet = false
    }

    override fun visit(trait: LiftTrait) {
        filterConditionMet = false
    }

    override fun visit(trait: VolumeTrait) {
        filterConditionMet = false
    }

    override fun visit(trait: SwitchedTrait) {
        filterConditionMet = false
    }

    override fun visit(trait: PlayPauseTrait) {
        filterConditionMet = false
    }

    override fun visit(trait: CCTTrait) {
        filterConditionMet = false
    }

    override fun visit(trait: XTrait) {
        filterConditionMet = false
    }

    /**
     * This is the only overload that sets true. For example, visiting a YTrait and then an XTrait
     * leaves the flag false.
     */
    override fun visit(trait: YTrait) {
        filterConditionMet = true
    }

    override fun visit(trait: TemperatureFTrait) {
        filterConditionMet = false
    }

    override fun visit(trait: TemperatureCTrait) {
        filterConditionMet = false
    }

    override fun visit(trait: FanSpeedTrait) {
        filterConditionMet = false
    }
}
