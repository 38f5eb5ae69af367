/*
 * Writes one caller-supplied number into whichever trait it visits, converting it to the type that
 * trait's state stream takes. The value is set through withValue, which returns the action so it
 * can be built in one expression. It must be set before any visit: newValue is lateinit, so
 * reading it earlier throws UninitializedPropertyAccessException. Dispatch follows the same
 * visitor pattern as the other trait actions, but here all fifteen visit overloads emit.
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

class SetValueAction : ITraitAction {
    override val status = BehaviorSubject.create<ChangeStatusEnum>()
    /**
     * Held as a Number so that integers and decimals share one setter. Each visit converts it,
     * while equality compares the Number exactly as it was stored.
     */
    lateinit var newValue: Number

    override fun accept(visitor: IActionVisitor) {
        super.accept(visitor)
    }

    /**
     * Overwrites any earlier value and returns this same instance, not a copy.
     */
    fun withValue(v: Number): SetValueAction {
        newValue = v
        return this
    }

    override fun accept(visitor: ITraitActionVisitor) {
        visitor.visit(this)
    }

    override fun visit(trait: BrightnessTrait) {
        // toInt truncates toward zero, so 42.9 becomes 42 for integer-state traits.
        trait.state.onNext(newValue.toInt())
    }

    override fun visit(trait: FanSpeedTrait) {
        trait.state.onNext(newValue.toInt())
    }

    override fun visit(trait: CCTTrait) {
        trait.state.onNext(newValue.toInt())
    }

    override fun visit(trait: LiftTrait) {
        trait.state.onNext(newValue.toInt())
    }

    override fun visit(trait: PlayPauseTrait) {
        trait.state.onNext(newValue.toInt())
    }

    override fun visit(trait: XTrait) {
        // X, Y and the temperature traits take a Double, which keeps fractions such as 21.5.
        trait.state.onNext(newValue.toDouble())
    }

    override fun visit(trait: YTrait) {
        trait.state.onNext(newValue.toDouble())
    }

    override fun visit(trait: SwitchedTrait) {
        trait.state.onNext(newValue.toInt())
    }

    override fun visit(trait: TiltTrait) {
        trait.state.onNext(newValue.toInt())
    }

    override fun visit(trait: VibrancyTrait) {
        trait.state.onNext(newValue.toInt())
    }

    override fun visit(trait: VolumeTrait) {
        trait.state.onNext(newValue.toInt())
    }

    override fun visit(trait: HueTrait) {
        // Hue and saturation take a Float, so a Double input loses any precision that Float cannot
        // hold.
        trait.state.onNext(newValue.toFloat())
    }

    override fun visit(trait: SaturationTrait) {
        trait.state.onNext(newValue.toFloat())
    }

    override fun visit(trait: TemperatureCTrait) {
        trait.state.onNext(newValue.toDouble())
    }

    override fun visit(trait: TemperatureFTrait) {
        trait.state.onNext(newValue.toDouble())
    }

    /**
     * Unlike the stateless sibling actions, equality includes newValue: actions with values 10 and
     * 90 differ. Two actions not yet given a value compare equal.
     */
    override fun equals(other: Any?): Boolean {
        // Compares the boxed Numbers with equals, so Int 10 and Double 10.0 are unequal even
        // though every trait would receive the same converted value from either.
        return other is SetValueAction && this::newValue.isInitialized == other::newValue.isInitialized
                && (!this::newValue.isInitialized || newValue == other.newValue)
    }

    override fun hashCode(): Int {
        // Uses the value's hash once a value is set. Unset instances all share the class hash,
        // which matches their equality with one another.
        return if (this::newValue.isInitialized) newValue.hashCode() else SetValueAction::class.java.hashCode()
    }
}
