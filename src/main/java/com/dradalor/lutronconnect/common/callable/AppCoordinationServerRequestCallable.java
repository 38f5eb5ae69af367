/*
 * Asks the app coordination server about a device class and firmware version by sending an HTTPS
 * request to the coordination URL plus the check path, then parses the JSON reply into an
 * AppCoordinationServer. Connection parameters carry the URL and request parameters carry the
 * query inputs. The client must be initialised with the former before the latter is sent, and the
 * response is read only after sending. An empty body or a parse that yields null both end in an
 * InvalidObjectException, so the caller gets either a parsed object or an exception.
 */
package com.dradalor.lutronconnect.common.callable;

import com.dradalor.lutronconnect.cloud.CloudConfiguration;
import com.dradalor.lutronconnect.cloud.model.AppCoordinationServer;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.networkclient.clients.AbstractBaseClient;
import com.dradalor.networkclient.clients.ClientType;
import com.dradalor.networkclient.clients.ConnectionClientFactory;
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.requestparams.HttpRequestParams;
import com.dradalor.networkclient.clients.response.HttpResponse;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.io.InvalidObjectException;
import java.util.List;

public class AppCoordinationServerRequestCallable implements TimedCallable<AppCoordinationServer> {

    /**
     * Query key for the firmware version; DEVICE_CLASS below is the key for the device class.
     */
    private static final String FIRMWARE_VERSION = "CODEVER";
    private static final String DEVICE_CLASS = "DEVCLASS";
    private static final String FIRMWARE_UPDATE_WORKAROUND_API_PATH = "/api/v1/client/check";
    private final String mDeviceClass;
    private final String mFirmwareVersion;

    public static final String LOGGER_TAG = AppCoordinationServerRequestCallable.class.getSimpleName();

    public AppCoordinationServerRequestCallable(String deviceClass, String firmwareVersion) {
        mDeviceClass = deviceClass;
        mFirmwareVersion = firmwareVersion;
    }

    @Override
    public AppCoordinationServer call() throws Exception {
        ConnectionParams connectionParams = new ConnectionParams();
        connectionParams.setUrl(CloudConfiguration.getAppCoordinationUrl()
                + FIRMWARE_UPDATE_WORKAROUND_API_PATH);
        AppLog.i(LOGGER_TAG, "About to send request to App Coordination Server with details : " +
                mDeviceClass + " " + mFirmwareVersion);

        HttpRequestParams requestParams = new HttpRequestParams();
        // Both query inputs are added together or not at all; when the check reports the values
        // null or empty, the request goes out with no query inputs.
        if (!CommonUtils.isNullOrEmpty(mDeviceClass, mFirmwareVersion)) {
            requestParams.addUrlQueryInputs(FIRMWARE_VERSION, mFirmwareVersion);
            requestParams.addUrlQueryInputs(DEVICE_CLASS, mDeviceClass);
        }

        AbstractBaseClient httpsClient = ConnectionClientFactory.getClient(ClientType.HTTPS);
        httpsClient.initConnection(connectionParams);
        httpsClient.sendRequest(requestParams);

        HttpResponse response = (HttpResponse) httpsClient.getResponse();

        // Stays null when the body is empty, which leads to the exception below.
        AppCoordinationServer appCoordServer = null;
        if (!CommonUtils.isNullOrEmpty(response.getResponse())) {
            AppLog.d(LOGGER_TAG, "Response received from server : " + response.getResponse());
            appCoordServer = ParserObjectFactory.getJsonParser().parseJsonToText(
                    response.getResponse(), AppCoordinationServer.class);
        }

        if (appCoordServer == null) {
            throw new InvalidObjectException("Null value received from http response");
        }

        return appCoordServer;
    }

    @Override
    public void setParams(List list) {

    }

    @Override
    public int getTimeout() {
        // Thirty seconds, enough for a full HTTPS round trip to the coordination server.
        return 30 * 1000;
    }
}
