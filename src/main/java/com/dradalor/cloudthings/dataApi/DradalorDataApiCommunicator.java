/*
 * Sends HTTPS requests to a cloud service whose base URL and key are fixed at construction. A POST
 * uploads a device-added event as JSON for one serial number. A GET exchanges a bearer token for a
 * page address, which it reads from the JSON reply. Each call gets a new client from the factory,
 * sets its URL through connection params and then sends. No client is kept between calls, and both
 * methods declare Exception, so client or parsing failures reach the caller.
 */
package com.dradalor.cloudthings.dataApi;

import com.dradalor.cloudthings.dataApi.models.DeviceAddedEvent;
import com.dradalor.networkclient.clients.AbstractBaseClient;
import com.dradalor.networkclient.clients.ClientType;
import com.dradalor.networkclient.clients.ConnectionClientFactory;
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.constants.HttpMethod;
import com.dradalor.networkclient.clients.requestparams.HttpRequestParams;
import com.dradalor.networkclient.clients.response.ClientResponse;
import com.dradalor.sharedutils.parser.ParserFactory;

import org.json.JSONObject;

public class DradalorDataApiCommunicator {
    private static final String KEY_URL = "url";
    private static final String DATA_API_MOBILE_PATH = "/mobile/";
    private static final String DATA_API_DEVICE_ENDPOINT = "/device";
    private static final String FEATURE_API_PREF_ENDPOINT = "/preference-manager/preferences/webpage?noredirect";

    private final String mUrl;
    private final String mKey;

    public DradalorDataApiCommunicator(String cloudUrl, String key) {
        mUrl = cloudUrl;
        mKey = key;
    }

    public void pushProDeviceAddedEvent(String serialNumber, DeviceAddedEvent deviceAddedEvent) throws Exception {
        AbstractBaseClient connectionClient = ConnectionClientFactory.getClient(ClientType.HTTPS);

        ConnectionParams connectionClientParams = new ConnectionParams();
        connectionClientParams.setUrl(mUrl + DATA_API_MOBILE_PATH + serialNumber + DATA_API_DEVICE_ENDPOINT);
        connectionClient.initConnection(connectionClientParams);

        HttpRequestParams requestParams = new HttpRequestParams();
        requestParams.setHttpMethod(HttpMethod.POST);
        // The body is the event turned into a JSON string by the shared parser.
        requestParams.setMessage(ParserFactory.getJsonParser().parseToString(deviceAddedEvent));
        // The key fixed at construction goes in the x-api-key header of every device event.
        requestParams.addHeader("x-api-key", mKey);
        requestParams.addHeader("Content-Type", "application/json");

        // The response is never read here, so the caller only learns of failures that are thrown.
        connectionClient.sendRequest(requestParams);
    }

    public String getPrivacyPreferencesPage(String token) throws Exception {
        AbstractBaseClient connectionClient = ConnectionClientFactory.getClient(ClientType.HTTPS);

        ConnectionParams connectionClientParams = new ConnectionParams();
        connectionClientParams.setUrl(mUrl + FEATURE_API_PREF_ENDPOINT);
        connectionClient.initConnection(connectionClientParams);

        HttpRequestParams requestParams = new HttpRequestParams();
        requestParams.setHttpMethod(HttpMethod.GET);
        requestParams.addHeader("Content-Type", "application/json");
        // The token is sent as "Bearer " followed by the raw token; the stored key is not used on
        // this request.
        requestParams.addHeader("Authorization", "Bearer " + token);

        connectionClient.sendRequest(requestParams);
        // The response is read only after sendRequest has run on the same client.
        ClientResponse response = connectionClient.getResponse();

        // The body must be a JSON object. JSONObject throws JSONException when it is not, and
        // getString throws when "url" is missing or not a string.
        JSONObject json = new JSONObject(response.getResponse());
        String url = json.getString(KEY_URL);
        return url;
    }
}
