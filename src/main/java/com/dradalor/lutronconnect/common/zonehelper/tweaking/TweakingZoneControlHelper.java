/*
 * Adds what tweaking needs to a zone control helper: loading a preset's programming, choosing
 * whether to query, and hiding titles.
 */
package com.dradalor.lutronconnect.common.zonehelper.tweaking;

import com.dradalor.lutronconnect.common.zonehelper.ZoneControlHelper;
import com.dradalor.lutronconnect.model.ZonePresetAssignmentHolder;

public interface TweakingZoneControlHelper extends ZoneControlHelper {
    void setProgramming(ZonePresetAssignmentHolder programming);
    void setQuery(boolean query);
    void setShowTitles(boolean showTitles);
}
