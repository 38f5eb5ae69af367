/*
 * Converts an error response body into a LeapExceptionDetailModel, adds the request URL and the
 * header's status code, and posts it sticky on the EventBus. The header is captured at
 * construction, so each instance reports the status code of the header it was built with; only
 * parseDefinitionAndNotify does anything.
 */
package com.dradalor.lutronconnect.communication.leap.processors;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapmodel.LeapHeaderModel;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;
import com.dradalor.lutronconnect.model.LeapExceptionDetailModel;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class LeapExceptionProcessor implements ILeapResponseProcessor {

    private LeapHeaderModel mHeader;

    public LeapExceptionProcessor(LeapHeaderModel header) {
        this.mHeader = header;
    }

    @Override
    public void parseDefinitionAndNotify(JsonNode body, String url) throws IOException {
        // The whole body is turned back into JSON text and mapped onto the model, rather than a
        // named child node, so the detail fields are expected at the top level of the body.
        LeapExceptionDetailModel leapExceptionDetailModel = ParserObjectFactory.getJsonParser()
                .parseJsonToText(body.toString(), LeapExceptionDetailModel.class);
        leapExceptionDetailModel.setUrl(url);

        // Here we need the error code from the leap header
        leapExceptionDetailModel.setStatusCode(mHeader.getStatusCode());

        EventBus.getDefault().postSticky(leapExceptionDetailModel);
    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode body, String url) throws IOException {

    }

    @Override
    public void parseStatusAndNotify(JsonNode body, String url) throws IOException {

    }

    @Override
    public void parseMultipleStatusAndNotify(JsonNode body, String url) throws IOException {

    }
}
