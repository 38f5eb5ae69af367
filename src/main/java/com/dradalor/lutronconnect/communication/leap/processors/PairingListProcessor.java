/*
 * Maps the PairingList child of a response body into a LeapPairingListModel and posts it sticky on
 * the EventBus. The other three callbacks throw UnsupportedOperationException instead of being
 * left empty, so sending a multiple-definition or status response here fails loudly instead of
 * being dropped without notice.
 */
package com.dradalor.lutronconnect.communication.leap.processors;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapmodel.pairing.LeapPairingListModel;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class PairingListProcessor
        implements ILeapResponseProcessor {

    @Override
    public void parseDefinitionAndNotify(JsonNode body, String url) throws IOException {
        JsonNode pairingListNode = body.get("PairingList");
        // A missing PairingList field makes get return null, and the toString call on it then
        // throws NullPointerException before any parsing happens.
        LeapPairingListModel leapPairingListModel = ParserObjectFactory.getJsonParser()
                .parseJsonToText(pairingListNode.toString(), LeapPairingListModel.class);
        EventBus.getDefault().postSticky(leapPairingListModel);
    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode body, String url) throws IOException {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    @Override
    public void parseStatusAndNotify(JsonNode body, String url) throws IOException {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    @Override
    public void parseMultipleStatusAndNotify(JsonNode body, String url) throws IOException {
        throw new UnsupportedOperationException("This method is not implemented");
    }
}
