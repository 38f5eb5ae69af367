/*
 * Spectrum zone helper for tweaking screens that meets the TweakingZoneControlHelper contract with
 * empty methods, ignoring programming, title and query settings. queryZoneLevel is also overridden
 * so that no level query is sent.
 */
package com.dradalor.lutronconnect.common.zonehelper;

import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingZoneControlHelper;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.model.ZonePresetAssignmentHolder;

public class TweakingSpectrumZoneControlHelper extends SpectrumZoneControlHelper implements
        TweakingZoneControlHelper {

    public TweakingSpectrumZoneControlHelper(Zone zone) {
        super(zone);
    }

    @Override
    public void setProgramming(ZonePresetAssignmentHolder zonePresetAssignmentHolder) {
        // no-op
    }

    @Override
    public void setShowTitles(boolean showTitles) {
        // no-op
    }

    @Override
    public void setQuery(boolean shouldQuery) {
        // no-op
    }

    @Override
    public void queryZoneLevel() {
        // no-op
    }

}
