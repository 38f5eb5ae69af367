/*
 * Handles responses that carry a list of lookup results. Each element of the LookupResults array
 * is mapped to a LeapLookupResultsModel, and all of them are collected into one
 * LeapLookupResultsList that is posted sticky on the EventBus as a single event. The
 * single-definition and status callbacks are empty.
 */
package com.dradalor.lutronconnect.communication.leap.processors;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapenum.LeapResponseProcessorEnum;
import com.dradalor.leaplib.leapmodel.LeapLookupResultsList;
import com.dradalor.leaplib.leapmodel.LeapLookupResultsModel;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class LookupResultDefinitionProcessor
        implements ILeapResponseProcessor {
    @Override
    public void parseDefinitionAndNotify(JsonNode body, String url) throws IOException {

    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode body, String url) throws IOException {
        // The list is posted even if it stays empty: an empty LookupResults array gives an empty
        // LeapLookupResultsList event.
        LeapLookupResultsList leapLookupResultsList = new LeapLookupResultsList();
        JsonNode lookupResultsList = body.get(LeapResponseProcessorEnum.LookupResults.toString());
        for (JsonNode lookupResults : lookupResultsList) {
            // Each element is written back to JSON text and parsed on its own. If parsing any
            // element throws, the loop exits and nothing is posted for the response.
            LeapLookupResultsModel lookupResultsModel = ParserObjectFactory.getJsonParser()
                    .parseJsonToText(lookupResults.toString(), LeapLookupResultsModel.class);
            leapLookupResultsList.add(lookupResultsModel);
        }
        EventBus.getDefault().postSticky(leapLookupResultsList);
    }

    @Override
    public void parseStatusAndNotify(JsonNode body, String url) throws IOException {

    }

    @Override
    public void parseMultipleStatusAndNotify(JsonNode body, String url) throws IOException {

    }
}
