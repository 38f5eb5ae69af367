/*
 * Flips a trait between the two ends of its range: if the state's current value differs from min
 * it is set to min, otherwise to max. Six trait kinds are toggled this way. The other nine visits
 * emit nothing, so CCT, Tilt, Vibrancy, X, Y, hue, saturation and both temperature traits stay
 * unchanged. The action carries no data of its own, so all instances compare equal.
 */
package com.dradalor.model.actions.traitActions

import com.dradalor.model.actions.IActionVisitor
import com.dradalor.model.changes.ChangeStatusEnum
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

import io.reactivex.subjects.BehaviorSubject

class ToggleAction : ITraitAction {
    /**
     * Each instance has its own status subject, which equals and hashCode ignore.
     */
    override val status = BehaviorSubject.create<ChangeStatusEnum>()

    override fun accept(visitor: IActionVisitor) {
        super.accept(visitor)
    }

    override fun accept(visitor: ITraitActionVisitor) {
        // Hands this to the visitor so that its ToggleAction overload runs.
        visitor.visit(this)
    }

    override fun visit(trait: BrightnessTrait) {
        // Any value other than min counts as on, not only max. With min 0 and max 100, a state of
        // 40 goes to 0, and a state of 0 goes to 100. The result depends on the last value written
        // to the state.
        if (trait.state.value != trait.min) {
            trait.state.onNext(trait.min)
        } else
            trait.state.onNext(trait.max)
    }

    override fun visit(trait: FanSpeedTrait) {
        if (trait.state.value != trait.min) {
            trait.state.onNext(trait.min)
        } else
            trait.state.onNext(trait.max)
    }

    override fun visit(trait: LiftTrait) {
        if (trait.state.value != trait.min) {
            trait.state.onNext(trait.min)
        } else
            trait.state.onNext(trait.max)
    }

    override fun visit(trait: PlayPauseTrait) {
        if (trait.state.value != trait.min) {
            trait.state.onNext(trait.min)
        } else
            trait.state.onNext(trait.max)
    }

    /**
     * CCT is not toggled here, although the maximize and minimize actions do drive it.
     */
    override fun visit(trait: CCTTrait) {
    }

    override fun visit(trait: XTrait) {
    }

    override fun visit(trait: YTrait) {
    }

    override fun visit(trait: SwitchedTrait) {
        if (trait.state.value != trait.min) {
            trait.state.onNext(trait.min)
        } else
            trait.state.onNext(trait.max)
    }

    /**
     * Tilt is skipped here as well, unlike in the maximize and minimize actions.
     */
    override fun visit(trait: TiltTrait) {
    }

    override fun visit(trait: VibrancyTrait) {
    }

    override fun visit(trait: VolumeTrait) {
        if (trait.state.value != trait.min) {
            trait.state.onNext(trait.min)
        } else
            trait.state.onNext(trait.max)
    }

    override fun visit(trait: HueTrait) {
    }

    override fun visit(trait: SaturationTrait) {
    }

    override fun visit(trait: TemperatureCTrait) {
    }

    override fun visit(trait: TemperatureFTrait) {
    }

    override fun equals(other: Any?): Boolean {
        // Every ToggleAction equals every other, because the direction of the toggle comes from
        // the trait's state, not from the action.
        return other is ToggleAction
    }

    override fun hashCode(): Int {
        // A constant class hash keeps hashCode consistent with equals.
        return ToggleAction::class.java.hashCode()
    }
}
