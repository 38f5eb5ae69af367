package com.dradalor.lutronconnect.common;

import android.content.Context;
import android.os.Build;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.enums.AnalyticsActionEnum;
import com.dradalor.lutronconnect.common.enums.AnalyticsStateEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.communication.HVACState;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.DradalorObjectType;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.SystemGeofence;
import com.dradalor.lutronconnect.model.SystemType;
import com.dradalor.lutronconnect.model.Zone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A helper class for various analytics for Dradalor Connect.
 */
public class AnalyticsHelper {
    private static final String TAG = "AnalyticsHelper";
    private String mFromAttribute;
    private boolean mInTweaking = false;
    private boolean mTweakingError = false;

    private final int seekLevelFull = 100;
    private final int seekLevelZero = 0;
    /**
     * Instantiates a new analytics helper. Left private to force use of singleton.
     */
    private AnalyticsHelper() {

    }

    /**
     * Singleton with on-demand initialization.
     */
    private static class SingletonHolder {
        /**
         * The holder class is loaded only on first access. The JVM class initialization makes that
         * first creation thread safe.
         */
        private static final AnalyticsHelper INSTANCE = new AnalyticsHelper();
    }

    /**
     * Gets the instance of {@link AnalyticsHelper} class.
     *
     * @return the instance
     */
    public static synchronized AnalyticsHelper getInstance() {
        // Only one instance exists, so the from and tweaking fields are shared by every caller.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Gets the from attribute.
     *
     * @return the from attribute
     */
    private String getFromAttribute() {
        return mFromAttribute;
    }

    /**
     * Sets the from attribute.
     *
     * @param mFrom the new from attribute
     */
    public void setFromAttribute(String mFrom) {
        this.mFromAttribute = mFrom;
    }

    /**
     * Is the system in Tweaking mode?
     *
     * @return true, if is tweaking
     */
    private boolean isInTweaking() {
        return mInTweaking;
    }

    /**
     * Sets the in tweaking.
     *
     * @param inTweaking the new in tweaking
     */
    public void setInTweaking(boolean inTweaking) {
        this.mInTweaking = inTweaking;
    }

    /**
     * Checks if is tweaking error.
     *
     * @return true, if is tweaking error
     */
    public boolean isTweakingError() {
        return mTweakingError;
    }

    /**
     * Sets the tweaking error.
     *
     * @param tweakingError the new tweaking error
     */
    public void setTweakingError(boolean tweakingError) {
        this.mTweakingError = tweakingError;
    }

    /**
     * Calculate heat set point change.
     *
     * @param context the context
     * @param mHVAC   the hvac
     * @param mState  the new hvac state
     */
    private void calculateHeatSetPointChange(final Context context, final HVAC mHVAC, HVACState mState) {
        // Exact-equality check: an unchanged heat set point adds no attributes at all, so neither
        // the direction nor the amount is written.
        if (Double.compare(mHVAC.getCurrentState().getHeatSetPoint(), mState.getHeatSetPoint()) == 0)
            return;

        // The difference is current minus new and is truncated toward zero by the int cast, so
        // 72.0 to 70.5 gives 1 and any change under one degree gives 0.
        int Lvl = (int) (mHVAC.getCurrentState().getHeatSetPoint() - mState.getHeatSetPoint());
        // The direction is worked out from the raw doubles, not from the truncated difference, so
        // a 0.5 drop is still reported as lower, with an amount of 0.
        String From = (mHVAC.getCurrentState().getHeatSetPoint() > mState.getHeatSetPoint()) ?
                context.getString(R.string.value_lower) : context.getString(R.string.value_raise);

        // These calls only add attributes. They do not clear earlier ones or tag an event, so the
        // caller must clear attributes before this and tag the event after it.
        DradalorAnalytics
                .addAttributeValues(context.getString(R.string.attr_value),
                        From);
        // The amount is the absolute value because the direction is already in the value
        // attribute. For example, 68 to 71 gives Lvl -3, which is written as "3" with "raise".
        DradalorAnalytics
                .addAttributeValues(
                        context.getString(R.string.attr_amount),
                        String.valueOf(Math.abs(Lvl)));
    }

    /**
     * Calculate cool set point change.
     *
     * @param context the context
     * @param mHVAC   the hvac
     * @param mState  the new hvac state
     */
    private void calculateCoolSetPointChange(final Context context, final HVAC mHVAC, HVACState mState) {
        // This mirrors the heat set point logic: an exactly equal cool set point leaves the
        // attribute set untouched.
        if (Double.compare(mHVAC.getCurrentState().getCoolSetPoint(), mState.getCoolSetPoint()) == 0)
            return;

        // Truncation toward zero applies here as well, so 75.9 to 75.0 reports an amount of 0
        // while still reporting "lower".
        int Lvl = (int) (mHVAC.getCurrentState().getCoolSetPoint() - mState.getCoolSetPoint());
        String From = (mHVAC.getCurrentState().getCoolSetPoint() > mState.getCoolSetPoint()) ?
                context.getString(R.string.value_lower) : context.getString(R.string.value_raise);

        DradalorAnalytics.addAttributeValues(
                context.getString(R.string.attr_value),
                From);
        DradalorAnalytics.addAttributeValues(
                context.getString(R.string.attr_amount),
                String.valueOf(Math.abs(Lvl)));
    }

    /**
     * Gets the OpModeString of the given opMode enum in a string format
     *
     * @param context
     * @param opMode  thermostat operating mode
     * @return string of thermostat operating mode
     */
    private String getOpModeString(final Context context, final HVACHelper.HvacOperatingMode opMode) {
        int mode;
        // Both AUTO and HEAT_COOL are reported with the same auto label, so analytics cannot tell
        // these two modes apart.
        switch (opMode) {
            case AUTO:
            case HEAT_COOL:
                mode = R.string.mode_auto;
                break;
            case OFF:
                mode = R.string.mode_off;
                break;
            case COOL:
                mode = R.string.mode_cool;
                break;
            case HEAT:
                mode = R.string.mode_heat;
                break;
            case EM_HEAT:
                mode = R.string.mode_emergency_heat;
                break;
            case FAN:
                mode = R.string.mode_fan;
                break;
            case DRY:
                mode = R.string.mode_dry;
                break;
            // Any mode not listed falls back to the "other" label, so the event is still tagged
            // rather than dropped.
            default:
                mode = R.string.mode_other;
                AppLog.d(TAG, "Unknown thermostat mode.");
                break;
        }

        return context.getString(mode);
    }

    /**
     * Gets the FanModeString of the given fanMode enum in a string format
     *
     * @param context
     * @param fanMode the fan mode
     * @return string of fan mode
     */
    private String getFanModeString(final Context context, final HVACHelper.FanMode fanMode) {
        int mode;
        // Every fan mode maps to its own label. Modes not listed are reported as "other" with no
        // log line, unlike the operating mode mapping.
        switch (fanMode) {
            case AUTO:
                mode = R.string.mode_auto;
                break;
            case ON:
                mode = R.string.mode_on;
                break;
            case STOP:
                mode = R.string.mode_stop;
                break;
            case CYCLE:
                mode = R.string.mode_cycle;
                break;
            case LOW:
                mode = R.string.mode_low;
                break;
            case MEDIUM:
                mode = R.string.mode_medium;
                break;
            case HIGH:
                mode = R.string.mode_high;
                break;
            case TOP:
                mode = R.string.mode_top;
                break;
            default:
                mode = R.string.mode_other;
                break;
        }

        return context.getString(mode);
    }

    /**
     * Thermostat op mode changed.
     *
     * @param context the context
     * @param opMode  the thermostat operating mode
     */
    public void thermostatOpModeChanged(final Context context, final HVACHelper.HvacOperatingMode opMode) {
        // Attribute values are shared state inside the analytics library. Clearing them first
        // keeps attributes left over from an earlier event from being sent with this one.
        DradalorAnalytics.clearAllAttributeValues();
        DradalorAnalytics
                .addAttributeValues(context.getString(R.string.attr_value),
                        getOpModeString(context, opMode));
        DradalorAnalytics.tagEventWithOptions(context.
                getString(R.string.event_thermostat_opmode_changed));
    }

    /**
     * Thermostat fan mode changed.
     *
     * @param context the context
     * @param fanMode the fan mode
     */
    public void thermostatFanModeChanged(final Context context, final HVACHelper.FanMode fanMode) {
        DradalorAnalytics.clearAllAttributeValues();
        DradalorAnalytics.addAttributeValues(context.getString(R.string.attr_value), getFanModeString(context, fanMode));
        DradalorAnalytics.tagEventWithOptions(context.getString(R.string.event_thermostat_fanmode_changed));
    }

    /**
     * Button activated.
     *
     * @param context the context
     * @param from    the from
     */
    public void buttonActivated(final Context context, final String from) {
        DradalorAnalytics.clearAllAttributeValues();
        DradalorAnalytics.addAttributeValues(context.getString(R.string.attr_from), from);
        DradalorAnalytics.tagEventWithOptions(context.getString(R.string.event_button_activated));
    }

    /**
     * Tag Homeglance attributes
     *
     * @param context
     * @param size
     */
    public void numberOfHomeglanceScenes(final Context context, final int size) {
        DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_number_of_homeglance_scenes), size);
    }

    public void numberOfHomeglanceDevices(final Context context, final int size) {
        DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_number_of_homeglance_devices), size);
    }

    /**
     * Light changed.
     *
     * @param context  the context
     * @param state    the current state
     * @param loadType the load type
     */
    public void lightChanged(final Context context, final AnalyticsActionEnum state, DradalorConstant.LoadTypes loadType) {
        // While tweaking is set, light changes are not tagged at all, and the attributes set by
        // earlier calls are left untouched.
        if (isInTweaking()) return;

        DradalorAnalytics.clearAllAttributeValues();
        // The from attribute is whatever setFromAttribute last stored on this shared instance. It
        // may be null if no screen has set it yet.
        DradalorAnalytics.addAttributeValues(context.getString(R.string.attr_from), getFromAttribute());
        DradalorAnalytics.addAttributeValues(context.getString(R.string.attr_value), context.getString(state.getStateValue()));
        // The load type is sent as its enum constant name, not as a localized string, so renaming
        // a constant changes the reported value.
        DradalorAnalytics.addAttributeValues(context.getString(R.string.attr_light_type), loadType.name());
        DradalorAnalytics.tagEventWithOptions(context.getString(R.string.event_light_brightness_changed));
    }

    /**
     * Light zone level slider changed.
     *
     * @param context   the context
     * @param mState    the current level
     * @param mNewState the new level that user wants zone to be set to
     * @param loadType  the load type
     */
    public void lightZoneLevelSliderChanged(final Context context, final int mState, final int mNewState, final DradalorConstant.LoadTypes loadType) {
        // The end points are checked before the direction. Reaching 100 always reports ON and
        // reaching 0 always reports OFF, even when the previous level was already there.
        if (mNewState == seekLevelFull)
            lightChanged(context, AnalyticsActionEnum.ON, loadType);
        else if (mNewState == seekLevelZero)
            lightChanged(context, AnalyticsActionEnum.OFF, loadType);
        else if (mState < mNewState)
            lightChanged(context, AnalyticsActionEnum.RAISE, loadType);
        else
            lightChanged(context, AnalyticsActionEnum.LOWER, loadType);
    }

    /**
     * Shade changed.
     *
     * @param context the context
     * @param state   the current state
     */
    public void shadeChanged(final Context context, final AnalyticsActionEnum state) {
        // As with lights, shade changes made while tweaking are not tagged.
        if (isInTweaking()) return;

        DradalorAnalytics.clearAllAttributeValues();
        DradalorAnalytics.addAttributeValues(context.getString(R.string.attr_from), getFromAttribute());
        DradalorAnalytics.addAttributeValues(context.getString(R.string.attr_value), context.getString(state.getStateValue()));
        DradalorAnalytics.tagEventWithOptions(context.getString(R.string.event_shade_changed));
    }

    /**
     * Shade zone level slider changed.
     *
     * @param context   the context
     * @param mState    the current shade level
     * @param mNewState the new shade level that user wants shade to be set to
     */
    public void shadeZoneLevelSliderChanged(final Context context, final int mState, final int mNewState) {
        // Shades use OPEN and CLOSE at the end points instead of ON and OFF. The ordering of the
        // checks is otherwise the same as for lights.
        if (mNewState == seekLevelFull)
            shadeChanged(context, AnalyticsActionEnum.OPEN);
        else if (mNewState == seekLevelZero)
            shadeChanged(context, AnalyticsActionEnum.CLOSE);
        else if (mState < mNewState)
            shadeChanged(context, AnalyticsActionEnum.RAISE);
        else
            shadeChanged(context, AnalyticsActionEnum.LOWER);
    }

    /**
     * Tag the preset changes.
     *
     * @param context the context
     * @param pa      the pa
     * @param action  the action
     */
    private void tagPresetChange(final Context context, final PresetAssignment pa, final String action) {
        // This method adds attributes without clearing them first. It relies on clearButtonEdited
        // or clearTimeclockEventEdited having set every edit flag to false, so only the touched
        // flags become true.
        DradalorDomainObject lo;
        try {
            lo = ProjectManager.getDomainObjectFromIntegrationID(pa
                    .getTargetIntegrationId());
        } catch (ObjectNotFoundException e) {
            AppLog.e(e);
            lo = null;
        }

        // A shade group is checked before the zone branch and sets a single "shade changed" flag,
        // without the action suffix.
        if (lo instanceof ShadeGroup) {
            DradalorAnalytics.addAttributeValues(context
                    .getString(R.string.attr_shade_changed), context.getString(AnalyticsStateEnum.TRUE.getStateValue()));
        } else if (lo == null || lo.getObjectType() == DradalorObjectType.Zone) {
            Zone zone = (Zone) lo;
            if (zone != null) {
                switch (zone.getUIType()) {
                    case SWITCHED:
                    case DIMMED:
                    case SPECTRUM:
                        // The key is built as the light label, a space, then the action label. It
                        // must match the keys that clearEditAttributes builds, or the reset to
                        // false would not cover it.
                        DradalorAnalytics.addAttributeValues(
                                context.getString(R.string.attr_light)
                                        + " " + action, context.getString(AnalyticsStateEnum.TRUE.getStateValue()));
                        break;
                    case SHADE:
                    case HORIZONTAL_SHEER:
                    case VENETIAN:
                        DradalorAnalytics.addAttributeValues(
                                context.getString(R.string.attr_shade)
                                        + " " + action, context.getString(AnalyticsStateEnum.TRUE.getStateValue()));
                        break;
                    default:
                        // Zone UI types not listed are counted under "other", so every zone edit
                        // still sets exactly one flag.
                        DradalorAnalytics.addAttributeValues(
                                context.getString(R.string.attr_other)
                                        + " " + action, context.getString(AnalyticsStateEnum.TRUE.getStateValue()));
                        AppLog.e("Unknown zone type.");
                        break;
                }
            }
        }
    }

    /**
     * Zone added.
     *
     * @param context the context
     * @param pa      the preset assignment
     */
    public void zoneAdded(final Context context, final PresetAssignment pa) {
        // The action label becomes the suffix of the edit flag key, so zoneAdded, zoneRemoved and
        // zoneChanged each set a separate flag.
        tagPresetChange(context, pa, context
                .getString(R.string.attr_added));
    }

    /**
     * Zone removed.
     *
     * @param context the context
     * @param pa      the pa
     */
    public void zoneRemoved(final Context context, final PresetAssignment pa) {
        tagPresetChange(context, pa, context
                .getString(R.string.attr_removed));
    }

    /**
     * Zone changed.
     *
     * @param context the context
     * @param pa      the pa
     */
    public void zoneChanged(final Context context, final PresetAssignment pa) {
        tagPresetChange(context, pa, context
                .getString(R.string.attr_changed));
    }

    /**
     * Screen launched.
     *
     * @param context the context
     * @param name    the name
     */
    public void screenLaunched(final Context context, final String name) {
        DradalorAnalytics.clearAllAttributeValues();
        DradalorAnalytics.addAttributeValues(context.getString(R.string.attr_screen_name), name);
        DradalorAnalytics.tagEventWithOptions(context.getString(R.string.event_screen_launched));
    }

    /**
     * Platform and smart device details.
     *
     * @param context the context
     */
    public void platformAndSmartDeviceDetails(final Context context) {
        // This clears any event attributes before profile attributes are set. The profile
        // attributes themselves are not cleared by this call.
        DradalorAnalytics.clearAllAttributeValues();

        // The device type is written both as a profile attribute and as custom dimension 0, so the
        // two always carry the same value.
        if (ConnectApplication.isTablet()) {
            DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_smart_device_type),
                    context.getString(R.string.smartdevice_tablet));

            // also tag as custom dimension
            DradalorAnalytics.setCustomDimension(0, context.getString(R.string.smartdevice_tablet));
        } else {
            DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_smart_device_type),
                    context.getString(R.string.smartdevice_handset));

            // also tag as custom dimension
            DradalorAnalytics.setCustomDimension(0, context.getString(R.string.smartdevice_handset));
        }

        DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_platform_type),
                context.getString(R.string.smartdevice_android));

        // Build.MODEL is the raw model string reported by the device.
        DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_smart_device_name),
                Build.MODEL);

    }

    /**
     * Widget limit exceeds
     */
    public void widgetLimitExceed(final Context context) {
        // Each call adds 1 to the stored counter, then tags the error event.
        DradalorAnalytics.incrementProfileAttribute(context.getString(R.string.profile_times_tried_to_add_more_than_ten_scenes_to_widget), 1L);
        DradalorAnalytics.tagEventWithOptions(context.getString(R.string.event_widget_max_scenes_error_shown));
    }

    /**
     * Increment the number of widget scenes.
     */
    public void incrementWidgetScenes(final Context context) {
        DradalorAnalytics.incrementProfileAttribute(context.getString(R.string.profile_number_of_widget_scenes), 1L);
    }

    /**
     * tag the system type user is connected to.
     */
    public void systemType(final Context context, final SystemType type) {
        // Only HWQS and RADIORA2 are recorded. Any other type is logged and leaves the previous
        // profile value in place.
        switch (type) {
            case HWQS:
                DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_system_type),
                        context.getString(R.string.homeworks_qs));
                break;
            case RADIORA2:
                DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_system_type),
                        context.getString(R.string.radio_ra2));
                break;
            default:
                AppLog.e("Invalid System type detected while tagging data in analytics.");
                break;
        }
    }

    /**
     * tag has leaving enabled
     */
    public void tagHasLeavingEnabled(final Context context, final boolean state) {
        if (state)
            DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_has_leaving_enabled),
                    context.getString(AnalyticsStateEnum.TRUE.getStateValue()));
        else
            DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_has_leaving_enabled),
                    context.getString(AnalyticsStateEnum.FALSE.getStateValue()));
    }

    /**
     * tag has arriving enabled
     */
    public void tagHasArrivingEnabled(final Context context, final boolean state) {
        if (state)
            DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_has_arriving_enabled),
                    context.getString(AnalyticsStateEnum.TRUE.getStateValue()));
        else
            DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_has_arriving_enabled),
                    context.getString(AnalyticsStateEnum.FALSE.getStateValue()));
    }

    /**
     * Tag ask before activating enabled
     */
    public void tagAskBeforeActivatingEnabledForArriving(final Context context, final boolean state) {
        if (state)
            DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_ask_before_activating_enabled_for_arriving),
                    context.getString(AnalyticsStateEnum.TRUE.getStateValue()));
        else
            DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_ask_before_activating_enabled_for_arriving),
                    context.getString(AnalyticsStateEnum.FALSE.getStateValue()));
    }

    /**
     * Tag ask before activating enabled
     */
    public void tagAskBeforeActivatingEnabledForLeaving(final Context context, final boolean state) {
        if (state)
            DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_ask_before_activating_enabled_for_leaving),
                    context.getString(AnalyticsStateEnum.TRUE.getStateValue()));
        else
            DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_ask_before_activating_enabled_for_leaving),
                    context.getString(AnalyticsStateEnum.FALSE.getStateValue()));
    }

    /**
     * Tag geofencing enabled for the user.
     */
    public void tagGeofencingEnabled(final Context context, final AnalyticsStateEnum state) {
        DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_is_using_geofencing),
                context.getString(state.getStateValue()));
    }

    /**
     * Writes the whole geofence profile: whether geofencing is in use, then the arrive and leave
     * flags.
     */
    public void tagArrivingLeaving(final Context context, final SystemGeofence systemGeofence) {
        if (LocationUtils.isGeofenceValid(systemGeofence)) {
            tagGeofencingEnabled(context, AnalyticsStateEnum.TRUE);

            tagHasArrivingEnabled(context, systemGeofence.isArrive());
            // The ask-before-activating flag is only written when arriving is enabled. Otherwise
            // the previously stored value is left in place.
            if (systemGeofence.isArrive())
                tagAskBeforeActivatingEnabledForArriving(context, systemGeofence.isArriveAskBeforeActivating());

            tagHasLeavingEnabled(context, systemGeofence.isLeave());
            // Leaving follows the same rule: the ask-before flag is only written when leaving is
            // enabled.
            if (systemGeofence.isLeave())
                tagAskBeforeActivatingEnabledForLeaving(context, systemGeofence.isLeaveAskBeforeActivating());
        } else {
            // no valid geofence, so geofencing is not in use
            tagGeofencingEnabled(context, AnalyticsStateEnum.FALSE);
        }
    }

    /**
     * Clear existing edit attributes.
     *
     * @param context the context
     */
    private void clearEditAttributes(final Context context) {

        // This resets all nine edit flags to false: three categories (light, shade, other) times
        // three actions (added, removed, changed). The keys use the same "label action" format as
        // tagPresetChange.
        List<String> attrList = new ArrayList<String>(Arrays.asList(context.getString(R.string.attr_added),
                context.getString(R.string.attr_removed), context.getString(R.string.attr_changed)));

        for (String item : attrList) {
            DradalorAnalytics.addAttributeValues(
                    context.getString(R.string.attr_light) + " " + item,
                    context.getString(AnalyticsStateEnum.FALSE.getStateValue()));
            DradalorAnalytics.addAttributeValues(
                    context.getString(R.string.attr_shade) + " " + item,
                    context.getString(AnalyticsStateEnum.FALSE.getStateValue()));
            DradalorAnalytics.addAttributeValues(
                    context.getString(R.string.attr_other) + " " + item,
                    context.getString(AnalyticsStateEnum.FALSE.getStateValue()));
        }

    }

    /**
     * Clear button edited events.
     *
     * @param context the context
     */
    public void clearButtonEdited(final Context context) {
        // Clearing first and then setting every flag to false gives a known baseline. Later
        // tagPresetChange calls flip only the flags for the edits that were made.
        DradalorAnalytics.clearAllAttributeValues();
        DradalorAnalytics.addAttributeValues(context.getString(R.string.attr_engraving_changed),
                context.getString(AnalyticsStateEnum.FALSE.getStateValue()));
        clearEditAttributes(context);
    }

    /**
     * Clear timeclock event edits.
     *
     * @param context the context
     */
    public void clearTimeclockEventEdited(final Context context) {
        // The timeclock baseline adds name, days and time flags on top of the shared zone edit
        // flags.
        DradalorAnalytics.clearAllAttributeValues();
        DradalorAnalytics.addAttributeValues(context.getString(R.string.attr_name_changed),
                context.getString(AnalyticsStateEnum.FALSE.getStateValue()));
        DradalorAnalytics.addAttributeValues(context.getString(R.string.attr_days_changed),
                context.getString(AnalyticsStateEnum.FALSE.getStateValue()));
        DradalorAnalytics.addAttributeValues(context.getString(R.string.attr_time_changed),
                context.getString(AnalyticsStateEnum.FALSE.getStateValue()));
        clearEditAttributes(context);
    }

    /**
     * Tag voice exposed devices.
     *
     * @param context the context
     * @param count   the count
     */
    public void tagVoiceExposedDevices(final Context context, final int count) {
        DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_voice_exposed_devices), count);
    }

    /**
     * Tag voice exposed scenes.
     *
     * @param context the context
     * @param count   the count
     */
    public void tagVoiceExposedScenes(final Context context, final int count) {
        DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_voice_exposed_scenes), count);
    }


    /**
     * Tag HSL Color slider events.
     *
     * @param context the context
     * @param count   the drag duration
     */
    void tagColorSliderDragEvent( final Context context, final double count) {
        DradalorAnalytics.clearAllAttributeValues();
        // The duration is sent as the double's string form, for example 2.5 becomes "2.5".
        DradalorAnalytics.addAttributeValues( context.getString( R.string.attr_duration ), String.valueOf( count ) );
        DradalorAnalytics.tagEventWithOptions( context.getString( R.string.event_color_slider_dragged ) );
    }

    /**
     * Tag HSL CCT slider events.
     *
     * @param context the context
     * @param count   the drag duration
     */
    void tagCCTSliderDragEvent( final Context context, final double count ) {
        DradalorAnalytics.clearAllAttributeValues();
        DradalorAnalytics.addAttributeValues( context.getString( R.string.attr_duration ), String.valueOf( count ) );
        DradalorAnalytics.tagEventWithOptions( context.getString( R.string.event_cct_slider_dragged ) );
    }

    /**
     * Tag HSL CCT view open events.
     *
     * @param context the context
     * @param cctInit the cct init
     * @param cctFin the cct fin
     * @param duration  the duration
     * @param levelChanged boolean
     */
    void tagLightCCTViewOpenedEvent( final Context context, final int cctInit, final int cctFin, final double duration, final boolean levelChanged) {
        DradalorAnalytics.clearAllAttributeValues();
        DradalorAnalytics.addAttributeValues( context.getString( R.string.attr_cct_initial_value ), String.valueOf( cctInit ) );
        // The final value is only sent when it differs from the initial one. When nothing changed,
        // the event carries no final value attribute.
        if (cctFin != cctInit)
            DradalorAnalytics.addAttributeValues( context.getString( R.string.attr_cct_final_value ), String.valueOf( cctFin ) );
        DradalorAnalytics.addAttributeValues( context.getString( R.string.attr_duration ), String.valueOf( duration ) );
        // The boolean is sent as "true" or "false" from String.valueOf, not as the localized
        // TRUE/FALSE strings used by the profile attributes.
        DradalorAnalytics.addAttributeValues( context.getString( R.string.attr_light_brightness_changed ), String.valueOf( levelChanged ) );
        DradalorAnalytics.tagEventWithOptions( context.getString( R.string.event_cct_view_opened ) );
    }

    /**
     * Tag HSL Color view open events.
     *
     * @param context the context
     * @param cctInit the initial color
     * @param cctFin the final color
     * @param duration  the duration
     * @param levelChanged boolean
     */
    void tagLightColorViewOpenedEvent( final Context context, final float[] cctInit, final float[] cctFin, final double duration, final boolean levelChanged) {
        DradalorAnalytics.clearAllAttributeValues();
        // The float arrays are joined with commas. For example, {120.0, 0.5, 1.0} becomes
        // "120.0,0.5,1.0".
        DradalorAnalytics.addAttributeValues( context.getString( R.string.attr_cct_initial_value ), StringUtils.join( ArrayUtils.toObject( cctInit ), "," ) );
        DradalorAnalytics.addAttributeValues( context.getString( R.string.attr_color_palette_final_value ), StringUtils.join( ArrayUtils.toObject( cctFin ), "," ) );
        DradalorAnalytics.addAttributeValues( context.getString( R.string.attr_duration ), String.valueOf( duration ) );
        DradalorAnalytics.addAttributeValues( context.getString( R.string.attr_light_brightness_changed ), String.valueOf( levelChanged ) );
        DradalorAnalytics.tagEventWithOptions( context.getString( R.string.event_color_palette_view_opened ) );
    }

    /**
     * Tag vibrancy ON/OFF event.
     *
     * @param context   the context
     * @param isVibrant the vibrancy
     */
    void tagVibrancyToggleEvent(final Context context, final boolean isVibrant) {
        DradalorAnalytics.clearAllAttributeValues();
        // The value is sent as the enum name ON or OFF, not as the localized state string that
        // lightChanged uses.
        DradalorAnalytics.addAttributeValues(context.getString(R.string.attr_value), isVibrant ? AnalyticsActionEnum.ON.name() : AnalyticsActionEnum.OFF.name());
        DradalorAnalytics.tagEventWithOptions(context.getString(R.string.event_vibrancy_toggled));
    }

    /**
     * Tag brightness ON/OFF event.
     *
     * @param context the context
     * @param isOn    the brightness
     */
    void tagBrightnessToggleEvent(final Context context, final boolean isOn) {
        DradalorAnalytics.clearAllAttributeValues();
        DradalorAnalytics.addAttributeValues(context.getString(R.string.attr_value), isOn ? AnalyticsActionEnum.ON.name() : AnalyticsActionEnum.OFF.name());
        DradalorAnalytics.tagEventWithOptions(context.getString(R.string.event_brightness_toggled));
    }

}
