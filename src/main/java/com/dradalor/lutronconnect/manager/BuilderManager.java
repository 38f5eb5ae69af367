/*
 * Keeps one shared editing session for programming a keypad button, a timeclock event or an audio
 * Pico, and sends the result to the processor as #BUILD telnet commands. A session starts from
 * setCurrentButton, setCurrentTimeClockEvent, createNewHolidayTimeClockEvent,
 * createNewWeeklyTimeClockEvent or setAudioPicoToUpdate. The button and event paths copy the
 * object and load its preset assignments into four sparse arrays keyed by zone integration id.
 * addZone, removeZone and live zone updates then change the working copy and those arrays.
 * saveSession replays the difference in a fixed order (event or engraving properties, added zones,
 * removed zones, level tweaks, then audio) and copies each part that succeeded back onto the
 * original model.
 */
package com.dradalor.lutronconnect.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Menu;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.DradalorSparseArray;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.builder.BuilderConstant;
import com.dradalor.lutronconnect.builder.utils.ProgrammingUtils;
import com.dradalor.lutronconnect.common.ActionType;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.EditObjectType;
import com.dradalor.lutronconnect.common.FavoriteHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.KeypadControlHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.ScheduleHelper;
import com.dradalor.lutronconnect.common.TimeclockHelper;
import com.dradalor.lutronconnect.common.audio.SonosPresetHolder;
import com.dradalor.lutronconnect.common.enums.AnalyticsStateEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.NullProgrammableObjectException;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.common.zonehelper.ZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.QSTweakingStrategy;
import com.dradalor.lutronconnect.listener.ZoneUpdateReceiver;
import com.dradalor.lutronconnect.model.Action;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.HolidayTimeClockEvent;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.DradalorObjectType;
import com.dradalor.lutronconnect.model.Preset;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.ProgrammableDradalorDomainObject;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.TimeClock;
import com.dradalor.lutronconnect.model.TimeClockEvent;
import com.dradalor.lutronconnect.model.WeeklyTimeClockEvent;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.model.sonos.AudioAssignmentBase;
import com.dradalor.model.sonos.FavoriteCycleAssignment;
import com.dradalor.model.sonos.NextTrackAssignment;
import com.dradalor.model.sonos.PauseAssignment;
import com.dradalor.model.sonos.PlayPauseToggleAssignment;
import com.dradalor.model.sonos.RaiseLowerAssignment;
import com.dradalor.model.sonos.SonosPlayAssignment;
import com.dradalor.model.sonos.SonosPresetInfo;
import com.dradalor.model.sonos.SonosSpeaker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements ZoneUpdateReceiver so that, while live editing is on, level reports from
 * TelnetManager flow into the working assignments. All state lives in the one instance from
 * getInstance, so every screen taking part in a session shares it.
 */
public class BuilderManager implements ZoneUpdateReceiver {

    private static final String LOGGER_TAG = BuilderManager.class.getSimpleName();

    //expected default building block parameters
    private static final int DEFAULT_LEVEL = 50;
    /**
     * Fade given only to newly added DIMMED zones; other zone types keep whatever fade a new
     * PresetAssignment starts with. DEFAULT_LEVEL above serves as the starting level for most
     * types and as the starting tilt for venetian and horizontal sheer zones.
     */
    private static final String DEFAULT_DIMMED_FADE = "00:00:02";
    // program up to the limit of 10 modes and 10 dates
    private static final int MAX_NUMBER_OF_MODES = 10;
    /**
     * Both caps apply only when a newly created event is copied back onto the original. With 12
     * dates, subList(0, 10) keeps the first ten and drops the last two.
     */
    private static final int MAX_NUMBER_OF_DATES = 10;

    /**
     * Current area the user is working on
     */
    private Area mCurrentArea;
    /**
     * Object that we are trying to program on, (e.g. button, or timeclock)
     */
    private DradalorDomainObject mCurrentObject;
    /**
     * Object to be programmed (e.g. timeclock event, keypad button)
     */
    private ProgrammableDradalorDomainObject mCurrentProgrammableObject;
    /**
     * The object handed to startSession. The session edits mCurrentProgrammableObject instead, and
     * saveSession copies the changes that succeeded back onto this one.
     */
    private ProgrammableDradalorDomainObject mOriginalProgrammableObject;
    /**
     * Preset of the working copy that addZone and removeZone change. It is null for a timeclock
     * event with no action; for a new button, startSession creates it.
     */
    private Preset mDirtyPreset;
    /**
     * Screen hosting the builder; here it is only asked to set up the toolbar menu.
     */
    private BuilderConstant.BuilderUiHost mCurrentUIHost;
    /**
     * When true, zone updates from TelnetManager overwrite the working levels through
     * zoneUpdateReceived.
     */
    private boolean LiveEditingEnabled;
    /**
     * Snapshot built by setSonosPreset, passed together with the dirty info to
     * SonosCommunicationManager in saveAudio.
     */
    private SonosPresetInfo mOriginalSonosPresetInfo;
    private SonosPresetInfo mDirtySonosPresetInfo;
    /**
     * Speaker chosen for mAudioPicoToUpdate; saveAudioPico fails with
     * AUDIO_PICO_FAILED_NO_SPEAKER_SELECTED while it is null.
     */
    private SonosSpeaker mAudioPicoSpeakerToControl;
    /**
     * A non-null value on its own lets saveSession run without a programmable object.
     */
    private Device mAudioPicoToUpdate;

    /**
     * Only stored and returned here; nothing in this class branches on it.
     */
    public enum BuilderEditMode {lights, shades, fans, misc}

    /**
     * saveSession stops only on AUDIO_UPDATE_FAILED; success and not-needed both let it continue.
     */
    public enum AudioBuildState {AUDIO_UPDATE_SUCCESS,
        AUDIO_UPDATE_NOT_NEEDED,
        AUDIO_UPDATE_FAILED
    }


    /**
     * Which zones to include and what level to program
     **/
    private DradalorSparseArray<PresetAssignment> originalZones,
            zonesToAdd,
            zonesToRemove,
            allCurrentZones;
    /**
     * Zone whose assignment the UI is editing; getCurrentlyEditingPresetAssignment looks up its
     * working assignment by integration id.
     */
    private Zone mCurrentlyEditingZone;
    /**
     * Response codes of failed commands, keyed by zone integration id and paired with failedZones.
     * Both arrays are replaced at each saveSession.
     */
    private DradalorSparseArray<Integer> failedZoneErrors;
    private DradalorSparseArray<PresetAssignment> failedZones;
    /**
     * Null until a timeclock property pass, the no-zones check or an engraving failure fills it.
     * saveSession counts any non-zero field as a failure.
     */
    private PropertyTweakResult failedPropertyTweaks;
    private BuilderEditMode mCurrentEditMode;
    /**
     * Reason for the last save that stopped, reset to null at the start of each saveSession. Zone
     * failures, the no-zones case and engraving failures leave it null.
     */
    private BuildError mBuildError;

    /**
     * Uses the holder class, so the instance is created on the first call, and the JVM's class
     * initialisation rules make that creation thread-safe.
     */
    public static BuilderManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Private so every caller shares the single session state.
     */
    private BuilderManager() {
    }

    /**
     * Clears only the current UI object; the session objects, zone arrays and audio fields are
     * left as they are.
     */
    public void reset() {
        AppLog.d("BuilderManager reset");
        mCurrentObject = null;
    }

    /**
     * Start editing or creating a Timeclock event or button
     */
    private void startSession(ProgrammableDradalorDomainObject originalObject) {
        mOriginalProgrammableObject = originalObject;

        // Marks analytics as inside a tweaking session with no error yet. cancelSession clears the
        // same flags, and saveSession reads the error flag to decide whether to discard the
        // collected attributes.
        AnalyticsHelper.getInstance().setInTweaking(true);
        AnalyticsHelper.getInstance().setTweakingError(false);

        // Stays null when the original has no preset, which skips loading originalZones below.
        Preset originalPreset = null;
        if (originalObject instanceof TimeClockEvent) {
            TimeClockEvent originalEvent = (TimeClockEvent) originalObject;

            //Create copy of the object to make changes to
            if (originalEvent instanceof HolidayTimeClockEvent)
                mCurrentProgrammableObject = new HolidayTimeClockEvent((HolidayTimeClockEvent) originalEvent);
            else if (originalObject instanceof WeeklyTimeClockEvent)
                mCurrentProgrammableObject = new WeeklyTimeClockEvent((WeeklyTimeClockEvent) originalEvent);

            // Only the first preset of the first action is taken, from both the original and the
            // working copy.
            if (originalEvent.getActions().size() > 0) {
                originalPreset = originalEvent.getActions().get(0).getPresets().get(0);
                mDirtyPreset = mCurrentProgrammableObject.getActions().get(0).getPresets().get(0);
            } else {
                //In case this is a new timeclock event and doesn't have a preset yet
                mDirtyPreset = null;
            }
        } else if (originalObject instanceof Button) {
            Button originalButton = (Button) originalObject;
            // The copy becomes mCurrentProgrammableObject before the preset lookups, so
            // getCurrentButton() below returns this copy and not the caller's button.
            mCurrentProgrammableObject = new Button(originalButton);

            originalPreset = originalButton.getProgrammablePreset();
            mDirtyPreset = mCurrentProgrammableObject.getProgrammablePreset();
            //In case this is a new button and doesn't have a preset yet
            if (mDirtyPreset == null) {
                // The new action takes its type from the button's primary action type and is added
                // to the working copy only.
                Action newAction = new Action(getCurrentButton(), "Press On");
                newAction.setActionType(ActionType.getActionType(getCurrentButton().getPrimaryActionType()));
                // The preset starts with a null parent. create() later links it to its action, and
                // that null parent is how saveAddedZones detects that it must first be created on
                // the processor.
                mDirtyPreset = new Preset(null, "Press On");
                newAction.addPreset(mDirtyPreset);
                getCurrentButton().addAction(newAction);
            }
        }

        // Fresh arrays for every session, so entries from a previous object do not carry over into
        // this one.
        initEmptyZoneArrays();

        // originalZones holds the preset's own assignment objects, which saveTweaks and
        // saveRemovedZones update or delete when their commands succeed. allCurrentZones holds the
        // working versions that are compared against them.
        if (mCurrentProgrammableObject.getActions().size() > 0 &&
                originalPreset != null) {
            List<PresetAssignment> presetAssignments = ProgrammingUtils.getProgrammingPresetAssignments(originalPreset);
            for (PresetAssignment presetAssignment : presetAssignments) {
                originalZones.put(presetAssignment.getTargetIntegrationId(), presetAssignment);
                //Make a copy so the original isn't accidentally override
                allCurrentZones.put(presetAssignment.getTargetIntegrationId(),
                        new PresetAssignment(presetAssignment, presetAssignment.getParent()));
            }
        }

        // With live editing on, registration as a zone listener is delayed by a background task
        // rather than done here.
        if(isLiveEditingEnabled()) {
            new WaitAndThenRegisterAsListener().execute();
        }
    }

    /**
     * Audio Pico path. It only resets the zone arrays, so the zone steps of saveSession find
     * nothing to add, remove or tweak; the programmable-object fields are untouched.
     */
    private void startSession() {
        initEmptyZoneArrays();
    }

    /**
     * originalZones holds assignments as they were before editing, and allCurrentZones holds the
     * working assignment of every zone now selected. zonesToAdd holds zones selected this session
     * that were not original, and zonesToRemove holds original zones that were deselected. All
     * four are keyed by target integration id.
     */
    private void initEmptyZoneArrays() {
        originalZones = new DradalorSparseArray<PresetAssignment>();
        zonesToAdd = new DradalorSparseArray<PresetAssignment>();
        zonesToRemove = new DradalorSparseArray<PresetAssignment>();
        allCurrentZones = new DradalorSparseArray<PresetAssignment>();
    }


    /**
     * adds the provided zone to the controlled zones list
     *
     * @param zone - zone to add
     */
    public void addZone(Zone zone, ZoneControlHelper zoneHelper) {

        // Each new assignment starts as GOTO_LEVEL; the chain below overrides its type, level,
        // tilt, scene number or fade according to the zone kind.
        PresetAssignment assignment = new PresetAssignment(mDirtyPreset, null);
        assignment.setTargetIntegrationId(zone.getIntegrationId());
        assignment.setAssignmentType(DradalorConstant.AssignmentTypes.GOTO_LEVEL);

        // The checks run in order and the first match wins. Because MOTOR and FAN are tested
        // first, a ShadeGroup with one of those UI types gets a level and not the scene setup. For
        // example, a DIMMED zone ends with level 50 and fade 00:00:02, and a VENETIAN zone with
        // level 50 and tilt 50 as lift-and-tilt.
        if (zone.getUIType() == DradalorConstant.UiTypes.MOTOR) {
            assignment.setLevel(DEFAULT_LEVEL);
        } else if (zone.getUIType() == DradalorConstant.UiTypes.FAN) {
            assignment.setLevel(DEFAULT_LEVEL);
        } else if (zone instanceof ShadeGroup) {
            // Shade groups start as GOTO_SCENE with scene number 0 instead of a level.
            assignment.setNumber(0);
            assignment.setAssignmentType(DradalorConstant.AssignmentTypes.GOTO_SCENE);
        } else if (zone.getUIType() == DradalorConstant.UiTypes.SHADE) {
            assignment.setLevel(DEFAULT_LEVEL);
        } else if (zone.getUIType() == DradalorConstant.UiTypes.VENETIAN) {
            assignment.setLevel(DEFAULT_LEVEL);
            assignment.setTilt(DEFAULT_LEVEL);
            assignment.setAssignmentType(DradalorConstant.AssignmentTypes.GOTO_LIFT_AND_TILT);
        } else if (zone.getUIType() == DradalorConstant.UiTypes.HORIZONTAL_SHEER) {
            assignment.setLevel(DEFAULT_LEVEL);
            assignment.setTilt(DEFAULT_LEVEL);
            assignment.setAssignmentType(DradalorConstant.AssignmentTypes.GOTO_LIFT_AND_TILT);
        } else if (zone.getUIType() == DradalorConstant.UiTypes.SWITCHED ||
                zone.getUIType() == DradalorConstant.UiTypes.MISC_SWITCHED ||
                zone.getUIType() == DradalorConstant.UiTypes.SWITCHED_FAN) {
            // Switched kinds, switched fans included, start at level 0 rather than the default 50.
            assignment.setLevel(0);
        } else if (zone.getUIType() == DradalorConstant.UiTypes.DIMMED) {
            assignment.setLevel(DEFAULT_LEVEL);
            assignment.setFade(DEFAULT_DIMMED_FADE);
        } else {
            // Any other UI type falls back to the default level with the GOTO_LEVEL type.
            assignment.setLevel(DEFAULT_LEVEL);
        }

        // A zone that was in the original preset is not added again on the processor. After a
        // remove and then an add, it is taken out of zonesToRemove below, and saveTweaks treats it
        // as a change to its existing assignment.
        if (originalZones.containsKey(zone.getIntegrationId()) == false)
            zonesToAdd.put(zone.getIntegrationId(), assignment);

        // The same assignment object goes into the dirty preset, into allCurrentZones and, for new
        // zones, into zonesToAdd, so an edit made through any one of them shows in all.
        mDirtyPreset.addPresetAssignment(assignment);
        allCurrentZones.put(zone.getIntegrationId(), assignment);

        zonesToRemove.remove(zone.getIntegrationId());

        // Whenever a level update for this zone arrives while the builder is registered,
        // zoneUpdateReceived writes it over the defaults set above.
        zoneHelper.queryZoneLevel();
    }


    /**
     * removes the provided zone from the controlled zones list
     *
     * @param zone - zone to remove
     */
    public void removeZone(Zone zone) {

        PresetAssignment assignment = null;

        // Removes only the first dirty-preset assignment whose target id matches; the ids are
        // compared with equals.
        for (int i = 0; i < mDirtyPreset.getPresetAssignments().size(); i++) {
            assignment = mDirtyPreset.getPresetAssignments().get(i);
            if (assignment.getTargetIntegrationId().equals(zone.getIntegrationId())) {
                mDirtyPreset.getPresetAssignments().remove(i);
                break;
            }
        }

        //a PresetAssignment existed prior to editing this object, an UNASSIGN command needs to be sent
        //else it was only pending addition, so nothing needs to be sent
        if (zonesToAdd.remove(zone.getIntegrationId()) == null)
            zonesToRemove.put(zone.getIntegrationId(), assignment);

        // Dropping the zone from allCurrentZones keeps saveTweaks from also sending a tweak for
        // it.
        allCurrentZones.remove(zone.getIntegrationId());
        DradalorAnalytics.addProfileAttributesToSet("Created a Preset", "Edit Keypad Button");
    }

    /**
     * Send all of the telnet commands to start building, and fix the models
     */
    public boolean saveSession(Context context, boolean deleteEvent, BuilderProgress progress) throws NullProgrammableObjectException {
        boolean buildSuccess = false;

        // All failure records are rebuilt on each call, so getFailedZones and
        // getFailedEventPropertyErrors report only the latest save.
        failedZones = new DradalorSparseArray<PresetAssignment>();
        failedZoneErrors = new DradalorSparseArray<Integer>();
        failedPropertyTweaks = null;
        mBuildError = null;

        // Fails only when neither a programmable object nor an audio Pico is set. The error is
        // recorded before the exception is thrown, so getBuildError can still explain it.
        if (mCurrentProgrammableObject == null && mAudioPicoToUpdate == null) {
            mBuildError = BuildError.NO_PROGRAMMABLE_OBJECT;
            throw new NullProgrammableObjectException();
        }

        //If the timeclock event has zones to modify but they hasn't been selected, then throw an error
        if ((mCurrentProgrammableObject != null && !deleteEvent) &&
                ((mCurrentProgrammableObject.getObjectType() == DradalorObjectType.WeeklyTimeClockEvent) ||
                        (mCurrentProgrammableObject.getObjectType() == DradalorObjectType.HolidayTimeClockEvent)) &&
                allCurrentZones.size() == 0 &&
                mCurrentProgrammableObject.getActions().size() > 0) {

            // Reported through noZones = 1 instead of a build error, so callers read it from
            // getFailedEventPropertyErrors. Nothing has been sent at this point.
            failedPropertyTweaks = new PropertyTweakResult();
            failedPropertyTweaks.noZones = 1;
            return false;
        }

        //Stop zone updates durring build
        TelnetManager.getInstance().removeZoneUpdateReceiver(this);

        // Removing the listener above matters because zoneUpdateReceived writes into
        // allCurrentZones, which saveTweaks reads while sending. Properties are saved first
        // because a new event needs its event number before any zone can be assigned to it.
        if (saveTimeclockEventProperties(context, deleteEvent, progress) == false)
            return false;

        // An engraving failure stops the save before any zone is touched.
        if (saveKeypadButtonProperties(context) == false)
            return false;

        // Adds, removes and tweaks each record their own failures in failedZones, and a failure in
        // one step does not stop the next.
        ArrayList<Integer> savedAdds = saveAddedZones(context, progress);

        saveRemovedZones(context, progress);

        saveTweaks(context, progress);

        // If a tweaking error was flagged anywhere in the session, the collected analytics
        // attributes are discarded; otherwise the edit is tagged as an event edit or a button
        // edit.
        if (AnalyticsHelper.getInstance().isTweakingError()) {
            DradalorAnalytics.clearAllAttributeValues();
        } else if (mCurrentProgrammableObject instanceof TimeClockEvent) {
            DradalorAnalytics.tagEventWithOptions(context.getString(R.string.event_timeclock_event_edited));
        } else if (mCurrentProgrammableObject instanceof Button) {
            DradalorAnalytics.tagEventWithOptions(context.getString(R.string.event_button_edited));
        }

        // Reaching this point means the property steps passed; zone failures are judged only in
        // the final return.
        buildSuccess = true;

        //Remove the from the adds array if they were successfully saved
        //This allows saveSession to be called repeatedly since it will skip any previously saved adds
        for (Integer addId : savedAdds)
            zonesToAdd.remove(addId);

        // Audio runs after the zone work, so an audio failure returns false after the zone changes
        // have already been sent and copied back onto the model.
        AudioBuildState audioBuildState = saveAudio(progress);
        if (audioBuildState == AudioBuildState.AUDIO_UPDATE_FAILED) {
            return false;
        }

        audioBuildState = saveAudioPico(progress, context);
        if (audioBuildState == AudioBuildState.AUDIO_UPDATE_FAILED) {
            return false;
        }

        TelnetManager.getInstance().updateXMLTimeStamp();

        // Example: two zones added with one rejected leaves one entry in failedZones and returns
        // false, even though the other zone was saved. An event whose time tweak failed returns
        // false through failedPropertyTweaks.hasError().
        return (buildSuccess &&
                failedZones.size() == 0 &&
                (failedPropertyTweaks == null ||
                        (failedPropertyTweaks != null && !failedPropertyTweaks.hasError())));
    }

    /**
     * Send any changes to the timeclock event to the server
     * Changes sent include name, modes, days, and time
     *
     * @param context      - the activity context or fragment context
     * @param deleteEvent  - set to true if this event should be deleted
     * @return returns true if nothing went wrong
     */
    private boolean saveTimeclockEventProperties(Context context, boolean deleteEvent, BuilderProgress progress) {

        // Runs only when the UI object is a TimeClock and the working object is an event;
        // otherwise it goes straight to the copy-back check below.
        if (mCurrentObject instanceof TimeClock &&
                mCurrentProgrammableObject instanceof TimeClockEvent) {
            TimeClockEvent originalEvent = (TimeClockEvent) mOriginalProgrammableObject;
            TimeClockEvent newEvent = (TimeClockEvent) mCurrentProgrammableObject;

            if (newEvent.isNewEvent()) {
                //create a new timeclock event on the processor
                progress.update(context.getString(R.string.building_event_creating));

                // A failed create stops the whole save, since no zone can be assigned without an
                // event number.
                int rc = create(context, newEvent);
                if (rc != 0) {
                    mBuildError = BuildError.CREATE_EVENT_FAILED;
                    return false;
                }
                //the newly created event will be the latest one
                //in order to avoid a complete resync, just grab its event number from the server response and move on
                String xmltimestamp = TelnetManager.getInstance().getLastBuildSuccess();
                // The reply is cut from its first "~BUILD", and only its first CRLF-terminated
                // line is kept. For example, a line that splits on commas into ~BUILD, a, b, c, d,
                // 7 has six fields and gives event number 7. Fewer than six fields returns false
                // with no build error set.
                xmltimestamp = xmltimestamp.substring(xmltimestamp.indexOf("~BUILD"));

                String successResponse = xmltimestamp.split("\r\n")[0];
                String[] t = successResponse.split(",");
                //expect newly created event to come back with all response fields present
                if (t.length >= 6) {
                    // Enabled is forced to true on the new event and mirrored onto the original,
                    // whose other fields are then filled from the working copy.
                    newEvent.setEventNumber(Integer.parseInt(t[5]));
                    newEvent.setEnabled(true);
                    originalEvent.setEventNumber(newEvent.getEventNumber());
                    originalEvent.setEnabled(newEvent.isEnabled());
                } else {
                    return false;
                }

                originalEvent.setName(newEvent.getName());
                // Modes beyond ten are not copied: twelve modes leave the original with the first
                // ten.
                originalEvent.setModesList(newEvent.getModes().size() <= MAX_NUMBER_OF_MODES
                        ? newEvent.getModes()
                        : newEvent.getModes().subList(0, MAX_NUMBER_OF_MODES));

                if (newEvent instanceof HolidayTimeClockEvent) {
                    List<Date> newDates = ((HolidayTimeClockEvent) newEvent).getDates();
                    if (newDates.size() <= MAX_NUMBER_OF_DATES) {
                        ((HolidayTimeClockEvent) originalEvent).setDates(newDates);
                    } else {
                        List<Date> firstTenNewDates = newDates.subList(0, MAX_NUMBER_OF_DATES);
                        ((HolidayTimeClockEvent) originalEvent).setDates(firstTenNewDates);
                    }
                } else if (newEvent instanceof WeeklyTimeClockEvent) {
                    ((WeeklyTimeClockEvent) originalEvent).setDays(((WeeklyTimeClockEvent) newEvent).getActiveDays());
                }
                // The original joins its timeclock's event list only here, once it has a processor
                // event number.
                TimeClock timeClock = (TimeClock) newEvent.getParent();
                timeClock.getAllTimeClockEvents().add(originalEvent);
                // Name, modes and days or dates were just copied onto the original, so this pass
                // sends only properties that still differ, such as the time.
                failedPropertyTweaks = tweakEventProperties(context);

            } else {

                // Deleting sends a single command, and a failure stops the save. This method does
                // not take the event out of its timeclock's list; deleteCurrentEvent does that.
                if (deleteEvent) {
                    int rc = delete(context, newEvent);
                    if (rc != 0) {
                        mBuildError = BuildError.DELETE_EVENT_FAILED;
                        return false;
                    }
                } else if (TimeclockHelper.areEventPropertiesEqual(newEvent, originalEvent) == false) {
                    // Properties are tweaked only when TimeclockHelper reports a difference, so an
                    // unchanged existing event sends nothing here.
                    progress.update(context.getString(R.string.building_event_modifying));

                    failedPropertyTweaks = tweakEventProperties(context);
                }
            }
        }

        // Copies back only the properties whose commands went through; failed ones keep their old
        // values on the original.
        if (failedPropertyTweaks != null) {
            handleTimeclockPropertiesErrors();
        }
        // Property tweak failures do not stop the save; saveSession reports them at the end
        // through hasError().
        return true;
    }

    /**
     * Send any changes to the Keypad button to the server
     * Changes sent include the engraving
     *
     * @param context - the activity context or fragment context
     * @return returns true if nothing went wrong
     */
    private boolean saveKeypadButtonProperties(Context context) {
        // name starts at 0, so when no engraving command is sent, the code below still copies the
        // working engraving onto the original and stores it.
        PropertyTweakResult result = new PropertyTweakResult();
        result.name = 0;
        if (mCurrentProgrammableObject instanceof Button) {

            Button originalObject = (Button) mOriginalProgrammableObject;
            Button newObject = (Button) mCurrentProgrammableObject;

            // Buttons whose engraving cannot be edited skip the whole block and pass.
            if (originalObject.canEditEngraving()) {

                if (newObject.getEngraving() != null &&
                        !newObject.getEngraving().equals(originalObject.getEngraving())) {
                    DradalorAnalytics.addAttributeValues(context.getString(R.string.attr_engraving_changed),
                            context.getString(AnalyticsStateEnum.TRUE.getStateValue()));
                    // The command's response code becomes result.name, and any non-zero value is a
                    // failure.
                    result.name = KeypadControlHelper.sendEngravingTweakCommand(newObject);
                }

                result.modes = 0;
                result.days = 0;
                result.time = 0;
                result.noZones = 0;

                // On success the original takes the new engraving, is stored with insert(), and
                // matching favourite scene names are updated. On failure the result becomes
                // failedPropertyTweaks and the save stops.
                if (result.name == 0) {
                    originalObject.setEngraving(newObject.getEngraving());
                    originalObject.insert();
                    FavoriteHelper.updateFavoriteSceneName(context, originalObject);
                } else {
                    failedPropertyTweaks = result;
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Sends the added zones and presets to the server
     *
     * @return returns the ids of the zones added
     */
    private ArrayList<Integer> saveAddedZones(Context context, BuilderProgress progress) {
        // Collects only the ids whose assign command returned 0; saveSession removes these from
        // zonesToAdd afterwards.
        ArrayList<Integer> savedAdds = new ArrayList<Integer>();

        if (mOriginalProgrammableObject != null) {
            // When the original already has a programmable preset, successful adds are attached to
            // it; otherwise the working button's first action is added to the original below.
            Preset programPreset = mOriginalProgrammableObject.getProgrammablePreset();
            for (PresetAssignment assignToCreate :
                    zonesToAdd.values()) {
                AnalyticsHelper.getInstance().zoneAdded(context, assignToCreate);
                Preset assignToCreatesParentPreset = (Preset) assignToCreate.getParent();
                // A parent preset with no parent of its own, such as the Press On preset
                // startSession makes for a new button, is first sent with create(), which also
                // links it to its action.
                if(assignToCreatesParentPreset.getParent() == null)
                { // PresetAssignment's parent not assigned to a button or event yet
                    int responseCode = create(context, assignToCreatesParentPreset);
                    if(responseCode != 0) {
                        // PresetAssignment's parent not assigned to a button or event, nor sent to processor, despite trying to create such a parent.
                        // Therefore, set the parent to null, and to make others aware.
                        assignToCreatesParentPreset.setParent(null);
                        // Returning here skips every remaining add, including those not yet tried;
                        // only earlier successes are reported.
                        return savedAdds;
                    }
                    else
                    { // this was a button that got the preset assignment, be sure to fix its fields
                        // After a successful create() the preset, action and button chain is in
                        // place, so the button can be reached and fixActionBooleans called on it.
                        Button button = (Button)assignToCreatesParentPreset.getParent().getParent();
                        button.fixActionBooleans();
                    }
                }
                // The progress text needs the zone's name. If the id cannot be resolved, the error
                // is logged and the assign still goes ahead.
                if (progress != null) {
                    try {
                        DradalorDomainObject zoneToAdd = ProjectManager.getDomainObjectFromIntegrationID(assignToCreate.getTargetIntegrationId());
                        progress.update(context.getString(R.string.building_adding, zoneToAdd.getName()));
                    } catch (ObjectNotFoundException e) {
                        AppLog.e(e);
                    }
                }
                // A non-zero code leaves the zone in zonesToAdd and records it in failedZones with
                // that code.
                int rc = assign(context, assignToCreate);
                if (rc != 0) {
                    failedZones.put(assignToCreate.getTargetIntegrationId(), assignToCreate);
                    failedZoneErrors.put(assignToCreate.getTargetIntegrationId(), rc);
                } else {  //Only add the assignment if it was successful

                    if (programPreset != null) {
                        // A new assignment is built from the pending one with programPreset as its
                        // parent, added to it and stored with insert(). It then becomes the zone's
                        // entry in originalZones, so later tweaks compare against it.
                        PresetAssignment presetAssignment = new PresetAssignment(
                                zonesToAdd.get(assignToCreate.getTargetIntegrationId()),
                                programPreset);
                        savedAdds.add(assignToCreate.getTargetIntegrationId());

                        //Fix the models and add it to the apps cloud
                        programPreset.addPresetAssignment(presetAssignment);
                        presetAssignment.insert();
                        originalZones.put(assignToCreate.getTargetIntegrationId(), presetAssignment);

                    } else if (mDirtyPreset != null) {
                        // Without a programmable preset on the original, the new assignment gets
                        // the dirty preset as its parent.
                        PresetAssignment presetAssignment = new PresetAssignment(
                                zonesToAdd.get(assignToCreate.getTargetIntegrationId()),
                                mDirtyPreset);
                        savedAdds.add(assignToCreate.getTargetIntegrationId());

                        //In a building block, we don't know what the actions are assigned to.
                        //It could be a button press or a timeclock event.
                        //The database only supports adding to a button action or a timeclock event action,
                        //so that's why these lines of code are needed.
                        //Prevents leaving actions around that aren't assigned to anything;
                        //they'll never be modified/shown to the user again because they're in limbo.
                        if (mOriginalProgrammableObject.getActions().size() > 0) {
                            // Actions named Press or Press On are passed over. The working
                            // button's first action is added once at the first differently named
                            // action, and if every action has one of those names, nothing is
                            // added.
                            for (Action action : mOriginalProgrammableObject.getActions()) {
                                if (action.getName() != null &&
                                        (action.getName().equals("Press On") ||
                                        action.getName().equals("Press"))) {
                                    continue;
                                }
                                mOriginalProgrammableObject.addAction(getCurrentButton().getActions().get(0));
                                break;
                            }
                        } else {
                            // With no actions on the original, the working button's first action
                            // is added directly.
                            mOriginalProgrammableObject.addAction(getCurrentButton().getActions().get(0));
                        }
                        // Recording the assignment as original makes saveTweaks and any later save
                        // treat the zone as existing.
                        originalZones.put(assignToCreate.getTargetIntegrationId(), presetAssignment);
                    }
                }

            }
        }
        return savedAdds;
    }

    /**
     * Sends the removed zones and presets to the server
     */
    private void saveRemovedZones(Context context, BuilderProgress progress) {
        if (mOriginalProgrammableObject != null) {
            Preset programPreset = mOriginalProgrammableObject.getProgrammablePreset();
            for (PresetAssignment assignToRemove :
                    zonesToRemove.values()) {
                AnalyticsHelper.getInstance().zoneRemoved(context, assignToRemove);
                if (progress != null) {
                    try {
                        DradalorDomainObject zoneToRemove = ProjectManager.getDomainObjectFromIntegrationID(assignToRemove.getTargetIntegrationId());
                        progress.update(context.getString(R.string.building_removing, zoneToRemove.getName()));
                    } catch (ObjectNotFoundException e) {
                        AppLog.e(e);
                    }
                }
                // The unassign command is built from the assignment's own preset, action and
                // owner, so the stored assignment must still have that parent chain.
                int rc = unassign(context, assignToRemove);
                if (rc != 0) {
                    failedZones.put(assignToRemove.getTargetIntegrationId(), assignToRemove);
                    failedZoneErrors.put(assignToRemove.getTargetIntegrationId(), rc);
                } else {  //Only remove/add the assignment if it was successful
                    // Model updates happen only when the original has a programmable preset: the
                    // original assignment is removed from it, deleted and dropped from
                    // originalZones. Without such a preset, originalZones keeps the entry.
                    if (programPreset != null) {
                        //Fix the models and remove it from the apps cloud
                        PresetAssignment presetToRemove = originalZones.get(assignToRemove.getTargetIntegrationId());
                        programPreset.removePresetAssignment(presetToRemove);
                        presetToRemove.delete();
                        originalZones.remove(assignToRemove.getTargetIntegrationId());
                    }
                }
            }

            //need to clean the tweaks of adds
            DradalorSparseArray<PresetAssignment> tweaksHolder = new DradalorSparseArray<PresetAssignment>(allCurrentZones);
            for (Integer id : zonesToAdd.keySet()) {
                tweaksHolder.remove(id);
            }
        }
    }

    /**
     * Goes through the set of current zones, and updates the ones the tweaks have changed
     */
    private void saveTweaks(Context context, BuilderProgress progress) {
        //need to clean the tweaks of adds
        DradalorSparseArray<PresetAssignment> tweaksHolder = cleanTweakSet();

        // Only zones in allCurrentZones are checked, so a removed zone is not tweaked, and
        // cleanTweakSet has already taken out every pending add, whether it succeeded or not.
        for (Integer id :
                tweaksHolder.keySet()) {
            PresetAssignment currentAssignment = tweaksHolder.get(id);
            // Relies on PresetAssignment.equals to spot a difference. A zone re-added after
            // removal compares its working values against its original assignment.
            if (!currentAssignment.equals(originalZones.get(id))) { //then we need to tweak!!!

                AnalyticsHelper.getInstance().zoneChanged(context, currentAssignment);

                if (progress != null) {
                    try {
                        DradalorDomainObject zoneToAdjust = ProjectManager.getDomainObjectFromIntegrationID(currentAssignment.getTargetIntegrationId());
                        progress.update(context.getString(R.string.building_adjusting, zoneToAdjust.getName()));
                    } catch (ObjectNotFoundException e) {
                        AppLog.e(e);
                    }
                }

                //setting up the tweak for the server
                if (mCurrentProgrammableObject instanceof TimeClockEvent) {
                    // The tweaking strategy is primed with the working object before every
                    // command.
                    QSTweakingStrategy.getInstance().startTweaking((TimeClockEvent) mCurrentProgrammableObject);
                    DradalorAnalytics.addProfileAttributesToSet("Adjusted a Preset", "Edit Timeclock Event");

                } else if (mCurrentProgrammableObject instanceof Button) {
                    QSTweakingStrategy.getInstance().startTweaking((Button) mCurrentProgrammableObject);
                    DradalorAnalytics.addProfileAttributesToSet("Adjusted a Preset", "Edit Keypad Button");
                }

                // A non-zero code records the zone as failed and leaves the original assignment
                // unchanged, so the next save tries the tweak again.
                int rc = QSTweakingStrategy.getInstance().createAndSendTweakingCommand(currentAssignment, 2);
                if (rc != 0) {
                    failedZones.put(currentAssignment.getTargetIntegrationId(), currentAssignment);
                    failedZoneErrors.put(currentAssignment.getTargetIntegrationId(), rc);
                } else {  //Update the PresetAssignment if the telnet command went through

                    //update the PresetAssignment
                    PresetAssignment originalAssignment = originalZones.get(id);
                    PresetAssignment tweakedAssignment = tweaksHolder.get(id);
                    // Level, tilt, scene number, fade and delay are copied one by one onto the
                    // original, so a repeated save finds no difference in these fields.
                    originalAssignment.setLevel(tweakedAssignment.getLevel());
                    originalAssignment.setTilt(tweakedAssignment.getTilt());
                    originalAssignment.setNumber(tweakedAssignment.getNumber());
                    originalAssignment.setFade(tweakedAssignment.getFade());
                    originalAssignment.setDelay(tweakedAssignment.getDelay());
                }
            }
        }
    }

    /**
     * Cleans the set of adjustments to exclude items in the added set
     */
    private DradalorSparseArray<PresetAssignment> cleanTweakSet() {
        //need to clean the tweaks of adds
        DradalorSparseArray<PresetAssignment> tweaksHolder = new DradalorSparseArray<PresetAssignment>(allCurrentZones);
        for (Integer id :
                zonesToAdd.keySet()) {
            tweaksHolder.remove(id);
        }

        return tweaksHolder;
    }

    /**
     * Copies the timeclock event properties that were sent without error to the original event
     */
    private void handleTimeclockPropertiesErrors() {
        // Each field of failedPropertyTweaks controls one group. A 0 copies the working values
        // onto the original, and a non-zero value keeps the original's old ones. Example: name 0
        // with time non-zero copies the name but keeps the old time and offsets.
        TimeClockEvent originalEvent = (TimeClockEvent) mOriginalProgrammableObject;
        TimeClockEvent newEvent = (TimeClockEvent) mCurrentProgrammableObject;

        if (failedPropertyTweaks.name == 0) {
            originalEvent.setName(newEvent.getName());
        }

        if (failedPropertyTweaks.time == 0) {
            // The time group covers the 24-hour time together with offset type, variable event,
            // and offset hours and minutes.
            originalEvent.setTimeFrom24Hr(newEvent.getHours(), newEvent.getMinutes());
            originalEvent.setOffsetType(newEvent.getOffsetType());
            originalEvent.setVariableEvent(newEvent.getVariableEvent());
            originalEvent.setOffsetHours(newEvent.getOffsetHours());
            originalEvent.setOffsetMinutes(newEvent.getOffsetMinutes());
        }

        // Days apply to weekly events and dates to holiday events.
        if (failedPropertyTweaks.days == 0) {
            if (originalEvent instanceof WeeklyTimeClockEvent) {
                ((WeeklyTimeClockEvent) originalEvent).setDays(((WeeklyTimeClockEvent) newEvent).getActiveDays());
            } else if (originalEvent instanceof HolidayTimeClockEvent) {
                ((HolidayTimeClockEvent) originalEvent).setDates(((HolidayTimeClockEvent) newEvent).getDates());
            }
        }

        if (failedPropertyTweaks.modes == 0) {
            originalEvent.setModesList(newEvent.getModes());
        }
    }


    /**
     * Sends the event properties tweaks to the server
     * Changes sent include name, modes, days, and time
     */
    private PropertyTweakResult tweakEventProperties(Context context) {
        // Fields of unchanged properties stay 0, so they count as sent. Each changed property is
        // sent separately and stores its own response code.
        PropertyTweakResult result = new PropertyTweakResult();

        TimeClockEvent newEvent = (TimeClockEvent) mCurrentProgrammableObject;
        TimeClockEvent originalEvent = (TimeClockEvent) mOriginalProgrammableObject;

        boolean nameChanged = !newEvent.getName().equals(originalEvent.getName());
        if (nameChanged) {
            result.name = TimeclockHelper.sendNameTweak(newEvent);
            DradalorAnalytics.addAttributeValues(context.getString(R.string.attr_name_changed),
                    context.getString(AnalyticsStateEnum.TRUE.getStateValue()));
        }

        // Mode changes add no analytics attribute, unlike name, days and time.
        if (TimeclockHelper.areModesEqual(newEvent, originalEvent) == false)
            result.modes = TimeclockHelper.sendTimeclockModesTweak(newEvent, originalEvent);

        if (newEvent.areDaysEqual(originalEvent) == false) {
            result.days = TimeclockHelper.sendTimeclockDaysTweak(newEvent, originalEvent);
            DradalorAnalytics.addAttributeValues(context.getString(R.string.attr_days_changed),
                    context.getString(AnalyticsStateEnum.TRUE.getStateValue()));
        }

        if (newEvent.isTimeEqual(originalEvent) == false) {
            result.time = TimeclockHelper.sendTimeclockTimeTweak(newEvent);
            DradalorAnalytics.addAttributeValues(context.getString(R.string.attr_time_changed),
                    context.getString(AnalyticsStateEnum.TRUE.getStateValue()));
        }
        return result;
    }

    /**
     * Removes the original event from its timeclock's event list
     */
    public void deleteCurrentEvent() {
        // Works only on the original object and its parent timeclock; nothing is sent to the
        // processor here.
        TimeClock timeClock = (TimeClock) mOriginalProgrammableObject.getParent();
        TimeClockEvent event = (TimeClockEvent) mOriginalProgrammableObject;
        timeClock.getAllTimeClockEvents().remove(event);
    }

    /**
     * Gets the failed zones
     */
    public Collection<PresetAssignment> getFailedZones() {
        return failedZones.values();
    }

    /**
     * Gets the failed properties
     */
    public PropertyTweakResult getFailedEventPropertyErrors() {
        return failedPropertyTweaks;
    }

    public BuildError getBuildError() {
        return mBuildError;
    }

    /**
     * Checks if changes were made in the session
     */
    public boolean areTherePendingChanges() {
        // Any pending add or remove counts as a change at once. Otherwise a new event, changed
        // event properties or a working assignment that differs from the original does. Example:
        // one zone dimmed from 50 to 30, with no adds or removes, returns true through the loop
        // below.
        if ((zonesToAdd == null || zonesToAdd.size() == 0) &&
                (zonesToRemove == null || zonesToRemove.size() == 0)) {

            if (mCurrentProgrammableObject instanceof TimeClockEvent) {
                TimeClockEvent originalObject = (TimeClockEvent) mOriginalProgrammableObject;
                TimeClockEvent newObject = (TimeClockEvent) mCurrentProgrammableObject;

                if (newObject.isNewEvent() || !TimeclockHelper.areEventPropertiesEqual(newObject, originalObject))
                    return true;
            }

            if (allCurrentZones != null) {
                //Any zone whose assignment differs from the original is a pending tweak
                for (Integer idToTweak : allCurrentZones.keySet()) {
                    if (!allCurrentZones.get(idToTweak).equals(originalZones.get(idToTweak)))
                        return true;
                }
            }

            return false;
        }
        return true;
    }

    /**
     * Cancels the building session without saving anything
     */
    public void cancelSession() {
        // Drops the working object and the audio state, but leaves the original, the dirty preset
        // and the zone arrays until the next session replaces them.
        mCurrentProgrammableObject = null;
        mOriginalSonosPresetInfo = null;
        mDirtySonosPresetInfo = null;
        mAudioPicoSpeakerToControl = null;
        mAudioPicoToUpdate = null;

        // Resets the analytics flags set by startSession and discards the attributes gathered
        // during the session.
        AnalyticsHelper.getInstance().setInTweaking(false);
        AnalyticsHelper.getInstance().setTweakingError(false);
        DradalorAnalytics.clearAllAttributeValues();

        //Stop zone updates
        TelnetManager.getInstance().removeZoneUpdateReceiver(this);
    }

    public PresetAssignment getDirtyPresetAssignmentForZone(Zone zone) {
        // Returns the working assignment, or null when the zone is not selected, so changes made
        // through it are what saveTweaks later compares and sends.
        return allCurrentZones.get(zone.getIntegrationId());
    }

    /**
     * @return current Timeclock, else the project's first timeclock, else a placeholder timeclock
     */
    public TimeClock getCurrentTimeClock() {
        // When the project is not loaded or has no timeclocks, a new placeholder with integration
        // id 0 is built on every call.
        if (mCurrentObject != null && mCurrentObject instanceof TimeClock) {
            return (TimeClock) mCurrentObject;
        } else if (ProjectManager.getInstance().getDefaultProject().isLoaded() &&
                !GeneralHelper.isCollectionNullOrEmpty(ProjectManager.getInstance().getDefaultProject().getTimeClocks())) {
            return ProjectManager.getInstance().getDefaultProject().getTimeClocks().get(0);
        } else { //still no timeclock...
            TimeClock fakeTimeClock = new TimeClock(ProjectManager.getInstance().getDefaultProject(), "");
            //Give this placeholder timeclock an integration id of 0
            fakeTimeClock.setIntegrationId(0);
            return fakeTimeClock;
        }
    }

    /**
     * @return Button from the Current object
     */
    public Button getCurrentButton() {
        Button returnButton = null;
        // Returns null whenever the working object is not a Button, including after cancelSession.
        if (mCurrentProgrammableObject != null &&
                mCurrentProgrammableObject instanceof Button) {
            returnButton = (Button) mCurrentProgrammableObject;
        }
        return returnButton;
    }

    /**
     * @return Current ProgrammableObject to modify
     */
    public ProgrammableDradalorDomainObject getCurrentProgrammableObject() {
        return mCurrentProgrammableObject;
    }

    /**
     * Set the current UI object that we are programming
     */
    public void setCurrentObject(DradalorDomainObject currentObject) {
        mCurrentObject = currentObject;
    }

    /**
     * Get the area that is currently being worked on, defaulting to the root area.
     */
    public Area getCurrentArea() {
        // Lazily defaults to the project's root area. If the system is not loaded, the error is
        // logged, null is returned, and the lookup is tried again on the next call.
        if (mCurrentArea == null) {
            try {
                mCurrentArea = ProjectManager.getInstance().getDefaultProject().getRootArea();
            } catch (SystemNotLoadedException e) {
                AppLog.e(LOGGER_TAG, "getCurrentArea failed: SystemNotLoaded", e);
            }
        }
        return mCurrentArea;
    }

    /**
     * Change the area that is currently being worked on.
     *
     * @param area - area we currently want to work on
     */
    public void setCurrentArea(Area area) {
        mCurrentArea = area;
    }

    /**
     * @return the Timeclockevent we are modifying
     */
    public TimeClockEvent getCurrentTimeClockEvent() {
        // When no working object exists and the UI object is a timeclock, its event 0 becomes the
        // working object directly, without startSession, so no copy or zone arrays are made for
        // it.
        if (mCurrentProgrammableObject == null) {
            AppLog.d("getCurrentTimeClockEvent event null!");
            if (mCurrentObject != null && mCurrentObject instanceof TimeClock) {
                mCurrentProgrammableObject = ((TimeClock) mCurrentObject).getTimeClockEvent(0);
            }
            AppLog.d("getCurrentTimeClockEvent timeclock null!");
        }
        return (TimeClockEvent) mCurrentProgrammableObject;
    }

    /**
     * Creates a new timeclock event in memory to allow adding zones to be programmed
     */
    public TimeClockEvent createNewHolidayTimeClockEvent(Context context) {
        // A flattened timeclock list is replaced by the prebuilt homeowner holiday timeclock,
        // which becomes the new event's parent.
        DradalorDomainObject timeClock =
                TimeclockHelper.isFlattenedList((TimeClock) mCurrentObject)
                        ? TimeclockHelper.getPreBuiltHomeownerHolidayTimeclock()
                        : mCurrentObject;

        ProgrammableDradalorDomainObject newTimeClockEvent = new HolidayTimeClockEvent(timeClock, context.getString(R.string.new_event_default_name));

        // add default date to the new event
        Calendar cal = Calendar.getInstance();
        // The default date keeps today's month, day and time of day, with the year set to 1.
        cal.set(Calendar.YEAR, 1);
        ((HolidayTimeClockEvent) newTimeClockEvent).addDate(cal.getTime());

        //Create a default 'Press' action
        Action convenienceOnAction = new Action(newTimeClockEvent, "Press");
        convenienceOnAction.setActionType(ActionType.PRESS);
        Preset preset = new Preset(convenienceOnAction, "Press");
        convenienceOnAction.addPreset(preset);
        newTimeClockEvent.addAction(convenienceOnAction);

        // startSession copies this event, so the returned object is the original and not the
        // working copy that the builder edits.
        startSession(newTimeClockEvent);

        DradalorAnalytics.addProfileAttributesToSet("Created a Preset", "Edit Timeclock Event");

        return (TimeClockEvent) newTimeClockEvent;
    }

    /**
     * Creates a new timeclock event in memory to allow adding zones to be programmed
     */
    public TimeClockEvent createNewWeeklyTimeClockEvent(Context context) {
        // Same pattern as the holiday case, but a flattened list uses the prebuilt homeowner daily
        // timeclock, and the event starts with that timeclock's normal mode.
        TimeClock timeClock =
                TimeclockHelper.isFlattenedList((TimeClock) mCurrentObject)
                        ? TimeclockHelper.getPreBuiltHomeownerDailyTimeclock()
                        : (TimeClock) mCurrentObject;

        ProgrammableDradalorDomainObject newTimeClockEvent = new WeeklyTimeClockEvent(timeClock, context.getString(R.string.new_event_default_name));
        ((WeeklyTimeClockEvent) newTimeClockEvent).addMode(timeClock.getNormalMode());

        //Create a default 'Press' action
        Action convenienceOnAction = new Action(newTimeClockEvent, "Press");
        convenienceOnAction.setActionType(ActionType.PRESS);
        Preset preset = new Preset(convenienceOnAction, "Press");
        convenienceOnAction.addPreset(preset);
        newTimeClockEvent.addAction(convenienceOnAction);

        startSession(newTimeClockEvent);

        DradalorAnalytics.addProfileAttributesToSet("Created a Preset", "Edit Timeclock Event");

        return (TimeClockEvent) newTimeClockEvent;
    }

    /**
     * Used to modify existing keypad and timeclock events
     */
    public void setCurrentTimeClockEvent(TimeClockEvent currentTimeClockEvent) {
        // Starts a session on the existing event. mCurrentObject is not changed here, and saving
        // the event's properties requires it to be a TimeClock.
        startSession(currentTimeClockEvent);
    }

    /**
     * Used to modify existing keypad and timeclock events
     */
    public void setCurrentButton(Button button) {
        // The button's parent becomes the current object before the session starts.
        setCurrentObject(button.getParent());
        startSession(button);
    }

    public void setCurrentEditMode(BuilderEditMode currentEditMode) {
        mCurrentEditMode = currentEditMode;
    }

    public BuilderEditMode getCurrentEditMode() {
        return this.mCurrentEditMode;
    }

    /**
     * Adds a zone to the object being programmed, and updates the presets
     */
    private int assign(Context context, DradalorDomainObject domainObject) {
        // Returns -1 without sending anything when the object is not a PresetAssignment.
        int result = -1;

        if (domainObject instanceof PresetAssignment) {
            PresetAssignment assignment = (PresetAssignment) domainObject;

            // Command fields come from the chain of assignment, preset, action and owner, so the
            // assignment's parent must be a Preset whose parent is an Action.
            Preset programmablePreset = (Preset) assignment.getParent();
            Action action = (Action) programmablePreset.getParent();
            DradalorDomainObject parent = action.getParent();

            // If the owner or the assignment type matches none of the cases, this bare prefix is
            // what gets sent.
            String command = "#BUILD,3";

            if (parent instanceof TimeClockEvent) {
                TimeClockEvent event = (TimeClockEvent) parent;
                TimeClock timeClock = (TimeClock) event.getParent();

                if (assignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LEVEL) {
                    // Timeclock forms carry the timeclock's integration id and the event number,
                    // while the button forms below carry the device integration id and the
                    // button's component id. Level forms end with level, fade and delay,
                    // lift-and-tilt forms with level, tilt and delay, and scene forms with the
                    // scene number.
                    command = "#BUILD,3,3," + timeClock.getIntegrationId() + "," + event.getEventNumber() + "," +
                            assignment.getTargetIntegrationId() + "," + assignment.getLevel() + "," + assignment.getFade()
                            + "," + assignment.getDelay();
                } else if (assignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LIFT_AND_TILT) {
                    command = "#BUILD,3,4," + timeClock.getIntegrationId() + "," + event.getEventNumber() + "," +
                            assignment.getTargetIntegrationId() + "," + assignment.getLevel() + "," + assignment.getTilt()
                            + "," + assignment.getDelay();
                } else if (assignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE) {
                    command = "#BUILD,3,6," + timeClock.getIntegrationId() + "," + event.getEventNumber() + "," +
                            assignment.getTargetIntegrationId() + "," + assignment.getNumber();
                }
            } else if (parent instanceof Button) {
                Button button = (Button) parent;
                Device device = (Device) button.getParent();

                if (assignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LEVEL) {
                    // Example: device 12, component 3 and target zone 40 give a command starting
                    // "#BUILD,3,1,12,3,40," followed by level, fade and delay.
                    command = "#BUILD,3,1," + device.getIntegrationId() + "," + button.getComponentID() + "," +
                            assignment.getTargetIntegrationId() + "," + assignment.getLevel() + "," + assignment.getFade()
                            + "," + assignment.getDelay();
                } else if (assignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LIFT_AND_TILT) {
                    command = "#BUILD,3,2," + device.getIntegrationId() + "," + button.getComponentID() + "," +
                            assignment.getTargetIntegrationId() + "," + assignment.getLevel() + "," + assignment.getTilt()
                            + "," + assignment.getDelay();
                } else if (assignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE) {
                    command = "#BUILD,3,5," + device.getIntegrationId() + "," + button.getComponentID() + "," +
                            assignment.getTargetIntegrationId() + "," + assignment.getNumber();
                }
            }

            // The edit object type goes with every command; callers treat 0 as success and any
            // other value as a failure code.
            result = TelnetManager.getInstance().sendBuildCommandWithSafeCheck(context, command, getCurrentEditObjectType());

            AppLog.d("Builder result: " + result);
        }

        return result;
    }

    /**
     * Removes a zone to the object being programmed, and updates the presets
     */
    private int unassign(Context context, DradalorDomainObject domainObject) {
        int result = -1;

        if (domainObject instanceof PresetAssignment) {
            PresetAssignment assignment = (PresetAssignment) domainObject;

            Preset programmablePreset = (Preset) assignment.getParent();
            Action action = (Action) programmablePreset.getParent();
            DradalorDomainObject parent = action.getParent();

            // Same lookup chain as assign, with -1 returned unsent for other objects. A scene
            // assignment uses its own form, every other type shares one, and neither carries level
            // data.
            String command = "#BUILD,4";
            if (parent instanceof TimeClockEvent) {
                TimeClockEvent event = (TimeClockEvent) parent;
                TimeClock timeClock = (TimeClock) event.getParent();
                // Example: timeclock 5, event 2 and zone 40 with a level assignment give
                // "#BUILD,4,2,5,2,40".
                if (assignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE)
                    command = "#BUILD,4,4," + timeClock.getIntegrationId() + "," + event.getEventNumber() + "," + assignment.getTargetIntegrationId();
                else
                    command = "#BUILD,4,2," + timeClock.getIntegrationId() + "," + event.getEventNumber() + "," + assignment.getTargetIntegrationId();
            } else if (parent instanceof Button) {
                Button button = (Button) parent;
                Device device = (Device) button.getParent();
                if (assignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE)
                    command = "#BUILD,4,3," + device.getIntegrationId() + "," + button.getComponentID() + "," + assignment.getTargetIntegrationId();
                else
                    command = "#BUILD,4,1," + device.getIntegrationId() + "," + button.getComponentID() + "," + assignment.getTargetIntegrationId();
            }
            result = TelnetManager.getInstance().sendBuildCommandWithSafeCheck(context, command, getCurrentEditObjectType());

            AppLog.d("Builder result: " + result);
        }
        return result;
    }

    /**
     * Creates a timeclockevent or a preset (keypad button programatic preset)
     */
    private int create(Context context, DradalorDomainObject domainObject) {
        int result;
        // The bare prefix is what gets sent if the object is none of the handled types.
        String command = "#BUILD,";

        if (domainObject instanceof WeeklyTimeClockEvent) {
            WeeklyTimeClockEvent event = (WeeklyTimeClockEvent) domainObject;
            TimeClock timeClock = (TimeClock) event.getParent();

            String name = TimeclockHelper.formatNameForTelnet(event.getName());
            // The name is sent after its byte length in the default charset, so a non-ASCII
            // character counts as more than one. Example: a formatted name of Den adds ",3,Den,"
            // before the days and modes.
            command = "#BUILD,1,1," + timeClock.getIntegrationId() + ","
                    + name.getBytes().length + ","
                    + name + "," +
                    ScheduleHelper.formatDaysForTelnet(event.getActiveDays()) + "," + TimeclockHelper.formatModesForTelnet(event.getModes());

            DradalorAnalytics.addProfileAttributesToSet("Created a Preset", "Edit Timeclock Event");

        } else if (domainObject instanceof HolidayTimeClockEvent) {
            HolidayTimeClockEvent event = (HolidayTimeClockEvent) domainObject;
            TimeClock timeClock = (TimeClock) event.getParent();

            String name = TimeclockHelper.formatNameForTelnet(event.getName());
            // Holiday events send dates instead of days and carry no modes.
            command = "#BUILD,1,3," + timeClock.getIntegrationId() + ","
                    + name.getBytes().length + "," + name + "," + ScheduleHelper.formatDatesForTelnet(event.getDates());

            DradalorAnalytics.addProfileAttributesToSet("Created a Preset", "Edit Timeclock Event");
        } else if (domainObject instanceof Preset) {
            Preset preset = (Preset) domainObject;

            Action action = null;
            // Finds the button action holding this preset; with several matches the last one wins,
            // because the loop does not stop early.
            for (Action buttonAction : getCurrentButton().getActions()) {
                if (buttonAction.getPresets().contains(preset)) {
                    action = buttonAction;
                }
            }

            // A preset that no action holds gets a new Press On action on the working button,
            // typed from the button's primary action.
            if (action == null) {
                action = new Action(getCurrentButton(), "Press On");
                action.setActionType(ActionType.getActionType(getCurrentButton().getPrimaryActionType()));
                action.addPreset(preset);
                getCurrentButton().addAction(action);
            }

            if (action.getParent() instanceof Button) {
                Button button = (Button) action.getParent();
                Device device = (Device) button.getParent();
                command = "#BUILD,1,4," + device.getIntegrationId() + "," + button.getComponentID();
                // Linking the preset to its action is what later lets saveAddedZones reach the
                // button through the preset and the action.
                preset.setParent(action);
                DradalorAnalytics.addProfileAttributesToSet("Created a Preset", "Edit Keypad Button");
            } else {
                // Owners other than buttons return -1 and no command is sent.
                AppLog.d("Builder error - Tried to create preset for something other than a button");
                return -1;
            }
        }
        result = TelnetManager.getInstance().sendBuildCommandWithSafeCheck(context, command, getCurrentEditObjectType());
        AppLog.d("Builder result: " + result);
        return result;
    }

    /**
     * Deletes a timeclockevent or a preset (keypad button programatic preset)
     */
    private int delete(Context context, DradalorDomainObject domainObject) {
        int result;
        String command = "#BUILD,";

        // Timeclock events are deleted by timeclock integration id and event number. Presets are
        // deleted only for button owners; any other owner returns -1 unsent.
        if (domainObject instanceof TimeClockEvent) {
            TimeClockEvent event = (TimeClockEvent) domainObject;
            TimeClock timeClock = (TimeClock) event.getParent();
            command = "#BUILD,2,1," + timeClock.getIntegrationId() + "," + event.getEventNumber();

            DradalorAnalytics.addProfileAttributesToSet("Created a Preset", "Edit Timeclock Event");
        } else if (domainObject instanceof Preset) {
            Preset preset = (Preset) domainObject;
            Action action = (Action) preset.getParent();
            if (action.getParent() instanceof Button) {
                Button button = (Button) action.getParent();
                Device device = (Device) button.getParent();
                command = "#BUILD,23," + device.getIntegrationId() + button.getComponentID();

                DradalorAnalytics.addProfileAttributesToSet("Created a Preset", "Edit Keypad Button");
            } else {
                AppLog.d("Builder error - Tried to delete preset for something other than a button");
                return -1;
            }
        }
        result = TelnetManager.getInstance().sendBuildCommandWithSafeCheck(context, command, getCurrentEditObjectType());
        AppLog.d("Builder result: " + result);
        return result;
    }


    public PresetAssignment getCurrentlyEditingPresetAssignment() {
        // Returns null when the editing zone is not among the selected zones.
        return getDirtyPresetAssignmentForZone(mCurrentlyEditingZone);
    }

    public Zone getCurrentlyEditingZone() {
        return mCurrentlyEditingZone;
    }

    public void setCurrentlyEditingZone(Zone currentlyEditingZone) {
        mCurrentlyEditingZone = currentlyEditingZone;
    }

    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> zoneupdate) {
        // Each entry maps a zone integration id to a comma-separated report, read here as a code
        // followed by a value; zones not selected in this session are ignored. Example: if
        // ZoneControlLevelHelper accepts the code in "c,40", the working level becomes 40.
        for (Integer ID : zoneupdate.keySet()) {
            if (allCurrentZones.containsKey(ID)) {
                String[] values = zoneupdate.get(ID).split(",");

                // Reports with fewer than two fields are skipped.
                if (values.length > 1) {
                    PresetAssignment assignment = allCurrentZones.get(ID);

                    // An assignment named "UNAFFECTED" is skipped; the other zones in this update
                    // are still applied.
                    if (GeneralHelper.nullSafeEquals(assignment.getName(), "UNAFFECTED"))
                        continue;

                    // Updates go to the working assignments in allCurrentZones, so live changes
                    // become tweaks that saveTweaks sends. ZoneControlLevelHelper is asked first
                    // and decides before the tilt and scene codes are checked.
                    if (ZoneControlLevelHelper.shouldUpdateLevelForAction(values[0])) {
                        assignment.setLevel(Float.parseFloat(values[1]));
                    } else if (values[0].equals("9")) { //venetian tilt
                        assignment.setTilt(Float.parseFloat(values[1]));
                    } else if (values[0].equals("6")) { //shade scene
                        try {
                            // Only the scene-number parse is wrapped; a non-integer value is
                            // logged and the old number is kept.
                            assignment.setNumber(Integer.parseInt(values[1]));
                        } catch (NumberFormatException e) {
                            AppLog.e(e);
                        }
                    }
                }
            }
        }
    }

    public BuilderConstant.BuilderUiHost getCurrentUIHost() {
        return mCurrentUIHost;
    }

    public void setCurrentUIHost(BuilderConstant.BuilderUiHost currentUIHost) {
        mCurrentUIHost = currentUIHost;
    }

    public void configureBuildHostToolbar(Menu menu) {
        // Does nothing when no host is set.
        if (mCurrentUIHost != null) {
            mCurrentUIHost.setupToolbar(menu);
        }
    }

    public boolean isLiveEditingEnabled() {
        return LiveEditingEnabled;
    }

    public void setLiveEditingEnabled(boolean liveEditingEnabled) {
        LiveEditingEnabled = liveEditingEnabled;
        // Enabling registers through the delayed task only if a session has an original object.
        // Disabling, or enabling with no session, removes the listener at once.
        if(liveEditingEnabled && mOriginalProgrammableObject != null) {
            new WaitAndThenRegisterAsListener().execute();
        } else {
            TelnetManager.getInstance().removeZoneUpdateReceiver(this);
        }
    }

    private EditObjectType getCurrentEditObjectType() {
        EditObjectType type = null;

        // Returns null when there is no working object or it is neither a button nor an event.
        if(mCurrentProgrammableObject != null) {
            if (mCurrentProgrammableObject instanceof Button) {
                // A button with editable engraving counts as a HomeOwnerKeypad, and any other
                // button as a Keypad.
                type = ((Button) mCurrentProgrammableObject).canEditEngraving()
                        ? EditObjectType.HomeOwnerKeypad
                        : EditObjectType.Keypad;
            } else if (mCurrentProgrammableObject instanceof TimeClockEvent) {
                type = EditObjectType.Timeclock;
            }
        }

        return type;
    }

    public void setSonosPreset(SonosPresetInfo presetInfo) {
        // Builds the original snapshot from the passed info at the time of the call. Each of the
        // six handled assignment types is rebuilt from its href alone, and any other type is left
        // out.
        List<AudioAssignmentBase> copies = new ArrayList<>();
        if(presetInfo != null) {
            List<AudioAssignmentBase> originals = presetInfo.getChildAudioAssignments();
            for(AudioAssignmentBase original : originals) {
                if(original instanceof SonosPlayAssignment) {
                    SonosPlayAssignment copy = new SonosPlayAssignment("", original.getHref(), null, null, null);
                    copies.add(copy);
                } else if(original instanceof PauseAssignment) {
                    PauseAssignment copy = new PauseAssignment("", original.getHref(), null, null);
                    copies.add(copy);
                } else if(original instanceof PlayPauseToggleAssignment) {
                    PlayPauseToggleAssignment copy = new PlayPauseToggleAssignment("", original.getHref(), null, null);
                    copies.add(copy);
                } else if(original instanceof NextTrackAssignment) {
                    NextTrackAssignment copy = new NextTrackAssignment("", original.getHref(), null, null);
                    copies.add(copy);
                } else if(original instanceof FavoriteCycleAssignment) {
                    FavoriteCycleAssignment copy = new FavoriteCycleAssignment("", original.getHref(), null, null);
                    copies.add(copy);
                } else if(original instanceof RaiseLowerAssignment) {
                    RaiseLowerAssignment copy = new RaiseLowerAssignment("", original.getHref(), null, null);
                    copies.add(copy);
                }
            }
        }
        // The snapshot is keyed by the dirty preset's UUID, so a dirty preset must exist before
        // this call. A null presetInfo gives an empty snapshot and clears the dirty info.
        mOriginalSonosPresetInfo = new SonosPresetInfo(mDirtyPreset.getUUID(), copies);
        // The passed object itself becomes the dirty info, so later UI changes to it are what
        // saveAudio sends.
        mDirtySonosPresetInfo = presetInfo;
    }

    public SonosPresetInfo getDirtySonosPreset() {
        return mDirtySonosPresetInfo;
    }

    public void setAudioPicoSpeakerToControl(SonosSpeaker speaker) {
        mAudioPicoSpeakerToControl = speaker;
    }

    public void setAudioPicoToUpdate(Device picoToUpdate) {
        mAudioPicoToUpdate = picoToUpdate;
        // Only clears the zone arrays. The speaker has to be set separately before saveSession, or
        // saveAudioPico fails.
        startSession();
    }

    public Device getAudioPicoToUpdate() {
        return  mAudioPicoToUpdate;
    }

    private AudioBuildState saveAudio(BuilderProgress progress) {
        // Audio is saved only when dirty info exists and the dirty preset has a UUID; otherwise
        // the result is AUDIO_UPDATE_NOT_NEEDED.
        boolean shouldUpdateAudio = mDirtySonosPresetInfo != null && mDirtyPreset.getUUID() != null;
        if(shouldUpdateAudio) {
            SonosPresetHolder presetManager = new SonosPresetHolder(mDirtySonosPresetInfo);
            // An invalid play assignment fails with AUDIO_UPDATE_FAILED_NO_FAVORITE_SELECTED
            // before any request is sent.
            if(!presetManager.isSonosPlayAssignmentValid()) {
                mBuildError = BuildError.AUDIO_UPDATE_FAILED_NO_FAVORITE_SELECTED;
                return AudioBuildState.AUDIO_UPDATE_FAILED;
            } else if(SonosCommunicationManager.getInstance().updateSonosPresetAssignments(mDirtyPreset.getUUID(), mOriginalSonosPresetInfo, mDirtySonosPresetInfo)) {
                AppLog.i("Successfully saved Sonos preset assignments!");
                DradalorAnalytics.addAttributeValues("Sonos Programming Type", presetManager.getAudioPresetType().toString());
                DradalorAnalytics.tagEventWithOptions("Sonos Button Programmed");
                return AudioBuildState.AUDIO_UPDATE_SUCCESS;
            } else {
                AppLog.e("Failed saving Sonos preset assignments!");
                mBuildError = BuildError.AUDIO_UPDATE_FAILED;
                return AudioBuildState.AUDIO_UPDATE_FAILED;
            }
        } else {
            return AudioBuildState.AUDIO_UPDATE_NOT_NEEDED;
        }
    }

    private AudioBuildState saveAudioPico(BuilderProgress progress, Context context) {
        boolean shouldUpdateAudioPico = mAudioPicoToUpdate != null;
        // A missing speaker fails before any request is sent. A false result from
        // SonosCommunicationManager sets AUDIO_UPDATE_FAILED, and true is the only path to
        // success.
        if(shouldUpdateAudioPico) {
            if(mAudioPicoSpeakerToControl == null) {
                mBuildError = BuildError.AUDIO_PICO_FAILED_NO_SPEAKER_SELECTED;
                return AudioBuildState.AUDIO_UPDATE_FAILED;
            } else if (SonosCommunicationManager.getInstance().updateAudioPicoProgramming(mAudioPicoToUpdate, mAudioPicoSpeakerToControl, context)) {
                AppLog.i("Successfully updated audio Pico");
                DradalorAnalytics.tagEvent("Sonos Audio Pico Programmed");
                return AudioBuildState.AUDIO_UPDATE_SUCCESS;
            } else {
                AppLog.e("Failed saving Audio Pico!");
                mBuildError = BuildError.AUDIO_UPDATE_FAILED;
                return AudioBuildState.AUDIO_UPDATE_FAILED;
            }
        } else {
            return AudioBuildState.AUDIO_UPDATE_NOT_NEEDED;
        }
    }

    /**
     * Stores results of a timeclock event property changes
     */
    public class PropertyTweakResult {

        /**
         * Each field holds the response code of one property command, with 0 meaning sent
         * successfully or not sent at all. noZones is set to 1 only when an event has actions but
         * no zones.
         */
        public int name;
        public int modes;
        public int days;
        public int time;
        public int noZones;

        /**
         * Any non-zero field is an error; a fresh result has all fields at 0 and reports none.
         */
        public boolean hasError() {
            return name != 0 ||
                    modes != 0 ||
                    days != 0 ||
                    time != 0 ||
                    noZones != 0;
        }
    }

    /**
     * Receives a status line before a step, such as creating an event or adjusting a zone. The
     * zone steps skip updates when it is null, but the event property step calls it directly.
     */
    public interface BuilderProgress {
        void update(String message);
    }

    /**
     * Stored in mBuildError for failures that stop the save or come from audio. Zone and property
     * failures are reported through failedZones and PropertyTweakResult instead.
     */
    public enum BuildError {
        CREATE_EVENT_FAILED,
        NO_PROGRAMMABLE_OBJECT,
        DELETE_EVENT_FAILED, AUDIO_UPDATE_FAILED, AUDIO_PICO_FAILED_NO_SPEAKER_SELECTED, AUDIO_UPDATE_FAILED_NO_FAVORITE_SELECTED
    }

    private static class SingletonHolder {
        private static final BuilderManager instance = new BuilderManager();
    }

    // Waits three seconds, then registers for zone updates if live editing is still enabled.
    private class WaitAndThenRegisterAsListener extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs on a background thread. Because the flag is checked again after the wait,
                // turning live editing off during those three seconds prevents registration.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                AppLog.e(LOGGER_TAG, "WaitAndThenRegisterAsListener Interrupted", e);
                // Restores the interrupt status after logging; the live-editing check below still
                // runs.
                Thread.currentThread().interrupt();
            }
            if(BuilderManager.getInstance().isLiveEditingEnabled()) {
                TelnetManager.getInstance().addZoneUpdateReceiver(BuilderManager.this);
            }
            return null;
        }
    }

    @Override
    public int integrationID() {
        return -1;
    }
}
