/*
 * Connects to Nest thermostats and keeps their state in step with the cloud. login(String)
 * exchanges the OAuth code for a token on the calling thread, then hands it to login(AccessToken).
 * That method creates the Firebase client once and authenticates asynchronously. On success,
 * startListening attaches one root listener; its snapshots, like refresh's one-off read, all go
 * through onData. onData applies structures first, then thermostats, under the mThermostats lock,
 * and update fires one notification per changed field followed by a data-changed one. Every write
 * goes through firebase(), which throws until authentication has succeeded; logout detaches the
 * listener, signs out and clears the token and both maps.
 */
package com.dradalor.thermostat.model;

import com.dradalor.logginglib.LutLog;
import com.dradalor.networkclient.clients.AbstractBaseClient;
import com.dradalor.networkclient.clients.ClientType;
import com.dradalor.networkclient.clients.ConnectionClientFactory;
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.constants.HttpMethod;
import com.dradalor.networkclient.clients.requestparams.HttpRequestParams;
import com.dradalor.networkclient.clients.response.HttpResponse;
import com.dradalor.thermostat.NetThermostatManager;
import com.dradalor.thermostat.ThermostatCloudConfiguration;
import com.dradalor.thermostat.nest.model.AccessToken;
import com.dradalor.thermostat.nest.model.NestStructure;
import com.firebase.client.AuthData;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.firebase.client.authentication.Constants;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nest thermostats through the Nest API, a Firebase database: the OAuth code is exchanged for an
 * access token over HTTPS, then the Firebase client authenticates with it and streams the
 * structures and thermostats; changes are written back as values under the thermostat or
 * structure.
 */
public class NestThermostatService extends NetThermostatService {

    /**
     * Tag for the LutLog calls in this class.
     */
    private static final String LOGGER_TAG = NestThermostatService.class.getSimpleName();

    /**
     * Data URL used when PROPERTY_NEST_DATA_URL is not set.
     */
    private static final String API_URL = "https://developer-api.nest.com";
    private static final String LOGIN_HOST = "home.nest.com";
    private static final String TOKEN_HOST = "api.home.nest.com";
    /** Formatted with the client id and the state. */
    private static final String AUTHORIZE_PATH = "/login/oauth2?client_id=%s&state=%s";
    private static final String TOKEN_PATH = "/oauth2/access_token";
    private static final String DEAUTH_PATH = "/oauth2/access_tokens/";
    private static final String HELP_LINK = "https://nest.com/support/";

    /**
     * Child names in the Firebase tree. KEY_THERMOSTATS is a two-level path, which child() follows
     * as nested children.
     */
    private static final String KEY_STRUCTURES = "structures";
    private static final String KEY_THERMOSTATS = "devices/thermostats";
    private static final String KEY_NAME = "name";
    private static final String KEY_AWAY = "away";
    private static final String KEY_STRUCTURE_ID = "structure_id";
    private static final String KEY_NAME_LONG = "name_long";
    /**
     * The _c keys hold Celsius values; temperatures are read and written in Celsius whatever scale
     * the thermostat displays.
     */
    private static final String KEY_AMBIENT = "ambient_temperature_c";
    private static final String KEY_TARGET = "target_temperature_c";
    private static final String KEY_TARGET_LOW = "target_temperature_low_c";
    private static final String KEY_TARGET_HIGH = "target_temperature_high_c";
    private static final String KEY_ECO_LOW = "eco_temperature_low_c";
    private static final String KEY_ECO_HIGH = "eco_temperature_high_c";
    private static final String KEY_HVAC_MODE = "hvac_mode";
    private static final String KEY_FAN_TIMER_ACTIVE = "fan_timer_active";
    private static final String KEY_HAS_FAN = "has_fan";
    private static final String KEY_CAN_HEAT = "can_heat";
    private static final String KEY_CAN_COOL = "can_cool";
    private static final String KEY_IS_ONLINE = "is_online";
    private static final String KEY_TEMPERATURE_SCALE = "temperature_scale";

    /** The range Nest thermostats take targets in, and the least gap between heat-cool's two targets (°C). */
    private static final double MIN_TARGET_C = 9;
    /**
     * Set as the bounds of both the heat and the cool setpoints on every snapshot, together with
     * the heat-cool gap.
     */
    private static final double MAX_TARGET_C = 32;
    private static final double HEAT_COOL_GAP_C = 1.5;

    /**
     * Keyed by structure id and kept across snapshots; only logout clears it. It is touched under
     * the mThermostats lock in onData and logout.
     */
    private final Map<String, NestStructure> mStructures = new HashMap<>();
    /**
     * Created on the first token login and reused by later logins; logout signs out but keeps the
     * object.
     */
    private Firebase mFirebase;
    /**
     * Non-null while the streaming listener is attached; startListening checks it so a second
     * login does not add a second listener.
     */
    private ValueEventListener mDataListener;
    private Date mExpiryDate;
    /**
     * Set only by the authentication callbacks and logout; refresh and firebase() check it before
     * touching the data.
     */
    private boolean mLoggedIn;

    @Override
    public AccessToken getAccessToken() {
        // Null before the first login and after logout.
        if (mAccessToken == null) {
            return null;
        }
        // Builds a new token object on each call from the stored string and expiry; the expiry may
        // be null.
        return new AccessToken.Builder().setToken(mAccessToken).setExpiryDate(mExpiryDate).build();
    }

    @Override
    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    /**
     * Exchanges the OAuth code from the sign-in page for an access token, then logs in with it.
     * Runs the request on the calling thread.
     */
    @Override
    public void login(String oauthPinCode) {
        // A null or empty code only logs: no failure callback reaches the listeners.
        if (oauthPinCode == null || oauthPinCode.isEmpty()) {
            LutLog.e(LOGGER_TAG, "null authCode passed in");
            return;
        }
        try {
            AbstractBaseClient client = ConnectionClientFactory.getClient(ClientType.HTTPS);
            ConnectionParams connectionParams = new ConnectionParams();
            connectionParams.setUrl(getTokenPath());
            client.initConnection(connectionParams);

            HttpRequestParams requestParams = new HttpRequestParams();
            requestParams.setHttpMethod(HttpMethod.POST);
            requestParams.addHeader("Content-Type", "application/x-www-form-urlencoded");
            requestParams.addQueryInputs("client_id", getAppId());
            requestParams.addQueryInputs("client_secret", getSecret());
            requestParams.addQueryInputs("code", oauthPinCode);
            requestParams.addQueryInputs("grant_type", "authorization_code");
            client.sendRequest(requestParams);

            HttpResponse response = (HttpResponse) client.getResponse();
            // Any status other than 200 lands in the catch below and becomes an authentication
            // failure.
            if (response.getResponseCode() != 200) {
                throw new NetThermostatException("Token request failed with " + response.getResponseCode());
            }
            JSONObject json = new JSONObject(response.getResponse());
            // expires_in is in seconds. For example, 3600 gives an expiry of now + 3,600,000 ms; a
            // missing value gives 0, which makes the expiry now.
            long expiresInSeconds = json.optLong("expires_in", 0);
            // Success is reported later, asynchronously, by the token login.
            login(new AccessToken.Builder()
                    .setToken(json.getString("access_token"))
                    .setExpiryDate(new Date(System.currentTimeMillis() + expiresInSeconds * 1000))
                    .build());
        } catch (Exception e) {
            // Network errors, a non-200 status, unparsable JSON and a missing access_token
            // (getString throws) all end here as an authentication failure.
            LutLog.e(LOGGER_TAG, "Nest token request failed", e);
            notifyAuthenticationFailure(e);
        }
    }

    /**
     * Authenticates the Firebase client with the token and starts listening to the account's
     * structures and thermostats. Listeners learn the outcome through the authorization callbacks.
     */
    @Override
    public void login(AccessToken token) {
        // An unusable token returns with no callback to the listeners.
        if (token == null || token.getToken() == null || token.getToken().isEmpty()) {
            LutLog.e(LOGGER_TAG, "null accessToken passed in");
            return;
        }
        // The token is stored before Firebase answers, and it stays stored when authentication
        // fails, until logout.
        mAccessToken = token.getToken();
        mExpiryDate = token.getExpiryDate();
        if (mExpiryDate != null) {
            // mExpiresIn holds the expiry instant in epoch milliseconds, not a duration; with a
            // null expiry it keeps its previous value.
            mExpiresIn = mExpiryDate.getTime();
        }
        // The authentication server and the client are set up once; later logins only authenticate
        // again.
        if (mFirebase == null) {
            // The data service is not on the client's own hosts: the client signs out of such a
            // host (unauth) only once an authentication server is set
            Firebase.getDefaultConfig().setAuthenticationServer(Constants.FIREBASE_AUTH_DEFAULT_API_HOST);
            mFirebase = new Firebase(ThermostatCloudConfiguration.get(ThermostatCloudConfiguration.PROPERTY_NEST_DATA_URL, API_URL));
        }
        // Asynchronous: login returns before one of these callbacks runs.
        mFirebase.authWithCustomToken(mAccessToken, new Firebase.AuthResultHandler() {
            @Override
            public void onAuthenticated(AuthData authData) {
                // The flag is set before listening and notifying, so writes made from listener
                // callbacks get past firebase().
                mLoggedIn = true;
                startListening();
                notifyAuthenticationSuccess();
            }

            @Override
            public void onAuthenticationError(FirebaseError firebaseError) {
                // The flag is cleared, but the stored token and expiry stay.
                mLoggedIn = false;
                notifyAuthenticationFailure(new NetThermostatException(firebaseError.getMessage()));
            }
        });
    }

    @Override
    public void logout() {
        // mFirebase is null only if login(AccessToken) never got past its checks.
        if (mFirebase != null) {
            if (mDataListener != null) {
                // Nulling the listener lets a later login attach a fresh one through
                // startListening.
                mFirebase.removeEventListener(mDataListener);
                mDataListener = null;
            }
            mFirebase.unauth();
        }
        mLoggedIn = false;
        mAccessToken = null;
        mExpiryDate = null;
        mExpiresIn = 0;
        // The maps are cleared under the lock onData holds, so clearing cannot interleave with a
        // snapshot being applied.
        synchronized (mThermostats) {
            mThermostats.clear();
            mStructures.clear();
        }
    }

    /**
     * Reads the whole account once more; listeners get {@code onThermostatDataRefreshed} when it
     * arrived. Data also streams in on its own while logged in.
     */
    @Override
    public void refresh() throws NetThermostatException, IOException {
        // Only the flag is checked; it becomes true only after mFirebase was created.
        if (!mLoggedIn) {
            throw new NetThermostatException("Not logged in to Nest");
        }
        // One-off read of the whole tree from the root. It goes through the same onData as the
        // stream, so the same change notifications fire.
        mFirebase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                onData(snapshot);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // A failed read is reported through the same refreshed callback, carrying the
                // error.
                notifyThermostatDataRefreshed(new NetThermostatException(firebaseError.getMessage()));
            }
        });
    }

    @Override
    public void updateHeatSetpoint(String uid, double temperatureInDegressC) throws NetThermostatException, IOException {
        // In heat-cool the heat setpoint is the low target; otherwise it is the single target. An
        // unknown uid also writes the single target.
        NetThermostat thermostat = getThermostat(uid);
        boolean heatCool = thermostat != null && thermostat.getCurrentOperatingMode() == NetThermostat.HvacOperatingMode.HEATCOOL;
        thermostatRef(uid).child(heatCool ? KEY_TARGET_LOW : KEY_TARGET).setValue(temperatureInDegressC);
    }

    @Override
    public void updateCoolSetpoint(String uid, double temperatureInDegressC) throws NetThermostatException, IOException {
        // In heat-cool the cool setpoint is the high target; otherwise it is the single target,
        // the same one updateHeatSetpoint writes.
        NetThermostat thermostat = getThermostat(uid);
        boolean heatCool = thermostat != null && thermostat.getCurrentOperatingMode() == NetThermostat.HvacOperatingMode.HEATCOOL;
        thermostatRef(uid).child(heatCool ? KEY_TARGET_HIGH : KEY_TARGET).setValue(temperatureInDegressC);
    }

    @Override
    public void updateHeatAndCoolSetpoint(String uid, double heatTemp, double coolTemp) throws NetThermostatException, IOException {
        // Outside heat-cool a Nest thermostat has the one target, of its mode
        NetThermostat thermostat = getThermostat(uid);
        // For example, in COOL mode coolTemp goes to the single target, and in HEAT or any other
        // mode besides heat-cool heatTemp does. An unknown thermostat falls through to the
        // two-target write.
        if (thermostat != null && thermostat.getCurrentOperatingMode() != NetThermostat.HvacOperatingMode.HEATCOOL) {
            thermostatRef(uid).child(KEY_TARGET).setValue(
                    thermostat.getCurrentOperatingMode() == NetThermostat.HvacOperatingMode.COOL ? coolTemp : heatTemp);
            return;
        }
        Map<String, Object> values = new HashMap<>();
        values.put(KEY_TARGET_LOW, heatTemp);
        values.put(KEY_TARGET_HIGH, coolTemp);
        // Both targets are written in one updateChildren call instead of two separate setValue
        // calls.
        thermostatRef(uid).updateChildren(values);
    }

    @Override
    public void updateOperatingMode(String uid, NetThermostat.HvacOperatingMode mode) throws NetThermostatException, IOException {
        NestOperatingMode nestMode = NestOperatingMode.lookup(mode);
        // Unmapped and unknown modes are rejected before anything is written.
        if (nestMode == null || nestMode == NestOperatingMode.unknown) {
            throw new NetThermostatException("Nest does not support operating mode " + mode);
        }
        thermostatRef(uid).child(KEY_HVAC_MODE).setValue(nestMode.toString());
    }

    @Override
    public void updateFanMode(String uid, NetThermostat.FanMode fanMode) throws NetThermostatException, IOException {
        NestFanMode nestFanMode = NestFanMode.lookup(fanMode);
        if (nestFanMode == null) {
            throw new NetThermostatException("Nest does not support fan mode " + fanMode);
        }
        // The fan mode is stored as the fan timer's on/off flag.
        thermostatRef(uid).child(KEY_FAN_TIMER_ACTIVE).setValue(nestFanMode.getBooleanForFanMode());
    }

    /**
     * Away mode belongs to the thermostat's structure, so it changes for all of its thermostats.
     */
    @Override
    public void updateAwayMode(String uid, NetThermostat.AwayMode awayMode) throws NetThermostatException, IOException {
        NetThermostat thermostat = getThermostat(uid);
        // The structure comes from the last snapshot applied, so a thermostat not yet seen cannot
        // change away mode.
        if (thermostat == null || thermostat.getStructureId() == null) {
            throw new NetThermostatException("Unknown Nest thermostat " + uid);
        }
        NestAwayMode nestAwayMode = NestAwayMode.lookup(awayMode);
        if (nestAwayMode == null || nestAwayMode == NestAwayMode.unknown) {
            throw new NetThermostatException("Nest does not support away mode " + awayMode);
        }
        // The value is written under the structure; each of its thermostats picks it up in update
        // on the next snapshot.
        firebase().child(KEY_STRUCTURES).child(thermostat.getStructureId()).child(KEY_AWAY).setValue(nestAwayMode.toString());
    }

    /**
     * Nest thermostats have no schedule that can be switched on or off.
     */
    @Override
    public void updateScheduleStatus(String uid, NetThermostat.ScheduleStatus scheduleStatus) throws NetThermostatException, IOException {
        // Throws on every call, whatever status is asked for.
        throw new NetThermostatException("Nest does not support schedule status");
    }

    @Override
    public NetThermostatManager.NetThermostatServiceType getServiceType() {
        return NetThermostatManager.NetThermostatServiceType.Nest;
    }

    @Override
    public String getOauthPath() {
        // Returned unformatted, with the client id and state placeholders still in it.
        return getAuthorizePath();
    }

    @Override
    public String getTokenPath() {
        // The token and deauthorization URLs share the PROPERTY_NEST_API_URL host.
        return "https://" + ThermostatCloudConfiguration.get(ThermostatCloudConfiguration.PROPERTY_NEST_API_URL, TOKEN_HOST) + TOKEN_PATH;
    }

    @Override
    public String getDeAuthPath() {
        return "https://" + ThermostatCloudConfiguration.get(ThermostatCloudConfiguration.PROPERTY_NEST_API_URL, TOKEN_HOST) + DEAUTH_PATH;
    }

    @Override
    public String getAuthorizePath() {
        return "https://" + ThermostatCloudConfiguration.get(ThermostatCloudConfiguration.PROPERTY_NEST_LOGIN_URL, LOGIN_HOST) + AUTHORIZE_PATH;
    }

    @Override
    public String getDisconnectedThermostatHelpLink() {
        return HELP_LINK;
    }

    @Override
    public String getAuthEndpoint() {
        // This service has no separate auth endpoint.
        return null;
    }

    /**
     * Every write goes through here, so writes made before authentication succeeds or after logout
     * throw instead of reaching Firebase.
     */
    private Firebase firebase() throws NetThermostatException {
        if (!mLoggedIn || mFirebase == null) {
            throw new NetThermostatException("Not logged in to Nest");
        }
        return mFirebase;
    }

    private Firebase thermostatRef(String uid) throws NetThermostatException {
        return firebase().child(KEY_THERMOSTATS).child(uid);
    }

    private void startListening() {
        // Already attached; attaching again would apply every snapshot twice.
        if (mDataListener != null) {
            return;
        }
        mDataListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                onData(snapshot);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                LutLog.e(LOGGER_TAG, "Nest data stream cancelled: " + firebaseError.getMessage());
                // The listener field stays set after cancellation.
                notifyConnectionFailure();
            }
        };
        // The listener sits at the root, so a change anywhere in the account delivers the whole
        // tree to onData.
        mFirebase.addValueEventListener(mDataListener);
    }

    /**
     * Takes in the account's structures and thermostats and tells the listeners what changed.
     */
    private void onData(DataSnapshot root) {
        synchronized (mThermostats) {
            // Structures are applied first, so thermostats in the same snapshot can link to them
            // in update.
            for (DataSnapshot structureData : root.child(KEY_STRUCTURES).getChildren()) {
                String structureId = structureData.getName();
                NestStructure structure = mStructures.get(structureId);
                // A structure's name is read only when the structure is created.
                if (structure == null) {
                    structure = new NestStructure(structureId, stringOf(structureData, KEY_NAME));
                    mStructures.put(structureId, structure);
                }
                String away = stringOf(structureData, KEY_AWAY);
                // A missing away value leaves the structure's previous away mode in place.
                if (away != null) {
                    structure.setAwayMode(NestAwayMode.getNestAwayMode(away).getAwayMode());
                }
            }

            for (DataSnapshot data : root.child(KEY_THERMOSTATS).getChildren()) {
                String uid = data.getName();
                // Thermostats that are missing from a snapshot are not removed here; only logout
                // clears the map.
                NestThermostat thermostat = (NestThermostat) mThermostats.get(uid);
                if (thermostat == null) {
                    thermostat = new NestThermostat(uid, stringOf(data, KEY_NAME_LONG));
                    thermostat.setService(this);
                    mThermostats.put(uid, thermostat);
                } else {
                    // The name is refreshed from every snapshot and becomes null if name_long is
                    // absent.
                    thermostat.setName(stringOf(data, KEY_NAME_LONG));
                }
                update(thermostat, data);
            }
        }
        // Fired once per snapshot, after all thermostats; null means no error.
        notifyThermostatDataRefreshed(null);
    }

    private void update(NestThermostat thermostat, DataSnapshot data) {
        String structureId = stringOf(data, KEY_STRUCTURE_ID);
        thermostat.setStructureId(structureId);
        // If the structure is unknown, the thermostat keeps the id but gets no structure link, and
        // away mode is not copied further down.
        NestStructure structure = mStructures.get(structureId);
        if (structure != null) {
            thermostat.setStructure(structure);
            // Registers the thermostat in its structure's own map, keyed by uid.
            structure.getThermostats().put(thermostat.getUid(), thermostat);
        }

        // Only "F" selects Fahrenheit; any other value, including a missing one, gives Celsius.
        // The stored values stay Celsius.
        thermostat.setTempUnit("F".equals(stringOf(data, KEY_TEMPERATURE_SCALE)) ? Temperature.TempUnit.F : Temperature.TempUnit.C);
        thermostat.setMinHeatSetpoint(new Temperature(Temperature.TempUnit.C, MIN_TARGET_C));
        thermostat.setMaxHeatSetpoint(new Temperature(Temperature.TempUnit.C, MAX_TARGET_C));
        thermostat.setMinCoolSetpoint(new Temperature(Temperature.TempUnit.C, MIN_TARGET_C));
        thermostat.setMaxCoolSetpoint(new Temperature(Temperature.TempUnit.C, MAX_TARGET_C));
        thermostat.setHeatCoolDelta(HEAT_COOL_GAP_C);
        // Only an explicit false marks the thermostat disconnected; a missing value counts as
        // online.
        thermostat.setErrorStatus(Boolean.FALSE.equals(data.child(KEY_IS_ONLINE).getValue())
                ? NetThermostat.ErrorStatus.DISCONNECTED : NetThermostat.ErrorStatus.NORMAL);

        boolean changed = false;
        Double ambient = doubleOf(data, KEY_AMBIENT);
        // A change notification fires only when the setter returns true, and that result also
        // feeds the overall changed flag.
        if (ambient != null && thermostat.setTemperature(new Temperature(Temperature.TempUnit.C, ambient))) {
            notifyTemperatureChanged(thermostat);
            changed = true;
        }

        String hvacMode = stringOf(data, KEY_HVAC_MODE);
        // A missing hvac_mode is treated as unknown and still applied.
        NestOperatingMode nestMode = hvacMode == null ? NestOperatingMode.unknown : NestOperatingMode.getNestOperatingMode(hvacMode);
        if (thermostat.setOperatingMode(nestMode.getHvacOperatingMode())) {
            notifyOperatingModeChanged(thermostat);
            changed = true;
        }

        boolean setpointChanged;
        if (nestMode == NestOperatingMode.heatcool) {
            // The non-short-circuit | runs both setters. Outside heat-cool the single target goes
            // into both setpoints; for example, a target of 21 in heat mode sets heat and cool to
            // 21.
            setpointChanged = setHeat(thermostat, doubleOf(data, KEY_TARGET_LOW)) | setCool(thermostat, doubleOf(data, KEY_TARGET_HIGH));
        } else {
            Double target = doubleOf(data, KEY_TARGET);
            setpointChanged = setHeat(thermostat, target) | setCool(thermostat, target);
        }
        if (setpointChanged) {
            notifySetpointChanged(thermostat);
            changed = true;
        }

        Double ecoLow = doubleOf(data, KEY_ECO_LOW);
        Double ecoHigh = doubleOf(data, KEY_ECO_HIGH);
        // Eco support is inferred from the presence of either eco value; a missing value leaves
        // the previous eco setpoint unchanged.
        thermostat.setSupportsEcoMode(ecoLow != null || ecoHigh != null);
        if (ecoLow != null) {
            thermostat.setEcoModeHeatSetPoint(new Temperature(Temperature.TempUnit.C, ecoLow));
        }
        if (ecoHigh != null) {
            thermostat.setEcoModeCoolSetPoint(new Temperature(Temperature.TempUnit.C, ecoHigh));
        }

        // The fan is offered only when has_fan is exactly true; otherwise the list of supported
        // fan modes is empty.
        if (Boolean.TRUE.equals(data.child(KEY_HAS_FAN).getValue())) {
            thermostat.setSupportedFanModes(new NetThermostat.FanMode[]{NetThermostat.FanMode.STOP, NetThermostat.FanMode.START});
            if (thermostat.setFanMode(NestFanMode.getFanMode(Boolean.TRUE.equals(data.child(KEY_FAN_TIMER_ACTIVE).getValue())))) {
                notifyFanModeChanged(thermostat);
                changed = true;
            }
        } else {
            thermostat.setSupportedFanModes(new NetThermostat.FanMode[0]);
        }

        boolean canHeat = Boolean.TRUE.equals(data.child(KEY_CAN_HEAT).getValue());
        boolean canCool = Boolean.TRUE.equals(data.child(KEY_CAN_COOL).getValue());
        // This must come after the eco values above, because it reads the eco support that was
        // just set.
        thermostat.setSupportedOperatingModes(supportedModes(canHeat, canCool, thermostat.doesSupportEcoMode()));

        thermostat.setSupportedAwayModes(new NetThermostat.AwayMode[]{NetThermostat.AwayMode.HOME, NetThermostat.AwayMode.AWAY});
        // The away mode is copied from the structure that the structures loop updated from this
        // same snapshot.
        if (structure != null && structure.getAwayMode() != null && thermostat.setAwayMode(structure.getAwayMode())) {
            notifyAwayModeChanged(thermostat);
            changed = true;
        }

        // One data-changed notification follows the field-specific ones when anything changed.
        if (changed) {
            notifyThermostatDataChanged(thermostat);
        }
    }

    /**
     * For example, a thermostat that can heat but not cool, with eco values present, gets OFF,
     * HEAT and ECO; heat-cool needs both heat and cool.
     */
    private static NetThermostat.HvacOperatingMode[] supportedModes(boolean canHeat, boolean canCool, boolean eco) {
        List<NetThermostat.HvacOperatingMode> modes = new ArrayList<>();
        modes.add(NetThermostat.HvacOperatingMode.OFF);
        if (canHeat) {
            modes.add(NetThermostat.HvacOperatingMode.HEAT);
        }
        if (canCool) {
            modes.add(NetThermostat.HvacOperatingMode.COOL);
        }
        if (canHeat && canCool) {
            modes.add(NetThermostat.HvacOperatingMode.HEATCOOL);
        }
        if (eco) {
            modes.add(NetThermostat.HvacOperatingMode.ECO);
        }
        return modes.toArray(new NetThermostat.HvacOperatingMode[0]);
    }

    /**
     * A null value means the field was absent: nothing is set and the result is false.
     */
    private static boolean setHeat(NetThermostat thermostat, Double value) {
        return value != null && thermostat.setHeatSetpoint(new Temperature(Temperature.TempUnit.C, value));
    }

    private static boolean setCool(NetThermostat thermostat, Double value) {
        return value != null && thermostat.setCoolSetpoint(new Temperature(Temperature.TempUnit.C, value));
    }

    /**
     * Any value type is turned into text; for example, a boolean true becomes "true".
     */
    private static String stringOf(DataSnapshot data, String key) {
        Object value = data.child(key).getValue();
        return value == null ? null : value.toString();
    }

    private static Double doubleOf(DataSnapshot data, String key) {
        Object value = data.child(key).getValue();
        // Firebase numbers may arrive as Long or Double, and both are accepted: 21 becomes 21.0. A
        // string such as "21" gives null.
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }
}
