/*
 * Parses the ShadeGroupStatuses array of a response into a LeapShadeGroupStatusModelList and posts
 * it on the EventBus. The three definition and single-status callbacks are empty.
 */
package com.dradalor.lutronconnect.communication.leap.processors;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapenum.LeapResponseProcessorEnum;
import com.dradalor.leaplib.leapmodel.LeapShadeGroupStatusModel;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class ShadeGroupStatusDefinitionProcessor
        implements ILeapResponseProcessor {
    @Override
    public void parseDefinitionAndNotify(JsonNode body, String url) throws IOException {

    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode body, String url) throws IOException {

    }

    @Override
    public void parseStatusAndNotify(JsonNode body, String url) throws IOException {

    }

    @Override
    public void parseMultipleStatusAndNotify(JsonNode body, String url) throws IOException {
        JsonNode shadeGroupStatuses = body.get(LeapResponseProcessorEnum.ShadeGroupStatuses.toString());
        // The dedicated list subclass gives the event a distinct class, which subscribers can
        // declare as their parameter type to receive shade group statuses.
        LeapShadeGroupStatusModelList leapShadeGroupStatusesList = new LeapShadeGroupStatusModelList();
        for (JsonNode shadeGroupStatus : shadeGroupStatuses) {
            LeapShadeGroupStatusModel model = ParserObjectFactory.getJsonParser()
                    .parseJsonToText(shadeGroupStatus.toString(), LeapShadeGroupStatusModel.class);
            leapShadeGroupStatusesList.add(model);
        }
        AppLog.d("StatusDebug.", "posting shade group statuses");
        // This uses post, not postSticky, so only subscribers registered at this moment receive
        // it. A subscriber that registers later gets no earlier status list, unlike the sticky
        // definition events of the other processors.
        EventBus.getDefault().post(leapShadeGroupStatusesList);
    }
}
