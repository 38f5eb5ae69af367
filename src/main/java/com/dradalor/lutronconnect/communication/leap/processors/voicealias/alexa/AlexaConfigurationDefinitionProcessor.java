/*
 * Parses the AlexaConfiguration member of a LEAP response into an AlexaConfigurationModel and
 * posts it as a sticky event on the default EventBus for subscribers of that type, such as the
 * listener in AlexaConfigurationSyncCommDAO; only the single-definition callback does any work.
 */
package com.dradalor.lutronconnect.communication.leap.processors.voicealias.alexa;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapenum.LeapResponseProcessorEnum;
import com.dradalor.leaplib.leapmodel.voicealias.alexa.AlexaConfigurationModel;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class AlexaConfigurationDefinitionProcessor implements ILeapResponseProcessor {

    @Override
    public void parseDefinitionAndNotify(JsonNode jsonNode, String target) throws IOException {
        JsonNode configureNode = jsonNode.get(LeapResponseProcessorEnum.AlexaConfiguration.toString());
        // The member is written back to JSON text here because the shared parser is given a
        // string, not a JsonNode.
        String jsonString = configureNode.toString();
        AlexaConfigurationModel alexaConfigurationModel = ParserObjectFactory.getJsonParser().parseJsonToText(jsonString, AlexaConfigurationModel.class);
        // Sticky posting means a subscriber that registers later still gets the last configuration
        // posted.
        EventBus.getDefault().postSticky(alexaConfigurationModel);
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
