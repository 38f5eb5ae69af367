/*
 * Picks out the shade groups that are currently open from a bulk shade group status list.
 * setParams must run first and takes the status list at index 0 and an href-to-UUID map at index
 * 1. call() indexes the statuses by href and the stored ShadeGroup records by UUID, then walks the
 * href map joining the two. Each matched group gets a ShadeStatus carrying its level and tilt, and
 * only the open ones are returned, keyed by UUID.
 */
package com.dradalor.lutronconnect.manager.status;

import com.dradalor.leaplib.leapmodel.LeapShadeGroupStatusModel;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.communication.leap.processors.LeapShadeGroupStatusModelList;
import com.dradalor.lutronconnect.model.ShadeCategoryObject;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterActiveShadeGroupsCallable implements TimedCallable<Map<String, ShadeStatus>>
{
    private LeapShadeGroupStatusModelList shadeGroupStatues;
    private Map<String, String> mHrefUuidMap;

    @Override
    public int getTimeout()
    {
        return 0;
    }

    @Override
    public void setParams(List params)
    {
        if (!CommonUtils.isNullOrEmpty(params))
        {
            shadeGroupStatues = (LeapShadeGroupStatusModelList) params.get(0);
            mHrefUuidMap = (Map<String, String>) params.get(1);
        }
    }

    @Override
    public Map<String, ShadeStatus> call() throws Exception
    {
        AppLog.d("StatusDebug.", "filtering shade statuses");

        // Keyed by shade group href; if two statuses share an href, the later one wins.
        Map<String, LeapShadeGroupStatusModel> hrefStatusMap = new HashMap<>();
        for (LeapShadeGroupStatusModel status : shadeGroupStatues)
        {
            hrefStatusMap.put(status.getShadegroup().getHref(), status);
        }

        Map<String, ShadeStatus> uidActiveShadeMap = new HashMap<>();


        Map<String, ShadeCategoryObject> uuidShadeMap = new HashMap<>();
        for (ShadeGroup group : ShadeGroup.loadAll())
        {
            uuidShadeMap.put(group.getUUID(), group);
        }

        for (Map.Entry<String, String> uuidEntry : mHrefUuidMap.entrySet())
        {
            // Hrefs with no status in this response are skipped rather than reported closed.
            LeapShadeGroupStatusModel status = hrefStatusMap.get(uuidEntry.getKey());
            if (status == null)
            {
                continue;
            }
            String uuid = uuidEntry.getValue();
            ShadeCategoryObject shade = uuidShadeMap.get(uuid);

            ShadeStatus shadeStatus = new ShadeStatus(shade);
            shadeStatus.setLevel(status.getLevel());
            shadeStatus.setTilt(status.getTilt());


            // A UUID with no stored ShadeGroup gives a null shade, so it is dropped even if its
            // level or tilt would count as open.
            if (shade != null && shadeStatus.isShadeOpen())
            {
                uidActiveShadeMap.put(uuid, shadeStatus);
            }
        }

        AppLog.d("StatusDebug.", "returning active shades");
        return uidActiveShadeMap;
    }
}
