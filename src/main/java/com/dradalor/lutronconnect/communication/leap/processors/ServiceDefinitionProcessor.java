/*
 * Turns the service entries of a response into typed models, choosing the model by each entry's
 * Type field, and posts them sticky on the EventBus. A single Service object is mapped only when
 * its type is one of two recognised strings. A Services array is walked entry by entry, four type
 * strings are recognised there, and the matching models are gathered into one LeapBaseServiceList.
 * An entry with an unknown or missing type is logged as an error and skipped; it does not fail the
 * whole response.
 */
package com.dradalor.lutronconnect.communication.leap.processors;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapenum.LeapResponseProcessorEnum;
import com.dradalor.leaplib.leapmodel.KetraServiceModel;
import com.dradalor.leaplib.leapmodel.LeapBaseServiceList;
import com.dradalor.leaplib.leapmodel.sonos.SonosServiceModel;
import com.dradalor.leaplib.leapmodel.voicealias.alexa.AlexaServiceModel;
import com.dradalor.leaplib.leapmodel.voicealias.googleHome.GoogleHomeServiceModel;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class ServiceDefinitionProcessor implements ILeapResponseProcessor {
    @Override
    public void parseDefinitionAndNotify(JsonNode body, String url) throws IOException {
        JsonNode service = body.get(LeapResponseProcessorEnum.Service.toString());
        // The type decides which model class the same service JSON is parsed into. Each branch
        // below therefore posts an event of a different class, and only subscribers to that class
        // receive it.
        JsonNode type = service.get(LeapResponseProcessorEnum.Type.toString());
        // The literal is on the left of equals, so a Type whose textValue is null, such as a
        // numeric Type, falls through to the error log instead of throwing.
        if ("Sonos".equals(type.textValue())) {
            SonosServiceModel serviceDefinitionModel = ParserObjectFactory.getJsonParser()
                    .parseJsonToText(service.toString(), SonosServiceModel.class);
            EventBus.getDefault().postSticky(serviceDefinitionModel);
        } else if ("Alexa".equals(type.textValue())) {
            AlexaServiceModel serviceDefinitionModel = ParserObjectFactory.getJsonParser()
                    .parseJsonToText(service.toString(), AlexaServiceModel.class);
            EventBus.getDefault().postSticky(serviceDefinitionModel);
        } else {
            // On this path nothing is posted for an unrecognised type, so a subscriber waiting for
            // a single service gets no event.
            AppLog.e("Invalid Service Type received in LEAP response.");
        }
    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode body, String url) throws IOException {
        JsonNode services = body.get(LeapResponseProcessorEnum.Services.toString());
        LeapBaseServiceList results = new LeapBaseServiceList();
        // Entries are handled one at a time: an unknown or typeless entry is logged and the loop
        // moves on. The posted list holds only recognised services, in array order.
        for (JsonNode service : services) {
            JsonNode type = service.get(LeapResponseProcessorEnum.Type.toString());
            if (type != null) {
                String typeString = type.textValue();
                // The case labels must match the Type text exactly, including letter case; any
                // other spelling goes to default.
                switch (typeString) {
                    case "Sonos":
                        results.add(ParserObjectFactory.getJsonParser().parseJsonToText(service.toString(), SonosServiceModel.class));
                        break;
                    case "Alexa":
                        results.add(ParserObjectFactory.getJsonParser().parseJsonToText(service.toString(), AlexaServiceModel.class));
                        break;
                    case "GoogleHome":
                        results.add(ParserObjectFactory.getJsonParser().parseJsonToText(service.toString(), GoogleHomeServiceModel.class));
                        break;
                    case "Ketra":
                        results.add(ParserObjectFactory.getJsonParser().parseJsonToText(service.toString(), KetraServiceModel.class));
                        break;
                    default:
                        AppLog.e("Invalid Service Type received in LEAP response.");
                        break;
                }
            } else {
                AppLog.e("Null Service Type received in LEAP response.");
            }
        }
        // The list is posted even when every entry was skipped, as an empty LeapBaseServiceList.
        EventBus.getDefault().postSticky(results);
    }

    @Override
    public void parseStatusAndNotify(JsonNode body, String url) throws IOException {

    }

    @Override
    public void parseMultipleStatusAndNotify(JsonNode body, String url) throws IOException {

    }
}
