/*
 * Adds automatic-programming properties, read from the AutoProgrammerProperties key, to whatever
 * the base service model carries.
 */
package com.dradalor.leaplib.leapmodel.automaticprogramming;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapBaseServiceModel;

public class AutomaticProgrammingServiceModel extends LeapBaseServiceModel {

    @JsonProperty("AutoProgrammerProperties")
    private AutomaticProgrammingPropertiesModel mAutomaticProgrammingPropertiesModel;

    /**
     * Returns null when the JSON had no AutoProgrammerProperties object, so callers checking
     * isEnabled on the result must handle that case first.
     */
    public AutomaticProgrammingPropertiesModel getAutomaticProgrammingProperties() {
        return mAutomaticProgrammingPropertiesModel;
    }

    public void setAutomaticProgrammingProperties(
            final AutomaticProgrammingPropertiesModel automaticProgrammingPropertiesModel) {
        mAutomaticProgrammingPropertiesModel = automaticProgrammingPropertiesModel;
    }
}
