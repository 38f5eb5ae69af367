/*
 * Supplies the app guide with a schedule of three tips and keeps per-tip counters in
 * ApplicationCache. getTips expands each tip into one dated instance per day for SHOW_TIMES days,
 * starting a fixed number of days after the tracking time, and returns all instances ordered by
 * best time. Each tip carries an intent that opens SplashScreenActivity with extras naming the
 * target screen, the tab where one is set, and the tip UID. The counter methods read and write the
 * received and shown counts keyed by tip UID, each increment being a read followed by a write.
 */
package com.dradalor.lutronconnect.recommendation;

import android.content.Context;
import android.content.Intent;

import com.dradalor.featurerecommendation.interfaces.ITip;
import com.dradalor.featurerecommendation.interfaces.ITipTracker;
import com.dradalor.featurerecommendation.tips.TipBuilder;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationCache;
import com.dradalor.lutronconnect.common.enums.HomeScreenTabType;
import com.dradalor.lutronconnect.common.enums.MoveToScreenEnum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

class ConnectTipTracker implements ITipTracker {

    private static final int SHOW_TIMES = 14; // 14 days, 1 display per day
    private static final long TIP_DURATION_SHORT = 4L * 60 * 60 * 1000; // 4 hours
    private static final long TIP_DURATION_LONG = 12L * 60 * 60 * 1000; // 12 hours

    private static final String ADD_FAVORITE_SCENE_TIP_UID
            = "com.dradalor.lutronconnect.favorite_scenes_tip";
    private static final String SETUP_MORNING_SCHEDULE_TIP_UID
            = "com.dradalor.lutronconnect.morning_schedule_tip";
    private static final String SETUP_VOICE_ALIASES_TIP_UID
            = "com.dradalor.lutronconnect.setup_voice_alias_tip";

    private final Context mContext;
    private String LOGGER_TAG = ConnectTipTracker.class.getSimpleName();
    private final long mFirstTimeConnectedToSystem;

    public ConnectTipTracker(Context context, long firstTimeConnectedToSystem) {
        // Only the application context is kept, so the tracker does not hold on to an activity.
        mContext = context.getApplicationContext();
        mFirstTimeConnectedToSystem = firstTimeConnectedToSystem;
    }

    /**
     * Use the time that a user's system is first connected as the reference point for scheduling
     * tips.
     */
    @Override
    public List<ITip> getTips() {
        Calendar firstTimeConnectedToSystem = Calendar.getInstance();
        firstTimeConnectedToSystem.setTimeInMillis(mFirstTimeConnectedToSystem);

        try {
            // The capacity of 1 is only an initial size; on success the list grows to 3 tips ×
            // SHOW_TIMES = 42 instances.
            List<ITip> tipList = new ArrayList<>(1);

            //setup voice control
            Intent setupVoiceIntent = new Intent(mContext, SplashScreenActivity.class);
            setupVoiceIntent.putExtra("move_to_screen",
                    MoveToScreenEnum.VOICE);
            setupVoiceIntent.putExtra("tip_uid",
                    SETUP_VOICE_ALIASES_TIP_UID);

            // Settings made on this builder apply to every dated instance that addTip builds from
            // it.
            TipBuilder setupVoiceAliasesTip
                    = new TipBuilder(ConnectTipTracker.this,
                    SETUP_VOICE_ALIASES_TIP_UID,
                    mContext.getString(R.string.recommendation_message_control_dradalor_with_your_voice))
                    .showAtTimeOfDay(9, 0)
                    .showForDuration(TIP_DURATION_LONG)
                    .showMaxTimes(SHOW_TIMES)
                    .clickDestination(setupVoiceIntent);

            // The voice tip starts two days after the tracking time, e.g. tracking on the 1st
            // gives days 3 through 16, each shown at 9:00 for 12 hours.
            addTip(setupVoiceAliasesTip, 2, SHOW_TIMES, tipList);

            //schedule events
            Intent morningScheduleIntent = new Intent(mContext, SplashScreenActivity.class);
            morningScheduleIntent.putExtra("move_to_screen",
                    MoveToScreenEnum.HOMEGLANCE);
            morningScheduleIntent.putExtra("select_tab",
                    HomeScreenTabType.EVENTS);
            morningScheduleIntent.putExtra("tip_uid",
                    SETUP_MORNING_SCHEDULE_TIP_UID);

            TipBuilder setupMorningScheduleTip
                    = new TipBuilder(ConnectTipTracker.this,
                    SETUP_MORNING_SCHEDULE_TIP_UID,
                    mContext.getString(R.string.recommendation_message_create_good_morning_schedule))
                    .showAtTimeOfDay(6, 0)
                    .showForDuration(TIP_DURATION_SHORT)
                    .showMaxTimes(SHOW_TIMES)
                    .clickDestination(morningScheduleIntent);

            // The morning-schedule tip starts five days after the tracking time and is shown at
            // 6:00 for four hours, e.g. days 6 through 19 for tracking on the 1st.
            addTip(setupMorningScheduleTip, 5, SHOW_TIMES, tipList);

            //favorite scenes
            Intent favScenesIntent = new Intent(mContext, SplashScreenActivity.class);
            favScenesIntent.putExtra("move_to_screen",
                    MoveToScreenEnum.HOMEGLANCE);
            favScenesIntent.putExtra("select_tab",
                    HomeScreenTabType.SCENES);
            favScenesIntent.putExtra("tip_uid",
                    ADD_FAVORITE_SCENE_TIP_UID);

            TipBuilder addFavoriteScenesTip
                    = new TipBuilder(ConnectTipTracker.this,
                    ADD_FAVORITE_SCENE_TIP_UID,
                    mContext.getString(R.string.recommendation_message_add_favorite_scenes))
                    .showAtTimeOfDay(9, 0)
                    .showForDuration(TIP_DURATION_LONG)
                    .showMaxTimes(SHOW_TIMES)
                    .clickDestination(favScenesIntent);

            // Offset 0 makes the favorite-scenes tip start on the tracking day itself, e.g. days 1
            // through 14.
            addTip(addFavoriteScenesTip, 0, SHOW_TIMES, tipList);

            // Sort the tips by their best time
            Collections.sort(tipList,
                    (final ITip a, final ITip b) ->
                            Long.compare(a.getBestTime(), b.getBestTime()));

            return tipList;
        } catch (IllegalStateException ex){
            AppLog.d(LOGGER_TAG, "Failed to build tip. ", ex);
        }
        return Collections.emptyList();
    }

    /**
     * Builds one instance per consecutive calendar day; adding to Calendar.DATE rolls over months
     * and years, e.g. the 31st of January plus one day gives the 1st of February.
     */
    private void addTip(TipBuilder builder, int daysAfter, int numberOfDays, List<ITip> tipList) {
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(mFirstTimeConnectedToSystem);
        currentDate.add(Calendar.DATE, daysAfter);

        for (int i = 0; i < numberOfDays; i++) {
            tipList.add(builder.showOnDay(currentDate).build());
            currentDate.add(Calendar.DATE, 1);
        }
    }

    @Override
    public int getTipReceivedByUserCount(String tipUid) {
        // Counts are stored in ApplicationCache under the tip UID; the same UID is used for all 14
        // instances of a tip.
        return ApplicationCache.getInstance().getTipReceivedByUserCount(mContext, tipUid);
    }

    @Override
    public void incrementTipReceivedByUserCount(final String tipUid) {
        // Increments by reading the stored count and writing it back plus one, e.g. a stored 3
        // becomes 4.
        ApplicationCache.getInstance().setTipReceivedByUserCount(mContext, tipUid,
                getTipReceivedByUserCount(tipUid) + 1);
    }

    @Override
    public int getShowCount(final String tipUid) {
        return ApplicationCache.getInstance().getTipShowCount(mContext, tipUid);
    }

    @Override
    public void incrementShowCount(final String tipUid) {
        // Show counts are incremented the same way, as a read of the stored value followed by a
        // write of one more.
        ApplicationCache.getInstance().setTipShowCount(mContext, tipUid,
                getShowCount(tipUid) + 1);
    }
}
