/*
 * Parses a response listing Sonos households into a SonosHouseholdList and publishes it as a
 * sticky EventBus event; the other three callbacks do nothing.
 */
package com.dradalor.lutronconnect.communication.leap.processors.sonos;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapenum.LeapResponseProcessorEnum;
import com.dradalor.leaplib.leapmodel.sonos.SonosHouseholdList;
import com.dradalor.leaplib.leapmodel.sonos.SonosHouseholdModel;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class HouseholdDefinitionProcessor implements ILeapResponseProcessor {
    @Override
    public void parseMultipleStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
        SonosHouseholdList sonosHouseholdList = new SonosHouseholdList();
        // The SonosHouseholds key must be present, since Jackson's get returns null for a missing
        // field.
        JsonNode listNode = jsonNode.get(LeapResponseProcessorEnum.SonosHouseholds.toString());
        // Iterating an array node walks its elements in order, and each is re-serialized and
        // parsed into its own model, so list order matches the response.
        for (JsonNode node : listNode) {
            SonosHouseholdModel sonosHouseholdModel =  ParserObjectFactory.getJsonParser().parseJsonToText(node.toString(), SonosHouseholdModel.class);
            sonosHouseholdList.add(sonosHouseholdModel);
        }
        // The list is posted even when it is empty.
        EventBus.getDefault().postSticky(sonosHouseholdList);
    }
}
