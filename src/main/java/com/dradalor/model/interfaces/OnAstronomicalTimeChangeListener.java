/*
 * A callback that receives a sunrise or sunset type together with a Joda-Time Duration.
 */
package com.dradalor.model.interfaces;

import com.dradalor.model.enums.AstronomicTypeEnum;

import org.joda.time.Duration;

public interface OnAstronomicalTimeChangeListener {
    public void onAstronomicalTimeChange(AstronomicTypeEnum type, Duration duration);
}
