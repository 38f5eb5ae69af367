/*
 * Offers a fixed schedule choice of ON then OFF, in that display order, and maps the helper's
 * numeric schedule mode onto one of them to mark the active button.
 */
package com.dradalor.lutronconnect.common.adapter.hvac;

import android.content.Context;

import com.dradalor.lutronconnect.common.HVACHelper;

import java.util.ArrayList;
import java.util.List;

public class HvacScheduleAdapter extends HvacBaseModeAdapter {
    public HvacScheduleAdapter(final HVACHelper hvacHelper, final Context context) {
        super(hvacHelper, context);
    }

    @Override
    protected List<HVACHelper.HvacEnum> getDataSource(final HVACHelper hvacHelper) {
        final List<HVACHelper.HvacEnum> hvacEnums = new ArrayList<>();
        hvacEnums.add(HVACHelper.HvacScheduleStatus.ON);
        hvacEnums.add(HVACHelper.HvacScheduleStatus.OFF);
        return hvacEnums;
    }

    @Override
    protected HVACHelper.HvacEnum getHvacItemState() {
        HVACHelper.HvacEnum hvacEnum;
        // For example mode 2, or any value other than 1 and 3, selects OFF.
        final int mode = mHVACHelper.getState().getScheduleMode();

        // Schedule modes 1 and 3 are shown as ON, all others as OFF
        if (mode == 1 || mode == 3) {
            hvacEnum = HVACHelper.HvacScheduleStatus.ON;
        } else {
            hvacEnum = HVACHelper.HvacScheduleStatus.OFF;
        }
        return hvacEnum;
    }
}
