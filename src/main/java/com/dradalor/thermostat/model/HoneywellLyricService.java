/*
 * Refreshes the shared mThermostats map from the remote thermostat API for one account and pushes
 * setpoint, mode, schedule and fan changes back to it. downloadThermostats walks each location's
 * devices, keeps or creates a HoneywellLyricThermostat per deviceID, drops entries no longer
 * listed, and hands each device's JSON to populateThermostatData, which copies values onto the
 * model and fires per-field change notifications. Setpoint, operating mode and schedule changes
 * all go through updateThermostatSettings, which sends setpoints, the auto-changeover flag, hold
 * status and mode together in one POST. Fan changes use their own endpoint, and every request URL
 * gets the app id as an apikey query parameter through getConnectionParams.
 */
package com.dradalor.thermostat.model;

import android.net.Uri;
import android.text.TextUtils;

import com.dradalor.logginglib.LutLog;
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.constants.HttpMethod;
import com.dradalor.networkclient.clients.constants.StatusCode;
import com.dradalor.networkclient.clients.requestparams.HttpRequestParams;
import com.dradalor.networkclient.clients.response.HttpResponse;
import com.dradalor.thermostat.NetThermostatManager;
import com.dradalor.thermostat.ThermostatCloudConfiguration;
import com.dradalor.thermostat.model.NetThermostat.FanMode;
import com.dradalor.thermostat.model.NetThermostat.HvacOperatingMode;
import com.dradalor.thermostat.model.NetThermostat.ScheduleStatus;
import com.dradalor.thermostat.model.Temperature.TempUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoneywellLyricService extends HoneywellService {
    private static final String LOGGER_TAG = HoneywellLyricService.class.getSimpleName();

    /**
     * Value of a device's deviceClass that marks it as a thermostat; devices of any other class in
     * a location are skipped during download.
     */
    public static final String THERMOSTAT = "Thermostat";

    private static final String API_BASE_PATH = "v2/";
    private static final String REMOTE_OAUTH_PATH = "oauth2";

    /**
     * Default host, passed as the configuration fallback and also the substring that
     * getAuthorizePath swaps for the configured host.
     */
    private static final String API_BASE_URL = "api.honeywell.com";
    /**
     * Format template whose %1$s, %2$s and %3$s placeholders take the client id, redirect URI and
     * state; getAuthorizePath only swaps the host and leaves these unfilled.
     */
    private static final String REMOTE_AUTHORIZE_PATH = "https://api.honeywell.com/oauth2/authorize?response_type=code&client_id=%1$s&redirect_uri=%2$s&state=%3$s";
    private static final String DISCONNECTED_STAT_HELP_LINK = "http://www.lyric-support.com/support/support";

    /**
     * The login type is ignored: every successful token login sets the user id to 1 and reports
     * success.
     */
    @Override
    protected boolean processOAuthTokenLoginSuccess(HoneywellOAuthLoginType inType) {
        // user will always be 1 for Honeywell devices
        mUserId = 1;

        return true;
    }

    /**
     * Reads the host from cloud configuration, passing API_BASE_URL as the fallback value.
     */
    @Override
    protected String getAPIBaseURL()        { return ThermostatCloudConfiguration.get(ThermostatCloudConfiguration.PROPERTY_LYRIC_URL, API_BASE_URL); }

    @Override
    protected String getAPIBasePath()       { return API_BASE_PATH;   }

    @Override
    public String getAuthorizePath() {
        // String.replace swaps every occurrence of the default host for the configured one; when
        // configuration yields the default host, the template comes back unchanged.
        return REMOTE_AUTHORIZE_PATH.replace(API_BASE_URL, getAPIBaseURL());
    }

    @Override
    public String getOauthPath()            { return REMOTE_OAUTH_PATH; }

    @Override
    public String getDisconnectedThermostatHelpLink() {
        return DISCONNECTED_STAT_HELP_LINK;
    }

    @Override
    public NetThermostatManager.NetThermostatServiceType getServiceType() {
        return NetThermostatManager.NetThermostatServiceType.HoneywellLyric;
    }

    /**
     * Appends the app id as the apikey query parameter to the caller's builder, which is modified
     * in place, then wraps the built URL; callers add all path segments and other parameters
     * first.
     */
    protected ConnectionParams getConnectionParams(Uri.Builder inBuilder) {
        inBuilder.appendQueryParameter("apikey", getAppId());
        ConnectionParams connectionParams = new ConnectionParams();
        connectionParams.setUrl(inBuilder.build().toString());
        return connectionParams;
    }

    @Override
    protected void downloadThermostats() throws NetThermostatException, IOException {
        validateUserIsLoggedIn();

        Uri.Builder builder = getApiUriBuilder();
        builder.appendPath("locations");
        ConnectionParams connectionParams = getConnectionParams(builder);
        HttpRequestParams requestParams = getHttpRequestParams();

        try {
            // Request params come from getHttpRequestParams unchanged here, whereas the update
            // methods set POST explicitly.
            final HttpResponse response = (HttpResponse) sendAuthenticatedRequest(connectionParams, requestParams);
            // A null response or empty body leaves mThermostats untouched, yet listeners are still
            // told the refresh succeeded below.
            if (response != null) {
                // convert to string
                String responseString = response.getResponse();
                if (!TextUtils.isEmpty(responseString)) {
                    // grab locations jsonarray from our json object
                    JSONArray locationArray = new JSONArray(responseString);

                    // Starts as every known uid; each thermostat found in this response is struck
                    // off, so the leftovers are devices the cloud no longer lists. Example: known
                    // {A, B}, response lists B and C, so C is created and A is removed.
                    Set<String> thermostatsRemoved = new HashSet<String>(mThermostats.keySet());

                    // traverse all locations
                    for (int i = 0; i < locationArray.length(); i++) {
                        JSONObject locationObject = locationArray.getJSONObject(i);
                        // Required on every location: a location without locationID throws
                        // JSONException, which aborts the whole refresh through the generic catch
                        // below.
                        Integer locationID = locationObject.getInt("locationID");

                        if (locationObject.has("devices")) {
                            JSONArray locationChildren = locationObject.getJSONArray("devices");

                            // children array must exist
                            if (locationChildren != null) {
                                int totalLocationChildren = locationChildren.length();
                                for (int j = 0; j < totalLocationChildren; j++) {
                                    JSONObject locationChildObject = locationChildren.getJSONObject(j);

                                    if (locationChildObject.has("deviceClass")) {
                                        // Check if this object is a thermostat
                                        String childType = locationChildObject.getString("deviceClass");
                                        // Exact, case-sensitive match against THERMOSTAT.
                                        if (childType.equals(HoneywellLyricService.THERMOSTAT)) {
                                            String uid = locationChildObject.getString("deviceID");
                                            HoneywellLyricThermostat t = (HoneywellLyricThermostat) mThermostats.get(uid);

                                            // The thermostat doesn't currently exist, so create it
                                            if (t == null) {
                                                t = new HoneywellLyricThermostat(uid, locationChildObject.getString("name"));
                                                t.setService(this);
                                                t.setLocationID(locationID);
                                                mThermostats.put(uid, t);
                                            }

                                            // don't delete
                                            thermostatsRemoved.remove(uid);

                                            // Runs for new and existing thermostats alike; an
                                            // exception here aborts the remaining devices and
                                            // skips the removal loop, so no entry is dropped on a
                                            // failed refresh.
                                            populateThermostatData(locationChildObject, t);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Remove thermostats that no longer exist
                    for (String removedThermostat : thermostatsRemoved) {
                        // Removed entries get no dedicated notification; listeners learn of them
                        // only through the refresh notification that follows.
                        mThermostats.remove(removedThermostat);
                    }
                }
            }

            // tell listeners we successfully processed that data
            notifyThermostatDataRefreshed(null);

        } catch (IOException e) {
            notifyThermostatDataRefreshed(e);
            // even though we notified of error, still throw it to the caller so that it is
            // aware of what transpired
            throw e;
        } catch (Exception e) {
            // JSON errors, unknown enum names and other runtime failures are reported to listeners
            // and rethrown wrapped in NetThermostatException.
            Exception error = new NetThermostatException(e);
            notifyThermostatDataRefreshed(error);
            throw new NetThermostatException(e);
        }
    }

    /**
     * Copies one device JSON object onto the model. Capabilities (modes, unit, limits, deadband,
     * next period, connectivity) are overwritten silently; fields shown to the user (fan, mode,
     * setpoints, temperature, schedule) go through setters whose true result fires a specific
     * notification, and one combined notifyThermostatDataChanged follows if any fired.
     */
    private void populateThermostatData(JSONObject inLocationChildObject, HoneywellLyricThermostat ioThermostat) throws JSONException {
        // grab important objects
        JSONObject changeableValues = inLocationChildObject.getJSONObject("changeableValues");
        JSONArray modes = inLocationChildObject.getJSONArray("allowedModes");

        HvacOperatingMode[] supportedOperatingModes = new HvacOperatingMode[modes.length()];
        List<HvacOperatingMode> modesList = new ArrayList<HvacOperatingMode>();

        for (int operatingModeIndex = 0; operatingModeIndex < modes.length(); operatingModeIndex++) {
            String operatingModeValue = modes.getString(operatingModeIndex);
            // valueOf throws IllegalArgumentException for a mode name with no matching constant,
            // which downloadThermostats wraps as NetThermostatException.
            HoneywellOperatingMode mode = HoneywellOperatingMode.valueOf(operatingModeValue);
            supportedOperatingModes[operatingModeIndex] = mode.getHvacOperatingMode();
            modesList.add(supportedOperatingModes[operatingModeIndex]);
        }

        // Check for auto changeover and auto mode
        if (changeableValues.has("autoChangeoverActive")) {
            boolean autoChangeOverEnabled = changeableValues.getBoolean("autoChangeoverActive");
            ioThermostat.setAutoChangeOverStatus(autoChangeOverEnabled ? HoneywellAutoChangeOverStatus.Enabled : HoneywellAutoChangeOverStatus.Disabled);
            if (!modesList.contains(NetThermostat.HvacOperatingMode.AUTO)) {
                ioThermostat.setHasNativeAutoModeSupport(false);
                modesList.add(NetThermostat.HvacOperatingMode.AUTO);
            }
        } else {
            // NotApplicable makes updateThermostatSettings omit autoChangeoverActive and makes
            // updateOperatingMode skip its auto handling.
            ioThermostat.setAutoChangeOverStatus(HoneywellAutoChangeOverStatus.NotApplicable);
        }

        supportedOperatingModes = modesList.toArray(new HvacOperatingMode[modesList.size()]);
        ioThermostat.setSupportedOperatingModes(supportedOperatingModes);

        final TempUnit tempUnit;

        // get temp unit (always required!)
        String tempUnitString = inLocationChildObject.getString("units");
        // first char is F or C
        char tempUnitChar = tempUnitString.toLowerCase(Locale.ENGLISH).charAt(0);
        tempUnit = tempUnitChar == 'f' ? TempUnit.F : TempUnit.C;
        ioThermostat.setTempUnit(tempUnit);

        // get min/max values
        ioThermostat.setMinHeatSetpoint(new Temperature(tempUnit, inLocationChildObject.getDouble("minHeatSetpoint")));
        ioThermostat.setMaxHeatSetpoint(new Temperature(tempUnit, inLocationChildObject.getDouble("maxHeatSetpoint")));
        ioThermostat.setMinCoolSetpoint(new Temperature(tempUnit, inLocationChildObject.getDouble("minCoolSetpoint")));
        ioThermostat.setMaxCoolSetpoint(new Temperature(tempUnit, inLocationChildObject.getDouble("maxCoolSetpoint")));
        // The deadband is a plain number in the device unit and is the minimum gap updateSetpoint
        // and updateHeatAndCoolSetpoint keep between heat and cool setpoints.
        ioThermostat.setHeatCoolDelta(inLocationChildObject.getDouble("deadband"));

        if (changeableValues.has("nextPeriodTime")) {
            ioThermostat.setNextScheduledEvent(changeableValues.getString("nextPeriodTime"));
        } else {
            // no next period given, use the current time
            ioThermostat.setNextScheduledEvent(getIsoTime(new Date()));
        }

        // note: the thermostat values will be modified while we see what has changed,
        // but we will not issue any set apis back to the cloud since we're receiving
        // the values from the cloud anyway
        if (inLocationChildObject.getBoolean("isAlive")) {
            ioThermostat.setErrorStatus(NetThermostat.ErrorStatus.NORMAL);
        } else {
            ioThermostat.setErrorStatus(NetThermostat.ErrorStatus.DISCONNECTED);
        }

        boolean uiChanged = false;

        if (inLocationChildObject.has("settings")) {
            JSONObject settings = inLocationChildObject.getJSONObject("settings");

            // Fan modes and fan state are updated only when the payload carries settings.fan;
            // otherwise the previous fan values stay.
            if (settings.has("fan")) {
                JSONObject fan = settings.getJSONObject("fan");

                JSONObject fanValues = fan.getJSONObject("changeableValues");
                JSONArray fanModesJsonArray = fan.getJSONArray("allowedModes");

                NetThermostat.FanMode[] supportedFanModes = new NetThermostat.FanMode[fanModesJsonArray.length()];

                for (int fanModeIndex = 0; fanModeIndex < fanModesJsonArray.length(); fanModeIndex++) {
                    String fanModeValue = fanModesJsonArray.getString(fanModeIndex);
                    HoneywellFanMode mode = HoneywellFanMode.valueOf(fanModeValue);
                    supportedFanModes[fanModeIndex] = mode.getFanMode();
                }

                ioThermostat.setSupportedFanModes(supportedFanModes);

                HoneywellFanMode honeywellFanMode = HoneywellFanMode.valueOf(fanValues.getString("mode"));
                FanMode fanMode = honeywellFanMode.getFanMode();

                if (ioThermostat.setFanMode(fanMode)) {
                    notifyFanModeChanged(ioThermostat);
                    uiChanged = true;
                }
            }
        }

        HoneywellOperatingMode mode = HoneywellOperatingMode.valueOf(changeableValues.getString("mode"));

        if (ioThermostat.setOperatingMode(mode.getHvacOperatingMode())) {
            notifyOperatingModeChanged(ioThermostat);
            uiChanged = true;
        }

        // hack models, as honeywell does not have these concepts
        ioThermostat.setSupportedAwayModes(new NetThermostat.AwayMode[] {NetThermostat.AwayMode.NONE});
        ioThermostat.setAwayMode(NetThermostat.AwayMode.NONE);

        // Both setpoints are cleared first, with no notification, so one missing from
        // changeableValues ends up null instead of keeping a value from an earlier refresh;
        // updateThermostatSettings then leaves a null setpoint out of its request body.
        ioThermostat.setCoolSetpoint(null);
        ioThermostat.setHeatSetpoint(null);

        if (changeableValues.has("heatSetpoint")) {
            if (ioThermostat.setHeatSetpoint(new Temperature(tempUnit, changeableValues.getDouble("heatSetpoint")))) {
                notifySetpointChanged(ioThermostat);
                uiChanged = true;
            }
        }

        if (changeableValues.has("coolSetpoint")) {
            if (ioThermostat.setCoolSetpoint(new Temperature(tempUnit, changeableValues.getDouble("coolSetpoint")))) {
                notifySetpointChanged(ioThermostat);
                uiChanged = true;
            }
        }

        // indoorTemperature is required; without it the refresh aborts.
        if (ioThermostat.setTemperature(new Temperature(tempUnit, inLocationChildObject.getDouble("indoorTemperature")))) {
            notifyTemperatureChanged(ioThermostat);
            uiChanged = true;
        }

        NetThermostat.ScheduleStatus scheduleStatus;

        // PermanentHold gives OFF, any other status value gives ON, and a missing key gives NONE;
        // updateThermostatSettings maps these back to hold values when sending.
        if (changeableValues.has("thermostatSetpointStatus")) {
            // its connected to a schedule
            if (changeableValues.getString("thermostatSetpointStatus").equals("PermanentHold")) {
                // a permanent hold means the schedule is off
                scheduleStatus = NetThermostat.ScheduleStatus.OFF;
            } else {
                scheduleStatus = NetThermostat.ScheduleStatus.ON;
            }
        } else {
            // no schedule exists for honeywell thermostat
            scheduleStatus = NetThermostat.ScheduleStatus.NONE;
        }

        if (ioThermostat.setScheduleStatus(scheduleStatus)) {
            notifyScheduleStatusChanged(ioThermostat);
            uiChanged = true;
        }

        // One aggregate notification per device, after the per-field ones, however many fields
        // changed.
        if (uiChanged) {
            notifyThermostatDataChanged(ioThermostat);
        }
    }

    /**
     * Sends one new setpoint while keeping at least the deadband between heat and cool. Heat
     * example: deadband 3, cool 75, new heat 74, so 74 + 3 = 77 > 75 and cool becomes 77, stored
     * locally before sending. Cool example: heat 66, new cool 68, so 68 − 3 = 65 < 66 and heat
     * becomes 65. A missing opposite setpoint is passed as null; any other setpoint name returns
     * false with no request.
     */
    @Override
    protected boolean updateSetpoint(HoneywellThermostat inThermostat, String inSetpointName, Temperature inNewSetpoint) throws NetThermostatException, IOException {
        final TempUnit unit = inThermostat.getTempUnit();

        Temperature heatSetpoint;
        Temperature coolSetpoint;

        switch (inSetpointName) {
            case "heatSetpoint":
                // update heat ensuring that this value will not invalidate the current cool setpoint
                // cloud will not prevent it
                coolSetpoint = inThermostat.getCurrentCoolSetpoint();
                if (coolSetpoint != null) {
                    // Rebuilt in the thermostat's unit so the comparison and the request body use
                    // one unit.
                    coolSetpoint = new Temperature(unit, coolSetpoint.getInUnit(unit));
                    if (inNewSetpoint.getInUnit(unit) + inThermostat.getHeatCoolDelta() > coolSetpoint.getInUnit(unit))
                    {
                        coolSetpoint = new Temperature(unit, inNewSetpoint.getInUnit(unit) + inThermostat.getHeatCoolDelta());
                        inThermostat.setCoolSetpoint(coolSetpoint);
                    }
                }
                // getRealOperatingMode is sent so a thermostat emulating auto keeps its heat or
                // cool mode; the call either returns true or throws.
                return updateThermostatSettings(inThermostat, inNewSetpoint, coolSetpoint, ((HoneywellLyricThermostat)inThermostat).getRealOperatingMode(), false, NetThermostat.ScheduleStatus.NONE);
            case "coolSetpoint":
                // update cool ensuring that this value will not invalidate the current heat setpoint
                // cloud will not prevent it
                heatSetpoint = inThermostat.getCurrentHeatSetpoint();
                if (heatSetpoint != null) {
                    heatSetpoint = new Temperature(unit, heatSetpoint.getInUnit(unit));
                    if (inNewSetpoint.getInUnit(unit) - inThermostat.getHeatCoolDelta() < heatSetpoint.getInUnit(unit))
                    {
                        heatSetpoint = new Temperature(unit, inNewSetpoint.getInUnit(unit) - inThermostat.getHeatCoolDelta());
                        inThermostat.setHeatSetpoint(heatSetpoint);
                    }
                }
                return updateThermostatSettings(inThermostat, heatSetpoint, inNewSetpoint, ((HoneywellLyricThermostat)inThermostat).getRealOperatingMode(), false, NetThermostat.ScheduleStatus.NONE);
            default:
                return false;
        }
    }

    /**
     * inUid must be a key in mThermostats; an unknown uid ends in a NullPointerException rather
     * than a NetThermostatException. Both values are taken as already in the thermostat's unit.
     * Example: deadband 3, heat 68, cool 70 gives 70 − 68 = 2 < 3, so it throws before any
     * request.
     */
    @Override
    public void updateHeatAndCoolSetpoint(String inUid, double inHeatSetpoint, double inCoolSetpoint) throws NetThermostatException, IOException
    {
        final NetThermostat thermostat = mThermostats.get(inUid);
        final HoneywellThermostat honeywellThermostat = (HoneywellThermostat) thermostat;
        final TempUnit tempUnit = honeywellThermostat.getTempUnit();
        final Temperature heatTemp = new Temperature(tempUnit, inHeatSetpoint);
        final Temperature coolTemp = new Temperature(tempUnit, inCoolSetpoint);

        if (inCoolSetpoint - inHeatSetpoint < thermostat.getHeatCoolDelta()) {
            throw new NetThermostatException("Command violates temperature delta!");
        }

        // updateThermostatSettings either returns true or throws, so the local setpoints and the
        // notification are applied only after an OK response.
        if (updateThermostatSettings(honeywellThermostat, heatTemp, coolTemp, ((HoneywellLyricThermostat)honeywellThermostat).getRealOperatingMode(), false, NetThermostat.ScheduleStatus.NONE)) {
            honeywellThermostat.setHeatSetpoint(heatTemp);
            honeywellThermostat.setCoolSetpoint(coolTemp);
            notifySetpointChanged(honeywellThermostat);
        }
    }

    /**
     * Picks the mode actually sent to the device, storing the changeover status first because
     * updateThermostatSettings reads it to fill autoChangeoverActive.
     */
    @Override
    protected void updateOperatingMode(HoneywellThermostat inThermostat, HvacOperatingMode inNewMode) throws NetThermostatException, IOException {
        // Honeywell Lyric auto change over special handling
        HvacOperatingMode modeToUse = inNewMode;
        HoneywellLyricThermostat honeywellLyricThermostat = (HoneywellLyricThermostat)inThermostat;
        // NotApplicable thermostats skip this block and have inNewMode sent as is.
        if (honeywellLyricThermostat.getAutoChangeOverStatus() != HoneywellAutoChangeOverStatus.NotApplicable)
        {
            if (inNewMode == HvacOperatingMode.AUTO) {
                honeywellLyricThermostat.setAutoChangeOverStatus(HoneywellAutoChangeOverStatus.Enabled);
                // Special handling for changing to Auto without native auto support:
                // change the operating mode to the last valid mode we had, but set the mode away from
                // Off to automatically enable auto changeover mode
                if (!honeywellLyricThermostat.getHasNativeAutoModeSupport()) {
                    // With native support false, getRealOperatingMode returns the stored device
                    // mode, so the device keeps its heat or cool mode while changeover is on.
                    modeToUse = honeywellLyricThermostat.getRealOperatingMode();
                    // From OFF, two requests go out: first the chosen mode with changeover off,
                    // then the same mode again below with changeover on. Example: supported HEAT,
                    // COOL, OFF, AUTO and stored mode OFF send HEAT with autoChangeoverActive
                    // false, then HEAT with true.
                    if (modeToUse == HvacOperatingMode.OFF) {
                        // if the thermostat supports heat mode, use that, otherwise use cool mode
                        if (Arrays.asList(honeywellLyricThermostat.getSupportedOperatingModes()).contains(HvacOperatingMode.HEAT)) {
                            modeToUse = HvacOperatingMode.HEAT;
                        } else {
                            modeToUse = HvacOperatingMode.COOL;
                        }
                        honeywellLyricThermostat.setAutoChangeOverStatus(HoneywellAutoChangeOverStatus.Disabled);
                        updateThermostatSettings(inThermostat, inThermostat.getCurrentHeatSetpoint(), inThermostat.getCurrentCoolSetpoint(), modeToUse, false, NetThermostat.ScheduleStatus.NONE);
                        honeywellLyricThermostat.setAutoChangeOverStatus(HoneywellAutoChangeOverStatus.Enabled);
                    }
                }
            } else {
                // Any mode other than AUTO turns changeover off in the same request.
                honeywellLyricThermostat.setAutoChangeOverStatus(HoneywellAutoChangeOverStatus.Disabled);
            }
        }
        // Always sent; current setpoints are resent with the mode, and since inSetSchedule is
        // false the hold status is derived from the stored schedule status.
        updateThermostatSettings(inThermostat, inThermostat.getCurrentHeatSetpoint(), inThermostat.getCurrentCoolSetpoint(), modeToUse, false, ScheduleStatus.NONE);
    }

    @Override
    protected void updateScheduleStatus(HoneywellThermostat inThermostat, ScheduleStatus inNewStatus) throws NetThermostatException, IOException {
        // inSetSchedule true makes the new status, not the stored one, decide the hold value;
        // setpoints and the real mode are resent unchanged.
        updateThermostatSettings(inThermostat, inThermostat.getCurrentHeatSetpoint(), inThermostat.getCurrentCoolSetpoint(), ((HoneywellLyricThermostat) inThermostat).getRealOperatingMode(), true, inNewStatus);
    }

    // Setpoints, auto changeover, hold status and mode are all sent together in one request
    private boolean updateThermostatSettings(HoneywellThermostat inThermostat, Temperature inHeatSetpoint, Temperature inCoolSetpoint, HvacOperatingMode inHvacOperatingMode, boolean inSetSchedule, ScheduleStatus inNewScheduleStatus) throws NetThermostatException, IOException {
        // Targets devices/thermostats/<uid> with locationId and apikey parameters. Returns true
        // only for an OK status; a null response or any other status throws NetThermostatException
        // carrying the response text, which may be null, so callers never get false.
        Uri.Builder builder = getApiUriBuilder();
        builder.appendPath("devices");
        builder.appendPath("thermostats");
        builder.appendPath(inThermostat.getUid());
        // The location id must already be set, as downloadThermostats does on creation; calling
        // toString on a null id throws.
        builder.appendQueryParameter("locationId", inThermostat.getLocationID().toString());
        ConnectionParams connectionParams = getConnectionParams(builder);
        HttpRequestParams requestParams = getHttpRequestParams();

        JSONObject json = new JSONObject();
        TempUnit tempUnit;
        String responseString = null;

        try {
            tempUnit = inThermostat.getTempUnit();

            if (inHeatSetpoint != null) {
                json.put("heatSetpoint", inHeatSetpoint.getInUnit(tempUnit));
            }

            if (inCoolSetpoint != null) {
                json.put("coolSetpoint", inCoolSetpoint.getInUnit(tempUnit));
            }

            HoneywellLyricThermostat honeywellThermostat = (HoneywellLyricThermostat)inThermostat;
            // NotApplicable matches neither case, so the key is left out of the body.
            switch (honeywellThermostat.getAutoChangeOverStatus()) {
                case Enabled:
                    json.put("autoChangeoverActive", true);
                    break;
                case Disabled:
                    json.put("autoChangeoverActive", false);
                    break;
            }

            // push current value down to server since we're not altering it at the moment
            if (inThermostat.getScheduleStatus() != NetThermostat.ScheduleStatus.NONE) {
                // Thermostats without a schedule get no hold status at all.
                // A schedule turned off is kept as a permanent hold.
                if (inSetSchedule) {
                    // On an explicit change, ON clears the hold with NoHold; any other status,
                    // NONE included, sends PermanentHold.
                    if (inNewScheduleStatus == ScheduleStatus.ON) {
                        json.put("thermostatSetpointStatus", "NoHold");
                    } else {
                        // it's off, tell honeywell to hold permanently
                        json.put("thermostatSetpointStatus", "PermanentHold");
                    }
                } else {
                    // since we never set the schedule status, whatever it was before should be set again
                    if (inThermostat.getScheduleStatus() == ScheduleStatus.ON) {
                        // Without an explicit change, a stored ON is resent as TemporaryHold and
                        // OFF as PermanentHold.
                        json.put("thermostatSetpointStatus", "TemporaryHold");
                    } else {
                        json.put("thermostatSetpointStatus", "PermanentHold");
                    }
                }
            }

            HoneywellOperatingMode honeywellOperatingMode = HoneywellOperatingMode.lookup(inHvacOperatingMode, true);
            json.put("mode", honeywellOperatingMode);

            requestParams.setMessage(json.toString());

            LutLog.v(LOGGER_TAG, "Sending Honeywell Lyric settings: " + json);
            requestParams.setHttpMethod(HttpMethod.POST);
            HttpResponse response = (HttpResponse) sendAuthenticatedRequest(connectionParams, requestParams);

            if (response != null) {
                responseString = response.getResponse();
                LutLog.v(LOGGER_TAG, "Got response code " + response.getResponseCode() + " from Honeywell Lyric" +
                        " when updating settings. Response text: " + responseString);

                // Local state is changed only after an OK status, so a failed request leaves the
                // model as last downloaded.
                if (response.getResponseCode() == StatusCode.Ok.getValue())
                {
                    // request sent successfully, so update the values in the app manually
                    if (inSetSchedule) {
                        inThermostat.setScheduleStatus(inNewScheduleStatus);
                        notifyScheduleStatusChanged(inThermostat);
                    }

                    // operating mode was set successfully, alert UI
                    if (inThermostat.getCurrentOperatingMode() != inHvacOperatingMode) {
                        inThermostat.setOperatingMode(inHvacOperatingMode);
                        notifyOperatingModeChanged(inThermostat);
                    }

                    LutLog.v(LOGGER_TAG, "FINISHED UPDATE OF THERMOSTAT SETTINGS (SUCCESS)");
                    return true;
                }
            }
        } catch (IOException e) {
            LutLog.e(LOGGER_TAG, "FINISHED UPDATE OF THERMOSTAT SETTINGS (FAILURE)");
            throw e;
        } catch (Exception e) {
            LutLog.e(LOGGER_TAG, "FINISHED UPDATE OF THERMOSTAT SETTINGS (FAILURE)");
            throw new NetThermostatException(e);
        }

        // Reached for a null response or a non-OK status.
        LutLog.e(LOGGER_TAG, "FINISHED UPDATE OF THERMOSTAT SETTINGS (FAILURE)");
        throw new NetThermostatException(responseString);
    }

    /**
     * Posts the fan mode to the device's fan endpoint; lookup converts the generic mode to the
     * device enum, whose constant name is sent. Only an OK status stores the mode locally and
     * notifies; a null response or any other status throws NetThermostatException with the
     * response text.
     */
    @Override
    protected void updateFanMode(HoneywellThermostat inThermostat, FanMode inMode) throws NetThermostatException, IOException {
        Uri.Builder builder = getApiUriBuilder();
        builder.appendPath("devices");
        builder.appendPath("thermostats");
        builder.appendPath(inThermostat.getUid());
        builder.appendPath("fan");
        builder.appendQueryParameter("locationId", inThermostat.getLocationID().toString());
        ConnectionParams connectionParams = getConnectionParams(builder);
        HttpRequestParams requestParams = getHttpRequestParams();

        JSONObject json = new JSONObject();
        String responseString = null;

        try {
            HoneywellFanMode fanMode = HoneywellFanMode.lookup(inMode);
            json.put("mode", fanMode.name());

            requestParams.setMessage(json.toString());
            requestParams.setHttpMethod(HttpMethod.POST);
            HttpResponse response = (HttpResponse) sendAuthenticatedRequest(connectionParams, requestParams);

            LutLog.v(LOGGER_TAG, "Sending Honeywell Lyric fan settings: " + json);
            if (response != null) {
                responseString = response.getResponse();
                LutLog.v(LOGGER_TAG, "Got response from Honeywell Lyric for updating fan: " + responseString);

                if (response.getResponseCode() == StatusCode.Ok.getValue()) {
                    inThermostat.setFanMode(inMode);
                    notifyFanModeChanged(inThermostat);
                    return;
                }
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // JSON and other runtime failures are wrapped in NetThermostatException; I/O errors
            // pass through unchanged.
            throw new NetThermostatException(e);
        }

        throw new NetThermostatException(responseString);
    }
}
