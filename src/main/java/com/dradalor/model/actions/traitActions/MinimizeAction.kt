/*
 * Pushes trait.min into the state stream of whichever trait it visits, using the same accept and
 * visit dispatch as the maximize action. Eight trait kinds are driven down and the other seven are
 * left as they are. The action carries no data besides its status subject, so all instances are
 * interchangeable and compare equal.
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

class MinimizeAction : ITraitAction {
    /**
     * Each instance gets its own status subject, which starts empty and plays no part in equality.
     */
    override val status = BehaviorSubject.create<ChangeStatusEnum>()

    override fun accept(visitor: IActionVisitor) {
        super.accept(visitor)
    }

    override fun accept(visitor: ITraitActionVisitor) {
        // Passing this selects the visitor's MinimizeAction overload.
        visitor.visit(this)
    }

    override fun visit(trait: BrightnessTrait) {
        // Writes min regardless of the current state. For example, a volume trait with min 0 that
        // sits at 35 goes to 0.
        trait.state.onNext(trait.min)
    }

    override fun visit(trait: FanSpeedTrait) {
        trait.state.onNext(trait.min)
    }

    override fun visit(trait: CCTTrait) {
        trait.state.onNext(trait.min)
    }

    override fun visit(trait: LiftTrait) {
        trait.state.onNext(trait.min)
    }

    override fun visit(trait: PlayPauseTrait) {
        trait.state.onNext(trait.min)
    }

    /**
     * X, Y, Vibrancy, Hue, Saturation and the temperature traits get no emission here.
     */
    override fun visit(trait: XTrait) {
    }

    override fun visit(trait: YTrait) {
    }

    override fun visit(trait: SwitchedTrait) {
        trait.state.onNext(trait.min)
    }

    override fun visit(trait: TiltTrait) {
        trait.state.onNext(trait.min)
    }

    override fun visit(trait: VibrancyTrait) {
    }

    override fun visit(trait: VolumeTrait) {
        trait.state.onNext(trait.min)
    }

    override fun visit(trait: HueTrait) {
    }

    override fun visit(trait: SaturationTrait) {
    }

    override fun visit(trait: TemperatureCTrait) {
    }

    override fun visit(trait: TemperatureFTrait) {
    }

    /**
     * Any MinimizeAction equals any other, since there is no per-instance value to compare.
     */
    override fun equals(other: Any?): Boolean {
        return other is MinimizeAction
    }

    override fun hashCode(): Int {
        // Every instance has the same hash, consistent with equals.
        return MinimizeAction::class.java.hashCode()
    }
}
