/*
 * Works out which actions a trait supports by double dispatch: the constructor passes this object
 * to the trait's accept, and the visit overload that runs replaces actions with a fixed list for
 * that trait type. After construction, ignore and only narrow that list in place and return the
 * same instance, so calls can be chained. Each filter works on the result of the one before, so a
 * later call can only shrink the list further.
 */
package com.dradalor.model.actions.traitActions

import com.dradalor.model.actions.IAction
import com.dradalor.model.actions.IActionProvider
import com.dradalor.model.traits.BrightnessTrait
import com.dradalor.model.traits.CCTTrait
import com.dradalor.model.traits.FanSpeedTrait
import com.dradalor.model.traits.HueTrait
import com.dradalor.model.traits.ITrait
import com.dradalor.model.traits.ITraitVisitor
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

import kotlin.reflect.KClass

/**
 * Provides the list of TraitActions for a
 * particular trait.
 */
class TraitActionProvider(private val trait: ITrait<*>) : IActionProvider<ITraitAction>, ITraitVisitor {
    /**
     * Starts empty, so if accept calls no visit overload, no actions are offered.
     */
    override var actions: List<ITraitAction> = listOf()
    init {
        // Runs after actions is initialised, because Kotlin runs property initialisers and init
        // blocks in declaration order; if they were swapped, the empty list would overwrite what
        // visit set.
        trait.accept(this)
    }

    /**
     * Drops every action that is an instance of any given class, including subclasses, because
     * isInstance is used. Called with no arguments, it removes nothing.
     */
    fun ignore(vararg actionType:KClass<out IAction>) : TraitActionProvider {
        actions = actions.filter{
            !actionType.any{ type ->
                type.isInstance(it)
            }
        }
        // Returning this allows chains such as
        // TraitActionProvider(t).ignore(A::class).only(B::class).
        return this
    }

    /**
     * Keeps only actions matching at least one given class; called with no arguments, it empties
     * the list. For a brightness trait, only(ToggleAction::class) leaves the single ToggleAction
     * out of six, unless other actions subclass it.
     */
    fun only(vararg actionType:KClass<out IAction>) : TraitActionProvider {
        actions = actions.filter{
            actionType.any{ type ->
                type.isInstance(it)
            }
        }
        return this
    }

    /**
     * The filters keep list order, so this order is the order callers receive.
     */
    override fun visit(trait: BrightnessTrait) {
        actions = listOf(
                MaximizeAction(),
                IncreaseAction(),
                ToggleAction(),
                DecreaseAction(),
                MinimizeAction(),
                SetValueAction()
        )
    }

    override fun visit(trait: CCTTrait) {
        actions = listOf(
                IncreaseAction(),
                SetValueAction(),
                DecreaseAction()
        )
    }

    override fun visit(trait: FanSpeedTrait) {
        actions = listOf(
                MaximizeAction(),
                IncreaseAction(),
                SetValueAction(),
                DecreaseAction(),
                MinimizeAction()
        )
    }

    override fun visit(trait: HueTrait) {
        // Hue, X and Y traits offer only setting a value.
        actions = listOf(
             SetValueAction()
        )
    }

    /**
     * Lift, PlayPause and Switched traits get increase, toggle and decrease but no set value.
     */
    override fun visit(trait: LiftTrait) {
        actions = listOf(
                IncreaseAction(),
                ToggleAction(),
                DecreaseAction()
        )
    }

    override fun visit(trait: PlayPauseTrait) {
        actions = listOf(
                IncreaseAction(),
                ToggleAction(),
                DecreaseAction()
        )
    }

    override fun visit(trait: SaturationTrait) {
        actions = listOf(
                IncreaseAction(),
                SetValueAction(),
                DecreaseAction()
        )
    }

    override fun visit(trait: SwitchedTrait) {
        actions = listOf(
                IncreaseAction(),
                ToggleAction(),
                DecreaseAction()
        )
    }

    override fun visit(trait: TemperatureCTrait) {
        actions = listOf(
                IncreaseAction(),
                SetValueAction(),
                DecreaseAction()
        )
    }

    override fun visit(trait: TemperatureFTrait) {
        actions = listOf(
                IncreaseAction(),
                SetValueAction(),
                DecreaseAction()
        )
    }

    override fun visit(trait: TiltTrait) {
        actions = listOf(
                IncreaseAction(),
                SetValueAction(),
                DecreaseAction()
        )
    }

    override fun visit(trait: VibrancyTrait) {
        // Vibrancy can only be toggled.
        actions = listOf(
                ToggleAction()
        )
    }

    override fun visit(trait: VolumeTrait) {
        actions = listOf(
                MaximizeAction(),
                IncreaseAction(),
                ToggleAction(),
                DecreaseAction(),
                MinimizeAction(),
                SetValueAction()
        )
    }

    override fun visit(trait: XTrait) {
        actions = listOf(
                SetValueAction()
        )
    }

    override fun visit(trait: YTrait) {
        actions = listOf(
                SetValueAction()
        )
    }

}
