/*
 * Parses a status response for a Sonos favorite into a SonosFavoriteStatusModel and publishes it
 * as a sticky EventBus event; the three other callbacks do nothing.
 */
package com.dradalor.lutronconnect.communication.leap.processors.sonos;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapenum.LeapResponseProcessorEnum;
import com.dradalor.leaplib.leapmodel.sonos.SonosFavoriteStatusModel;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class SonosFavoriteStatusProcessor implements ILeapResponseProcessor {
    @Override
    public void parseMultipleStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
        // Jackson's get returns null when SonosFavoriteStatus is absent, so the response must
        // include it.
        JsonNode modelNode = jsonNode.get(LeapResponseProcessorEnum.SonosFavoriteStatus.toString());
        SonosFavoriteStatusModel sonosFavoriteStatusModel = ParserObjectFactory.getJsonParser().parseJsonToText(modelNode.toString(), SonosFavoriteStatusModel.class);
        // Each new status replaces the previous sticky event of this class, and later subscribers
        // receive only the newest.
        EventBus.getDefault().postSticky(sonosFavoriteStatusModel);
    }

    @Override
    public void parseDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
    }
}
