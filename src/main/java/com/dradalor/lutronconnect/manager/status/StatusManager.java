/*
 * Keeps maps of the light, shade and other zones that are currently active, keyed by zone UUID,
 * and tells registered receivers when the light or shade sets change. initialize clears the state
 * and runs a task chain that subscribes to LEAP zone statuses (and also shade group statuses on
 * HWQS), maps their hrefs to UUIDs and filters out the active ones. The maps are then filled from
 * those results, and only a successful run attaches the Telnet and event bus listeners that feed
 * live updates. Each live update applies an on/off rule that adds or removes one UUID and posts a
 * ZoneLevelUpdate. For lights and shades it also sets a changed flag and restarts a short debounce
 * timer that calls the receivers.
 */
package com.dradalor.lutronconnect.manager.status;

import android.os.CountDownTimer;

import com.dradalor.leaplib.leapmodel.LeapHrefModel;
import com.dradalor.leaplib.leapmodel.LeapShadeGroupStatusModel;
import com.dradalor.leaplib.leapmodel.LeapZoneStatusModel;
import com.dradalor.leaplib.leapmodel.LeapZoneStatusModelList;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.UINotificationEnum;
import com.dradalor.lutronconnect.common.callable.WaitCallable;
import com.dradalor.lutronconnect.common.favorite.ZoneLevelUpdate;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronconnect.communication.leap.processors.LeapShadeGroupStatusModelList;
import com.dradalor.lutronconnect.helper.LeapZoneHelper;
import com.dradalor.lutronconnect.listener.ZoneUpdateReceiver;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.LightZone;
import com.dradalor.lutronconnect.model.MotorZone;
import com.dradalor.lutronconnect.model.ShadeCategoryObject;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.ShadeZone;
import com.dradalor.lutronconnect.model.SystemType;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.ContinuationInjection;
import com.dradalor.taskframework.interfaces.OnCompleteListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lazily created singleton. It is registered as a Telnet zone update receiver only after a
 * successful status fetch.
 */
public class StatusManager implements ZoneUpdateReceiver
{
    private static final String LOGGER_TAG = StatusManager.class.getSimpleName();
    /**
     * Cap on consecutive state changes that only restart the timer. On the 101st change in a row
     * the receivers are notified at once, so a steady stream of updates cannot hold the notice
     * back forever.
     */
    private static final int HITS_BEFORE_NOTIFY = 100;
    /**
     * Delay in milliseconds before retrying a status request that failed with the seeding error
     * code; it is logged as 15000 / 1000 = 15 seconds.
     */
    private static final int LEAP_STATUS_RETRY_INTERVAL = 15000;
    /**
     * Debounce window in milliseconds. The timer's tick interval equals its length, so only
     * onFinish does any work.
     */
    private static final int TIME_BEFORE_NOTIFY = 500;

    private static StatusManager singletonInstance;

    /**
     * Receivers are held in a plain ArrayList, so adding one twice means it is notified twice.
     */
    private final List<StatusUpdateReceiver> mSubscribers = new ArrayList<>();

    /**
     * A null map means statuses are not loaded. initialize sets these to null before fetching, the
     * get methods then return null, and the isXActive checks return false.
     */
    private ConcurrentMap<String, LightZone> mLightZones;
    private ConcurrentMap<String, ShadeStatus> mShadeZones;
    private ConcurrentMap<String, Zone> mOtherZones;
    /**
     * Set when a light or shade membership changes, read and cleared by notifySubscribers. Changes
     * to other zones do not touch them.
     */
    private boolean mLightsChanged = false;
    private boolean mShadesChanged = false;

    /**
     * Counts changes since the last notice; it is reset by notifySubscribers.
     */
    private int mNumberOfHitsWithoutUpdate = 0;

    /**
     * The fetch chain currently running; getStatuses cancels it before replacing it.
     */
    private TaskComposer mRootTask;

    /**
     * Restarted by every state change. It fires only after TIME_BEFORE_NOTIFY ms pass with no new
     * change, and then notifies the receivers.
     */
    private final CountDownTimer mRefreshCountdown = new CountDownTimer(TIME_BEFORE_NOTIFY, TIME_BEFORE_NOTIFY)
    {
        @Override
        public void onTick(long millisUntilFinished)
        {
            // nothing
        }

        @Override
        public void onFinish()
        {
            notifySubscribers();
        }
    };

    /**
     * Private so that getInstance is the only way to get the manager.
     */
    private StatusManager()
    {
    }

    /**
     * Synchronized so that two first calls racing each other still share one instance.
     */
    public static synchronized StatusManager getInstance()
    {
        if (singletonInstance == null)
        {
            singletonInstance = new StatusManager();
        }

        return singletonInstance;
    }

    /**
     * Returns the map's live values view rather than a snapshot. It is null until a fetch fills
     * the map or a live light update creates it.
     */
    public Collection<LightZone> getActiveLights()
    {
        if (mLightZones == null)
        {
            return null;
        }
        return mLightZones.values();
    }

    public Collection<ShadeStatus> getActiveShades()
    {
        if (mShadeZones == null)
        {
            return null;
        }
        return mShadeZones.values();
    }

    /**
     * In demo mode this only installs empty light and shade maps; it fetches nothing and attaches
     * no listeners. Otherwise it drops the old state and detaches the listeners, so live updates
     * stop until the new fetch succeeds and attaches them again. mOtherZones and the hit counter
     * are left as they are.
     */
    public void initialize()
    {
        AppLog.d(LOGGER_TAG, "Initialize called");

        if (ApplicationModeHelper.isDemoMode())
        {
            mLightZones = new ConcurrentHashMap<>();
            mShadeZones = new ConcurrentHashMap<>();
            return;
        }

        mShadeZones = null;
        mLightZones = null;
        mLightsChanged = false;
        mShadesChanged = false;
        removeSystemStateListeners();
        getStatuses();
    }

    private void getStatuses()
    {
        // Stops a fetch still in flight before a new one starts.
        if (mRootTask != null)
        {
            mRootTask.cancel();
        }

        mRootTask = createStatusTaskComposer();

        // The completion callback runs on the UI thread executor.
        mRootTask.execute(new OnCompleteListener()
        {
            @Override
            public void onComplete(List results, boolean allExceptions)
            {
                // Result layout: index 0 holds the light zone chain's TranslationResult or a
                // Throwable, and on HWQS index 1 holds the shade group map or a Throwable. Any
                // other index 0 type is cast to Throwable for logging.
                if (allExceptions == false && CommonUtils.isNullOrEmpty(results) == false)
                {
                    // results for Light Zones
                    if (results.get(0) instanceof FilterActiveZonesCallable.TranslationResult)
                    {
                        FilterActiveZonesCallable.TranslationResult zoneResult = (FilterActiveZonesCallable.TranslationResult) results.get(0);
                        // Copies into a fresh concurrent map, which replaces the null set by
                        // initialize.
                        mLightZones = new ConcurrentHashMap<>(zoneResult.getActiveLights());
                        mLightsChanged = true;

                        // On RadioRA 2 the same translation result also carries the active shades.
                        // On HWQS the shades come from index 1 instead.
                        if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.RADIORA2)
                        {
                            AppLog.i(LOGGER_TAG, "Successfully updated light and shade zone statuses via LEAP.");

                            mShadeZones = new ConcurrentHashMap<>(zoneResult.getActiveShades());
                            mShadesChanged = true;
                        }
                    }
                    else
                    {
                        AppLog.e(LOGGER_TAG, "Error getting light status", (Throwable) results.get(0));
                    }

                    // on HWQS, shade group statuses arrive as a separate second result
                    if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWQS)
                    {
                        // results for Shade Group Zones
                        if (results.get(1) instanceof Map)
                        {
                            AppLog.i(LOGGER_TAG, "Successfully updated light zone and shadegroup statuses via LEAP.");

                            mShadeZones = new ConcurrentHashMap<>((Map<String, ShadeStatus>) results.get(1));
                            mShadesChanged = true;
                        }
                        else
                        {
                            AppLog.e(LOGGER_TAG, "Error getting shade group status", (Throwable) results.get(1));
                        }
                    }

                    // Listeners are attached only on this success path. After a failure, live
                    // updates are not received until initialize runs again.
                    addSystemStateListeners();
                }
                else if (allExceptions && CommonUtils.isNullOrEmpty(results) == false)
                {
                    // Only the first exception is logged when every task failed.
                    AppLog.e(LOGGER_TAG, "Error getting statuses", (Throwable) results.get(0));
                }

                // performed whatever the results were
                statusManagerStateChanged();

                AppLog.i(LOGGER_TAG, "Notifying the Zone status completed.");
                // Posted whether or not the fetch succeeded, so waiters are released either way.
                EventBus.getDefault().post(UINotificationEnum.ZONE_STATUS_COMPLETED);
            }
        }, TaskComposer.UI_THREAD_EXECUTOR);
    }

    /**
     * Detaches both live update sources: Telnet zone updates and the event bus subscription that
     * delivers LeapZoneStatusModel events.
     */
    private void removeSystemStateListeners()
    {
        AppLog.i(LOGGER_TAG, "removeSystemStateListeners called");
        TelnetManager.getInstance().removeZoneUpdateReceiver(this);
        GeneralHelper.unregisterEventBus(this);
    }

    /**
     * Counterpart of removeSystemStateListeners; it is called only after a successful status
     * fetch.
     */
    private void addSystemStateListeners()
    {
        AppLog.i(LOGGER_TAG, "addSystemStateListeners called");
        TelnetManager.getInstance().addZoneUpdateReceiver(this);
        GeneralHelper.registerEventBus(this);
    }

    public void addStatusUpdateReceiver(StatusUpdateReceiver subscriber)
    {
        mSubscribers.add(subscriber);
    }

    public void removeStatusUpdateReceiver(StatusUpdateReceiver subscriber)
    {
        // Removes one occurrence, matching the ArrayList behaviour.
        mSubscribers.remove(subscriber);
    }

    /**
     * Debounce: each change cancels the pending timer. Trace from zero: calls 1 to 100 raise the
     * counter to 100 and restart the 500 ms timer each time, and call 101 sees 100 and notifies at
     * once. A 500 ms pause at any point lets the timer fire and reset the counter.
     */
    private void statusManagerStateChanged()
    {
        mRefreshCountdown.cancel();

        if (mNumberOfHitsWithoutUpdate >= HITS_BEFORE_NOTIFY)
        {
            notifySubscribers();
        }
        else
        {
            mNumberOfHitsWithoutUpdate++;
            mRefreshCountdown.start();
        }
    }

    /**
     * Each receiver gets lightsUpdated and/or shadesUpdated according to the flags. If neither
     * flag is set, nobody is called. The flags are cleared after the loop, so every receiver sees
     * the same flags.
     */
    private void notifySubscribers()
    {
        mNumberOfHitsWithoutUpdate = 0;

        for (StatusUpdateReceiver subscriber : mSubscribers)
        {
            if (mLightsChanged)
            {
                subscriber.lightsUpdated();
            }

            if (mShadesChanged)
            {
                subscriber.shadesUpdated();
            }
        }

        mLightsChanged = false;
        mShadesChanged = false;
    }

    @Override
    public int integrationID()
    {
        return -1;
    }

    /**
     * Each value is "callType,level". Call type 1 is a level; call types 14 and 9 are treated as a
     * tilt for shades. An entry with any other call type is skipped.
     */
    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones)
    {
        AppLog.i(LOGGER_TAG, "zoneUpdateReceived called");
        // Keys are integration IDs, and each entry is handled on its own.
        for (Map.Entry<Integer, String> entrySet : updatedZones.entrySet())
        {
            String[] parts = entrySet.getValue().split(",");

            // A value with no comma has no level and is skipped.
            if (parts.length > 1)
            {
                String callType = parts[0];
                Float levelFromUpdate = null;

                try
                {
                    // A level that does not parse is logged, and only that entry is skipped.
                    levelFromUpdate = Float.parseFloat(parts[1]);
                }
                catch (NumberFormatException e)
                {
                    AppLog.e(LOGGER_TAG, e.getLocalizedMessage(), e);
                    continue;
                }

                Float shadeTiltLevel = null;

                if ("1".equals(callType))
                {
                    // do nothing
                }
                else if ("14".equals(callType) || "9".equals(callType))
                {
                    // The value moves to the tilt and the level becomes null. Lights and other
                    // zones then return early on the null level, shades update only their tilt,
                    // and a motor zone's null level is normalized to 0.0.
                    shadeTiltLevel = levelFromUpdate;
                    levelFromUpdate = null;
                }
                else
                {
                    continue;
                }

                // If no zone matches the ID, zone is null, no instanceof branch matches, and
                // applyActiveRuleForZone returns at its null check.
                Zone zone = Zone.loadZoneByIntegrationId(entrySet.getKey());
                SystemType systemType = SystemManager.getInstance().safeGetCurrentSystemType();

                // A shade zone or shade group on a system type other than the one checked here
                // falls through to the later branches.
                if (zone instanceof LightZone)
                {
                    applyActiveRuleForLights((LightZone) zone, levelFromUpdate);
                }
                else if (zone instanceof ShadeZone && systemType == SystemType.RADIORA2)
                {
                    applyActiveRuleForShades((ShadeCategoryObject) zone, levelFromUpdate, shadeTiltLevel);
                }
                else if (zone instanceof ShadeGroup && systemType == SystemType.HWQS)
                {
                    applyActiveRuleForShades((ShadeCategoryObject) zone, levelFromUpdate, shadeTiltLevel);
                }
                else if (zone instanceof MotorZone)
                {
                    // Motor example: a level of 2.0 or 3.0 becomes 100.0 and the zone counts as
                    // active, while 1.0 becomes 0.0.
                    applyActiveRuleForZone(zone, normalizeMotorLevel(levelFromUpdate));
                }
                else
                {
                    applyActiveRuleForZone(zone, levelFromUpdate);
                }
            }
        }
    }

    /**
     * With no threadMode given, EventBus calls this on the posting thread. Only lights found by
     * href and controlled through LEAP are updated.
     */
    @Subscribe
    public void onEventBackgroundThread(LeapZoneStatusModel status)
    {
        LeapHrefModel zoneModel = status.getZone();
        AppLog.d("StatusDebug.", "received leap zone status " + zoneModel.getHref());
        LightZone lightZone = LightZone.loadByHref(zoneModel.getHref());

        if (lightZone != null && LeapZoneHelper.isZoneControlledByLeap(lightZone))
        {
            applyActiveRuleForLights(lightZone, status.getLevel());

        }
    }

    /**
     * A zone is active if its UUID is in any of the three maps.
     */
    public boolean isZoneActive(Zone zone)
    {
        return isLightActive(zone) || isShadeActive(zone) || isOtherActive(zone);
    }

    private boolean isOtherActive(Zone zone)
    {
        if (mOtherZones == null)
        {
            return false;
        }

        return mOtherZones.containsKey(zone.getUUID());
    }

    private boolean isShadeActive(Zone zone)
    {
        if (mShadeZones == null)
        {
            return false;
        }

        return mShadeZones.containsKey(zone.getUUID());
    }

    private boolean isLightActive(Zone zone)
    {
        if (mLightZones == null)
        {
            return false;
        }

        return mLightZones.containsKey(zone.getUUID());
    }

    // BEGIN STATUS RETRIEVAL METHODS & INNER CLASSES

    /**
     * Creates a {@link TaskComposer} for retrieving all statii from the system.
     *
     * @return {@link TaskComposer}, which, upon finishing, returns a {@link List} of all the created statii.
     */
    private TaskComposer createStatusTaskComposer()
    {
        // On HWQS the light zone chain and the shade group chain run in parallel. getStatuses
        // reads index 0 as the zone result and index 1 as the shade group result. Other system
        // types run only the zone chain.
        TaskComposer zoneStatusCallable = createZoneStatusTaskComposer();

        if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWQS)
        {
            // HWQS needs both light zone and shade group statuses
            TaskComposer rtn = new TaskComposer();
            rtn.followInParallel(false, zoneStatusCallable, createShadeGroupStatusTaskComposer());

            return rtn;
        }

        return zoneStatusCallable;
    }

    /**
     * Creates a {@link TaskComposer} for retrieving the statii of only Light Zones from the system.
     *
     * @return {@link TaskComposer}, which, upon finishing, returns a {@link TranslationResult} of the created Light Zones statii.
     */
    private TaskComposer createZoneStatusTaskComposer()
    {
        // Captured by both injections below. It is cleared and refilled on each run, so the filter
        // step sees the statuses from the latest subscribe.
        final LeapZoneStatusModelList zoneStatuses = new LeapZoneStatusModelList();

        TaskComposer composer = new TaskComposer();
        composer.followWith(true, new ZoneStatusSubscribeCallable());
        composer.followWith(false, new ContinuationInjection()
        {
            @Override
            public List inject(List input)
            {
                // Statuses lead to a nested chain (href lookup, then filter) being returned as the
                // next step. A Throwable leads to a possible retry. Anything else, or an empty
                // input, yields null.
                if (CommonUtils.isNullOrEmpty(input) == false)
                {
                    if (input.get(0) instanceof LeapZoneStatusModel)
                    {
                        zoneStatuses.clear();
                        // Only the first element's type decides the branch, and then the whole
                        // input list is copied in.
                        zoneStatuses.addAll(input);
                        AppLog.d("StatusDebug.", "time to look up zone statuses ");
                        // let's process
                        List<String> hrefsFromSubscription = new ArrayList<String>();

                        for (LeapZoneStatusModel s : zoneStatuses)
                        {
                            hrefsFromSubscription.add(s.getZone().getHref());
                        }

                        HrefToUUIDCallable hrefToUUIDTask = new HrefToUUIDCallable();
                        // The href list is wrapped in a one-element list, so the lookup receives
                        // it as its single parameter.
                        hrefToUUIDTask.setParams(Collections.singletonList(hrefsFromSubscription));

                        ContinuationInjection filterActiveZonesInjection = new ContinuationInjection()
                        {
                            @Override
                            public List inject(List taskResults)
                            {
                                if (CommonUtils.isNullOrEmpty(taskResults) == false)
                                {
                                    FilterActiveZonesCallable filterTask = new FilterActiveZonesCallable();
                                    List filterParams = new ArrayList();
                                    // The filter takes two parameters in order: the status list,
                                    // then the first result of the href lookup.
                                    filterParams.add(zoneStatuses);
                                    filterParams.add(taskResults.get(0));
                                    filterTask.setParams(filterParams);
                                    return Collections.singletonList(filterTask);
                                }

                                AppLog.i(LOGGER_TAG, "No ZoneStatus Results to filter.");
                                return null;
                            }
                        };

                        TaskComposer tc = new TaskComposer(hrefToUUIDTask);
                        tc.followWith(false, filterActiveZonesInjection);

                        return Collections.singletonList(tc);
                    }
                    else if (input.get(0) instanceof Throwable)
                    {
                        // A fresh zone composer is built for the retry, with its own status list
                        // and its own error handling.
                        return retryGetStatusIfNeeded((Throwable) input.get(0), createZoneStatusTaskComposer());
                    }
                }

                AppLog.i(LOGGER_TAG, "Zone status Results are null.");
                return null;
            }
        });

        return composer;
    }

    /**
     * Creates a {@link TaskComposer} for retrieving the statii of only Shade Groups from the system.
     *
     * @return {@link TaskComposer}, which, upon finishing, returns a {@link Map} of all the created Shade Group statii.
     */
    private TaskComposer createShadeGroupStatusTaskComposer()
    {
        // Mirrors the light zone chain for shade groups, with its own captured status list and
        // FilterActiveShadeGroupsCallable as the last step.
        final LeapShadeGroupStatusModelList shadeGroupStatuses = new LeapShadeGroupStatusModelList();

        TaskComposer composer = new TaskComposer();
        composer.followWith(true, new ShadeGroupStatusCallable()); // main task
        composer.followWith(false, new ContinuationInjection()
        {
            @Override
            public List inject(List input)
            {
                if (CommonUtils.isNullOrEmpty(input) == false)
                {
                    if (input.get(0) instanceof LeapShadeGroupStatusModel)
                    {
                        shadeGroupStatuses.clear();
                        shadeGroupStatuses.addAll(input);

                        // let's fetch the UUIDs from the Hrefs!
                        List<String> hrefsFromSearch = new ArrayList<String>();

                        // Hrefs are taken from each status's shade group reference, in the same
                        // order as the statuses.
                        for (LeapShadeGroupStatusModel status : shadeGroupStatuses)
                        {
                            hrefsFromSearch.add(status.getShadegroup().getHref());
                        }

                        HrefToUUIDCallable hrefToUUIDTask = new HrefToUUIDCallable();
                        hrefToUUIDTask.setParams(Collections.singletonList(hrefsFromSearch));

                        ContinuationInjection filterActiveShadeGroupsInjection = new ContinuationInjection()
                        {
                            @Override
                            public List inject(List taskResults)
                            {
                                if (CommonUtils.isNullOrEmpty(taskResults) == false)
                                {
                                    FilterActiveShadeGroupsCallable filterTask = new FilterActiveShadeGroupsCallable();
                                    List params = new ArrayList();
                                    params.add(shadeGroupStatuses);
                                    params.add(taskResults.get(0));
                                    filterTask.setParams(params);
                                    return Collections.singletonList(filterTask);
                                }

                                AppLog.i(LOGGER_TAG, "No ShadeGroupStatus Results to filter.");
                                return null;
                            }
                        };

                        TaskComposer taskComposer = new TaskComposer(hrefToUUIDTask);
                        taskComposer.followWith(false, filterActiveShadeGroupsInjection);

                        return Collections.singletonList(taskComposer);

                    }
                    else if (input.get(0) instanceof Throwable)
                    {
                        // As with zones, a fresh shade group composer is built for the possible
                        // retry.
                        return retryGetStatusIfNeeded((Throwable) input.get(0), createShadeGroupStatusTaskComposer());
                    }
                }

                AppLog.i(LOGGER_TAG, "Shade group status Results are null.");
                return null;
            }
        });

        return composer;
    }

    /**
     * Given the {@link Throwable} error and the task, retry it asynchronously, if necessary.
     *
     * @param e             A {@link Throwable} object that might be thrown by the task
     * @param taskToRetry   A {@link TaskComposer} that should be retried
     *
     * @return A {@link List} holding a single {@link TaskComposer} that waits and then runs the task
     *         again.  If this task shouldn't be retried for whatever reason, this method
     *         will return {@code null}.
     */
    private List<TaskComposer> retryGetStatusIfNeeded(final Throwable e, final TaskComposer taskToRetry)
    {
        // Only a LEAPResponseException carrying the seeding error code leads to a retry. Every
        // other error is logged and ends that chain. The retried composer has the same handling,
        // so each new seeding error schedules another 15 s wait.
        if (e instanceof LEAPResponseException)
        {
            LEAPResponseException leapException = (LEAPResponseException) e;
            int exceptionCode = leapException.getLeapExceptionDetail().getErrorCode();

            // Check for "Status is not yet ready error" ...
            if (exceptionCode == LEAPStatusErrorCode.SEEDING.getLeapErrorCodeNumber())
            {
                // Waits LEAP_STATUS_RETRY_INTERVAL ms. The injection then ignores the wait's
                // result and returns the composer to retry.
                TaskComposer taskCopy1 = new TaskComposer(new WaitCallable(LEAP_STATUS_RETRY_INTERVAL));
                taskCopy1.followWith(false, new ContinuationInjection()
                {
                    @Override
                    public List inject(List results)
                    {
                        return Collections.singletonList(taskToRetry);
                    }
                });

                AppLog.i(LOGGER_TAG,
                          String.format(Locale.US, "Got LEAP exception for %s. Trying again in %d second(s)...",
                          leapException.getLeapExceptionDetail().getUrl(), (LEAP_STATUS_RETRY_INTERVAL / 1000)));

                return Collections.singletonList(taskCopy1);
            }
            else
            {
                // deal with errors other than those related to LEAP seeding
                AppLog.e(LOGGER_TAG, String.format(Locale.US, "Got LEAP exception for %s with unexpected error code: %d. Will not retry.",
                            leapException.getLeapExceptionDetail().getUrl(), exceptionCode));
            }
        }
        else
        {
            AppLog.e(LOGGER_TAG, e.getLocalizedMessage(), e);
        }

        return null;
    }

    // END STATUS RETRIEVAL METHODS

    private void applyActiveRuleForLights(LightZone lightZone, Float level)
    {
        // A tilt-only update arrives with a null level and leaves the light unchanged.
        if (level == null)
        {
            return;
        }

        // Created here when a live update arrives before any fetch has filled the map.
        if (mLightZones == null)
        {
            mLightZones = new ConcurrentHashMap<>();
        }

        String uuid = lightZone.getUUID();

        // The level is rounded first: 0.4 becomes 0 and 37.6 becomes 38. Only transitions act,
        // meaning adding an absent UUID or removing a present one, so repeated updates in the same
        // state fire no flag, timer or event.
        if (ZoneControlLevelHelper.isLevelAtLowerBound(Math.round(level)))
        {
            if (mLightZones.containsKey(uuid))
            {
                mLightZones.remove(uuid);

                mLightsChanged = true;
                statusManagerStateChanged();
                updateDeviceState(lightZone.getUUID(), false);
            }
        }
        else
        {
            if (!mLightZones.containsKey(uuid))
            {
                mLightZones.put(uuid, lightZone);

                mLightsChanged = true;
                statusManagerStateChanged();
                updateDeviceState(lightZone.getUUID(), true);
            }
        }
    }

    /**
     * An active shade keeps its stored ShadeStatus, so a level-only or tilt-only update merges
     * with the earlier values. An inactive shade starts from a new ShadeStatus, so its earlier
     * values are not kept.
     */
    private void applyActiveRuleForShades(ShadeCategoryObject shadeZoneOrGroup, Float level, Float tiltLevel)
    {
        if (mShadeZones == null)
        {
            mShadeZones = new ConcurrentHashMap<>();
        }

        ShadeStatus status;

        if (mShadeZones.containsKey(shadeZoneOrGroup.getUUID()))
        {
            status = mShadeZones.get(shadeZoneOrGroup.getUUID());
        }
        else
        {
            status = new ShadeStatus(shadeZoneOrGroup);
        }

        if (level != null)
        {
            status.setLevel(level);
        }

        if (tiltLevel != null)
        {
            status.setTilt(tiltLevel);
        }

        // always use the UUID of the controlled entity ( shadezone or shadegroup ) to store to mShadeZones
        String uuid = shadeZoneOrGroup.getUUID();

        // isShadeOpen on the merged status decides membership. As with lights, only an add or a
        // remove triggers the flag, the timer and the event.
        if (status.isShadeOpen())
        {
            if (!mShadeZones.containsKey(uuid))
            {
                mShadeZones.put(uuid, status);

                mShadesChanged = true;
                statusManagerStateChanged();
                updateDeviceState(shadeZoneOrGroup.getUUID(), true);
            }
        }
        else
        {
            if (mShadeZones.containsKey(uuid))
            {
                mShadeZones.remove(uuid);

                mShadesChanged = true;
                statusManagerStateChanged();
                updateDeviceState(shadeZoneOrGroup.getUUID(), false);
            }
        }
    }

    /**
     * 2.0 or 3.0 becomes 100.0. Every other value, null included, becomes 0.0.
     */
    private Float normalizeMotorLevel(Float level)
    {
        // TODO: lets be careful here we just normalize to clear the status or not.
        if (level != null && (level == 2.0f || level == 3.0f))
        {
            return 100.0f;
        }
        else
        {
            return 0.0f;
        }
    }

    /**
     * Uses the same rounding and lower bound rule as lights, but sets no flag and restarts no
     * timer. A change here only posts a ZoneLevelUpdate and never reaches StatusUpdateReceivers.
     */
    private void applyActiveRuleForZone(Zone zone, Float level)
    {
        if (level == null || zone == null)
        {
            return;
        }

        if (mOtherZones == null)
        {
            mOtherZones = new ConcurrentHashMap<>();
        }

        String uuid = zone.getUUID();
        if (ZoneControlLevelHelper.isLevelAtLowerBound(Math.round(level)))
        {
            if (mOtherZones.containsKey(uuid))
            {
                mOtherZones.remove(uuid);
                updateDeviceState(zone.getUUID(), false);
            }
        }
        else
        {
            if (!mOtherZones.containsKey(uuid))
            {
                mOtherZones.put(uuid, zone);
                updateDeviceState(zone.getUUID(), true);
            }
        }
    }

    /**
     * Update the state of a Zone given by UUID as active or not active.
     *
     * @param zoneUUID The UUID of the Zone to update.
     * @param isActive True if active, else false.
     */
    protected void updateDeviceState(String zoneUUID, boolean isActive)
    {
        // A null UUID is logged and no event is posted.
        if (zoneUUID != null)
        {
            ZoneLevelUpdate update = new ZoneLevelUpdate(zoneUUID, isActive);
            EventBus.getDefault().post(update);
        }
        else
        {
            AppLog.e(LOGGER_TAG, "Uuid can't be null");
        }
    }

}
