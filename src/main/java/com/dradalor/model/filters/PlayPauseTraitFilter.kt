/*
 * Tests whether a trait is a PlayPauseTrait by double dispatch: the trait's type selects one of
 * fifteen visit overloads, and that overload stores the answer in filterConditionMet for the
 * caller to read afterwards. Only the PlayPauseTrait overload sets the flag true, and no overload
 * looks at trait state. The flag is the sole state and every visit overwrites it, so a reused
 * instance reports only the latest trait.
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

class PlayPauseTraitFilter : ITraitFilter {
    /**
     * Starts false, so a read before any visit reports no match.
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
        this.filterConditionMet = false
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

    /**
     * Any PlayPauseTrait matches, whether playing or paused.
     */
    override fun visit(trait: PlayPauseTrait) {
        this.filterConditionMet = true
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

    /**
     * Like every other overload except play/pause, this resets a true left by an earlier
     * PlayPauseTrait visit on this instance.
     */
    override fun visit(trait: FanSpeedTrait) {
        this.filterConditionMet = false
    }

}
