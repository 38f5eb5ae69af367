/*
 * Builds a ServerList from the Servers array of a response body, with one LeapServerModel per
 * element parsed from that element's JSON text, and posts the whole list sticky on the EventBus.
 * Only the multiple-definition callback is implemented, so a single server definition produces no
 * event.
 */
package com.dradalor.lutronconnect.communication.leap.processors;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapenum.LeapResponseProcessorEnum;
import com.dradalor.leaplib.leapmodel.LeapServerModel;
import com.dradalor.leaplib.leapmodel.ServerList;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class ServerDefinitionProcessor
        implements ILeapResponseProcessor {
    @Override
    public void parseDefinitionAndNotify(JsonNode body, String url) throws IOException {

    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode body, String url) throws IOException {
        ServerList serverList = new ServerList();
        JsonNode server = body.get(LeapResponseProcessorEnum.Servers.toString());
        // The list keeps the order of the Servers array, and an empty array still posts an empty
        // ServerList.
        for (JsonNode serverDefinition : server) {
            LeapServerModel serverDefinitionModel = ParserObjectFactory.getJsonParser()
                    .parseJsonToText(serverDefinition.toString(), LeapServerModel.class);
            serverList.add(serverDefinitionModel);
        }
        EventBus.getDefault().postSticky(serverList);
    }

    @Override
    public void parseStatusAndNotify(JsonNode body, String url) throws IOException {

    }

    @Override
    public void parseMultipleStatusAndNotify(JsonNode body, String url) throws IOException {

    }
}
