/*
 * Parses the AssociatedResource member of a LEAP response into an AlexaResourceModel and posts it
 * as a sticky event on the default EventBus, where a listener subscribed to that type, such as the
 * one in AlexaConfigurationSyncCommDAO, receives it; the other three callbacks do nothing.
 */
package com.dradalor.lutronconnect.communication.leap.processors.voicealias.alexa;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapenum.LeapResponseProcessorEnum;
import com.dradalor.leaplib.leapmodel.voicealias.alexa.AlexaResourceModel;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class AlexaAssociatedResourceDefinitionProcessor implements ILeapResponseProcessor {

    @Override
    public void parseDefinitionAndNotify(JsonNode jsonNode, String target) throws IOException {
        // If the body has no AssociatedResource member, get returns null, so the next line throws
        // NullPointerException before anything is posted.
        JsonNode associatedResourceNode = jsonNode.get(LeapResponseProcessorEnum.AssociatedResource.toString());
        String jsonString = associatedResourceNode.toString();
        AlexaResourceModel alexaResourceModel = ParserObjectFactory.getJsonParser().parseJsonToText(jsonString, AlexaResourceModel.class);
        EventBus.getDefault().postSticky(alexaResourceModel);
    }

    @Override
    public void parseStatusAndNotify(JsonNode jsonNode, String target) throws IOException {

    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode jsonNode, String target) throws IOException {

    }

    @Override
    public void parseMultipleStatusAndNotify(JsonNode jsonNode, String target) throws IOException {

    }
}
