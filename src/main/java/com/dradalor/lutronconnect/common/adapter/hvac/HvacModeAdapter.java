/*
 * Offers the HVAC's available operating modes as option buttons, copied into a new list, and marks
 * the helper's current mode as the active one.
 */
package com.dradalor.lutronconnect.common.adapter.hvac;

import android.content.Context;

import com.dradalor.lutronconnect.common.HVACHelper;

import java.util.ArrayList;
import java.util.List;

public class HvacModeAdapter extends HvacBaseModeAdapter {

    public HvacModeAdapter(final HVACHelper hvacHelper, final Context context) {
        super(hvacHelper, context);
    }

    @Override
    protected List<HVACHelper.HvacEnum> getDataSource(final HVACHelper hvacHelper) {
        return new ArrayList<>(hvacHelper.getHVAC().getAvailableOperatingModes());
    }

    @Override
    protected HVACHelper.HvacEnum getHvacItemState() {
        return mHVACHelper.getState().getMode();
    }
}
