/*
 * Parses status responses for Sonos speakers and publishes them as sticky EventBus events; both
 * definition callbacks do nothing. Either one SonosSpeakerStatusModel is read under
 * SonosSpeakerStatus, or a SonosSpeakerStatusList is built from the SonosSpeakerStatuses array.
 */
package com.dradalor.lutronconnect.communication.leap.processors.sonos;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapenum.LeapResponseProcessorEnum;
import com.dradalor.leaplib.leapmodel.sonos.SonosSpeakerStatusList;
import com.dradalor.leaplib.leapmodel.sonos.SonosSpeakerStatusModel;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class SonosSpeakerStatusProcessor implements ILeapResponseProcessor {
    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseMultipleStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
        // A new list is made per response, so each post replaces the previous sticky list rather
        // than adding to it.
        SonosSpeakerStatusList sonosSpeakerStatusList = new SonosSpeakerStatusList();
        // SonosSpeakerStatuses must be present, because Jackson's get returns null otherwise.
        JsonNode listNode = jsonNode.get(LeapResponseProcessorEnum.SonosSpeakerStatuses.toString());
        // Elements are re-serialized and parsed in array order; an empty array still posts an
        // empty list.
        for (JsonNode node : listNode) {
            SonosSpeakerStatusModel sonosSpeakerStatusModel = ParserObjectFactory.getJsonParser().parseJsonToText(node.toString(), SonosSpeakerStatusModel.class);
            sonosSpeakerStatusList.add(sonosSpeakerStatusModel);
        }
        EventBus.getDefault().postSticky(sonosSpeakerStatusList);
    }

    @Override
    public void parseDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
        JsonNode modelNode = jsonNode.get(LeapResponseProcessorEnum.SonosSpeakerStatus.toString());
        SonosSpeakerStatusModel sonosSpeakerStatusModel = ParserObjectFactory.getJsonParser().parseJsonToText(modelNode.toString(), SonosSpeakerStatusModel.class);
        // Single statuses and lists are different event classes, so posting one leaves the other's
        // sticky event in place.
        EventBus.getDefault().postSticky(sonosSpeakerStatusModel);
    }
}
