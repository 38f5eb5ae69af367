/*
 * Turns zone responses into models and posts them on the EventBus with plain post, so only
 * subscribers already registered receive them. The multiple-definition path parses the entire body
 * as a LeapZoneListModel. The single-status path maps the ZoneStatus child to one
 * LeapZoneStatusModel. The multiple-status path posts each zone status on its own and then the
 * full list.
 */
package com.dradalor.lutronconnect.communication.leap.processors;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapenum.LeapResponseProcessorEnum;
import com.dradalor.leaplib.leapmodel.LeapZoneStatusModel;
import com.dradalor.leaplib.leapmodel.LeapZoneStatusModelList;
import com.dradalor.leaplib.leapmodel.zone.LeapZoneListModel;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;
import com.dradalor.sharedutils.parser.ParserFactory;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class ZoneDefinitionProcessor
        implements ILeapResponseProcessor {

    @Override
    public void parseDefinitionAndNotify(JsonNode body, String url) throws IOException {

    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode body, String url) throws IOException {
        // The whole body is parsed here, not a child node, so LeapZoneListModel is mapped from the
        // top-level fields of the response.
        LeapZoneListModel leapZoneListModel = (LeapZoneListModel) ParserFactory.getJsonParser()
                .parse(body.toString(), LeapZoneListModel.class);

        AppLog.d(TAG, "Received zones. Time to post");

        EventBus.getDefault().post(leapZoneListModel);
    }

    @Override
    public void parseStatusAndNotify(JsonNode body, String url) throws IOException {
        JsonNode zoneStatusNode = body.get("ZoneStatus");

        LeapZoneStatusModel zoneStatus = (LeapZoneStatusModel) ParserFactory.getJsonParser()
                .parse(zoneStatusNode.toString(), LeapZoneStatusModel.class);

        AppLog.d("StatusDebug.", "Received zone status. Time to post");

        EventBus.getDefault().post(zoneStatus);
    }

    @Override
    public void parseMultipleStatusAndNotify(JsonNode body, String url) throws IOException {
        JsonNode zoneStatusesNode = body.get(LeapResponseProcessorEnum.ZoneStatuses.toString());
        LeapZoneStatusModelList leapZoneStatusesList = new LeapZoneStatusModelList();

        // For N statuses in the array, N single LeapZoneStatusModel events go out in array order,
        // followed by one LeapZoneStatusModelList event holding the same N models. A subscriber
        // listening for both event types therefore sees each status once alone and again inside
        // the list.
        for (JsonNode zoneStatus : zoneStatusesNode) {
            LeapZoneStatusModel model = ParserObjectFactory.getJsonParser()
                    .parseJsonToText(zoneStatus.toString(), LeapZoneStatusModel.class);
            EventBus.getDefault().post(model);
            leapZoneStatusesList.add(model);
        }

        AppLog.d("StatusDebug.", "Received zones status. Time to post");
        EventBus.getDefault().post(leapZoneStatusesList);
    }
}
