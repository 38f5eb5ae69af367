/*
 * Talks to a thermostat cloud's OAuth endpoints: it exchanges an authorization code for an access
 * token, and it revokes a token. Both requests build their URL from the service's auth endpoint
 * and OAuth path. Each then takes an HTTPS client from the factory and calls initConnection,
 * sendRequest and getResponse in that order. Failures do not propagate from the network steps:
 * they are logged and become a null token or a false result. getTokenExpiryDate turns the lifetime
 * in the response into an absolute Date.
 */
package com.dradalor.thermostat;

import android.net.Uri;

import com.dradalor.logginglib.LutLog;
import com.dradalor.networkclient.clients.AbstractBaseClient;
import com.dradalor.networkclient.clients.ClientType;
import com.dradalor.networkclient.clients.ConnectionClientFactory;
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.constants.HttpMethod;
import com.dradalor.networkclient.clients.constants.StatusCode;
import com.dradalor.networkclient.clients.requestparams.HttpRequestParams;
import com.dradalor.networkclient.clients.response.HttpResponse;
import com.dradalor.thermostat.model.NetThermostatService;
import com.dradalor.thermostat.nest.model.AccessToken;

import java.util.Date;

import org.json.JSONObject;

/**
 * Utils class for making network requests for oauth
 *
 */
public class AuthUtils {
    private static final String TAG = "AuthUtils";

    /* Constants */
    private static final String SCHEME_NAME = "https";
    /**
     * Value sent under the ContentType header; the token exchange sends its fields as query
     * inputs, not as a JSON body.
     */
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
    /**
     * Fixed grant_type value for exchanging an authorization code.
     */
    private static final String GRANT_TYPE = "authorization_code";
    private static final String KEY_AUTH_CODE = "code";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_CLIENT_SECRET = "client_secret";
    private static final String KEY_REDIRECT_URI = "redirect_uri";
    private static final String KEY_GRANT_TYPE = "grant_type";
    /**
     * Field names read from the token JSON; if either field is missing, JSONObject throws and
     * getAccessToken returns null.
     */
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_CONTENT_TYPE = "ContentType";
    private static final String KEY_EXPIRES_IN = "expires_in";

    /**
     * Shared prefix of both request URLs: the https scheme, the service's auth endpoint as
     * authority, then the OAuth path. The path is added with appendEncodedPath, so any slashes in
     * it stay path separators instead of being encoded.
     */
    private static void createCommonUriInformation(Uri.Builder builder, NetThermostatService netThermostatService) {
        builder.scheme(SCHEME_NAME);
        builder.authority(netThermostatService.getAuthEndpoint());
        builder.appendEncodedPath(netThermostatService.getOauthPath());
    }
    /**
     * The token URL is the common prefix plus one more segment, which appendPath encodes; for
     * example, OAuth path oauth2 and token path token give the path /oauth2/token.
     */
    private static Uri createAccessTokenRequestUri(NetThermostatService netThermostatService) {
        Uri.Builder builder = new Uri.Builder();
        createCommonUriInformation(builder, netThermostatService);
        builder.appendPath(netThermostatService.getTokenPath());
        return builder.build();
    }
    /**
     * The revocation URL adds the de-auth path and then the access token itself as separate
     * encoded segments, so a token containing a slash stays one segment.
     */
    private static Uri createDeauthTokenRequestUri(NetThermostatService netThermostatService, String accessToken) {
        Uri.Builder builder = new Uri.Builder();
        createCommonUriInformation(builder, netThermostatService);
        builder.appendPath(netThermostatService.getDeAuthPath());
        builder.appendPath(accessToken);
        return builder.build();
    }

    /**
     * Get the access token from the service
     */
    public static AccessToken getAccessToken(NetThermostatService netThermostatService, String authCode) {
        // Stays null unless the exchange returns status 200 and both JSON fields parse.
        AccessToken token = null;
        try {
            final AbstractBaseClient client = ConnectionClientFactory.getClient(ClientType.HTTPS);
            // If the factory gives no client, no request is sent and the method returns null
            // without logging anything.
            if (!(client == null)) {
                ConnectionParams params = new ConnectionParams();
                params.setUrl(createAccessTokenRequestUri(netThermostatService).toString());
                HttpRequestParams requestParams = new HttpRequestParams();
                requestParams.addHeader(KEY_CONTENT_TYPE, CONTENT_TYPE);
                requestParams.setHttpMethod(HttpMethod.POST);
                requestParams.addQueryInputs(KEY_AUTH_CODE, authCode);
                requestParams.addQueryInputs(KEY_CLIENT_ID, netThermostatService.getAppId());
                requestParams.addQueryInputs(KEY_CLIENT_SECRET, netThermostatService.getSecret());
                requestParams.addQueryInputs(KEY_REDIRECT_URI, netThermostatService.getCallBackUri());
                requestParams.addQueryInputs(KEY_GRANT_TYPE, GRANT_TYPE);
                LutLog.i(TAG, "going to request token");
                client.initConnection(params);
                client.sendRequest(requestParams);
                final HttpResponse response = (HttpResponse) client.getResponse();
                // Only exactly 200 is accepted; any other status, even another 2xx, leaves the
                // token null.
                if (response.getResponseCode() == StatusCode.Ok.getValue()) {
                    String responseString = response.getResponse();
                    JSONObject json = new JSONObject(responseString);
                    String accessTokenValue = json.getString(KEY_ACCESS_TOKEN);
                    long expiresIn = json.getLong(KEY_EXPIRES_IN);
                    // expires_in is a relative lifetime, so it becomes an absolute Date at the
                    // moment of receipt; for example, 3600 gives a Date one hour after this line
                    // runs.
                    token =  new AccessToken.Builder().setToken(accessTokenValue).setExpiryDate(getTokenExpiryDate(expiresIn)).build();
                }
            }
        } catch (Exception ex) {
            // Catches everything, including a null or non-HTTP response and JSON parse errors, so
            // callers see a null return on any failure here.
            LutLog.e(TAG, "getAccessToken error", ex);
        }

        return token;
    }

    /**
     * Asks the service to revoke a token with a DELETE and reports whether it was accepted. Only
     * the network steps are inside the try; exceptions from getting the client or building the URL
     * are not caught here.
     */
    public static boolean deAuthToken(NetThermostatService netThermostatService, String accessToken) {
        boolean deauthSucced = false;

        final AbstractBaseClient client = ConnectionClientFactory.getClient(ClientType.HTTPS);
        if (!(client == null)) {
            ConnectionParams params = new ConnectionParams();
            params.setUrl(createDeauthTokenRequestUri(netThermostatService, accessToken).toString());
            final HttpRequestParams requestParams = new HttpRequestParams();
            requestParams.setHttpMethod(HttpMethod.DELETE);
            try {
                client.initConnection(params);
                client.sendRequest(requestParams);
                final HttpResponse response = (HttpResponse) client.getResponse();
                int responseCode = response.getResponseCode();
                // Both 200 and 204 count as success, since a delete may answer with no body.
                if (responseCode == StatusCode.Ok.getValue() ||
                        responseCode == StatusCode.NoContent.getValue()) {
                    deauthSucced = true;
                }
            } catch (Exception ex) {
                LutLog.e(TAG, "deAuthToken error", ex);
            }
        }
        return deauthSucced;
    }

    /**
     * Whitespace-only strings count as empty; for example, a token of two spaces gives true.
     */
    public static boolean isNullOrEmpty(String token) {
        return token == null || token.trim().length() == 0;
    }

    /**
     * expiresIn is in seconds, as OAuth's expires_in gives it. Example: 5 gives a date five seconds
     * from now.
     */
    public static Date getTokenExpiryDate(long expiresIn) {
        return new Date(System.currentTimeMillis() + expiresIn * 1000L);
    }

}
