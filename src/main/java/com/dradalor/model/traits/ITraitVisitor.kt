/*
 * One visit overload per concrete trait; each trait's accept selects it by the static type of
 * this, so a new trait needs an overload here that every implementer must supply.
 */
package com.dradalor.model.traits

interface ITraitVisitor {
    fun visit(trait: BrightnessTrait)
    fun visit(trait: CCTTrait)
    fun visit(trait: FanSpeedTrait)
    fun visit(trait: HueTrait)
    fun visit(trait: LiftTrait)
    fun visit(trait: PlayPauseTrait)
    fun visit(trait: SaturationTrait)
    fun visit(trait: SwitchedTrait)
    fun visit(trait: TemperatureCTrait)
    fun visit(trait: TemperatureFTrait)
    fun visit(trait: TiltTrait)
    fun visit(trait: VolumeTrait)
    fun visit(trait: XTrait)
    fun visit(trait: YTrait)
    fun visit(trait: VibrancyTrait)
}
