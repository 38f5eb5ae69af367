/*
 * Keeps two maps of HVAC schedules: the untouched ones from initializeScheduleMap and deep copies
 * that the editing screen changes through getScheduleMap. saveSession compares the two maps
 * schedule by schedule and event by event and turns each difference into a "#TWEAK" command
 * string. A background task then sends the strings in order, or in demo mode only applies them
 * locally. Each command that goes through is written into the HVAC model by parsing the string
 * back. initializeScheduleMap must run before getScheduleMap, saveSession or
 * areTherePendingChanges have anything to work on, and a fully successful save ends by calling
 * cleanUp.
 */
package com.dradalor.lutronconnect.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.DradalorSparseArray;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.EditObjectType;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.HvacScheduleUi;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.ScheduleHelper;
import com.dradalor.lutronconnect.common.TelnetReconnectHelper;
import com.dradalor.lutronconnect.common.TimeclockHelper;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.lutronconnect.model.HVACEvent;
import com.dradalor.lutronconnect.model.HVACSchedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class ScheduleEditManager {

    /**
     * Edited copies keyed by schedule number; the UI changes these while the original map stays as
     * the baseline for comparison.
     */
    private DradalorSparseArray<HVACSchedule> mDirtyHvacScheduleMap = null;
    private DradalorSparseArray<HVACSchedule> mOriginalHvacScheduleMap = null;

    /**
     * Text placed between the integration id and the command type, so every command starts
     * "#TWEAK,<id>,3,<type>".
     */
    private static final String TWEAK_SCHEDULES_TELNET_COMMAND = ",3,";

    /**
     * Command type numbers placed in the fourth comma-separated field; updateBackEnd switches on
     * these same constants when it parses a sent command.
     */
    private static final int TWEAK_ENABLE_TELNET_COMMAND = 4;
    private static final int TWEAK_DISABLE_TELNET_COMMAND = 5;
    private static final int TWEAK_COOL_TELNET_COMMAND = 6;
    private static final int TWEAK_HEAT_TELNET_COMMAND = 7;
    private static final int TWEAK_TIME_TELNET_COMMAND = 8;
    private static final int TWEAK_DAYS_TELNET_COMMAND = 9;
    private static final int TWEAK_FINAL_COMMAND = 20;

    /**
     * Shared with the inner task, which dismisses it in onPostExecute.
     */
    private ProgressDialog mDialog = null;

    // The Singleton Holder allows for lazy loading of the ScheduleEditManager
    private static class SingletonHolder {

        private static final ScheduleEditManager instance = new ScheduleEditManager();

    }

    // private constructor for Singleton class
    private ScheduleEditManager() {}

    public static ScheduleEditManager getInstance() {
        return SingletonHolder.instance;
    }

    public DradalorSparseArray<HVACSchedule> getScheduleMap() {
        return mDirtyHvacScheduleMap;
    }

    /**
     * Repeated calls reuse the dirty map object, so any reference from an earlier getScheduleMap
     * sees the new copies. The copy constructor keeps edits from touching the original schedules.
     */
    public void initializeScheduleMap(DradalorSparseArray<HVACSchedule> scheduleMap) {
        mOriginalHvacScheduleMap = scheduleMap;

        if (mDirtyHvacScheduleMap == null) {
            mDirtyHvacScheduleMap = new DradalorSparseArray<HVACSchedule>();
        } else {
            mDirtyHvacScheduleMap.clear();
        }

        for (HVACSchedule schedule : scheduleMap.values()) {
            //clone schedule
            mDirtyHvacScheduleMap.put(schedule.getScheduleNumber(), new HVACSchedule(schedule));
        }
    }


    /**
     * The context from uiActivity wins over the context argument, and the analytics event is
     * tagged even when nothing changed. The HVAC is taken from the first original schedule, so all
     * schedules are assumed to belong to one unit. With no commands, the UI is refreshed at once
     * and no dialog or task is started.
     */
    public void saveSession(HvacScheduleUi uiActivity, Context context, DialogInterface.OnClickListener clickListener) {
        Context uiContext = context;
        if (uiActivity != null) {
            uiContext = uiActivity.getContext();
        }
        ArrayList<String> commands = new ArrayList<String>();
        DradalorAnalytics.tagEvent(uiContext.getString(R.string.event_hvac_schedule_edited));
        HVAC hvac = null;
        int scheduleKey;
        for (Integer integer : mOriginalHvacScheduleMap.keySet()) {
            scheduleKey = integer.intValue();
            HVACSchedule originalSchedule = mOriginalHvacScheduleMap.get(scheduleKey);
            HVACSchedule dirtySchedule = mDirtyHvacScheduleMap.get(scheduleKey);

            if (hvac == null) {
                hvac = originalSchedule.getHVAC();
            }
            // Both the original and the dirty copy of each later schedule lose the shared days.
            // When the loop reaches that later schedule, its two copies still match unless the
            // user edited it, so no second days command is produced for it. Example: schedule 1
            // changes to Mon and Tue while schedule 2 holds Tue and Wed; schedule 2 is sent Wed
            // first, and then schedule 1 is sent Mon and Tue.
            if (!originalSchedule.compareDays(dirtySchedule.getScheduledDays())) {

                // Days now selected in this schedule are removed from every later schedule that also has them
                for (HVACSchedule schedule : mOriginalHvacScheduleMap.values()) {
                    if (schedule.getScheduleNumber() > originalSchedule.getScheduleNumber()) {
                        boolean[] scheduledDays = schedule.getSelectedDays();
                        boolean[] dirtyScheduledDays = dirtySchedule.getSelectedDays();
                        boolean addCommand = false;
                        for (int i = 0; i < 7; ++i) {
                            if (scheduledDays[i] && dirtyScheduledDays[i]) {
                                DradalorConstant.DAYS_OF_THE_WEEK day = DradalorConstant.DAYS_OF_THE_WEEK.values()[i];
                                schedule.removeDay(day);
                                mDirtyHvacScheduleMap.get(schedule.getScheduleNumber()).removeDay(day);
                                addCommand = true;
                            }
                        }
                        if (addCommand) {
                            commands.add("#TWEAK," + ((HVAC) originalSchedule.getParent()).getIntegrationId() + TWEAK_SCHEDULES_TELNET_COMMAND + TWEAK_DAYS_TELNET_COMMAND + "," + schedule.getScheduleNumber() + "," + ScheduleHelper.formatDaysForTelnet(schedule.getScheduledDays()));
                        }
                    }

                }
                commands.add("#TWEAK," + ((HVAC) originalSchedule.getParent()).getIntegrationId() + TWEAK_SCHEDULES_TELNET_COMMAND + TWEAK_DAYS_TELNET_COMMAND + "," + originalSchedule.getScheduleNumber() + "," + ScheduleHelper.formatDaysForTelnet(dirtySchedule.getScheduledDays()));
            }

            // Events are re-keyed by event number so that original and edited events are paired by
            // number rather than by list position.
            DradalorSparseArray<HVACEvent> originalEvents = new DradalorSparseArray<HVACEvent>();
            DradalorSparseArray<HVACEvent> dirtyEvents = new DradalorSparseArray<HVACEvent>();
            for (HVACEvent event : originalSchedule.getEvents()) {
                originalEvents.put(event.getEventNumber(), event);
            }

            for (HVACEvent e : dirtySchedule.getEvents()) {
                dirtyEvents.put(e.getEventNumber(), e);
            }

            // Only event numbers found in the original schedule are checked, and a matching edited
            // event is expected under each one.
            for (Integer i : originalEvents.keySet()) {
                HVACEvent originalEvent = originalEvents.get(i.intValue());
                HVACEvent dirtyEvent = dirtyEvents.get(i.intValue());
                // Either setpoint changing sends both of them, heat first and then cool.
                if ((Double.compare(originalEvent.getCoolSetpoint(), dirtyEvent.getCoolSetpoint()) != 0) ||
                        (Double.compare(originalEvent.getHeatSetpoint(), dirtyEvent.getHeatSetpoint()) != 0)) {
                    commands.add("#TWEAK," + hvac.getIntegrationId() + TWEAK_SCHEDULES_TELNET_COMMAND + TWEAK_HEAT_TELNET_COMMAND + "," + originalSchedule.getScheduleNumber() + ","
                            + originalEvent.getEventNumber() + "," + ScheduleHelper.prepareSetPointToSend(dirtyEvent.getHeatSetpoint()));
                    commands.add("#TWEAK," + hvac.getIntegrationId() + TWEAK_SCHEDULES_TELNET_COMMAND + TWEAK_COOL_TELNET_COMMAND + "," + originalSchedule.getScheduleNumber() + ","
                            + originalEvent.getEventNumber() + "," + ScheduleHelper.prepareSetPointToSend(dirtyEvent.getCoolSetpoint()));

                    // This swaps only the two setpoint commands just added.
                    if (originalEvent.getCoolSetpoint() - dirtyEvent.getHeatSetpoint() < hvac.getHeatCoolDelta()) {
                        // The original cool setpoint and the new heat setpoint are closer than the allowed deadband,
                        // so the commands are reversed to be sent in an order the backend accepts
                        Collections.swap(commands, commands.size() - 1, commands.size() - 2);
                    }
                }
                if (originalEvent.isEventEnabled() != dirtyEvent.isEventEnabled()) {
                    if (dirtyEvent.isEventEnabled()) {
                        commands.add("#TWEAK," + hvac.getIntegrationId() + TWEAK_SCHEDULES_TELNET_COMMAND + TWEAK_ENABLE_TELNET_COMMAND + "," + originalSchedule.getScheduleNumber() + "," + originalEvent.getEventNumber());
                    } else {
                        commands.add("#TWEAK," + hvac.getIntegrationId() + TWEAK_SCHEDULES_TELNET_COMMAND + TWEAK_DISABLE_TELNET_COMMAND + "," + originalSchedule.getScheduleNumber() + "," + originalEvent.getEventNumber());
                    }
                }
                // The display string is turned into hour and minute, and these are sent as the
                // padded hour followed by the padded minute. updateBackEnd reads this back with
                // substring(0, 2) and substring(2, 4), so each padded part must be two characters
                // long.
                if (!originalEvent.getEventTime().equals(dirtyEvent.getEventTime())) {
                    int[] hourAndMinute = TimeclockHelper.hourAndMinuteFromDisplayString(uiContext, dirtyEvent.getEventTime());
                    commands.add("#TWEAK," + hvac.getIntegrationId() + TWEAK_SCHEDULES_TELNET_COMMAND + TWEAK_TIME_TELNET_COMMAND + "," + dirtySchedule.getScheduleNumber() + ","
                            + dirtyEvent.getEventNumber() +
                            "," + TimeclockHelper.pad(hourAndMinute[0]) + TimeclockHelper.pad(hourAndMinute[1]));
                }
            }

        }

        if (!GeneralHelper.isCollectionNullOrEmpty(commands)) {
            mDialog = new ProgressDialog(uiContext);
            mDialog.setMessage(uiContext.getString(R.string.sending_schedule_commands));
            mDialog.setCancelable(false);
            mDialog.show();
            ScheduleEditingAsyncTask asyncTask = new ScheduleEditingAsyncTask(commands, hvac, uiActivity, uiContext, clickListener);
            asyncTask.execute();
        } else if (uiActivity != null) {
            uiActivity.updatePostEdit();
        }
    }

    /**
     * Only schedule numbers present in both maps are compared, using HVACSchedule.equals; after
     * cleanUp or before initialization the answer is false.
     */
    public boolean areTherePendingChanges() {
        if (mDirtyHvacScheduleMap != null) {
            Iterator<Integer> iter = mDirtyHvacScheduleMap.keySet().iterator();
            while (iter.hasNext()) {
                Integer scheduleNumber = iter.next();
                if (mOriginalHvacScheduleMap.containsKey(scheduleNumber) &&
                        !mOriginalHvacScheduleMap.get(scheduleNumber).
                                equals(mDirtyHvacScheduleMap.get(scheduleNumber))) {
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Called after a fully successful save, so that a following areTherePendingChanges returns
     * false. After a failed save the maps are kept.
     */
    public void cleanUp() {
        mOriginalHvacScheduleMap = null;
        if (mDirtyHvacScheduleMap != null) {
            mDirtyHvacScheduleMap.clear();
            mDirtyHvacScheduleMap = null;
        }
    }

    /**
     * Runs the commands in the order saveSession built them, so the swapped setpoint pairs and the
     * days ordering are preserved when sent.
     */
    private class ScheduleEditingAsyncTask extends AsyncTask<Void, Void, Void> {
        private final ArrayList<String> mCommands;
        private final HVAC mHvac;
        private final HvacScheduleUi mUi;
        private boolean mIsInterimXMLDownloadReq;
        private  final DialogInterface.OnClickListener mOnErrorClickListener;
        private  final Context mContext;
        private int mCommandType;
        private int mEventNumber;
        /**
         * Gates the final command, so it is only sent once at least one tweak has succeeded.
         */
        private boolean mIsTweakSuccessfulForAtLeastOnce = false;
        /**
         * Set by any failed tweak, including the final command, and decides which dialog
         * onPostExecute shows.
         */
        private boolean mIsTweakFailed = false;


        private ScheduleEditingAsyncTask(ArrayList<String> commands, HVAC hvac, HvacScheduleUi ui, Context context, DialogInterface.OnClickListener dialogClickListener) {
            mCommands = commands;
            mHvac = hvac;
            mContext = (ui != null) ? ui.getContext() : context;
            mUi = ui;
            mOnErrorClickListener = dialogClickListener;
        }

        /**
         * Applies a command to the HVAC model by parsing the string back rather than reading the
         * edited schedule objects, so the model only changes for commands that were applied.
         */
        private void updateBackEnd(String command) {
            String []parts = command.split(",");
            mCommandType = Integer.parseInt(parts[3]);
            // #TWEAK,<integration id>,3,<command type>,<schedule>,<event or days>,<value>
            int scheduleNumber = Integer.parseInt(parts[4]);
            // Event numbers in commands count from one while the events list counts from zero;
            // example: event 3 updates getEvents().get(2).
            mEventNumber = Integer.parseInt(parts[5]) - 1;
            double value;
            switch (mCommandType) {
                case TWEAK_ENABLE_TELNET_COMMAND:
                    mHvac.getSchedules().get(scheduleNumber).getEvents().get(mEventNumber).enableEvent();
                    break;
                case TWEAK_DISABLE_TELNET_COMMAND:
                    mHvac.getSchedules().get(scheduleNumber).getEvents().get(mEventNumber).disableEvent();
                    break;
                case TWEAK_COOL_TELNET_COMMAND:
                    value = Double.parseDouble(parts[6]);
                    mHvac.getSchedules().get(scheduleNumber).getEvents().get(mEventNumber).setCoolSetpoint(value);
                    break;
                case TWEAK_HEAT_TELNET_COMMAND:
                    value = Double.parseDouble(parts[6]);
                    mHvac.getSchedules().get(scheduleNumber).getEvents().get(mEventNumber).setHeatSetpoint(value);
                    break;
                case TWEAK_TIME_TELNET_COMMAND:
                    String timeString = parts[6];
                    String eventTimeString = timeString.substring(0, 2) + ":" + timeString.substring(2, 4);
                    mHvac.getSchedules().get(scheduleNumber).getEvents().get(mEventNumber).setEventTime(eventTimeString);
                    break;
                case TWEAK_DAYS_TELNET_COMMAND:
                    // parts[5] holds the days of the schedule
                    ArrayList<String> days = ScheduleHelper.formatDaysForBackEnd(parts[5]);
                    mHvac.getSchedules().get(scheduleNumber).setDays(days);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Read once before sending, so a single decision about resyncing covers the whole
            // batch.
            mIsInterimXMLDownloadReq = XMLManager.isInterimXMLUpdateRequired();
            for (String command : mCommands) {
                // In demo mode nothing goes over telnet and every command is applied locally.
                if (ApplicationModeHelper.isDemoMode()) {
                    updateBackEnd(command);
                } else {
                    AppLog.d("Sending tweak command: " + command);
                    int errorCode = TelnetManager.getInstance().sendTweakCommandWithSafeCheck(command, EditObjectType.HVAC);
                    // An error code of 0 counts as success; only then is the local model updated.
                    if (errorCode == 0){
                        AppLog.d("Tweak successful");
                        updateBackEnd(command);
                        mIsTweakSuccessfulForAtLeastOnce = true;
                    } else {
                        AppLog.d("Tweak failed. Error code: " + errorCode);
                        mIsTweakFailed = true;
                    }
                }
            }
            // The closing command carries no schedule or value fields and is never passed to
            // updateBackEnd.
            if (CompatibilityManager.isFinalHVACTweakCommandSupported() && mIsTweakSuccessfulForAtLeastOnce) {
                String finalTweakCommand = "#TWEAK," + mHvac.getIntegrationId() + TWEAK_SCHEDULES_TELNET_COMMAND + TWEAK_FINAL_COMMAND;
                AppLog.d("Sending final tweak,20 command " + finalTweakCommand);
               int errorCode = TelnetManager.getInstance().sendTweakCommandWithSafeCheck(finalTweakCommand, EditObjectType.HVAC);
               if (errorCode != 0) {
                   AppLog.d("Final tweak,20 command failed. Error code: " + errorCode);
                   mIsTweakFailed = true;
               } else {
                   AppLog.d("Tweak successful");
               }
            }
            // The stored XML timestamp is refreshed only for live sessions where no interim
            // download is needed, even if some tweaks failed.
            if (!ApplicationModeHelper.isDemoMode() && !mIsInterimXMLDownloadReq) {
                TelnetManager.getInstance().updateXMLTimeStamp();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            // Runs on the UI thread after doInBackground, so the dialogs and the UI callback are
            // created here.
            GUIHelper.safelyDismissDialog(mDialog);
            if (!ApplicationModeHelper.isDemoMode()) {
                if (mIsInterimXMLDownloadReq) {
                    TelnetReconnectHelper.showResyncDialog(mContext);
                }
            }
            // On failure the error listener is attached and the edit maps stay as they are; on
            // success the maps are cleared and the UI is told to refresh.
            if (mIsTweakFailed) {
                GUIHelper.makeGenericDialogWindow(mContext, mContext.getResources().getString(R.string.could_not_save_builder_changes), mOnErrorClickListener);
            } else {
                GUIHelper.makeGenericDialogWindow(mContext, mContext.getResources().getString(R.string.schedule_edit_successful));
                cleanUp();
                if (mUi != null) {
                    mUi.updatePostEdit();
                }
            }
        }

    }
}
