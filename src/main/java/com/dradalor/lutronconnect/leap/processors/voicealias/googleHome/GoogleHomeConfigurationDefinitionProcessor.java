/*
 * Turns a LEAP definition response holding a Google Home configuration into a
 * GoogleHomeConfigurationModel and publishes it as a sticky EventBus event. It handles only
 * single-definition responses; multiple and status responses do nothing. Any EventBus subscriber
 * for this model type, such as the sync DAO's listener, receives the parsed result.
 */
package com.dradalor.lutronconnect.leap.processors.voicealias.googleHome;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapenum.LeapResponseProcessorEnum;
import com.dradalor.leaplib.leapmodel.voicealias.googleHome.GoogleHomeConfigurationModel;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class GoogleHomeConfigurationDefinitionProcessor implements ILeapResponseProcessor {

    @Override
    public void parseDefinitionAndNotify(JsonNode resultNode, String requestUniqueID) throws IOException {
        // The result node must contain this field, because JsonNode.get returns null when the
        // field is absent and the next statement calls toString on the node.
        JsonNode googleHomeNode = resultNode.get(LeapResponseProcessorEnum.GoogleHomeConfiguration.toString());
        GoogleHomeConfigurationModel googleHomeConfigurationModel =
                ParserObjectFactory.getJsonParser().
                        parseJsonToText(googleHomeNode.toString(), GoogleHomeConfigurationModel.class);
        // A sticky post keeps this model in EventBus, so subscribers that register after the post
        // also receive it.
        EventBus.getDefault().postSticky(googleHomeConfigurationModel);
    }

    /**
     * Multiple definitions and status responses are accepted and ignored for this type.
     */
    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode resultNode, String requestUniqueID) throws IOException {
    }

    @Override
    public void parseStatusAndNotify(JsonNode resultNode, String requestUniqueID) throws IOException {
    }

    @Override
    public void parseMultipleStatusAndNotify(JsonNode resultNode, String requestUniqueID) throws IOException {
    }
}
