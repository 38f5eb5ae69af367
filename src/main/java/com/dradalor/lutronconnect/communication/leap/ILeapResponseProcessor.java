/*
 * Declares how LEAP JSON responses are parsed into status or definition models and broadcast, with
 * separate single and multiple entry variants, each able to throw IOException while parsing.
 */
package com.dradalor.lutronconnect.communication.leap;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public interface ILeapResponseProcessor {
    String TAG = ILeapResponseProcessor.class.getSimpleName();
    // parses and broadcast status model
    void parseStatusAndNotify(JsonNode root, String type) throws IOException;
    void parseMultipleStatusAndNotify(JsonNode root, String type) throws IOException;

    // parses and broadcast definitions model
    void parseDefinitionAndNotify(JsonNode root, String type) throws IOException;
    void parseMultipleDefinitionAndNotify(JsonNode root, String type) throws IOException;
}
