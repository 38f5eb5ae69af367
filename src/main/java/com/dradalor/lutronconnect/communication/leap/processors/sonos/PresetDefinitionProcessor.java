/*
 * Parses a definition response for a single preset into a LeapPresetModel and publishes it as a
 * sticky EventBus event; the list and status callbacks do nothing.
 */
package com.dradalor.lutronconnect.communication.leap.processors.sonos;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapenum.LeapResponseProcessorEnum;
import com.dradalor.leaplib.leapmodel.LeapPresetModel;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class PresetDefinitionProcessor implements ILeapResponseProcessor {
    @Override
    public void parseMultipleStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseStatusAndNotify(JsonNode jsonNode, String url) throws IOException {
    }

    @Override
    public void parseDefinitionAndNotify(JsonNode jsonNode, String url) throws IOException {
        // The Preset key must be present, since Jackson's get returns null for a missing field.
        JsonNode modelNode = jsonNode.get(LeapResponseProcessorEnum.Preset.toString());
        LeapPresetModel leapPresetModel = ParserObjectFactory.getJsonParser().parseJsonToText(modelNode.toString(), LeapPresetModel.class);
        // Subscribers that register later still get this model, because EventBus keeps the most
        // recent sticky event per class.
        EventBus.getDefault().postSticky(leapPresetModel);
    }
}
