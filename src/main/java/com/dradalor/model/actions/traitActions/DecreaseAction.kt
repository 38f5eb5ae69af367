/*
 * Steps a trait's current value down by that trait's resolution when the action is applied as a
 * trait visitor. Each visit overload reads the trait's BehaviorSubject state and, if it holds a
 * value, pushes value minus resolution back into the same subject, so the trait's subscribers
 * receive the new value. The action also takes part in two double-dispatch paths:
 * accept(IActionVisitor) routes it to visitTraitAction, and accept(ITraitActionVisitor) routes it
 * to the DecreaseAction overload. All instances compare equal, so the only per-instance data is
 * the status subject.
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

class DecreaseAction: ITraitAction {

    /**
     * Created with no initial value, so subscribers get nothing until some code emits a status;
     * each instance owns a separate subject even though instances compare equal.
     */
    override val status = BehaviorSubject.create<ChangeStatusEnum>()

    override fun accept(visitor: IActionVisitor) {
        visitor.visitTraitAction(this)
    }

    /**
     * Every DecreaseAction equals every other one, whatever its status holds.
     */
    override fun equals(other: Any?) = other is DecreaseAction

    /**
     * A class-based hash keeps hashCode consistent with the class-only equals above.
     */
    override fun hashCode() = DecreaseAction::class.hashCode()

    override fun accept(visitor: ITraitActionVisitor) {
        visitor.visit(this)
    }

    /**
     * The same pattern runs in every overload below. For example, state 50 with resolution 10
     * emits 40, and a null resolution emits 50 again, which is still a fresh emission to
     * subscribers. No bounds are applied, so 5 with resolution 10 emits -5. An empty subject is
     * left untouched.
     */
    override fun visit(trait: BrightnessTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! - (trait.resolution ?: 0))
        }

    }

    override fun visit(trait: FanSpeedTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! - (trait.resolution ?: 0))
        }

    }

    override fun visit(trait: CCTTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! - (trait.resolution ?: 0))
        }

    }

    override fun visit(trait: LiftTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! - (trait.resolution ?: 0))
        }

    }

    override fun visit(trait: PlayPauseTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! - (trait.resolution ?: 0))
        }

    }

    override fun visit(trait: SwitchedTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! - (trait.resolution ?: 0))
        }
    }

    override fun visit(trait: TiltTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! - (trait.resolution ?: 0))
        }
    }

    override fun visit(trait: VibrancyTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! - (trait.resolution ?: 0))
        }
    }


    override fun visit(trait: VolumeTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! - (trait.resolution ?: 0))
        }
    }

    /**
     * The 0.0 fallback keeps the subtraction in Double for these traits; 20.5 with resolution 0.5
     * emits 20.0.
     */
    override fun visit(trait: TemperatureCTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! - (trait.resolution ?: 0.0))
        }
    }

    override fun visit(trait: TemperatureFTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! - (trait.resolution ?: 0.0))
        }
    }

    override fun visit(trait: XTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! - (trait.resolution ?: 0.0))
        }
    }

    override fun visit(trait: YTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! - (trait.resolution ?: 0.0))
        }
    }

    /**
     * The 0f fallback matches the Float state used by hue and saturation.
     */
    override fun visit(trait: HueTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! - (trait.resolution ?: 0f))
        }
    }

    override fun visit(trait: SaturationTrait) {
        // hasValue() guards the same empty case as the null checks above, because a
        // BehaviorSubject cannot hold null.
        if (trait.state.hasValue()) {
            trait.state.onNext(trait.state.value!! - (trait.resolution ?: 0f))
        }
    }
}
