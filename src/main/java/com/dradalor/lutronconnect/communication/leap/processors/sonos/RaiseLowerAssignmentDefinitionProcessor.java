/*
 * Parses definition responses for raise/lower assignments into SonosAssignmentModel objects and
 * publishes them as sticky EventBus events. Either one model comes from RaiseLowerAssignment, or a
 * SonosAssignmentList comes from the RaiseLowerAssignments array.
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

public class RaiseLowerAssignmentDefinitionProcessor implements ILeapResponseProcessor {
    @Override
    public void parseMultipleStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
        // Jackson's get returns null if RaiseLowerAssignment is absent, so the response must carry
        // it.
        JsonNode modelNode = jsonNode.get(LeapResponseProcessorEnum.RaiseLowerAssignment.toString());
        SonosAssignmentModel sonosRaiseLowerAssignmentModel = ParserObjectFactory.getJsonParser().parseJsonToText(modelNode.toString(), SonosAssignmentModel.class);
        // This event class is shared with the other assignment processors here, so the sticky slot
        // holds only whichever assignment was posted last.
        EventBus.getDefault().postSticky(sonosRaiseLowerAssignmentModel);
    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
        SonosAssignmentList sonosAssignmentList = new SonosAssignmentList();
        JsonNode listNode = jsonNode.get(LeapResponseProcessorEnum.RaiseLowerAssignments.toString());
        // Every element is serialized back to JSON and parsed alone, so three elements give three
        // list entries in the same order.
        for (JsonNode node : listNode) {
            SonosAssignmentModel sonosRaiseLowerAssignmentModel = ParserObjectFactory.getJsonParser().parseJsonToText(node.toString(), SonosAssignmentModel.class);
            sonosAssignmentList.add(sonosRaiseLowerAssignmentModel);
        }
        EventBus.getDefault().postSticky(sonosAssignmentList);
    }
}
