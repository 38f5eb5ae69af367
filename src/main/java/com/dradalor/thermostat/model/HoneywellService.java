/*
 * Connects the app to a thermostat cloud API using OAuth, keeps the local thermostat map in step
 * with the server, and pushes user changes back to it. Login posts an authorization code or a
 * refresh token to the token endpoint using the app's Basic credentials. It then stores the access
 * token, refresh token and expiry, and fetches the numeric user id that the location and ACL calls
 * need. refresh lists every location's devices and rebuilds the shared mThermostats map, firing
 * listener notifications for each value that changed. The update methods send JSON PUTs through
 * sendAuthenticatedRequest, which refreshes the tokens and resends once after a 401. They change
 * local state only after a 201 reply.
 */
package com.dradalor.thermostat.model;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.dradalor.logginglib.LutLog;
import com.dradalor.networkclient.clients.AbstractBaseClient;
import com.dradalor.networkclient.clients.ClientType;
import com.dradalor.networkclient.clients.ConnectionClientFactory;
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.constants.HttpMethod;
import com.dradalor.networkclient.clients.constants.StatusCode;
import com.dradalor.networkclient.clients.requestparams.HttpRequestParams;
import com.dradalor.networkclient.clients.response.ClientResponse;
import com.dradalor.networkclient.clients.response.HttpResponse;
import com.dradalor.thermostat.AuthUtils;
import com.dradalor.thermostat.NetThermostatManager;
import com.dradalor.thermostat.ThermostatCloudConfiguration;
import com.dradalor.thermostat.model.NetThermostat.AwayMode;
import com.dradalor.thermostat.model.NetThermostat.ErrorStatus;
import com.dradalor.thermostat.model.NetThermostat.FanMode;
import com.dradalor.thermostat.model.NetThermostat.HvacOperatingMode;
import com.dradalor.thermostat.model.NetThermostat.ScheduleStatus;
import com.dradalor.thermostat.model.Temperature.TempUnit;
import com.dradalor.thermostat.nest.model.AccessToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session state is mAccessToken, mRefreshToken, mExpiresIn and mUserId, plus the inherited
 * mThermostats map. The -1 user id marks "not logged in" for validateUserIsLoggedIn. logout resets
 * all of them together.
 */
public class HoneywellService extends NetThermostatService {
    private static final String LOGGER_TAG = HoneywellService.class.getSimpleName();

    protected static final String SCHEME_NAME = "https";

    /**
     * Template with positional placeholders: %1$s is the client id, %2$s the redirect URI and %3$s
     * the state. getAuthorizePath swaps only the host, so the caller must still format it.
     */
    private static final String REMOTE_AUTHORIZE_PATH = "https://mytotalconnectcomfort" +
            ".com/Auth/OAuth/Authorize?response_type=code&client_id=%1$s&redirect_uri=%2$s&scope" +
            "=Basic+Power&state=%3$s";
    private static final String REMOTE_OAUTH_PATH = "Auth/OAuth";
    private static final String REMOTE_TOKEN_PATH = "token";
    /**
     * Default host, used when the configuration gives no override. It is also the exact text that
     * getAuthorizePath replaces inside the authorize template.
     */
    private static final String API_BASE_URL = "mytotalconnectcomfort.com";
    private static final String API_BASE_PATH = "WebAPI/api/";
    /**
     * Only returned by getAuthEndpoint. Token requests in this class go to getAPIBaseURL instead.
     */
    private static final String AUTH_ENDPOINT = "rs.alarmnet.com";

    private static final String DISCONNECTED_STAT_HELP_LINK = "https://mytotalconnectcomfort" +
            ".com/portal/Home/FAQs";

    private static final String ACCOUNT_INFO_PATH = "accountInfo";
    private static final String ACCESS_CONTROL_LIST = "accessControlList";

    /**
     * Any negative id counts as logged out in validateUserIsLoggedIn. A real id replaces it only
     * after accountInfo returns a userID key.
     */
    private static final int INVALID_USER_ACCOUNT_ID = -1;

    // the honeywell user account ID from api (required for API requests!)
    protected int mUserId = INVALID_USER_ACCOUNT_ID;

    /**
     * AUTH_CODE sends an authorization_code grant with the redirect URI and also triggers ACL
     * confirmation. OAUTH_TOKEN sends a refresh_token grant and skips it.
     */
    protected enum HoneywellOAuthLoginType {
        AUTH_CODE,
        OAUTH_TOKEN
    }

    /**
     * TIMED_OUT covers IOException and a failure to build the Basic header. It is reported as a
     * plain Exception rather than NetThermostatException, so listeners can tell a network problem
     * from a rejected token.
     */
    private enum HoneywellOAuthLoginResponse {
        SUCCESS,
        AUTH_FAILURE,
        TIMED_OUT
    }

    @Override
    public void login(String authCode) {
        // A null or empty code only logs. No listener is notified and no state changes.
        if (authCode != null && authCode.length() > 0) {
            loginToHoneywellWithOAuth(HoneywellOAuthLoginType.AUTH_CODE, authCode);
        } else {
            LutLog.e(LOGGER_TAG, "null authCode passed in");
        }
    }

    @Override
    public void login(AccessToken accessToken) {
        // The token carried here is the one getAccessToken hands out, which is the saved refresh
        // token, so it is replayed as a refresh_token grant.
        if (accessToken != null && accessToken.getToken() != null && accessToken.getToken().length() > 0) {
            loginToHoneywellWithOAuth(HoneywellOAuthLoginType.OAUTH_TOKEN, accessToken.getToken());
        } else {
            LutLog.e(LOGGER_TAG, "null accessToken passed in");
        }
    }

    /**
     * Returns true only when tokens were stored and a user id was fetched. Every other outcome
     * notifies an authentication failure and then calls logout. That clears the refresh token as
     * well, so a later loginWithSavedCredentials returns false without any request.
     */
    private boolean loginToHoneywellWithOAuth(HoneywellOAuthLoginType loginType, String authCodeOrRefreshToken) {
        LutLog.i(LOGGER_TAG, "logging in to Honeywell with oauth type " + loginType);
        HoneywellOAuthLoginResponse loginResponse = downloadOAuthTokens(loginType, authCodeOrRefreshToken);
        switch (loginResponse) {
            case SUCCESS:
                // Tokens alone are not enough: a missing user id is treated as an invalid token,
                // because the location and ACL URLs need it.
                if (processOAuthTokenLoginSuccess(loginType)) {
                    notifyAuthenticationSuccess();
                    return true;
                } else {
                    LutLog.e(LOGGER_TAG, "unable to get user account info!");
                    notifyAuthenticationFailure(new NetThermostatException(LOGGER_TAG + " failed while getting user id after getting Honeywell OAuth tokens, consider this token invalid"));
                }
                break;
            case AUTH_FAILURE:
                notifyAuthenticationFailure(new NetThermostatException(LOGGER_TAG + " failed while authenticating Honeywell OAuth tokens, this token is not valid anymore"));
                break;
            case TIMED_OUT:
                notifyAuthenticationFailure(new Exception(LOGGER_TAG + " failed while authenticating Honeywell OAuth tokens, consider this a server timeout"));
                break;
        }
        // Reached from every non-success branch, including SUCCESS when the user id lookup failed.
        logout();
        return false;
    }

    /**
     * Fetches the account id and stores it in mUserId. The ACL confirmation result is only logged;
     * it never changes the return value, which depends on the user id alone.
     */
    protected boolean processOAuthTokenLoginSuccess(HoneywellOAuthLoginType loginType) {
        int userId = getUserAccountInfo();
        if (userId != INVALID_USER_ACCOUNT_ID) {
            mUserId = userId;
            LutLog.i(LOGGER_TAG, "Successfully retrieved user ID of " + mUserId);
            if (loginType == HoneywellOAuthLoginType.AUTH_CODE && confirmUserDevicesOnACL()) {
                LutLog.i(LOGGER_TAG, "Successfully confirmed devices on ACL for Honeywell");
            }
            return true;
        }
        return false;
    }

    /**
     * Reads accessControlList?userID=N, then PUTs back one {"deviceId", "accessConfirmed": true}
     * entry per device to the same URL. For example, a reply of [{"deviceId":12},{"deviceId":34}]
     * sends two confirmed entries. An empty list sends []. An entry without deviceId stops the
     * method before the PUT. It returns true only for a 204 No Content reply.
     */
    private boolean confirmUserDevicesOnACL() {
        Uri.Builder uriBuilder = getApiUriBuilder();
        uriBuilder.appendPath(ACCESS_CONTROL_LIST);
        uriBuilder.appendQueryParameter("userID", Integer.toString(mUserId));

        ConnectionParams aclParams = new ConnectionParams();
        aclParams.setUrl(uriBuilder.build().toString());
        HttpRequestParams requestParams = getHttpRequestParams();

        try {
            HttpResponse aclResponse = (HttpResponse) sendAuthenticatedRequest(aclParams, requestParams);
            JSONArray deviceList = new JSONArray(aclResponse.getResponse());
            JSONArray jsonToPut = new JSONArray();

            for (int i = 0; i < deviceList.length(); i++) {
                JSONObject device = deviceList.getJSONObject(i);

                if(!device.has("deviceId")) {
                    LutLog.e(LOGGER_TAG, "confirmUserDevicesOnACL failed due to invalid JSON response " + aclResponse.getResponse());
                    return false;
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("deviceId", device.getInt("deviceId"));
                jsonObject.put("accessConfirmed", true);
                jsonToPut.put(jsonObject);
            }

            // The same params are reused for the PUT, so the JSON content type and bearer header
            // from the first request carry over. Only the method and body change.
            requestParams.setHttpMethod(HttpMethod.PUT);
            requestParams.setMessage(jsonToPut.toString());
            HttpResponse response = (HttpResponse) sendAuthenticatedRequest(aclParams, requestParams);

            if (response.getResponseCode() == StatusCode.No_Content.getValue()) {
                return true;
            }
            else{
                LutLog.e(LOGGER_TAG, "confirmUserDevicesOnACL returned error code of " + response.getResponseCode());
            }
        } catch (Exception e) {
            LutLog.e(LOGGER_TAG, "confirmUserDevicesOnACL " + e.getClass().getSimpleName() + " failure: " + e.getMessage());
        }
        return false;
    }

    /**
     * Returns the userID key from accountInfo. A missing key, a parse error or a network error all
     * give -1 instead of throwing.
     */
    private int getUserAccountInfo() {
        Uri.Builder uriBuilder = getApiUriBuilder();
        uriBuilder.appendPath(ACCOUNT_INFO_PATH);

        ConnectionParams userInfoParams = new ConnectionParams();
        userInfoParams.setUrl(uriBuilder.build().toString());
        HttpRequestParams requestParams = getHttpRequestParams();

        try {
            HttpResponse userInfoResponse = (HttpResponse) sendAuthenticatedRequest(userInfoParams, requestParams);
            JSONObject userInfoJson = new JSONObject(userInfoResponse.getResponse());
            if(userInfoJson.has("userID")){
                return userInfoJson.getInt("userID");
            } else {
                LutLog.e(LOGGER_TAG, "Honeywell JSON response " + userInfoResponse.getResponse() + " for getUserAccountInfo is missing key userID");
            }
        } catch (Exception e) {
            LutLog.e(LOGGER_TAG, e.getClass().getSimpleName() + " while downloading getUserAccountInfo for Honeywell:: " + e.getMessage());
        }
        return INVALID_USER_ACCOUNT_ID;
    }

    /**
     * Posts the grant to the token endpoint. On success it sets mAccessToken, mRefreshToken and
     * mExpiresIn. The reply must contain access_token and refresh_token, and expires_in is read as
     * a long. A null or empty input skips the request and yields AUTH_FAILURE.
     */
    private HoneywellOAuthLoginResponse downloadOAuthTokens(HoneywellOAuthLoginType loginType, String authCodeOrRefreshToken) {
        if (authCodeOrRefreshToken != null && authCodeOrRefreshToken.length() > 0) {

            //build the url
            Uri.Builder uriBuilder = getRootAPIUriBuilder();
            // appendEncodedPath keeps the slash inside the OAuth path. appendPath would encode it
            // as %2F and produce a single wrong segment.
            uriBuilder.appendEncodedPath(getOauthPath());
            uriBuilder.appendPath(getTokenPath());
            ConnectionParams connParams = new ConnectionParams();
            connParams.setUrl(uriBuilder.build().toString());

            //set up the connection manager
            HttpRequestParams reqParams = getAuthenticationHttpsParams();
            // Null only when UTF-8 encoding is unsupported. That case is mapped to TIMED_OUT so
            // the saved token is not reported as invalid.
            if(reqParams == null){
                LutLog.e(LOGGER_TAG, "setting the header to POST got an exception...ummm...");
                return HoneywellOAuthLoginResponse.TIMED_OUT;
            }
            reqParams.setHttpMethod(HttpMethod.POST);

            switch (loginType) {
                case AUTH_CODE:
                    //set the cred headers
                    String authMessage = "grant_type=authorization_code&code=" + authCodeOrRefreshToken + "&redirect_uri=" + getCallBackUri();
                    reqParams.setMessage(authMessage);
                    break;
                case OAUTH_TOKEN:
                    authMessage = "grant_type=refresh_token&refresh_token=" + authCodeOrRefreshToken;
                    reqParams.setMessage(authMessage);
                    break;
            }

            //get the response
            try {
                // If the factory gives no client, the method falls through to AUTH_FAILURE.
                AbstractBaseClient client = ConnectionClientFactory.getClient(ClientType.HTTPS);
                if (client != null) {
                    client.initConnection(connParams);
                    client.sendRequest(reqParams);
                    HttpResponse response = (HttpResponse) client.getResponse();
                    String responseMessage = response.getResponse();
                    JSONObject json = new JSONObject(responseMessage);
                    // Both tokens must be present. A reply that has only an "error" key, or
                    // neither key, is logged and ends as AUTH_FAILURE.
                    if (json.has("access_token") && json.has("refresh_token")) {
                        mAccessToken = json.getString("access_token");
                        mRefreshToken = json.getString("refresh_token");
                        mExpiresIn = json.getLong("expires_in");
                        return HoneywellOAuthLoginResponse.SUCCESS;
                    } else if (json.has("error")) {
                        LutLog.e(LOGGER_TAG, "error in login with grant:" + loginType + " from Honeywell API: " + responseMessage);
                    } else {
                        LutLog.e(LOGGER_TAG, "missing expected token keys while parsing login with grant:" + loginType + " from Honeywell API: " + responseMessage);
                    }
                } else {
                    LutLog.e(LOGGER_TAG, "unable to create httpsClient, WTF!?!");
                }
            } catch (IOException e) {
                LutLog.e(LOGGER_TAG, e.getClass().getSimpleName() + " while logging in with grant:" + loginType + " from Honeywell API with error: " + e.getMessage(),e);
                return HoneywellOAuthLoginResponse.TIMED_OUT;
            } catch (Exception e) {
                LutLog.e(LOGGER_TAG, e.getClass().getSimpleName() + " while login with grant:" + loginType + " from Honeywell API with error: " + e.getMessage(),e);
            }
        }

        return HoneywellOAuthLoginResponse.AUTH_FAILURE;
    }

    /**
     * Builds only the scheme and the configured host, without the WebAPI base path, because the
     * OAuth endpoints sit at the host root.
     */
    private Uri.Builder getRootAPIUriBuilder() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(SCHEME_NAME);
        uriBuilder.encodedAuthority(getAPIBaseURL());
        return uriBuilder;
    }

    /**
     * Clears state without notifying listeners. Because the map is emptied, the next download
     * builds new thermostat objects instead of updating the old ones.
     */
    @Override
    public void logout() {
        mAccessToken = null;
        mRefreshToken = null;

        //reset user account
        mUserId = INVALID_USER_ACCOUNT_ID;

        //clear the thermostat list
        mThermostats.clear();
    }

    @Override
    public void refresh() throws NetThermostatException, IOException {
        downloadThermostats();
    }

    /**
     * A negative user id triggers a refresh-token login. If that fails, listeners get a refresh
     * error in addition to the authentication failure already sent by the login path, and the
     * method throws.
     */
    protected void validateUserIsLoggedIn() throws NetThermostatException, IOException {
        if (mUserId < 0 ) {
            if(!loginWithSavedCredentials()) {
                notifyThermostatDataRefreshed(new NetThermostatException("Could not login"));
                throw new NetThermostatException("Could not login");
            }
        }
    }

    /**
     * Fetches locations?userID=N&allData=true and reconciles mThermostats by device id. Known ids
     * keep their object, new ids get a new thermostat bound to this service, and ids absent from
     * the reply are removed. Example: map keys {"1","2"} and reply devices 2 and 3 give 2 updated,
     * 3 created and 1 removed.
     */
    protected void downloadThermostats() throws NetThermostatException, IOException {
        validateUserIsLoggedIn();
        Uri.Builder uriBuilder = getApiUriBuilder();
        uriBuilder.appendPath("locations");
        uriBuilder.appendQueryParameter("userID", Integer.toString(mUserId));
        uriBuilder.appendQueryParameter("allData", "true");

        ConnectionParams connParams = new ConnectionParams();
        connParams.setUrl(uriBuilder.build().toString());
        HttpRequestParams reqParams = getHttpRequestParams();
        try {
            HttpResponse response = (HttpResponse) sendAuthenticatedRequest(connParams, reqParams);
            if (response != null) {
                String responseMessage = response.getResponse();
                if (!TextUtils.isEmpty(responseMessage)) {
                    // parse away junko
                    JSONArray locations = new JSONArray(responseMessage);
                    // The copy starts with every known id. Each id seen in the reply is removed
                    // from it, so whatever remains at the end is stale.
                    HashSet<String> thermIdList = new HashSet<>(mThermostats.keySet());
                    for (int i = 0; i < locations.length(); i++) {
                        JSONObject locationJson = locations.getJSONObject(i);
                        JSONArray devices = locationJson.getJSONArray("devices");
                        if (devices != null) {
                            int count = devices.length();
                            for (int index = 0; index < count; index++) {
                                JSONObject deviceJson = devices.getJSONObject(index);
                                // The integer deviceID becomes the string map key. The same string
                                // is later used as the uid segment in update URLs.
                                String thermId = Integer.toString(deviceJson.getInt("deviceID"));
                                HoneywellThermostat thermostat = (HoneywellThermostat) mThermostats.get(thermId);
                                if (thermostat == null) {
                                    String name = deviceJson.getString("name");
                                    thermostat = new HoneywellThermostat(thermId, name);
                                    thermostat.setService(this);
                                    mThermostats.put(thermId, thermostat);
                                }
                                thermIdList.remove(thermId);
                                populateThermostatData(deviceJson, thermostat);
                            }
                        }
                    }
                    for (String oldId : thermIdList) {
                        mThermostats.remove(oldId);
                    }
                }
            }
            // Also reached when the reply is null or empty. In that case the map is left
            // untouched, yet listeners still see a successful refresh.
            notifyThermostatDataRefreshed(null);
        } catch (IOException e) {
            notifyThermostatDataRefreshed(e);
            throw e;
        } catch (Exception e) {
            notifyThermostatDataRefreshed(new NetThermostatException(e));
            throw new NetThermostatException(e);
        }
    }

    /**
     * Copies one device's JSON into its thermostat. Capabilities, unit, limits, deadband, next
     * event time and connection status are set without notifications. Fan mode, operating mode,
     * setpoints, indoor temperature and schedule status use setters that report a change. Each
     * change fires its own notification and marks the thermostat changed for one final aggregate
     * notification. Missing required keys throw JSONException, and unknown mode strings throw from
     * valueOf.
     */
    private void populateThermostatData(JSONObject deviceJson, HoneywellThermostat thermostat) throws JSONException {
        //reset the shit we get from honeywell
        JSONObject thermostatJson = deviceJson.getJSONObject("thermostat");
        JSONObject changeableJson = thermostatJson.getJSONObject("changeableValues");
        JSONArray allowedOperatingModes = thermostatJson.getJSONArray("allowedModes");
        List<HvacOperatingMode> operatingModes = new ArrayList<>();
        // Several server mode names can map to the same HvacOperatingMode. The contains check
        // keeps one copy of each in first-seen order, so two names mapping to the same mode give a
        // single entry.
        for (int j = 0; j < allowedOperatingModes.length(); j++) {
            String operatingModeName = allowedOperatingModes.getString(j);
            HoneywellOperatingMode honeywellMode = HoneywellOperatingMode.valueOf(operatingModeName);
            HvacOperatingMode operatingMode = honeywellMode.getHvacOperatingMode();
            if (!operatingModes.contains(operatingMode)) {
                operatingModes.add(operatingMode);
            }
        }
        thermostat.setSupportedOperatingModes(operatingModes.toArray(new HvacOperatingMode[operatingModes.size()]));

        //set the temperature unit
        TempUnit unit = (thermostatJson.getString("units").toLowerCase(Locale.ENGLISH).charAt(0) == 'f') ? TempUnit.F : TempUnit.C;
        thermostat.setTempUnit(unit);

        //set the boundaries for the increment commands
        thermostat.setMinHeatSetpoint(new Temperature(unit, thermostatJson.getDouble("minHeatSetpoint")));
        thermostat.setMaxHeatSetpoint(new Temperature(unit, thermostatJson.getDouble("maxHeatSetpoint")));
        thermostat.setMinCoolSetpoint(new Temperature(unit, thermostatJson.getDouble("minCoolSetpoint")));
        thermostat.setMaxCoolSetpoint(new Temperature(unit, thermostatJson.getDouble("maxCoolSetpoint")));

        //set the heat/cool delta
        thermostat.setHeatCoolDelta(thermostatJson.getDouble("deadband"));

        //set the time of next auto change with this temperature profile
        if (changeableJson.has("nextTime")) {
            thermostat.setNextScheduledEvent(changeableJson.getString("nextTime"));
        } else {
            thermostat.setNextScheduledEvent(getIsoTime(new Date()));
        }

        //set the pings
        thermostat.setErrorStatus(deviceJson.getBoolean("isAlive") ? ErrorStatus.NORMAL : ErrorStatus.DISCONNECTED);

        boolean hasChanged = false;

        // Fan Mode processing:
        if (deviceJson.has("fan")) {
            JSONObject fanJson = deviceJson.getJSONObject("fan");
            JSONObject fanChangeableJson= fanJson.getJSONObject("changeableValues");

            //parse the supported fan modes
            JSONArray allowedFanModes = fanJson.getJSONArray("allowedModes");
            // Unlike operating modes, fan modes are not deduplicated. The array keeps one slot per
            // server entry.
            FanMode[] fanModes = new FanMode[allowedFanModes.length()];
            for (int i = 0; i < allowedFanModes.length(); i++) {
                HoneywellFanMode fanMode = HoneywellFanMode.valueOf(allowedFanModes.getString(i));
                fanModes[i] = fanMode.getFanMode();
            }
            thermostat.setSupportedFanModes(fanModes);

            //parse the Fan Mode Setting
            HoneywellFanMode currentFanMode = HoneywellFanMode.valueOf(fanChangeableJson.getString("mode"));
            if (thermostat.setFanMode(currentFanMode.getFanMode())) {
                notifyFanModeChanged(thermostat);
                hasChanged = true;
            }
        }

        // parse the operating mode
        HoneywellOperatingMode mode = HoneywellOperatingMode.valueOf(changeableJson.getString("mode"));
        if (thermostat.setOperatingMode(mode.getHvacOperatingMode())) {
            notifyOperatingModeChanged(thermostat);
            hasChanged = true;
        }

        //set the away modes (none supported)
        thermostat.setSupportedAwayModes(new AwayMode[]{AwayMode.NONE});
        thermostat.setAwayMode(AwayMode.NONE);

        //set the setpoints
        if (changeableJson.has("heatSetpoint") && thermostat.setHeatSetpoint(new Temperature(unit, changeableJson.getJSONObject("heatSetpoint").getDouble("value")))) {
            notifySetpointChanged(thermostat);
            hasChanged = true;
        }
        if (changeableJson.has("coolSetpoint") && thermostat.setCoolSetpoint(new Temperature(unit, changeableJson.getJSONObject("coolSetpoint").getDouble("value")))) {
            notifySetpointChanged(thermostat);
            hasChanged = true;
        }
        if (thermostat.setTemperature(new Temperature(unit, thermostatJson.getDouble("indoorTemperature")))) {
            notifyTemperatureChanged(thermostat);
            hasChanged = true;
        }
        // Schedule status is taken from the first place it appears: the top-level status, then
        // heatSetpoint.status, then coolSetpoint.status. This mirrors the three body shapes that
        // updateScheduleStatus sends.
        if (changeableJson.has("status")) {
            if (thermostat.setScheduleStatus(HoneywellScheduleStatus.valueOf(changeableJson.getString("status")).getScheduleStatus())) {
                notifyScheduleStatusChanged(thermostat);
                hasChanged = true;
            }
        } else if (changeableJson.has("heatSetpoint") && changeableJson.getJSONObject("heatSetpoint").has("status")) {
            if (thermostat.setScheduleStatus(HoneywellScheduleStatus.valueOf(changeableJson.getJSONObject("heatSetpoint").getString("status")).getScheduleStatus())) {
                notifyScheduleStatusChanged(thermostat);
                hasChanged = true;
            }
        } else if (changeableJson.has("coolSetpoint") && changeableJson.getJSONObject("coolSetpoint").has("status")) {
            if (thermostat.setScheduleStatus(HoneywellScheduleStatus.valueOf(changeableJson.getJSONObject("coolSetpoint").getString("status")).getScheduleStatus())) {
                notifyScheduleStatusChanged(thermostat);
                hasChanged = true;
            }
        }
        // One aggregate notification follows the per-field ones, and only when at least one
        // tracked value changed.
        if (hasChanged) {
            notifyThermostatDataChanged(thermostat);
        }
    }

    /**
     * The local setpoint changes only after updateSetpoint succeeds. Because updateSetpoint throws
     * instead of returning false, this branch runs on any call that returns normally.
     */
    protected void updateCoolSetpoint(HoneywellThermostat thermostat, Temperature newSetpoint) throws NetThermostatException, IOException {
        if (updateSetpoint(thermostat, "coolSetpoint", newSetpoint)) {
            thermostat.setCoolSetpoint(newSetpoint);
            notifySetpointChanged(thermostat);
        }
    }

    protected void updateHeatSetpoint(HoneywellThermostat thermostat, Temperature newSetpoint) throws NetThermostatException, IOException {
        if (updateSetpoint(thermostat, "heatSetpoint", newSetpoint)) {
            thermostat.setHeatSetpoint(newSetpoint);
            notifySetpointChanged(thermostat);
        }
    }

    /**
     * PUTs {"value", "status", "nextTime"} to
     * devices/{uid}/thermostat/changeableValues/{setpointKey}. The value is converted with
     * getInUnit into the thermostat's unit. It returns true only on a 201 Created reply. Otherwise
     * it throws NetThermostatException with the reply body, or with a null message when there was
     * no reply. It never returns false.
     */
    protected boolean updateSetpoint(HoneywellThermostat thermostat, String setpointKey, Temperature newSetpoint) throws NetThermostatException, IOException {
        Uri.Builder uriBuilder = getApiUriBuilder();
        uriBuilder.appendPath("devices");
        uriBuilder.appendPath(thermostat.getUid());
        uriBuilder.appendPath("thermostat");
        uriBuilder.appendPath("changeableValues");
        uriBuilder.appendPath(setpointKey);

        ConnectionParams connectionParams = new ConnectionParams();
        connectionParams.setUrl(uriBuilder.build().toString());

        HttpRequestParams requestParams = getHttpRequestParams();
        JSONObject jsonObject = new JSONObject();
        String message = null;

        try {
            final double newSetpointInThermUnit = newSetpoint.getInUnit(thermostat.getTempUnit());
            jsonObject.put("value", newSetpointInThermUnit);

            // A thermostat following its schedule gets a "Temporary" change, otherwise a "Hold".
            // Both carry the stored next event time.
            if (thermostat.getScheduleStatus() == ScheduleStatus.ON) {
                jsonObject.put("status", "Temporary");
            } else {
                jsonObject.put("status", "Hold");
            }
            jsonObject.put("nextTime", thermostat.getNextScheduledEvent());
            requestParams.setMessage(jsonObject.toString());
            requestParams.setHttpMethod(HttpMethod.PUT);
            HttpResponse response = (HttpResponse) sendAuthenticatedRequest(connectionParams, requestParams);
            if (response != null) {
                message = response.getResponse();
                if (response.getResponseCode() == StatusCode.Created.getValue()) {
                    return true;
                }
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new NetThermostatException(e);
        }
        throw new NetThermostatException(message);
    }

    /**
     * The body is a bare JSON string literal: the quoted mode name returned by lookup. On a 201
     * reply the local mode is set and listeners are notified; any other reply throws with the body
     * text.
     */
    protected void updateOperatingMode(HoneywellThermostat thermostat, HvacOperatingMode hvacOperatingMode) throws NetThermostatException, IOException {
        Uri.Builder uriBuilder = getApiUriBuilder();
        uriBuilder.appendPath("devices");
        uriBuilder.appendPath(thermostat.getUid());
        uriBuilder.appendPath("thermostat");
        uriBuilder.appendPath("changeableValues");
        uriBuilder.appendPath("mode");

        ConnectionParams connectionParams = new ConnectionParams();
        connectionParams.setUrl(uriBuilder.build().toString());

        HttpRequestParams requestParams = getHttpRequestParams();
        // lookup receives the isLyric flag, so the name sent can depend on the service type a
        // subclass reports.
        requestParams.setMessage("\"" + HoneywellOperatingMode.lookup(hvacOperatingMode, isLyric()) + "\"");
        requestParams.setHttpMethod(HttpMethod.PUT);
        String message = null;
        HttpResponse response;

        try {
            response = (HttpResponse) sendAuthenticatedRequest(connectionParams, requestParams);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new NetThermostatException(e);
        }

        // A null response leaves message null, so the thrown exception then has no message.
        if (response != null) {
            message = response.getResponse();
            if (response.getResponseCode() == StatusCode.Created.getValue()) {
                thermostat.setOperatingMode(hvacOperatingMode);
                notifyOperatingModeChanged(thermostat);
                return;
            }
        }
        throw new NetThermostatException(message);
    }

    /**
     * Unlike the operating mode call, the URL ends at fan/changeableValues and the body is an
     * object {"mode": name}. A failed JSON build is wrapped in NetThermostatException.
     */
    protected void updateFanMode(HoneywellThermostat thermostat, FanMode newFanMode) throws NetThermostatException, IOException {
        Uri.Builder uriBuilder = getApiUriBuilder();
        uriBuilder.appendPath("devices");
        uriBuilder.appendPath(thermostat.getUid());
        uriBuilder.appendPath("fan");
        uriBuilder.appendPath("changeableValues");

        ConnectionParams connectionParams = new ConnectionParams();
        connectionParams.setUrl(uriBuilder.build().toString());
        HttpRequestParams requestParams = getHttpRequestParams();

        JSONObject jsonObject = new JSONObject();
        // Holds the request body first and then the reply body. The reply body is the text thrown
        // when the status is not 201.
        String message;
        try {
            final String fanModeString = HoneywellFanMode.lookup(newFanMode).name();
            jsonObject.put("mode", fanModeString);
            message = jsonObject.toString();
            requestParams.setMessage(message);
            requestParams.setHttpMethod(HttpMethod.PUT);
            HttpResponse response;
            try {
                response = (HttpResponse) sendAuthenticatedRequest(connectionParams, requestParams);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new NetThermostatException(e);
            }
            message = response.getResponse();

            if (response.getResponseCode() == StatusCode.Created.getValue()) {
                thermostat.setFanMode(newFanMode);
                notifyFanModeChanged(thermostat);
                return;
            }
        } catch (JSONException e) {
            throw new NetThermostatException(e);
        }
        throw new NetThermostatException(message);
    }

    /**
     * Makes sure a login was attempted when no access token is held, then sends once. If the reply
     * body contains "code" and the status is 401, it runs the refresh-token login, rewrites the
     * bearer header with the new token, and resends on the same client. If that login fails, it
     * logs out and returns the original 401 response. The result is null only when the factory
     * gives no client.
     */
    protected ClientResponse sendAuthenticatedRequest(ConnectionParams connectionParams, HttpRequestParams requestParams) throws Exception {
        ClientResponse response = null;
        if (AuthUtils.isNullOrEmpty(mAccessToken)) {
            loginWithSavedCredentials();
        }

        AbstractBaseClient client = ConnectionClientFactory.getClient(ClientType.HTTPS);

        if (client != null) {
            client.initConnection(connectionParams);
            client.sendRequest(requestParams);
            response = client.getResponse();
            String message = response.getResponse();
            HttpResponse httpResponse = (HttpResponse) response;
            // Both conditions are required. A 401 whose body lacks the substring "code" is
            // returned as is, without any retry.
            if (message != null && message.contains("code")) {
                if (httpResponse.getResponseCode() == StatusCode.Unauthorized.getValue()) {
                    if (loginWithSavedCredentials()) {
                        // we got a new refresh token so use it to grab a new access token and
                        // add it to the request before resending
                        addAuthHeader(requestParams);
                        client.initConnection(connectionParams);
                        client.sendRequest(requestParams);
                        response = client.getResponse();
                    } else {
                        logout();
                    }
                }
            }
        }
        return response;
    }

    /**
     * Removing first keeps exactly one Authorization header, whether the params are new or being
     * resent after a token refresh.
     */
    private void addAuthHeader(HttpRequestParams requestParams) {
        requestParams.removeHeader("Authorization");
        requestParams.addHeader("Authorization", "Bearer" + " " + mAccessToken);
    }

    /**
     * Returns false without any request when no refresh token is saved. Otherwise the result is
     * that of a full refresh-token login, including its logout on failure.
     */
    protected boolean loginWithSavedCredentials() throws IOException {
        if (!AuthUtils.isNullOrEmpty(mRefreshToken)) {
            return loginToHoneywellWithOAuth(HoneywellOAuthLoginType.OAUTH_TOKEN, mRefreshToken);
        } else {
            // no saved credentials
            return false;
        }
    }

    /**
     * PUTs mode and setpoints to changeableValues. With only a cool setpoint, or only a heat
     * setpoint, that setpoint object carries value, status and nextTime. With both, status and
     * nextTime sit at the top level and each setpoint carries only its value. If both setpoints
     * are null, the first branch hits a null pointer, which is wrapped in NetThermostatException.
     */
    protected void updateScheduleStatus(HoneywellThermostat thermostat, ScheduleStatus newStatus) throws NetThermostatException, IOException {
        Uri.Builder uriBuilder = getApiUriBuilder();
        uriBuilder.appendPath("devices");
        uriBuilder.appendPath(thermostat.getUid());
        uriBuilder.appendPath("thermostat");
        uriBuilder.appendPath("changeableValues");

        ConnectionParams connectionParams = new ConnectionParams();
        connectionParams.setUrl(uriBuilder.build().toString());
        HttpRequestParams requestParams = getHttpRequestParams();

        JSONObject jsonPostObject = new JSONObject();
        JSONObject heatSetpoint = new JSONObject();
        JSONObject coolSetpoint = new JSONObject();
        HttpResponse response;
        String message;
        try {
            jsonPostObject.put("mode", HoneywellOperatingMode.lookup(thermostat.getCurrentOperatingMode(), isLyric()));
            if (thermostat.getCurrentHeatSetpoint() == null) {
                coolSetpoint.put("value", thermostat.getCurrentCoolSetpoint().getInUnit(thermostat.getTempUnit()));
                coolSetpoint.put("status", HoneywellScheduleStatus.lookup(newStatus).name());
                coolSetpoint.put("nextTime", thermostat.getNextScheduledEvent());
                jsonPostObject.put("coolSetpoint", coolSetpoint);
            } else if (thermostat.getCurrentCoolSetpoint() == null) {
                heatSetpoint.put("value", thermostat.getCurrentHeatSetpoint().getInUnit(thermostat.getTempUnit()));
                heatSetpoint.put("status", HoneywellScheduleStatus.lookup(newStatus).name());
                heatSetpoint.put("nextTime", thermostat.getNextScheduledEvent());
                jsonPostObject.put("heatSetpoint", heatSetpoint);
            } else {
                jsonPostObject.put("status", HoneywellScheduleStatus.lookup(newStatus).name());
                jsonPostObject.put("nextTime", thermostat.getNextScheduledEvent());
                heatSetpoint.put("value", thermostat.getCurrentHeatSetpoint().getInUnit(thermostat.getTempUnit()));
                jsonPostObject.put("heatSetpoint", heatSetpoint);
                coolSetpoint.put("value", thermostat.getCurrentCoolSetpoint().getInUnit(thermostat.getTempUnit()));
                jsonPostObject.put("coolSetpoint", coolSetpoint);
            }
            message = jsonPostObject.toString();
            requestParams.setMessage(message);
            requestParams.setHttpMethod(HttpMethod.PUT);
            response = (HttpResponse) sendAuthenticatedRequest(connectionParams, requestParams);
            message = response.getResponse();
            if (response.getResponseCode() == StatusCode.Created.getValue()) {
                thermostat.setScheduleStatus(newStatus);
                notifyScheduleStatusChanged(thermostat);
                return;
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new NetThermostatException(e);
        }
        throw new NetThermostatException(message);
    }

    /**
     * Builds the app credentials header: id and secret joined by a colon, UTF-8 encoded, then
     * Base64 with NO_WRAP so no line break ends up in the header value.
     */
    private HttpRequestParams getAuthenticationHttpsParams() {
        HttpRequestParams reqParams = new HttpRequestParams();
        try {
            String credentials = getAppId() + ":" + getSecret();
            reqParams.addHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            LutLog.e(LOGGER_TAG, "ERROR ENCODING HEADER FOR HONEYWELL");
            return null;
        }
        return reqParams;
    }

    /**
     * Creates new params on every call, with the bearer value of mAccessToken at that moment.
     * Callers that write set PUT themselves; reads keep the params' default method.
     */
    protected HttpRequestParams getHttpRequestParams() {
        HttpRequestParams requestParams = new HttpRequestParams();
        requestParams.addHeader("Content-Type" , "application/json");
        addAuthHeader(requestParams);
        return requestParams;
    }

    /**
     * Unlike getRootAPIUriBuilder, this adds the encoded API base path, so later appendPath
     * segments land below it.
     */
    protected Uri.Builder getApiUriBuilder() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(SCHEME_NAME);
        uriBuilder.encodedAuthority(getAPIBaseURL());
        uriBuilder.appendEncodedPath(getAPIBasePath());
        return uriBuilder;
    }

    /**
     * Formats to minute precision in UTC with a literal Z, so 14:05:30 UTC appears as "T14:05Z". A
     * new SimpleDateFormat is made per call because that class is not thread-safe.
     */
    protected String getIsoTime(Date date) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);//Quoted "Z" to indicate UTC, no timezone offset
        df.setTimeZone(tz);
        return df.format(date);
    }

    @Override
    public NetThermostatManager.NetThermostatServiceType getServiceType() {
        return NetThermostatManager.NetThermostatServiceType.Honeywell;
    }

    /**
     * Only checks that both tokens are non-null. The user id is not considered, and empty strings
     * still count as logged in.
     */
    @Override
    public boolean isLoggedIn() {
        return !(mAccessToken == null || mRefreshToken == null);
    }

    @Override
    public void updateHeatSetpoint(String thermostatUid, double newHeatSetpoint) throws NetThermostatException, IOException {
        final NetThermostat netThermostat = mThermostats.get(thermostatUid);
        updateHeatSetpoint((HoneywellThermostat) netThermostat, new Temperature(netThermostat.getTempUnit(), newHeatSetpoint));
    }

    @Override
    public void updateCoolSetpoint(String thermostatUid, double newCoolSetpoint) throws NetThermostatException, IOException {
        final NetThermostat netThermostat = mThermostats.get(thermostatUid);
        updateCoolSetpoint((HoneywellThermostat) netThermostat, new Temperature(netThermostat.getTempUnit(), newCoolSetpoint));
    }

    /**
     * Skips silently when the uid is unknown. A thermostat with only one setpoint gets only that
     * one updated, and the other value is ignored. With both present, newCool minus newHeat must
     * be at least the deadband: with deadband 3, heat 70 and cool 72 give a gap of 2, which throws
     * before any request.
     */
    @Override
    public void updateHeatAndCoolSetpoint(String thermostatUid, double newHeatSetpoint, double newCoolSetpoint) throws NetThermostatException, IOException {
        final NetThermostat thermostat = mThermostats.get(thermostatUid);
        if (thermostat != null) {
            Temperature currentHeatSetpoint = thermostat.getCurrentHeatSetpoint();
            Temperature currentCoolSetpoint = thermostat.getCurrentCoolSetpoint();
            if (currentCoolSetpoint != null && currentHeatSetpoint == null) {
                updateCoolSetpoint(thermostatUid, newCoolSetpoint);
            } else if (currentCoolSetpoint == null && currentHeatSetpoint != null) {
                updateHeatSetpoint(thermostatUid, newHeatSetpoint);
            } else if (currentCoolSetpoint != null) {
                if (newCoolSetpoint - newHeatSetpoint < thermostat.getHeatCoolDelta()) {
                    throw new NetThermostatException("Command violates temperature delta");
                }
                // Notifications are off for the first of the two writes, so listeners only see the
                // state after the second one. They are turned back on even if the first write
                // throws.
                setThermostatNotificationEnabled(false);
                // When heat rises, cool goes first so the pair stays apart in between. Example:
                // old 68/72 to new 71/75 passes through 68/75, not through 71/72 with a gap of 1.
                // When heat falls, heat goes first: old 70/74 to new 66/70 passes through 66/74.
                if (newHeatSetpoint > currentHeatSetpoint.getInUnit(thermostat.getTempUnit())) {
                    // heat setpoint is rising: send the cool setpoint first, with notifications off
                    try {
                        updateCoolSetpoint(thermostatUid, newCoolSetpoint);
                    } finally {
                        setThermostatNotificationEnabled(true);
                    }
                    updateHeatSetpoint(thermostatUid, newHeatSetpoint);
                } else {
                    // otherwise send the heat setpoint first, with notifications off
                    try {
                        updateHeatSetpoint(thermostatUid, newHeatSetpoint);
                    } finally {
                        setThermostatNotificationEnabled(true);
                    }
                    updateCoolSetpoint(thermostatUid, newCoolSetpoint);
                }
            }
        }
    }

    @Override
    public void updateOperatingMode(String thermostatUid, HvacOperatingMode newOperatingMode) throws NetThermostatException, IOException {
        updateOperatingMode((HoneywellThermostat) mThermostats.get(thermostatUid), newOperatingMode);
    }

    @Override
    public void updateFanMode(String thermostatUid, FanMode newFanMode) throws NetThermostatException, IOException {
        updateFanMode((HoneywellThermostat) mThermostats.get(thermostatUid), newFanMode);
    }

    @Override
    public void updateScheduleStatus(String thermostatUid, ScheduleStatus newStatus) throws NetThermostatException, IOException {
        updateScheduleStatus((HoneywellThermostat) mThermostats.get(thermostatUid), newStatus);
    }

    /**
     * Returns the refresh token, not the access token, with an expiry computed from mExpiresIn.
     * login(AccessToken) replays this token as a refresh_token grant.
     */
    @Override
    public AccessToken getAccessToken() {
        if (!AuthUtils.isNullOrEmpty(mRefreshToken)) {
            return new AccessToken.Builder()
                    .setToken(mRefreshToken)
                    .setExpiryDate(AuthUtils.getTokenExpiryDate(mExpiresIn))
                    .build();
        }
        return null;
    }

    @Override
    public void updateAwayMode(String thermostatUid, AwayMode newAwayMode) throws NetThermostatException, IOException {
        // Always throws, since away modes are reported as NONE only.
        throw new NetThermostatException("WTF are you doing?");
    }

    /**
     * True only when getServiceType reports the other type. This class reports its own type, so
     * the flag is true only in a subclass that overrides getServiceType.
     */
    private boolean isLyric() {
        return getServiceType() == NetThermostatManager.NetThermostatServiceType.HoneywellLyric;
    }

    @Override
    public String getAuthEndpoint() {
        return AUTH_ENDPOINT;
    }

    @Override
    public String getAuthorizePath() {
        // Only the host is swapped for the configured one. The three placeholders are left for the
        // caller to fill.
        return REMOTE_AUTHORIZE_PATH.replace(API_BASE_URL, getAPIBaseURL());
    }

    @Override
    public String getOauthPath() {
        return REMOTE_OAUTH_PATH;
    }

    @Override
    public String getTokenPath() {
        return REMOTE_TOKEN_PATH;
    }

    @Override
    public String getDeAuthPath() {
        // No de-authorization endpoint exists for this service, so callers get null.
        return null;
    }

    protected String getAPIBasePath() {
        return API_BASE_PATH;
    }

    protected String getAPIBaseURL() {
        // The configured host overrides the default. Token requests and API calls both use it, so
        // they always go to the same host.
        return ThermostatCloudConfiguration.get(ThermostatCloudConfiguration.PROPERTY_HONEYWELL_URL, API_BASE_URL);
    }

    @Override
    public String getDisconnectedThermostatHelpLink() {
        return DISCONNECTED_STAT_HELP_LINK;
    }
}
