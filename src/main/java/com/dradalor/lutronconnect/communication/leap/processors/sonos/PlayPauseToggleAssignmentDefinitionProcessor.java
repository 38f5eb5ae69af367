/*
 * Parses definition responses for play/pause toggle assignments into SonosAssignmentModel objects
 * and publishes them as sticky EventBus events. A single model is read under
 * PlayPauseToggleAssignment, or an array under PlayPauseToggleAssignments.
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

public class PlayPauseToggleAssignmentDefinitionProcessor implements ILeapResponseProcessor {
    @Override
    public void parseMultipleStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
        // The response must contain this key; Jackson's get returns null without it.
        JsonNode modelNode = jsonNode.get(LeapResponseProcessorEnum.PlayPauseToggleAssignment.toString());
        SonosAssignmentModel sonosPlayPauseToggleAssignmentModel = ParserObjectFactory.getJsonParser().parseJsonToText(modelNode.toString(), SonosAssignmentModel.class);
        // Sticky events are keyed by class, so this replaces any SonosAssignmentModel posted by
        // the pause, next-track or other assignment processors.
        EventBus.getDefault().postSticky(sonosPlayPauseToggleAssignmentModel);
    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
        SonosAssignmentList sonosAssignmentList = new SonosAssignmentList();
        JsonNode listNode = jsonNode.get(LeapResponseProcessorEnum.PlayPauseToggleAssignments.toString());
        // Each array element is rendered to JSON text and parsed separately, which keeps response
        // order.
        for (JsonNode node : listNode) {
            SonosAssignmentModel sonosPlayPauseToggleAssignmentModel = ParserObjectFactory.getJsonParser().parseJsonToText(node.toString(), SonosAssignmentModel.class);
            sonosAssignmentList.add(sonosPlayPauseToggleAssignmentModel);
        }
        // The list is posted even if the array was empty.
        EventBus.getDefault().postSticky(sonosAssignmentList);
    }
}
