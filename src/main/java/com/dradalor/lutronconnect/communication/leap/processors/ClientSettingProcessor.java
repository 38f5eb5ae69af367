/*
 * Turns the ClientSetting object of a LEAP response body into a LeapClientSettingModel and
 * publishes it as a sticky EventBus event, so subscribers that register after the response has
 * arrived still receive the setting. Only the single-definition path does any work; the other
 * three callbacks are no-ops.
 */
package com.dradalor.lutronconnect.communication.leap.processors;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapmodel.LeapClientSettingModel;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;
import com.dradalor.sharedutils.parser.ParserFactory;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class ClientSettingProcessor
        implements ILeapResponseProcessor {
    private static final String LOGGER_TAG = ClientSettingProcessor.class.getSimpleName();

    @Override
    public void parseDefinitionAndNotify(JsonNode body, String url) throws IOException {
        JsonNode clientSettingNode = body.get("ClientSetting");
        LeapClientSettingModel clientSettingModel = ParserFactory.getJsonParser().parse(clientSettingNode, LeapClientSettingModel.class);
        AppLog.i(LOGGER_TAG, "Successfully got a client setting (bridge major and minor versions) from response.");
        // With sticky posting the bus keeps one LeapClientSettingModel at a time, replacing any
        // earlier one, so a late subscriber gets only the most recent setting.
        EventBus.getDefault().postSticky(clientSettingModel);
    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode body, String url) throws IOException {

    }

    @Override
    public void parseStatusAndNotify(JsonNode body, String url) throws IOException {

    }

    @Override
    public void parseMultipleStatusAndNotify(JsonNode body, String url) throws IOException {

    }
}
