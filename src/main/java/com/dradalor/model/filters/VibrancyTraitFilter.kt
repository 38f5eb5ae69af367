/*
 * Matches traits of type VibrancyTrait: every visit overload writes filterConditionMet, and only
 * the VibrancyTrait overload writes true. This is the filter TraitFilterFactory builds for a
 * VibrancyTrait, so a filter obtained from one vibrancy trait reports true for other VibrancyTrait
 * instances and false for every other type shown.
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

class VibrancyTraitFilter : ITraitFilter {
    /**
     * Starts false and is overwritten by every visit, so it answers only for the trait visited
     * last.
     */
    override var filterConditionMet: Boolean = false

    /**
     * The trait's contents are never read, so any VibrancyTrait instance matches whatever value it
     * holds.
     */
    override fun visit(trait: VibrancyTrait) {
        filterConditionMet = true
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
    override fun visit(trait: YTrait) {
        filterConditionMet = false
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
