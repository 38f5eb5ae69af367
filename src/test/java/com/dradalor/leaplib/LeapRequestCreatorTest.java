/*
 * Serializes requests from two request creators with the shared JSON parser and reads them back.
 * The update request is read as a raw JsonNode tree to check key names on the wire. The read
 * request is read back both as the model and as text.
 */
package com.dradalor.leaplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dradalor.leaplib.leapenum.CommuniqueTypeEnum;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.LeapTuningSettingModel;
import com.dradalor.leaplib.requestcreator.TuningSettingRequestCreator;
import com.dradalor.leaplib.requestcreator.ZoneStatusRequestCreator;
import com.dradalor.sharedutils.parser.ParserFactory;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

/** LEAP requests as the app sends them: built by the request creators, written as JSON. */
public class LeapRequestCreatorTest {

    @Test
    public void updateRequestCarriesTheModelUnderItsBodyKey() throws Exception {
        LeapTuningSettingModel tuning = new LeapTuningSettingModel();
        // The href becomes the request URL, as the Header.Url assert below shows.
        tuning.setHref("/tuningsettings/7");
        tuning.setHighEndTrim(90.0);
        tuning.setLowEndTrim(5.0);

        LeapRequestResponseModel request = TuningSettingRequestCreator.getUpdateRequest(tuning);
        // Going through text means the asserts see the field names actually written, not the
        // model's getters.
        String json = ParserFactory.getJsonParser().parseToString(request);
        // Read as a JsonNode rather than the model so the exact keys CommuniqueType, Header, Body
        // and TuningSettings are checked.
        JsonNode wire = (JsonNode) ParserFactory.getJsonParser().parse(json, JsonNode.class);

        assertEquals("UpdateRequest", wire.get("CommuniqueType").asText());
        assertEquals("/tuningsettings/7", wire.get("Header").get("Url").asText());
        // A delta of 0 works because 90.0 and 5.0 are exact in binary and must come back
        // unchanged.
        assertEquals(90.0, wire.get("Body").get("TuningSettings").get("HighEndTrim").asDouble(), 0);
        assertEquals(5.0, wire.get("Body").get("TuningSettings").get("LowEndTrim").asDouble(), 0);
    }

    @Test
    public void readRequestHasNoBody() throws Exception {
        // A bulk read of zone status carries no model, so it has no body.
        LeapRequestResponseModel request = ZoneStatusRequestCreator.getBulkReadRequest();
        String json = ParserFactory.getJsonParser().parseToString(request);
        LeapRequestResponseModel back =
                (LeapRequestResponseModel) ParserFactory.getJsonParser().parse(json, LeapRequestResponseModel.class);

        assertEquals(CommuniqueTypeEnum.ReadRequest, back.getCommuniqueType());
        assertEquals("/zone/status", back.getHeader().getUrl());
        assertNull(back.getBody());
        // Besides a null body after reading back, the text must lack the key: the serializer
        // leaves the field out instead of writing "Body": null.
        assertFalse(json.contains("\"Body\""));
    }
}
