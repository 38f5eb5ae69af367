package com.dradalor.model.filters

import com.dradalor.model.traits.ITraitVisitor

/**
 * A trait visitor used as a predicate: visit a trait, then read the flag.
 */
interface ITraitFilter : ITraitVisitor {
    /**
     * set by each visit; true when the last visited trait matches this filter
     */
    var filterConditionMet : Boolean
}
