/*
 * Builds occupancy-group requests: bulk reads of all groups or of one area's groups, a read and a
 * subscription on the shared "/occupancygroup/status" path, and test commands posted to a group's
 * command processor.
 */
package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapenum.CommandTypeEnum;
import com.dradalor.leaplib.leapmodel.LeapCommandModel;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;

import java.io.IOException;

public class OccupancyGroupRequestCreator extends BaseRequestCreator {

    public static LeapRequestResponseModel getBulkReadRequest() {
        return getBaseReadRequest("/occupancygroup");
    }

    /**
     * Scopes the bulk read to one area by suffixing its href, so "/area/4" gives
     * "/area/4/occupancygroup".
     */
    public static LeapRequestResponseModel getBulkReadRequest(String areaHref) {
        return getBaseReadRequest(areaHref + "/occupancygroup");
    }

    public static LeapRequestResponseModel getTestOccupiedActionCommandRequest(
            String occupancyGroupHref) throws IOException {
        return getOccupancyActionCommandRequest(occupancyGroupHref,
                CommandTypeEnum.TestOccupiedAction);
    }

    public static LeapRequestResponseModel getTestUnoccupiedActionCommandRequest(
            String occupancyGroupHref) throws IOException {
        return getOccupancyActionCommandRequest(occupancyGroupHref,
                CommandTypeEnum.TestUnoccupiedAction);
    }

    /**
     * Both test commands share this method and differ only in command type. The body is
     * {"Command": serialized command}, posted to the group href plus "/commandprocessor".
     */
    private static LeapRequestResponseModel getOccupancyActionCommandRequest(
            String occupancyGroupHref, CommandTypeEnum commandType) throws IOException {

        final LeapCommandModel command = new LeapCommandModel();
        command.setCommandType(commandType);

        return getBaseCreateRequest(occupancyGroupHref + "/commandprocessor",
                "Command", command);
    }

    public static LeapRequestResponseModel getOccupancyStatusBulkReadRequest() {
        return getBaseReadRequest("/occupancygroup/status");
    }

    /**
     * Unlike the bulk read of the same path, this request's header is flagged to omit the client
     * tag.
     */
    public static LeapRequestResponseModel getOccupancyStatusSubscribeRequest() {
        return getBaseSubscribeRequest("/occupancygroup/status");
    }

}
