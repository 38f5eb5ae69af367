/*
 * Resolves LEAP hrefs to UUIDs. It passes the href list from setParams (index 0) to a single
 * lookup on GeneralLEAPCommunicationManager and folds the replies into an href-to-UUID map.
 */
package com.dradalor.lutronconnect.manager.status;

import com.dradalor.leaplib.leapmodel.LeapLookupResultsModel;
import com.dradalor.lutronconnect.manager.GeneralLEAPCommunicationManager;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HrefToUUIDCallable implements TimedCallable<Map<String, String>>
{
    private List<String> mHrefs;

    @Override
    public int getTimeout()
    {
        return 30000;
    }

    @Override
    public void setParams(List params)
    {
        if (!CommonUtils.isNullOrEmpty(params))
        {
            mHrefs = (List<String>) params.get(0);
        }
    }

    @Override
    public Map<String, String> call() throws Exception
    {
        Map<String, String> uuidHrefMap = new HashMap<>();
        // The lookup takes an array, so the list is copied into one of matching size.
        String arr[] = new String[mHrefs.size()];
        mHrefs.toArray(arr);

        List<LeapLookupResultsModel> results = GeneralLEAPCommunicationManager.getInstance().getUUIDForHref(arr);

        for (LeapLookupResultsModel result : results)
        {
            // Hrefs with an empty result list are left out of the map, and when several results
            // come back only the first UUID is kept.
            if (!CommonUtils.isNullOrEmpty(result.getResults()))
            {
                String uuid = result.getResults().get(0).getUUID();
                uuidHrefMap.put(result.getHref(), uuid);
            }
        }

        return uuidHrefMap;
    }
}
