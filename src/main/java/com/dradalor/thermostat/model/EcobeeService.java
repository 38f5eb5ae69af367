package com.dradalor.thermostat.model;

import android.net.Uri;

import com.dradalor.logginglib.LutLog;
import com.dradalor.networkclient.clients.AbstractBaseClient;
import com.dradalor.networkclient.clients.ClientType;
import com.dradalor.networkclient.clients.ConnectionClientFactory;
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.constants.HttpMethod;
import com.dradalor.networkclient.clients.requestparams.HttpRequestParams;
import com.dradalor.networkclient.clients.response.HttpResponse;
import com.dradalor.thermostat.AuthUtils;
import com.dradalor.thermostat.NetThermostatManager;
import com.dradalor.thermostat.ecobee.EcobeeUtils;
import com.dradalor.thermostat.nest.model.AccessToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcobeeService extends NetThermostatService {

    private static final String LOGGER_TAG = EcobeeService.class.getSimpleName();

    private static final String API_BASE_URL = "api.ecobee.com";
    private static final String API_VERSION = "1";

    // URLs
    static final String AUTH_URL = "https://api.ecobee.com/authorize?response_type=code&client_id=%1$s&redirect_uri=%2$s&scope=smartWrite&state=%3$s";
    private static final String HELP_LINK = "https://www.ecobee.com/faqs/";
    private static final String SCHEME_NAME = "https";

    private static final String DATA_RATE_LIMIT_ERROR_TEXT = "ECOBEE_DATA_RATE_LIMIT_ERROR";

    private static final int SUCCESS_RESPONSE = 0;
    private static final int ERROR_PROCESSING_ERROR = 3;
    private static final int ERROR_AUTH_TOKEN_EXPIRED = 14;

    private boolean mIsLoggedIn = false;

    /**
     * Returns a UriBuilder with the scheme and authority of the Ecobee API
     *
     * @return the Uri builder
     */
    private Uri.Builder getRootAPIUriBuilder() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(SCHEME_NAME);
        uriBuilder.authority(API_BASE_URL);
        return uriBuilder;
    }

    /**
     * Returns a UriBuilder with the scheme, authority of the Ecobee API, and then the current
     * version of the API appended as a path.
     *
     * @return the Uri builder
     */
    private Uri.Builder getAPIUriBuilder() {
        Uri.Builder uriBuilder = getRootAPIUriBuilder();
        uriBuilder.appendEncodedPath(API_VERSION);
        return uriBuilder;
    }

    /**
     * Returns an HttpRequestParams object with basic headers already set for content type and
     * authorization.
     *
     * @return the Http Request Params object
     */
    private HttpRequestParams getHttpRequestParams() {
        HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.addHeader("Content-Type", "application/json;charset=UTF-8");
        // The header is built from the token fields at call time, so after a re-login
        // sendAPIRequest has to swap it on the existing params.
        httpRequestParams.addHeader("Authorization", mTokenType + " " + mAccessToken);
        return httpRequestParams;
    }


    /**
     * Returns the type of thermostat service this is
     *
     * @return a NetThermostatServiceType
     */
    @Override
    public NetThermostatManager.NetThermostatServiceType getServiceType() {
        return NetThermostatManager.NetThermostatServiceType.Ecobee;
    }

    /**
     * Get the auth endpoint. Not used for Ecobee.
     */
    @Override
    public String getAuthEndpoint() {
        return null;
    }

    /**
     * Get the auth path for Ecobee logins.
     */
    @Override
    public String getAuthorizePath() {
        return AUTH_URL;
    }

    /**
     * Get the disconnected thermostat help link for the Ecobee service
     *
     * @return a string with the URL for the help link
     */
    @Override
    public String getDisconnectedThermostatHelpLink() {
        return HELP_LINK;
    }

    /**
     * Get the oauth path for Ecobee logins. Not used for Ecobee.
     */
    @Override
    public String getOauthPath() {
        return null;
    }

    /**
     * Get the token path for Ecobee logins.
     * Since the Ecobee login happens in all of the login function, we just don't use it.
     */
    @Override
    public String getTokenPath() {
        return null;
    }

    /**
     * Get the de-auth path for Ecobee logins. Not used for Ecobee.
     */
    @Override
    public String getDeAuthPath() {
        return null;
    }

    /**
     * Get the Ecobee access token, which is actually the refresh token.
     * Ecobee has a weird API that is a mix of authorization code based login and web token.
     *
     * @return an AccessToken object with value and expiration times set
     */
    @Override
    public AccessToken getAccessToken() {
        // The refresh token is what gets stored, because login(AccessToken) sends it as a
        // refresh_token grant; with no refresh token this returns null and the caller cannot log
        // in again silently.
        if (!AuthUtils.isNullOrEmpty(mRefreshToken)) {
            return new AccessToken.Builder()
                    .setToken(mRefreshToken)
                    .setExpiryDate(AuthUtils.getTokenExpiryDate(mExpiresIn))
                    .build();
        }
        return null;
    }

    /**
     * Login with an Ecobee authCode gotten in the auth flow
     *
     * @param code auth code
     */
    @Override
    public void login(String code) {
        if (code != null && code.length() > 0) {
            // Login using new auth code as part of the flow
            loginToEcobee("ecobeePin", "code", code);
        } else {
            LutLog.e(LOGGER_TAG, "null authCode passed in");
        }
    }

    /**
     * Login with an Ecobee accessToken, which is actually the refresh token
     *
     * @param accessToken passed in access token
     */
    @Override
    public void login(AccessToken accessToken) {
        // A null token object is guarded, but a token whose getToken() is null throws
        // NullPointerException here.
        if (accessToken != null && accessToken.getToken().length() > 0) {
            loginToEcobee("refresh_token", "refresh_token", accessToken.getToken());
        } else {
            LutLog.e(LOGGER_TAG, "null accessToken passed in");
        }
    }

    /**
     * Login to Ecobee with either an authorization code or a refresh token.
     *
     * @param grantType  The grant type of the login request
     * @param codeName   The query parameter name for the token value
     * @param tokenValue The auth code or refresh token
     */
    private void loginToEcobee(final String grantType, final String codeName, final String tokenValue) {
        Uri.Builder uriBuilder = getRootAPIUriBuilder();
        uriBuilder.appendPath("token");
        uriBuilder.appendQueryParameter("grant_type", grantType);
        // Login passes its values as query parameters on a POST with no body; codeName chooses
        // whether tokenValue goes out as code or refresh_token.
        uriBuilder.appendQueryParameter("client_id", getAppId());
        uriBuilder.appendQueryParameter(codeName, tokenValue);

        AbstractBaseClient connectionClient;
        connectionClient = ConnectionClientFactory.getClient(ClientType.HTTPS);

        // When the factory returns no client, the login silently does nothing and the existing
        // token state is left as it was.
        if (connectionClient != null) {
            ConnectionParams connectionParams = new ConnectionParams();
            connectionParams.setUrl(uriBuilder.build().toString());
            HttpRequestParams httpRequestParams = new HttpRequestParams();
            httpRequestParams.setHttpMethod(HttpMethod.POST);

            try {
                connectionClient.initConnection(connectionParams);
                connectionClient.sendRequest(httpRequestParams);
                HttpResponse response = (HttpResponse) connectionClient.getResponse();
                JSONObject jsonObject = new JSONObject(response.getResponse());
                // An error body means the login failed: tokens are cleared in every case, but
                // failure listeners are told only for refresh-token logins.
                if (jsonObject.has("error")) {
                    // Handle an error during login other than the PIN entry for
                    // initial login. That is expected to fail before validation.
                    if (!grantType.equals("ecobeePin")) {
                        handleAuthorizationErrors(jsonObject);
                    }
                    setLoggedOut();
                } else {
                    mAccessToken = jsonObject.getString("access_token");
                    mRefreshToken = jsonObject.getString("refresh_token");
                    mTokenType = jsonObject.getString("token_type");
                    mExpiresIn = jsonObject.getLong("expires_in");
                    // Logged in means a non-empty refresh token came back; the access token alone
                    // does not count, since the refresh token is what getAccessToken hands out for
                    // later logins.
                    mIsLoggedIn = (mRefreshToken != null && mRefreshToken.length() > 0);
                    if (mIsLoggedIn) {
                        notifyAuthenticationSuccess();
                    } else {
                        notifyAuthenticationFailure(
                                new NetThermostatException(LOGGER_TAG + " with grant:" + grantType +
                                        " code:" + codeName + " could not login"));
                    }
                }
            } catch (Exception ex) {
                setLoggedOut();
                LutLog.e(LOGGER_TAG, ex.getClass().getSimpleName() + " while login with grant:" + grantType +
                                " code:" + codeName + " from Ecobee API",
                        ex);
            }
        }
    }

    /**
     * Tokens are reset to empty strings rather than null, so getHttpRequestParams and the
     * isNullOrEmpty checks see empty values after logout.
     */
    private void setLoggedOut() {
        mIsLoggedIn = false;
        mAccessToken = "";
        mRefreshToken = "";
        mTokenType = "";
        mExpiresIn = 0L;
    }

    @Override
    public void logout() {
        setLoggedOut();
    }

    @Override
    public boolean isLoggedIn() {
        return mIsLoggedIn;
    }

    /**
     * Refresh the thermostats for this service
     *
     * @throws NetThermostatException Any service-specific exception
     * @throws IOException            Any general IO exception
     */
    @Override
    public void refresh() throws NetThermostatException, IOException {
        downloadThermostats();
    }

    /**
     * Update the heat setpoint on the thermostat.
     *
     * @param thermostatUid   A unique identifier for the given thermostat
     * @param newHeatSetpoint The new heat setpoint
     * @throws NetThermostatException Any service-specific exception
     * @throws IOException            Any general IO exception
     */
    @Override
    public void updateHeatSetpoint(String thermostatUid, double newHeatSetpoint) throws NetThermostatException, IOException {
        // The thermostat is looked up without a null check, so an unknown identifier throws
        // NullPointerException in the next line rather than NetThermostatException.
        final EcobeeThermostat thermostat = (EcobeeThermostat) mThermostats.get(thermostatUid);
        // Only the heat value changes; the current cool setpoint is resent because setHold carries
        // both temperatures in one call.
        updateSetpoints(thermostat, new Temperature(thermostat.getTempUnit(), newHeatSetpoint), thermostat.getCurrentCoolSetpoint());
    }

    /**
     * Update the cool setpoint on the thermostat.
     *
     * @param thermostatUid   A unique identifier for the given thermostat
     * @param newCoolSetpoint The new cool setpoint
     * @throws NetThermostatException Any service-specific exception
     * @throws IOException            Any general IO exception
     */
    @Override
    public void updateCoolSetpoint(String thermostatUid, double newCoolSetpoint) throws NetThermostatException, IOException {
        final EcobeeThermostat thermostat = (EcobeeThermostat) mThermostats.get(thermostatUid);
        updateSetpoints(thermostat, thermostat.getCurrentHeatSetpoint(), new Temperature(thermostat.getTempUnit(), newCoolSetpoint));
    }

    /**
     * Update the heat and cool setpoint on the thermostat.
     *
     * @param thermostatUid   A unique identifier for the given thermostat
     * @param newHeatSetpoint The new heat setpoint
     * @param newCoolSetpoint The new cool setpoint
     * @throws NetThermostatException Any service-specific exception
     * @throws IOException            Any general IO exception
     */
    @Override
    public void updateHeatAndCoolSetpoint(String thermostatUid, double newHeatSetpoint, double newCoolSetpoint) throws NetThermostatException, IOException {
        final EcobeeThermostat thermostat = (EcobeeThermostat) mThermostats.get(thermostatUid);
        updateSetpoints(thermostat, new Temperature(thermostat.getTempUnit(), newHeatSetpoint), new Temperature(thermostat.getTempUnit(), newCoolSetpoint));
    }

    /**
     * Updates the setpoints
     *
     * @param thermostat      A thermostat object
     * @param newHeatSetpoint The new heat setpoint
     * @param newCoolSetpoint The new cool setpoint
     * @return true if update successful
     */
    private synchronized boolean updateSetpoints(EcobeeThermostat thermostat, Temperature newHeatSetpoint, Temperature newCoolSetpoint) throws NetThermostatException, IOException {
        Uri.Builder uriBuilder = getAPIUriBuilder();
        uriBuilder.appendPath("thermostat");
        uriBuilder.appendQueryParameter("format", "json");

        ConnectionParams connectionParams = new ConnectionParams();
        connectionParams.setUrl(uriBuilder.build().toString());

        HttpRequestParams httpRequestParams = getHttpRequestParams();
        try {
            Temperature.TempUnit tempUnit = thermostat.getTempUnit();

            JSONObject selectionJSON = new JSONObject();
            selectionJSON.put("selectionType", "thermostats");
            selectionJSON.put("selectionMatch", thermostat.getUid());

            JSONObject setHoldJSON = new JSONObject();
            setHoldJSON.put("type", "setHold");

            JSONObject paramsJSON = new JSONObject();
            paramsJSON.put("coolHoldTemp", EcobeeUtils.getEcobeeTemp(tempUnit, newCoolSetpoint.getInUnit(tempUnit)));
            paramsJSON.put("heatHoldTemp", EcobeeUtils.getEcobeeTemp(tempUnit, newHeatSetpoint.getInUnit(tempUnit)));
            // While a schedule runs the hold lasts until the next program transition; with the
            // schedule off it is indefinite, so the change sticks.
            if (thermostat.getScheduleStatus() == NetThermostat.ScheduleStatus.ON) {
                paramsJSON.put("holdType", "nextTransition");
            } else {
                paramsJSON.put("holdType", "indefinite");
            }
            setHoldJSON.put("params", paramsJSON);

            JSONArray functionsJSON = new JSONArray();
            functionsJSON.put(setHoldJSON);

            JSONObject rootJSON = new JSONObject();
            rootJSON.put("selection", selectionJSON);
            rootJSON.put("functions", functionsJSON);

            httpRequestParams.setMessage(rootJSON.toString());
            httpRequestParams.setHttpMethod(HttpMethod.POST);
            final String responseData = sendAPIRequest(connectionParams, httpRequestParams, thermostat);
            // A null response means no client was available; it falls through to the final throw,
            // as does any non-IO exception below.
            if (responseData != null) {
                LutLog.i(LOGGER_TAG, responseData);
                final JSONObject jsonObject = new JSONObject(responseData);
                if (isSuccessResponse(jsonObject)) {
                    // Local setpoints are updated only after the service confirms status code 0,
                    // so a failed write never changes the cached values.
                    thermostat.setHeatSetpoint(newHeatSetpoint);
                    thermostat.setCoolSetpoint(newCoolSetpoint);
                    return true;
                } else {
                    LutLog.e(LOGGER_TAG, "error sending setpoint update " + responseData);
                    return false;
                }
            }
        } catch (IOException ioException) {
            throw ioException;
        } catch (Exception ex) {
            LutLog.e(LOGGER_TAG, ex.getClass().getSimpleName() + " parsing heat setpoint update", ex);
        }
        throw new NetThermostatException("Unable to update Ecobee setpoints for stat " + thermostat.getName() + " with ID " + thermostat.getUid());
    }

    /**
     * Update the HVAC operating mode on the thermostat.
     *
     * @param thermostatUid       A unique identifier for the given thermostat
     * @param newOperatingMode The new operating mode
     * @throws NetThermostatException Any service-specific exception
     * @throws IOException            Any general IO exception
     */
    @Override
    public void updateOperatingMode(String thermostatUid, NetThermostat.HvacOperatingMode newOperatingMode) throws NetThermostatException, IOException {
        NetThermostat thermostat = mThermostats.get(thermostatUid);

        Uri.Builder uriBuilder = getAPIUriBuilder();
        uriBuilder.appendPath("thermostat");
        uriBuilder.appendQueryParameter("format", "json");

        ConnectionParams connectionParams = new ConnectionParams();
        connectionParams.setUrl(uriBuilder.build().toString());

        HttpRequestParams httpRequestParams = getHttpRequestParams();

        String thermostatDisplayName = "";
        String thermostatUId = "";
        if (thermostat != null) {
            try {
                thermostatDisplayName = thermostat.getName();
                thermostatUId = thermostat.getUid();
                JSONObject selectionJSON = new JSONObject();
                selectionJSON.put("selectionType", "thermostats");
                selectionJSON.put("selectionMatch", thermostat.getUid());

                JSONObject settingsJSON = new JSONObject();
                settingsJSON.put("hvacMode", EcobeeOperatingMode.lookup(newOperatingMode));

                JSONObject thermostatJSON = new JSONObject();
                thermostatJSON.put("settings", settingsJSON);

                JSONObject objectAttrJSON = new JSONObject();
                objectAttrJSON.put("selection", selectionJSON);
                objectAttrJSON.put("thermostat", thermostatJSON);

                httpRequestParams.setMessage(objectAttrJSON.toString());
                httpRequestParams.setHttpMethod(HttpMethod.POST);
                final String responseData = sendAPIRequest(connectionParams, httpRequestParams, thermostat);
                LutLog.i(LOGGER_TAG, responseData);
                final JSONObject jsonObject = new JSONObject(responseData);
                if (isSuccessResponse(jsonObject)) {
                    LutLog.d(LOGGER_TAG, "Successfully sent HVAC mode update command");
                    return;
                }
                LutLog.e(LOGGER_TAG, "error sending hvac mode update " + responseData);
            } catch (IOException ioException) {
                throw ioException;
            } catch (Exception ex) {
                LutLog.e(LOGGER_TAG, ex.getClass().getSimpleName() + " parsing HVAC mode update", ex);
            }
        }
        throw new NetThermostatException("Unable to update Ecobee HVAC mode for stat " + thermostatDisplayName + " with ID " + thermostatUId);
    }

    /**
     * Update the fan mode on the thermostat.
     *
     * @param thermostatUid       A unique identifier for the given thermostat
     * @param newFanMode The new fan mode
     * @throws NetThermostatException Any service-specific exception
     * @throws IOException            Any general IO exception
     */
    @Override
    public void updateFanMode(String thermostatUid, NetThermostat.FanMode newFanMode) throws NetThermostatException, IOException {
        NetThermostat thermostat = mThermostats.get(thermostatUid);

        Uri.Builder uriBuilder = getAPIUriBuilder();
        uriBuilder.appendPath("thermostat");
        uriBuilder.appendQueryParameter("format", "json");

        ConnectionParams connectionParams = new ConnectionParams();
        connectionParams.setUrl(uriBuilder.build().toString());

        HttpRequestParams httpRequestParams = getHttpRequestParams();
        String thermostatDisplayName = "";
        String thermostatUId = "";
        if (thermostat != null) {
            try {
                thermostatDisplayName = thermostat.getName();
                thermostatUId = thermostat.getUid();

                Temperature.TempUnit tempUnit = thermostat.getTempUnit();

                JSONObject selectionJSON = new JSONObject();
                selectionJSON.put("selectionType", "thermostats");
                selectionJSON.put("selectionMatch", thermostat.getUid());

                JSONArray functionsJSON = new JSONArray();
                JSONObject setHoldJSON = new JSONObject();
                setHoldJSON.put("type", "setHold");

                // Changing the fan goes through setHold, which also needs both hold temperatures,
                // so the current setpoints are resent unchanged. The hold always ends at the next
                // transition, whatever the schedule status.
                JSONObject paramsJSON = new JSONObject();
                paramsJSON.put("fan", EcobeeFanMode.lookup(newFanMode));
                paramsJSON.put("coolHoldTemp", EcobeeUtils.getEcobeeTemp(tempUnit, thermostat.getCurrentCoolSetpoint().getInUnit(tempUnit)));
                paramsJSON.put("heatHoldTemp", EcobeeUtils.getEcobeeTemp(tempUnit, thermostat.getCurrentHeatSetpoint().getInUnit(tempUnit)));

                paramsJSON.put("holdType", "nextTransition");
                setHoldJSON.put("params", paramsJSON);
                functionsJSON.put(setHoldJSON);

                JSONObject objectAttrJSON = new JSONObject();
                objectAttrJSON.put("selection", selectionJSON);
                objectAttrJSON.put("functions", functionsJSON);

                httpRequestParams.setMessage(objectAttrJSON.toString());
                httpRequestParams.setHttpMethod(HttpMethod.POST);

                final String responseData = sendAPIRequest(connectionParams, httpRequestParams, thermostat);

                LutLog.i(LOGGER_TAG, responseData);
                final JSONObject jsonObject = new JSONObject(responseData);
                if (isSuccessResponse(jsonObject)) {
                    LutLog.d(LOGGER_TAG, "Successfully sent HVAC fan mode command");
                    return;
                }
                LutLog.e(LOGGER_TAG, "error sending fan mode update " + responseData);
            } catch (IOException ioException) {
                throw ioException;
            } catch (Exception ex) {
                LutLog.e(LOGGER_TAG, ex.getClass().getSimpleName() + " parsing fan mode update", ex);
            }
        }
        throw new NetThermostatException("Unable to update Ecobee fan mode for stat " + thermostatDisplayName + " with ID " + thermostatUId);
    }

    /**
     * Throws an exception because away mode is not supported on Ecobee stats
     *
     * @param thermostatUId    A unique identifier for the given thermostat
     * @param newAwayModeOn The new away mode
     * @throws NetThermostatException Any general thermostat exception
     */
    @Override
    public void updateAwayMode(String thermostatUId, NetThermostat.AwayMode newAwayModeOn) throws NetThermostatException, IOException {
        throw new NetThermostatException("Away mode is not supported for Ecobee stats");
    }

    /**
     * Update the schedule status of the thermostat
     *
     * @param thermostatUId      A unique identifier for the given thermostat
     * @param newScheduleStatus  The new schedule status
     * @throws NetThermostatException Any service-specific exception
     * @throws IOException            Any general IO exception
     */
    @Override
    public void updateScheduleStatus(final String thermostatUId, NetThermostat.ScheduleStatus newScheduleStatus)
            throws NetThermostatException, IOException {
        NetThermostat thermostat = mThermostats.get(thermostatUId);

        Uri.Builder uriBuilder = getAPIUriBuilder();
        uriBuilder.appendPath("thermostat");
        uriBuilder.appendQueryParameter("format", "json");

        ConnectionParams connectionParams = new ConnectionParams();
        connectionParams.setUrl(uriBuilder.build().toString());

        HttpRequestParams httpRequestParams = getHttpRequestParams();
        String thermostatDisplayName = "";
        if (thermostat != null) {
            try {
                thermostatDisplayName = thermostat.getName();

                Temperature.TempUnit tempUnit = thermostat.getTempUnit();

                JSONObject selectionJSON = new JSONObject();
                selectionJSON.put("selectionType", "thermostats");
                selectionJSON.put("selectionMatch", thermostat.getUid());

                JSONArray functionsJSON = new JSONArray();
                JSONObject functionJSON = new JSONObject();
                JSONObject objectAttrJSON = new JSONObject();
                JSONObject paramsJSON = new JSONObject();
                // Turning the schedule off places an indefinite hold at the current setpoints;
                // turning it on resumes the program, clears all holds, and sets cCfg.useSchedule
                // true, which parseThermostat reads back.
                if (newScheduleStatus == NetThermostat.ScheduleStatus.OFF) {
                    functionJSON.put("type", "setHold");
                    paramsJSON.put("holdType", "indefinite");
                    paramsJSON.put("coolHoldTemp", EcobeeUtils.getEcobeeTemp(tempUnit, thermostat.getCurrentCoolSetpoint().getInUnit(tempUnit)));
                    paramsJSON.put("heatHoldTemp", EcobeeUtils.getEcobeeTemp(tempUnit, thermostat.getCurrentHeatSetpoint().getInUnit(tempUnit)));
                } else {
                    functionJSON.put("type", "resumeProgram");
                    paramsJSON.put("resumeAll", true);
                    JSONObject oemCfgJSON = new JSONObject();
                    JSONObject cCfgJSON = new JSONObject();
                    cCfgJSON.put("useSchedule", true);
                    oemCfgJSON.put("cCfg", cCfgJSON);

                    // This thermostat object is added only in the resume branch, so a hold request
                    // carries just the selection and the functions.
                    objectAttrJSON.put("thermostat", new JSONObject().put("oemCfg", oemCfgJSON));
                }

                functionJSON.put("params", paramsJSON);
                functionsJSON.put(functionJSON);

                objectAttrJSON.put("selection", selectionJSON);
                objectAttrJSON.put("functions", functionsJSON);

                httpRequestParams.setMessage(objectAttrJSON.toString());
                httpRequestParams.setHttpMethod(HttpMethod.POST);

                final String responseData = sendAPIRequest(connectionParams, httpRequestParams, thermostat);

                LutLog.i(LOGGER_TAG, responseData);
                final JSONObject jsonObject = new JSONObject(responseData);
                if (isSuccessResponse(jsonObject)) {
                    LutLog.d(LOGGER_TAG, "Successfully sent schedule status command");
                    return;
                }
                LutLog.e(LOGGER_TAG, "error sending schedule status " + responseData);
            } catch (IOException ioException) {
                throw ioException;
            } catch (Exception ex) {
                LutLog.e(LOGGER_TAG, ex.getClass().getSimpleName() + " parsing fan mode update");
            }
        }
        // The exception message reuses the fan-mode wording and puts the display name in the ID
        // slot.
        throw new NetThermostatException("Unable to update Ecobee fan mode for stat " + thermostatDisplayName + " with ID " + thermostatDisplayName);
    }

    /**
     * Deal with errors during authorization of the Ecobee account
     *
     * @param jsonObject The JSON object with the error info
     */
    private void handleAuthorizationErrors(JSONObject jsonObject) {
        try {
            // If either field is missing, a generic JSON failure is reported in place of the
            // server's message.
            final String errorName = jsonObject.getString("error");
            final String description = jsonObject.getString("error_description");
            notifyAuthenticationFailure(new NetThermostatException(LOGGER_TAG + " error: " + errorName + " - " + description));
            LutLog.e(LOGGER_TAG, "error logging in " + errorName + " - " + description);
        } catch (JSONException ex) {
            notifyAuthenticationFailure(new NetThermostatException(LOGGER_TAG + " JSON error parsing authentication error"));
        }
    }


    //
    // Downloading data functions
    //

    /**
     * Download the thermostat data
     */
    private void downloadThermostats() {

        Uri.Builder uriBuilder = getAPIUriBuilder();

        try {
            JSONObject selectionJSON = new JSONObject();
            selectionJSON.put("selectionType", "registered");
            // An empty selectionMatch together with the registered selection type asks for every
            // thermostat on the account, not one identifier.
            selectionJSON.put("selectionMatch", "");
            selectionJSON.put("includeRuntime", true);
            selectionJSON.put("includeSettings", true);
            selectionJSON.put("includeEquipmentStatus", true);
            selectionJSON.put("includeEvents", true);
            selectionJSON.put("includeOemCfg", true);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("selection", selectionJSON);
            uriBuilder.appendQueryParameter("json", jsonObject.toString());

            // The json query parameter is appended before the path, which is fine because
            // Uri.Builder keeps path and query apart; the selection rides in the query string
            // because this is a GET with no body.
            uriBuilder.appendPath("thermostat");
            ConnectionParams connectionParams = new ConnectionParams();
            connectionParams.setUrl(uriBuilder.build().toString());

            HttpRequestParams httpRequestParams = getHttpRequestParams();

            final String responseData = sendAPIRequest(connectionParams, httpRequestParams, null);
            LutLog.i(LOGGER_TAG, "Ecobee response: " + responseData);
            final JSONObject responseJSON = new JSONObject(responseData);
            parseThermostats(responseJSON);
        } catch (Exception ex) {
            LutLog.e(LOGGER_TAG, ex.getClass().getSimpleName() + " in downloadThermsotats JSON", ex);
            notifyThermostatDataRefreshed(new NetThermostatException(ex.getClass().getSimpleName() + " downloading thermostats data"));
        }
    }

    /**
     * Parse the results of the thermostat download and update the local data
     *
     * @param root The root JSON object
     */
    private void parseThermostats(JSONObject root) {
        if (root != null) {
            try {
                // The copy of the current keys tracks which thermostats were not in this response;
                // each one seen is removed, and whatever remains is dropped from mThermostats
                // afterwards.
                Set<String> oldUids = new HashSet<>(mThermostats.keySet());

                // Process the thermostats
                final JSONArray thermostatListJSON = root.getJSONArray("thermostatList");
                for (int i = 0; i < thermostatListJSON.length(); i++) {
                    final JSONObject thermostatObject = thermostatListJSON.getJSONObject(i);
                    String uid = thermostatObject.getString("identifier");
                    String name = thermostatObject.getString("name");
                    // Existing objects are reused by identifier so listeners holding a thermostat
                    // keep the same instance across refreshes; only unseen identifiers create new
                    // ones.
                    EcobeeThermostat stat = (EcobeeThermostat) mThermostats.get(uid);

                    // Create a new thermostat if it doesn't already exist
                    if (stat == null) {
                        stat = new EcobeeThermostat(uid, name);
                        stat.setService(this);
                        mThermostats.put(uid, stat);
                    }

                    oldUids.remove(uid);

                    // Update all other data
                    parseThermostat(thermostatObject, stat);
                }

                // Any old UIDs left over are for thermostats we no longer know about.
                for (String id : oldUids) {
                    mThermostats.remove(id);
                }

                // A null exception signals a successful refresh. A JSON error here leaves
                // mThermostats partly updated and partly pruned, depending on where parsing
                // stopped.
                notifyThermostatDataRefreshed(null);
            } catch (JSONException ex) {
                notifyThermostatDataRefreshed(new NetThermostatException("JSON error parsing thermostats data"));
            }
        }
    }

    /**
     * Parse an individual thermostat
     *
     * @param thermostatJSON The JSON subobject of the given stat
     * @param stat           The given EcobeeThermostat object to update from the JSON
     */
    private void parseThermostat(JSONObject thermostatJSON, EcobeeThermostat stat) {
        if (thermostatJSON != null) {
            try {
                final JSONObject settingsJSON = thermostatJSON.getJSONObject("settings");
                final JSONObject runtimeJSON = thermostatJSON.getJSONObject("runtime");
                final JSONArray eventsJSON = thermostatJSON.getJSONArray("events");
                final JSONObject oemCfgJSON = thermostatJSON.getJSONObject("oemCfg");

                stat.setName(thermostatJSON.getString("name"));

                boolean useCelsius = settingsJSON.getBoolean("useCelsius");
                Temperature.TempUnit unit;
                if (useCelsius) {
                    unit = Temperature.TempUnit.C;
                } else {
                    unit = Temperature.TempUnit.F;
                }
                stat.setTempUnit(unit);

                boolean isConnected = runtimeJSON.getBoolean("connected");
                if (isConnected) {
                    stat.setErrorStatus(NetThermostat.ErrorStatus.NORMAL);
                } else {
                    stat.setErrorStatus(NetThermostat.ErrorStatus.DISCONNECTED);
                }

                // pushUpdate gathers whether any watched field changed, so at most one
                // data-changed notification goes out per thermostat per refresh, after the
                // finer-grained ones.
                boolean pushUpdate = false;

                int currentTemp = runtimeJSON.getInt("actualTemperature");
                // The setters return true only when the value changed, which is what gates each
                // notification; a refresh with unchanged readings sends none.
                if (stat.setTemperature(new Temperature(unit, EcobeeUtils.getTempForEcobeeTemp(unit, currentTemp)))) {
                    notifyTemperatureChanged(stat);
                    pushUpdate = true;
                }

                // Set the heat setpoint
                int heatSetpointEcobeeTemp = runtimeJSON.getInt("desiredHeat");
                if (stat.setHeatSetpoint(new Temperature(unit, EcobeeUtils.getTempForEcobeeTemp(unit, heatSetpointEcobeeTemp)))) {
                    notifySetpointChanged(stat);
                    pushUpdate = true;
                }

                // Set the cool setpoint
                int coolSetpointEcobeeTemp = runtimeJSON.getInt("desiredCool");
                if (stat.setCoolSetpoint(new Temperature(unit, EcobeeUtils.getTempForEcobeeTemp(unit, coolSetpointEcobeeTemp)))) {
                    notifySetpointChanged(stat);
                    pushUpdate = true;
                }

                // Set heat and cool delta
                // Note that ecobee sets the "min delta" in Fahrenheit even if you're viewing it in Celsius
                int coolDeltaEcobeeTemp = settingsJSON.getInt("heatCoolMinDelta");
                stat.setHeatCoolDelta(EcobeeUtils.getTempForEcobeeTemp(Temperature.TempUnit.F, coolDeltaEcobeeTemp));
                // Special handling for C temp to round up to nearest half degree
                if (unit == Temperature.TempUnit.C) {
                    // For Celsius displays the Fahrenheit delta is converted and then rounded up
                    // to the next half degree, so the enforced gap never ends up smaller than the
                    // device's.
                    stat.setHeatCoolDelta(Temperature.roundTempUpToNearestHalfDegree(Temperature.getHeatCoolDeltaInC(stat.getHeatCoolDelta())));
                }

                // Set the min heat settings
                int minHeatEcobeeTemp = settingsJSON.getInt("heatRangeLow");
                stat.setMinHeatSetpoint(new Temperature(unit, EcobeeUtils.getTempForEcobeeTemp(unit, minHeatEcobeeTemp)));

                // Set the min cool settings
                int minCoolEcobeeTemp = settingsJSON.getInt("coolRangeLow");
                stat.setMinCoolSetpoint(new Temperature(unit, EcobeeUtils.getTempForEcobeeTemp(unit, minCoolEcobeeTemp)));

                // Set the max heat settings
                int maxHeatEcobeeTemp = settingsJSON.getInt("heatRangeHigh");
                stat.setMaxHeatSetpoint(new Temperature(unit, EcobeeUtils.getTempForEcobeeTemp(unit, maxHeatEcobeeTemp)));

                // Set the max cool settings
                int maxCoolEcobeeTemp = settingsJSON.getInt("coolRangeHigh");
                stat.setMaxCoolSetpoint(new Temperature(unit, EcobeeUtils.getTempForEcobeeTemp(unit, maxCoolEcobeeTemp)));

                // Set the operating mode
                final String hvacMode = settingsJSON.getString("hvacMode");
                if (stat.setOperatingMode(EcobeeOperatingMode.getEcobeeOperatingMode(hvacMode).getHvacOperatingMode())) {
                    notifyOperatingModeChanged(stat);
                    pushUpdate = true;
                }

                // Determine the supported operating modes
                int coolStages = settingsJSON.getInt("coolStages");
                boolean hasCoolingStages = (coolStages > 0);

                int heatStages = settingsJSON.getInt("heatStages");
                boolean hasHeatingStages = (heatStages > 0);

                boolean isAutoHeatCoolAllowed = settingsJSON.getBoolean("autoHeatCoolFeatureEnabled");
                List<NetThermostat.HvacOperatingMode> supportedModes = new ArrayList<>();
                supportedModes.add(NetThermostat.HvacOperatingMode.OFF);
                if (hasCoolingStages) {
                    supportedModes.add(NetThermostat.HvacOperatingMode.COOL);
                }
                if (hasHeatingStages) {
                    supportedModes.add(NetThermostat.HvacOperatingMode.HEAT);
                }
                // AUTO is offered only when the unit has both cooling and heating stages and the
                // auto feature is enabled; OFF is always offered.
                if (hasCoolingStages && hasHeatingStages && isAutoHeatCoolAllowed) {
                    supportedModes.add(NetThermostat.HvacOperatingMode.AUTO);
                }
                stat.setSupportedOperatingModes(supportedModes.toArray(new NetThermostat.HvacOperatingMode[supportedModes.size()]));

                // Set the supported away modes to none since Ecobee does not support them
                stat.setSupportedAwayModes(new NetThermostat.AwayMode[]{NetThermostat.AwayMode.NONE});

                // Set the away mode
                stat.setAwayMode(NetThermostat.AwayMode.NONE);

                // Handle fan data
                final String fanModeName = runtimeJSON.getString("desiredFanMode");

                List<NetThermostat.FanMode> supportedFanModes = new ArrayList<>();
                // Fan modes are offered only when desiredFanMode is present and non-empty;
                // otherwise the supported list is empty and the current fan mode is left
                // unchanged.
                if (!AuthUtils.isNullOrEmpty(fanModeName)) {
                    supportedFanModes.add(NetThermostat.FanMode.AUTO);
                    supportedFanModes.add(NetThermostat.FanMode.ON);
                    EcobeeFanMode fanMode = EcobeeFanMode.getEcobeeFanMode(fanModeName);
                    if (stat.setFanMode(fanMode.getFanMode())) {
                        notifyFanModeChanged(stat);
                        pushUpdate = true;
                    }
                }
                stat.setSupportedFanModes(supportedFanModes.toArray(new NetThermostat.FanMode[supportedFanModes.size()]));

                // Schedule status data
                NetThermostat.ScheduleStatus scheduleStatus = NetThermostat.ScheduleStatus.ON;

                // If the thermostat data indicates that we should not follow a schedule, set status to OFF
                if (oemCfgJSON != null && oemCfgJSON.has("cCfg")) {
                    JSONObject cCfgJSON = oemCfgJSON.getJSONObject("cCfg");
                    if (cCfgJSON != null && cCfgJSON.has("useSchedule")) {
                        boolean useSchedule = cCfgJSON.getBoolean("useSchedule");
                        if (!useSchedule) {
                            scheduleStatus = NetThermostat.ScheduleStatus.OFF;
                        }
                    }
                }

                // If there is an "endless hold", set status to OFF
                if (scheduleStatus == NetThermostat.ScheduleStatus.ON) {
                    for (int i = 0; i < eventsJSON.length(); i++) {
                        JSONObject event = eventsJSON.getJSONObject(i);

                        // Do not follow schedule if there is a running hold event that has an endDate of 2035
                        if (event.getString("type").equals("hold") && event.getBoolean("running") &&
                                event.getString("endDate").equals("2035-01-01")) {
                            scheduleStatus = NetThermostat.ScheduleStatus.OFF;
                            break;
                        }
                    }
                }

                if (stat.setScheduleStatus(scheduleStatus)) {
                    notifyScheduleStatusChanged(stat);
                    pushUpdate = true;
                }

                if (pushUpdate) {
                    notifyThermostatDataChanged(stat);
                }
            } catch (JSONException ex) {
                // A JSON error for one thermostat reports a failed refresh but does not stop the
                // loop in parseThermostats, which later reports success as well.
                notifyThermostatDataRefreshed(new NetThermostatException("JSON error parsing individual thermostat data"));
            }
        }
    }

    /**
     * Send an authenticated API request to the Ecobee servers, and resend with a new access token if
     * we get a 14, which lets us know that our access token expired.
     *
     * @param connectionParams The connection params for the client
     * @param httpRequestParams The Http request params for the client
     * @param stat The thermostat the request is for, used for error notification
     * @return The string response data
     * @throws Exception Any exception thrown from the client
     */
    private String sendAPIRequest(ConnectionParams connectionParams, HttpRequestParams httpRequestParams, NetThermostat stat) throws Exception {
        String responseData = null;

        AbstractBaseClient connectionClient;
        connectionClient = ConnectionClientFactory.getClient(ClientType.HTTPS);

        // If the factory gives no client, nothing is sent and null is returned; updateSetpoints
        // checks for that, but the other update methods and downloadThermostats pass it straight
        // to new JSONObject, which throws and ends in their generic catch.
        if (connectionClient != null) {
            connectionClient.initConnection(connectionParams);
            connectionClient.sendRequest(httpRequestParams);

            HttpResponse response = (HttpResponse) connectionClient.getResponse();
            responseData = response.getResponse();

            // Check for an API status in the response data
            try {
                // The body is parsed here only to look for an API status code; a body that is not
                // JSON is logged and the raw text is still returned, so the caller's own JSON parse
                // then fails.
                JSONObject responseObject = new JSONObject(responseData);
                if (responseObject.has("status")) {
                    JSONObject statusObject = responseObject.getJSONObject("status");
                    if (statusObject.has("code")) {
                        int code = statusObject.getInt("code");
                        switch (code) {
                            // A processing error is reported to listeners as the rate-limit text,
                            // but responseData is still returned unchanged, so the caller also
                            // sees a non-success status and throws.
                            case ERROR_PROCESSING_ERROR:
                                notifyError(stat, new NetThermostatException(DATA_RATE_LIMIT_ERROR_TEXT));
                                break;
                            // On an expired access token this re-runs the refresh-token login and,
                            // if it succeeds, resends the same request once with the new
                            // Authorization header. A second expiry in the resent response is not
                            // checked, so there is no retry loop.
                            case ERROR_AUTH_TOKEN_EXPIRED:
                                // Refresh access token and then try again
                                login(getAccessToken());
                                if (isLoggedIn()) {
                                    // The old header is removed before the new one is added, so
                                    // the resent request does not carry both the stale and the
                                    // fresh token.
                                    httpRequestParams.removeHeader("Authorization");
                                    httpRequestParams.addHeader("Authorization", mTokenType + " " + mAccessToken);
                                    connectionClient.initConnection(connectionParams);
                                    connectionClient.sendRequest(httpRequestParams);
                                    response = (HttpResponse) connectionClient.getResponse();
                                    responseData = response.getResponse();
                                } else {
                                    // If the login failed, then we're not logged in
                                    logout();
                                }
                                break;
                        }
                    }
                }
            } catch (JSONException ex) {
                LutLog.e(LOGGER_TAG, "JSON Exception parsing response in API request with response: " + responseData);
            }
        }
        return responseData;
    }

    /**
     * Determine if a response is a success or not based on the JSON status code.
     *
     * @param jsonObject The object with the status code
     * @return true if success response
     */
    private boolean isSuccessResponse(JSONObject jsonObject) {
        // The result is false unless a status object with code equal to SUCCESS_RESPONSE is
        // present; a missing status or missing code counts as failure.
        boolean isSuccess = false;
        try {
            if (jsonObject != null && jsonObject.has("status")) {
                JSONObject statusJSON = jsonObject.getJSONObject("status");
                if (statusJSON.has("code")) {
                    int statusCode = statusJSON.getInt("code");
                    isSuccess = (statusCode == SUCCESS_RESPONSE);
                }
            }
        } catch (JSONException ex) {
            LutLog.e(LOGGER_TAG, "exception parsing response JSON");
        }
        return isSuccess;
    }

    /**
     * Get the Ecobee data rate limit error text
     *
     * @return static error text
     */
    public static String getDataRateLimitErrorText() {
        return DATA_RATE_LIMIT_ERROR_TEXT;
    }

}
