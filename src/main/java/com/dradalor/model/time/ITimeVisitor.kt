package com.dradalor.model.time

/**
 * Generic interface for visiting different time implementations
 */
interface ITimeVisitor {
    /**
     * One method per implementation; adding an ITime type needs a new method here.
     */
    fun visitedAstronomicTime(astronomicTime: AstronomicTime)
    fun visitedFixedTime(fixedTime: FixedTime)
}
