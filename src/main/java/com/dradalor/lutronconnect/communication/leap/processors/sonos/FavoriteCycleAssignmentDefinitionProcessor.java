/*
 * Parses definition responses for favorite-cycle assignments into SonosAssignmentModel objects and
 * publishes them as sticky EventBus events. A single object comes from the FavoriteCycleAssignment
 * key, and a list comes from the FavoriteCycleAssignments array.
 */
package com.dradalor.lutronconnect.communication.leap.processors.sonos;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapenum.LeapResponseProcessorEnum;
import com.dradalor.leaplib.leapmodel.sonos.SonosAssignmentList;
import com.dradalor.leaplib.leapmodel.sonos.SonosAssignmentModel;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class FavoriteCycleAssignmentDefinitionProcessor implements ILeapResponseProcessor {
    @Override
    public void parseMultipleStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
        // Jackson's get returns null if this key is missing, so the response must contain it.
        JsonNode modelNode = jsonNode.get(LeapResponseProcessorEnum.FavoriteCycleAssignment.toString());
        SonosAssignmentModel sonosFavaoriteCycleAssignmentModel = ParserObjectFactory.getJsonParser().parseJsonToText(modelNode.toString(), SonosAssignmentModel.class);
        // EventBus keeps sticky events per class, so this replaces the last SonosAssignmentModel
        // posted by any processor, and later subscribers receive only the newest one.
        EventBus.getDefault().postSticky(sonosFavaoriteCycleAssignmentModel);
    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
        SonosAssignmentList sonosAssignmentList = new SonosAssignmentList();
        JsonNode listNode = jsonNode.get(LeapResponseProcessorEnum.FavoriteCycleAssignments.toString());
        // Each element is turned back into JSON text and parsed on its own; an empty array still
        // posts an empty list.
        for (JsonNode node : listNode) {
            SonosAssignmentModel sonosFavaoriteCycleAssignmentModel = ParserObjectFactory.getJsonParser().parseJsonToText(node.toString(), SonosAssignmentModel.class);
            sonosAssignmentList.add(sonosFavaoriteCycleAssignmentModel);
        }
        EventBus.getDefault().postSticky(sonosAssignmentList);
    }
}
