/*
 * Parses definition responses for pause assignments into SonosAssignmentModel objects and
 * publishes them as sticky EventBus events. A single model is read under PauseAssignment, or a
 * SonosAssignmentList is built from the PauseAssignments array.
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

public class PauseAssignmentDefinitionProcessor implements ILeapResponseProcessor {
    @Override
    public void parseMultipleStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseStatusAndNotify(JsonNode jsonNode, String url) throws IOException {

    }

    @Override
    public void parseDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {

        // Jackson's get yields null for an absent key, so the response must include
        // PauseAssignment.
        JsonNode modelNode = jsonNode.get(LeapResponseProcessorEnum.PauseAssignment.toString());
        SonosAssignmentModel sonosPauseAssignmentModel = ParserObjectFactory.getJsonParser().parseJsonToText(modelNode.toString(), SonosAssignmentModel.class);
        // A subscriber that registers after this post still receives the model, because EventBus
        // keeps the latest sticky event of each class.
        EventBus.getDefault().postSticky(sonosPauseAssignmentModel);
    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
        SonosAssignmentList sonosAssignmentList = new SonosAssignmentList();
        JsonNode listNode = jsonNode.get(LeapResponseProcessorEnum.PauseAssignments.toString());
        // Elements are parsed one by one from their own JSON text, so a two-element array gives a
        // two-entry list and an empty array gives an empty one.
        for (JsonNode node : listNode) {
            SonosAssignmentModel sonosPauseAssignmentModel = ParserObjectFactory.getJsonParser().parseJsonToText(node.toString(), SonosAssignmentModel.class);
            sonosAssignmentList.add(sonosPauseAssignmentModel);
        }
        EventBus.getDefault().postSticky(sonosAssignmentList);
    }
}
