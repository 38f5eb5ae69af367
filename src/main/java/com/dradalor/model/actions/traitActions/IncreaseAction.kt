/*
 * Steps a trait's current value up by that trait's resolution when the action is applied as a
 * trait visitor. Each visit overload checks that the trait's BehaviorSubject state holds a value,
 * adds the resolution, or zero when it is null, and emits the sum into the same subject. The
 * action routes itself through accept(IActionVisitor) to visitTraitAction and through
 * accept(ITraitActionVisitor) to the IncreaseAction overload. Instances are interchangeable for
 * equality, and each one carries only its own status subject.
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

class IncreaseAction: ITraitAction {

    /**
     * This repeats the default from ITraitAction, so both routes reach visitTraitAction.
     */
    override fun accept(visitor: IActionVisitor) = visitor.visitTraitAction(this)

    /**
     * No initial value, so a subscriber receives nothing until a status is emitted.
     */
    override val status = BehaviorSubject.create<ChangeStatusEnum>()

    /**
     * Any two IncreaseAction instances are equal, regardless of status.
     */
    override fun equals(other: Any?) = other is IncreaseAction

    /**
     * The hash depends only on the class, matching equals.
     */
    override fun hashCode() = IncreaseAction::class.hashCode()

    override fun accept(visitor: ITraitActionVisitor) {
        visitor.visit(this)
    }

    /**
     * The same pattern runs in every overload below. For example, state 50 with resolution 10
     * emits 60, while a null resolution re-emits 50. No upper bound is applied, so 95 with
     * resolution 10 emits 105. If the subject is empty, nothing is emitted.
     */
    override fun visit(trait: BrightnessTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! + (trait.resolution ?: 0))
        }

    }

    override fun visit(trait: FanSpeedTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! + (trait.resolution ?: 0))
        }

    }

    override fun visit(trait: CCTTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! + (trait.resolution ?: 0))
        }

    }

    override fun visit(trait: LiftTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! + (trait.resolution ?: 0))
        }

    }

    override fun visit(trait: PlayPauseTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! + (trait.resolution ?: 0))
        }

    }

    override fun visit(trait: SwitchedTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! + (trait.resolution ?: 0))
        }
    }

    override fun visit(trait: TiltTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! + (trait.resolution ?: 0))
        }
    }

    override fun visit(trait: VibrancyTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! + (trait.resolution ?: 0))
        }
    }


    override fun visit(trait: VolumeTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! + (trait.resolution ?: 0))
        }
    }

    /**
     * The 0.0 fallback keeps the addition in Double for the temperature and coordinate traits;
     * 20.0 with resolution 0.5 emits 20.5.
     */
    override fun visit(trait: TemperatureCTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! + (trait.resolution ?: 0.0))
        }
    }

    override fun visit(trait: TemperatureFTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! + (trait.resolution ?: 0.0))
        }
    }

    override fun visit(trait: XTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! + (trait.resolution ?: 0.0))
        }
    }

    override fun visit(trait: YTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! + (trait.resolution ?: 0.0))
        }
    }

    /**
     * The 0f fallback matches the Float state of hue and saturation.
     */
    override fun visit(trait: HueTrait) {
        if (trait.state.value != null) {
            trait.state.onNext(trait.state.value!! + (trait.resolution ?: 0f))
        }
    }

    override fun visit(trait: SaturationTrait) {
        // hasValue() is equivalent to the null checks in the other overloads, since a
        // BehaviorSubject never stores null.
        if (trait.state.hasValue()) {
            trait.state.onNext(trait.state.value!! + (trait.resolution ?: 0f))
        }
    }
}
