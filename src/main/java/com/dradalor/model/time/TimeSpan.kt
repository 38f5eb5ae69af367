package com.dradalor.model.time

import com.dradalor.model.enums.AstronomicTypeEnum
import org.joda.time.Duration

/**
 * Class for time spans
 */
data class TimeSpan(var startTime: ITime, var endTime: ITime) {

    companion object {
        /**
         * Creates a timespan that starts at sunset and stops at sunrise
         */
        fun onlyAtNight(): TimeSpan {
            // Zero offsets, so the span runs exactly from sunset to the next sunrise and crosses
            // midnight.
            return TimeSpan(startTime= AstronomicTime(type = AstronomicTypeEnum.Sunset, offset = Duration.ZERO),
                    endTime= AstronomicTime(type = AstronomicTypeEnum.Sunrise, offset= Duration.ZERO))
        }

    }
}
