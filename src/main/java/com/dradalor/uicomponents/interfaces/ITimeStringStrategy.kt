/*
 * Extends duration formatting with overloads that turn times, event types, astronomic types and
 * offsets, and string resource IDs into display text.
 */
package com.dradalor.uicomponents.interfaces

import androidx.annotation.StringRes
import com.dradalor.model.enums.AstronomicOffsetEnum
import com.dradalor.model.enums.AstronomicTypeEnum
import com.dradalor.model.enums.TimeEventTypeEnum
import com.dradalor.model.time.ITime

interface ITimeStringStrategy : IDurationStringer{
    fun asString(time: ITime) : String
    fun asString(type: TimeEventTypeEnum): String
    fun asString(type: AstronomicTypeEnum): String
    fun asString(type: AstronomicOffsetEnum): String
    /**
     * Takes an Android string resource ID, as the annotation requires.
     */
    fun asString(@StringRes timeType: Int): String
}
