/*
 * Builds a task chain that reads SpectrumTune zones from the bridge and saves them as Zone rows.
 * getTaskToFetchAndInsertKetraZones runs ZoneReadCallable and then
 * mTaskToReadLeapZonesAndInsertInDb. That step returns a nested TaskComposer that runs
 * HrefToUUIDCallable on the zone and area hrefs, then transforms the zones with the resulting
 * href-to-UUID map and inserts them in one database transaction. Each stage reports its outcome as
 * a LeapZoneErrorEnum result: LEAP_ZONE_EMPTY, UUID_LOOKUP_FAILED or NONE.
 */
package com.dradalor.lutronconnect.helper;

import com.dradalor.leaplib.leapmodel.zone.LeapZoneModel;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.callable.ZoneReadCallable;
import com.dradalor.lutronconnect.common.transformer.LeapZoneToZoneDOTransformer;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.manager.status.HrefToUUIDCallable;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.ContinuationInjection;
import com.dradalor.taskframework.utils.TimedCallables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper class for Leap Zones
 */
public class LeapZoneHelper
{
    private static final String LOGGER_TAG = "LeapZoneHelper";
    // Task that takes the Leap Zones read from the bridge and inserts them in the DB
    private static final ContinuationInjection mTaskToReadLeapZonesAndInsertInDb = new ContinuationInjection()
    {
        @Override
        public List inject(List results)
        {
            // Only the first element's type is checked; the rest of the raw list is taken to hold
            // LeapZoneModel objects too.
            if (CommonUtils.isNullOrEmpty(results) || !(results.get(0) instanceof LeapZoneModel))
            {
                AppLog.e(LOGGER_TAG, "No Leap Zones received");
                return Collections.singletonList(TimedCallables.forResult(LeapZoneErrorEnum.LEAP_ZONE_EMPTY));
            }

            AppLog.i(LOGGER_TAG, "Received Leap Zone list having size : " + results.size());

            final List<LeapZoneModel> receivedLeapZoneList = new ArrayList<>(results.size());
            // Copied into a typed list that the inner continuation captures and transforms later.
            receivedLeapZoneList.addAll(results);

            // Collect the zone and area HREFs to be mapped to UUIDs
            Set<String> listOfZoneHref = new HashSet<>();
            for (LeapZoneModel leapZoneModel : receivedLeapZoneList)
            {
                // Only zones that have an href and an associated area with an href add hrefs. Both
                // go into one set, so an area shared by several zones is looked up once. Zones
                // skipped here are still passed to the transformer below.
                if (CommonUtils.isNotNullOrEmpty(leapZoneModel.getHref()) && leapZoneModel.getAssociatedArea() != null && CommonUtils.isNotNullOrEmpty(leapZoneModel.getAssociatedArea()
                        .getHref()))
                {
                    listOfZoneHref.add(leapZoneModel.getHref());
                    listOfZoneHref.add(leapZoneModel.getAssociatedArea().getHref());
                }
            }

            AppLog.i(LOGGER_TAG, "Prepared list of href to be mapped to uuid having size : " + listOfZoneHref.size());

            // Get Uuid for the Zone HREFs and insert them into the DB
            HrefToUUIDCallable hrefToUUIDCallable = new HrefToUUIDCallable();
            // The callable gets a single parameter: the list of all collected hrefs.
            hrefToUUIDCallable.setParams(Collections.singletonList(new ArrayList<>(listOfZoneHref)));
            final ContinuationInjection createAndInsertLeapZoneInDb = new ContinuationInjection()
            {
                @Override
                public List inject(List results)
                {
                    // An empty result means the href lookup produced nothing, so no zones are
                    // inserted.
                    if (CommonUtils.isNullOrEmpty(results))
                    {
                        AppLog.e(LOGGER_TAG, "Received empty list of UUIDs for the HREFs provided");
                        return Collections.singletonList(TimedCallables.forResult(LeapZoneErrorEnum.UUID_LOOKUP_FAILED));
                    }

                    // Map of HREF to UUID
                    HashMap<String, String> hrefToUUIDHashMap = (HashMap<String, String>) results.get(0);
                    AppLog.i(LOGGER_TAG, "Received href to uuid map of size : " + hrefToUUIDHashMap.size());

                    //Transforms the LeapZoneModel object to ZoneDO object
                    LeapZoneToZoneDOTransformer leapZoneToZoneDOTransformer = new LeapZoneToZoneDOTransformer(hrefToUUIDHashMap);
                    // The transformer turns each received zone into a Zone, using the map to turn
                    // hrefs into UUIDs.
                    final List<Zone> zoneList = leapZoneToZoneDOTransformer.transform(receivedLeapZoneList);

                    AppLog.i(LOGGER_TAG, "Received transformed list of size : " + zoneList.size());

                    // All inserts run inside one DaoSession transaction.
                    ProjectDaoHelper.getInstance().getDaoSession().runInTx(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            for (Zone zone : zoneList)
                            {
                                // Null entries from the transformer are skipped rather than
                                // inserted.
                                if (zone != null)
                                {
                                    zone.insert();
                                }
                            }
                        }
                    });
                    // The count logged is the transformed list size, which includes any null
                    // entries that were skipped.
                    AppLog.i(LOGGER_TAG, "Successfully inserted " + zoneList.size() + " Leap controlled Zones");
                    return Collections.singletonList(TimedCallables.forResult(LeapZoneErrorEnum.NONE));
                }
            };
            TaskComposer taskComposer = new TaskComposer(hrefToUUIDCallable);
            taskComposer.followWith(false, createAndInsertLeapZoneInDb);
            // The nested composer, HrefToUUIDCallable followed by the insert step, is returned as
            // this continuation's single result.
            return Collections.singletonList(taskComposer);
        }
    };

    private LeapZoneHelper()
    {

    }

    /**
     * Starts from an empty composer and chains the zone read, then the processing step.
     */
    public static TaskComposer getTaskToFetchAndInsertKetraZones()
    {
        AppLog.i(LOGGER_TAG, "getTaskToFetchAndInsertKetraZones called");

        TaskComposer taskComposer = new TaskComposer();
        taskComposer.followWith(true, new ZoneReadCallable(DradalorConstant.LoadTypes.SpectrumTune));
        taskComposer.followWith(true, mTaskToReadLeapZonesAndInsertInDb);
        return taskComposer;
    }

    public static boolean isZoneControlledByLeap(Zone zone)
    {
        // Only zones whose output type is SpectrumTune count as Leap-controlled.
        return zone.getOutputType() == DradalorConstant.LoadTypes.SpectrumTune;
    }

    public enum LeapZoneErrorEnum
    {
        LEAP_ZONE_EMPTY, UUID_LOOKUP_FAILED, NONE
    }
}
