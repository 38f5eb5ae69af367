package com.dradalor.lutronconnect.manager.status;

import com.dradalor.leaplib.leapmodel.LeapLookupResultsModel;
import com.dradalor.lutronconnect.manager.GeneralLEAPCommunicationManager;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Looks up the href for each UUID over LEAP. The result maps each UUID to the first href returned
 * for it.
 */
public class UUIDToHrefCallable implements TimedCallable<Map<String, String>>
{
    private final List<String> mUUIDs;

    /**
     * Creates a new {@link UUIDToHrefCallable} to convert the given  {@link List} of UUIDs to a list of HREFs.
     *
     * @param mUUIDs A {@link List} of UUID {@link String}s
     */
    public UUIDToHrefCallable(List<String> mUUIDs)
    {
        this.mUUIDs = mUUIDs;
    }

    @Override
    public int getTimeout()
    {
        // TODO: should this really be a manual timeout?
        return (int) TimeUnit.SECONDS.toMillis(30);
    }

    /**
     * Parameters are ignored; the UUIDs come only from the constructor.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void setParams(List params)
    {
        // empty
    }

    @Override
    public Map<String, String> call() throws Exception
    {
        // A null or empty list throws instead of making an empty lookup.
        if (CommonUtils.isNullOrEmpty(mUUIDs))
        {
            throw new IllegalArgumentException("Invalid List of UUIDs passed.");
        }

        Map<String, String> uuidToHrefMap = new HashMap<>(mUUIDs.size());

        // Copy the UUIDs into an array for the lookup
        String[] shortHashes = new String[mUUIDs.size()];
        mUUIDs.toArray(shortHashes);

        List<LeapLookupResultsModel> searchResults = GeneralLEAPCommunicationManager.getInstance().getHrefForUUID(shortHashes);

        // UUIDs whose lookup returns no results are left out of the map, so callers must handle
        // missing keys.
        for (LeapLookupResultsModel result : searchResults)
        {
            if (CommonUtils.isNullOrEmpty(result.getResults()) == false)
            {
                String href = result.getResults().get(0).getHref();
                uuidToHrefMap.put(result.getUUID(), href);
            }
        }

        return uuidToHrefMap;
    }
}
