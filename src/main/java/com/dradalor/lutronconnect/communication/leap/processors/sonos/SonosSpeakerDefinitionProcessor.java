/*
 * Parses definition responses for Sonos speakers into SonosSpeakerModel objects and publishes them
 * as sticky EventBus events. A single model is read under SonosSpeaker, or a SonosSpeakerList is
 * built from the SonosSpeakers array.
 */
package com.dradalor.lutronconnect.communication.leap.processors.sonos;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapenum.LeapResponseProcessorEnum;
import com.dradalor.leaplib.leapmodel.sonos.SonosSpeakerList;
import com.dradalor.leaplib.leapmodel.sonos.SonosSpeakerModel;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class SonosSpeakerDefinitionProcessor implements ILeapResponseProcessor {
    @Override
    public void parseMultipleStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
        // Jackson's get returns null for a missing field, so SonosSpeaker must be present.
        JsonNode modelNode = jsonNode.get(LeapResponseProcessorEnum.SonosSpeaker.toString());
        SonosSpeakerModel sonosSpeakerModel = ParserObjectFactory.getJsonParser().parseJsonToText(modelNode.toString(), SonosSpeakerModel.class);
        // The sticky post keeps this model as the latest of its class for subscribers that
        // register later.
        EventBus.getDefault().postSticky(sonosSpeakerModel);
    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
        SonosSpeakerList sonosSpeakerList = new SonosSpeakerList();
        JsonNode listNode = jsonNode.get(LeapResponseProcessorEnum.SonosSpeakers.toString());
        // Each array element is turned back into JSON text and parsed on its own, so two speakers
        // in the array give a two-entry list.
        for (JsonNode node : listNode) {
            SonosSpeakerModel sonosSpeakerModel = ParserObjectFactory.getJsonParser().parseJsonToText(node.toString(), SonosSpeakerModel.class);
            sonosSpeakerList.add(sonosSpeakerModel);
        }
        EventBus.getDefault().postSticky(sonosSpeakerList);
    }
}
