/*
 * Parses definition responses for Sonos play assignments into SonosPlayAssignmentModel objects and
 * publishes them as sticky EventBus events. A single model is read under SonosPlayAssignment, or a
 * SonosPlayAssignmentList is built from the SonosPlayAssignments array.
 */
package com.dradalor.lutronconnect.communication.leap.processors.sonos;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapenum.LeapResponseProcessorEnum;
import com.dradalor.leaplib.leapmodel.sonos.SonosPlayAssignmentList;
import com.dradalor.leaplib.leapmodel.sonos.SonosPlayAssignmentModel;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class SonosPlayAssignmentDefinitionProcessor implements ILeapResponseProcessor {
    @Override
    public void parseMultipleStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
        // The key must be in the response, because Jackson's get returns null otherwise.
        JsonNode modelNode = jsonNode.get(LeapResponseProcessorEnum.SonosPlayAssignment.toString());
        SonosPlayAssignmentModel sonosAssignmentModel = ParserObjectFactory.getJsonParser().parseJsonToText(modelNode.toString(), SonosPlayAssignmentModel.class);
        // Unlike the other assignment processors, this one posts its own model class, so their
        // posts do not overwrite its sticky event.
        EventBus.getDefault().postSticky(sonosAssignmentModel);
    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
        SonosPlayAssignmentList sonosAssignmentList = new SonosPlayAssignmentList();
        JsonNode listNode = jsonNode.get(LeapResponseProcessorEnum.SonosPlayAssignments.toString());
        // Each element is parsed separately from its own JSON text, in array order; an empty array
        // still yields an empty list that gets posted.
        for (JsonNode node : listNode) {
            SonosPlayAssignmentModel sonosAssignmentModel = ParserObjectFactory.getJsonParser().parseJsonToText(node.toString(), SonosPlayAssignmentModel.class);
            sonosAssignmentList.add(sonosAssignmentModel);
        }
        EventBus.getDefault().postSticky(sonosAssignmentList);
    }
}
