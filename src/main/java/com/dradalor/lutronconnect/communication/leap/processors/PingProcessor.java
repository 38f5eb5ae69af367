/*
 * Reads the LEAPVersion text from the PingResponse object of a body, converts it to a float, and
 * posts it sticky inside a new LeapPingResponseModel. No other field of the ping response is
 * copied.
 */
package com.dradalor.lutronconnect.communication.leap.processors;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapenum.LeapResponseProcessorEnum;
import com.dradalor.leaplib.leapmodel.LeapPingResponseModel;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class PingProcessor implements ILeapResponseProcessor {
    @Override
    public void parseDefinitionAndNotify(JsonNode body, String url) throws IOException {
        JsonNode pingResponse = body.get(LeapResponseProcessorEnum.PingResponse.toString());
        LeapPingResponseModel leapPingResponseModel = new LeapPingResponseModel();
        String version = pingResponse.get(LeapResponseProcessorEnum.LEAPVersion.toString()).asText();
        // Float.valueOf parses the text, so "1.5" becomes 1.5f. Text that is not a number throws
        // NumberFormatException, and then no event is posted.
        leapPingResponseModel.setVersion(Float.valueOf(version));
        EventBus.getDefault().postSticky(leapPingResponseModel);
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
