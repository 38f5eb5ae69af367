/*
 * Holds a colour temperature under the JSON key Kelvin, as a boxed Integer that stays null when
 * absent.
 */
package com.dradalor.leaplib.leapmodel.zone;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WhiteTuningLevel {

    @JsonProperty("Kelvin")
    private Integer mKelvin;

    public Integer getKelvin() {
        return mKelvin;
    }

    public void setKelvin(Integer kelvin) {
        mKelvin = kelvin;
    }

}
