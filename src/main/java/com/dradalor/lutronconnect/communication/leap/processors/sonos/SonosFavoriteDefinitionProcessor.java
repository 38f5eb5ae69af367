/*
 * Parses definition responses for Sonos favorites into SonosFavoriteModel objects and publishes
 * the result as a sticky EventBus event. A single model is read under SonosFavorite, or a
 * SonosFavoriteList is built from the SonosFavorites array.
 */
package com.dradalor.lutronconnect.communication.leap.processors.sonos;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapenum.LeapResponseProcessorEnum;
import com.dradalor.leaplib.leapmodel.sonos.SonosFavoriteList;
import com.dradalor.leaplib.leapmodel.sonos.SonosFavoriteModel;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class SonosFavoriteDefinitionProcessor implements ILeapResponseProcessor {
    @Override
    public void parseMultipleStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
        // The response must contain this key, because Jackson's get gives null for a missing one.
        JsonNode modelNode = jsonNode.get(LeapResponseProcessorEnum.SonosFavorite.toString());
        SonosFavoriteModel sonosFavoriteModel = ParserObjectFactory.getJsonParser().parseJsonToText(modelNode.toString(), SonosFavoriteModel.class);
        // Posting it as sticky keeps this as the latest SonosFavoriteModel, so subscribers
        // registered afterwards still receive it.
        EventBus.getDefault().postSticky(sonosFavoriteModel);
    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
        SonosFavoriteList sonosFavoriteList = new SonosFavoriteList();
        JsonNode listNode = jsonNode.get(LeapResponseProcessorEnum.SonosFavorites.toString());
        // Elements are re-serialized and parsed one at a time in array order; an empty array still
        // produces and posts an empty list.
        for (JsonNode node : listNode) {
            SonosFavoriteModel sonosFavoriteModel = ParserObjectFactory.getJsonParser().parseJsonToText(node.toString(), SonosFavoriteModel.class);
            sonosFavoriteList.add(sonosFavoriteModel);
        }
        EventBus.getDefault().postSticky(sonosFavoriteList);
    }
}
