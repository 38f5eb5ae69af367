/*
 * Wraps the list of status entries that Jackson reads from the AutoProgrammingEventStatuses key;
 * each entry is an AutomaticProgrammingStatusModel holding its own virtual-button and button-group
 * links.
 */
package com.dradalor.leaplib.leapmodel.automaticprogramming;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AutomaticProgrammingUpdateInfoModel {

    @JsonProperty("AutoProgrammingEventStatuses")
    private List<AutomaticProgrammingStatusModel> mAutomaticProgrammingStatuses;

    public List<AutomaticProgrammingStatusModel> getAutomaticProgrammingStatuses() {
        return mAutomaticProgrammingStatuses;
    }

    public void setAutomaticProgrammingStatuses(
            final List<AutomaticProgrammingStatusModel> automaticProgrammingStatuses) {
        mAutomaticProgrammingStatuses = automaticProgrammingStatuses;
    }
}
