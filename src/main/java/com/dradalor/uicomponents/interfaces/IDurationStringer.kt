/*
 * Contract for turning a Joda-Time Duration into display text.
 */
package com.dradalor.uicomponents.interfaces

import org.joda.time.Duration

interface IDurationStringer {
    fun asString(duration: Duration) : String
}
