package com.dradalor.lutronconnect.manager;

import android.util.SparseArray;

import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.sharedutils.CommonUtils;

/**
 * Helper class that will track runtime changes to the export date and time for a {@link ProcessorSystem} without
 * making changes to the persisted data. When no runtime value is tracked, the persisted value is returned.
 */

public class RuntimeExportDataAndTimeTracker {

    private static final RuntimeExportDataAndTimeTracker INSTANCE =
            new RuntimeExportDataAndTimeTracker();

    /**
     * The map is keyed by the ProcessorSystem ID. It holds only runtime overrides and is never
     * persisted.
     */
    private SparseArray<String> mTrackingMap;

    private RuntimeExportDataAndTimeTracker() {
        mTrackingMap = new SparseArray<>();
    }

    public static RuntimeExportDataAndTimeTracker getInstance() {
        return INSTANCE;
    }

    /**
     * A null or empty value removes the override, so later reads fall back to the persisted export
     * date and time.
     */
    public void trackRuntimeExportDateAndTimeForSystem(ProcessorSystem processorSystem, String dateAndTime) {
        if (CommonUtils.isNullOrEmpty(dateAndTime)) {
            mTrackingMap.remove(processorSystem.getID());
        }
        else {
            mTrackingMap.put(processorSystem.getID(), dateAndTime);
        }
    }

    public String getRuntimeExportDateAndTimeForSystem(ProcessorSystem processorSystem) {
        String trackedValue = mTrackingMap.get(processorSystem.getID());
        // An empty override is never stored, so this branch also covers systems that have no
        // tracked entry at all.
        if (CommonUtils.isNullOrEmpty(trackedValue)) {
            return processorSystem.getExportDateAndTime();
        }
        else {
            return trackedValue;
        }
    }
}
