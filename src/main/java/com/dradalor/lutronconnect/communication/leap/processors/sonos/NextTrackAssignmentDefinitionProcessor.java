/*
 * Parses definition responses for next-track assignments into SonosAssignmentModel objects and
 * publishes each result as a sticky EventBus event. A single model is read under
 * NextTrackAssignment, and a SonosAssignmentList is read under NextTrackAssignments.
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

public class NextTrackAssignmentDefinitionProcessor implements ILeapResponseProcessor {
    @Override
    public void parseMultipleStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
        // The response must hold this key, because Jackson's get gives null for a missing field.
        JsonNode modelNode = jsonNode.get(LeapResponseProcessorEnum.NextTrackAssignment.toString());
        SonosAssignmentModel sonosNextTrackAssignmentModel = ParserObjectFactory.getJsonParser().parseJsonToText(modelNode.toString(), SonosAssignmentModel.class);
        // The other assignment processors post the same SonosAssignmentModel event class, so
        // subscribers see whichever of them posted last.
        EventBus.getDefault().postSticky(sonosNextTrackAssignmentModel);
    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
        // The list is built fresh for each response, so a new post fully replaces the earlier
        // sticky list instead of appending to it.
        SonosAssignmentList sonosAssignmentList = new SonosAssignmentList();
        JsonNode listNode = jsonNode.get(LeapResponseProcessorEnum.NextTrackAssignments.toString());
        // One model is made per array element, in response order.
        for (JsonNode node : listNode) {
            SonosAssignmentModel sonosNextTrackAssignmentModel = ParserObjectFactory.getJsonParser().parseJsonToText(node.toString(), SonosAssignmentModel.class);
            sonosAssignmentList.add(sonosNextTrackAssignmentModel);
        }
        EventBus.getDefault().postSticky(sonosAssignmentList);
    }
}
