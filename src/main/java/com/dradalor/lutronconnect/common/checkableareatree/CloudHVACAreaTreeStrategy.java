/*
 * Area tree strategy that ties one HVAC device to areas. An area counts as checked when its HVAC
 * list contains the device, and a click toggles that link on the area. For cloud HVACs the click
 * also updates the device's own area mapping. Serialization stores only the device's integration
 * ID and looks the device up again in the project on restore.
 */
package com.dradalor.lutronconnect.common.checkableareatree;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.AreaTreeItem;
import com.dradalor.lutronconnect.model.CloudHVAC;
import com.dradalor.lutronconnect.model.HVAC;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Checkable strategy that maps an HVAC device to areas.
 */
public class CloudHVACAreaTreeStrategy extends AreaTreeBaseStrategy {

    /**
     * Null after a restore whose lookup failed; clicks then change nothing because of the null
     * guard.
     */
    private HVAC mHVAC;

    public CloudHVACAreaTreeStrategy(HVAC hvac) {
        mHVAC = hvac;
    }

    @Override
    public boolean isChecked(AreaTreeItem areaTreeItem) {
        if (areaTreeItem instanceof Area) {
            return ((Area) areaTreeItem).getAllHvacs().contains(mHVAC);
        }
        return false;
    }

    @Override
    public void onAreaTreeItemCheckboxClick(AreaTreeItem areaTreeItem) {
        // Map / unmap the device to the area.
        if (mHVAC != null && areaTreeItem instanceof Area) {
            Area area = (Area)areaTreeItem;
            // Current membership decides the direction, so each click flips the state that
            // isChecked reports.
            if (area.getAllHvacs().contains(mHVAC)) {
                area.removeHVAC(mHVAC);
                if (mHVAC.isCloudHVAC()) {
                    ((CloudHVAC)mHVAC).removeCloudHVACAreaMapping(area);
                }
            } else {
                area.addHvac(mHVAC);
                if (mHVAC.isCloudHVAC()) {
                    ((CloudHVAC)mHVAC).addCloudHVACAreaMapping(area);
                }
            }
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Only the integration ID is written; the device object itself is not serialized.
        out.writeInt(mHVAC.getIntegrationId().intValue());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int integrationId = in.readInt();
        try {
            // If no device has this ID, the error is logged and mHVAC stays null.
            mHVAC = ProjectManager.getHVACFromIntegrationID(integrationId);
        } catch (ObjectNotFoundException e) {
            AppLog.e(e);
        }
    }
}
