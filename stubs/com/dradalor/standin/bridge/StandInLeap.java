/*
 * Part of the bridge stand-in (a stand-in for the home-lighting bridge device, which cannot be had
 * in a build or test): its LEAP channel (TLS 8090), as far as the app's core jobs and the integrated
 * services (StandInServices) use it. Zones are the project's outputs at href /zone/<IntegrationID>;
 * their UUIDs are the project's.
 */
package com.dradalor.standin.bridge;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Answers ping, /server, the LIP server's UUID/href lookups, /zone/status (read and subscribe;
 * subscribers get every later zone change), &lt;zone&gt;/status, and level commands on zones and
 * areas (/area/&lt;IntegrationID&gt;); the services' requests go to {@link StandInServices}.
 */
final class StandInLeap {

    private static final String LIP_SERVER_HREF = "/server/1";
    private static final String LEAP_SERVER_HREF = "/server/2";
    private static final String ZONE_PREFIX = "/zone/";
    private static final String AREA_PREFIX = "/area/";
    private static final String COMMAND_PROCESSOR = "/commandprocessor";
    static final String STATUS_CREATED = "201 Created";
    static final String STATUS_NO_CONTENT = "204 NoContent";

    private final BridgeStandIn mBridge;
    final StandInServices mServices;

    StandInLeap(BridgeStandIn bridge) {
        mBridge = bridge;
        mServices = new StandInServices(bridge, this);
    }

    void handle(BridgeStandIn.Session session, JsonNode request) {
        JsonNode header = request == null ? null : request.get("Header");
        String type = request == null || !request.hasNonNull("CommuniqueType") ? "" : request.get("CommuniqueType").asText();
        if (header == null || !header.hasNonNull("Url")) {
            session.send(exception(null, null, BridgeStandIn.STATUS_BAD_REQUEST, "Request has no Url"));
            return;
        }
        String url = header.get("Url").asText();
        String clientTag = header.hasNonNull("ClientTag") ? header.get("ClientTag").asText() : null;
        String responseType = type.replace("Request", "Response");

        if ("ReadRequest".equals(type) && "/server/status/ping".equals(url)) {
            ObjectNode body = mBridge.mMapper.createObjectNode();
            body.putObject("PingResponse").put("LEAPVersion", mBridge.getPairing().getLeapVersion());
            session.send(reply(responseType, url, clientTag, BridgeStandIn.STATUS_OK, "OnePingResponse", body));
        } else if ("ReadRequest".equals(type) && "/server".equals(url)) {
            ObjectNode body = mBridge.mMapper.createObjectNode();
            ArrayNode servers = body.putArray("Servers");
            servers.addObject().put("href", LIP_SERVER_HREF).put("Type", "LIP").put("EnableState", "Enabled");
            servers.addObject().put("href", LEAP_SERVER_HREF).put("Type", "LEAP").put("EnableState", "Enabled");
            session.send(reply(responseType, url, clientTag, BridgeStandIn.STATUS_OK, "MultipleServerDefinition", body));
        } else if ("CreateRequest".equals(type) && (LIP_SERVER_HREF + "/commandprocessor").equals(url)) {
            lookup(session, url, clientTag, request.path("Body").path("Command"));
        } else if ("CreateRequest".equals(type) && url.endsWith(COMMAND_PROCESSOR)
                && (url.startsWith(ZONE_PREFIX) || url.startsWith(AREA_PREFIX))) {
            goToLevel(session, url, clientTag, request.path("Body").path("Command"));
        } else if (("ReadRequest".equals(type) || "SubscribeRequest".equals(type)) && "/zone/status".equals(url)) {
            if ("SubscribeRequest".equals(type)) {
                session.mSubscribedToZoneStatus = true;
            }
            ObjectNode body = mBridge.mMapper.createObjectNode();
            ArrayNode statuses = body.putArray("ZoneStatuses");
            for (Map.Entry<Integer, Float> level : mBridge.levels().entrySet()) {
                StandInProject.Output output = mBridge.getProject().getOutputs().get(level.getKey());
                statuses.add(zoneStatus(output, level.getValue()));
            }
            session.send(reply(responseType, url, clientTag, BridgeStandIn.STATUS_OK, "MultipleZoneStatus", body));
        } else if ("ReadRequest".equals(type) && url.startsWith(ZONE_PREFIX) && url.endsWith("/status")) {
            StandInProject.Output output = outputForHref(url.substring(0, url.length() - "/status".length()));
            if (output == null) {
                session.send(exception(url, clientTag, BridgeStandIn.STATUS_NOT_FOUND, "No such zone"));
            } else {
                ObjectNode body = mBridge.mMapper.createObjectNode();
                body.set("ZoneStatus", zoneStatus(output, mBridge.getLevel(output.integrationId)));
                session.send(reply(responseType, url, clientTag, BridgeStandIn.STATUS_OK, "OneZoneStatus", body));
            }
        } else {
            ObjectNode reply = mServices.handle(type, url, clientTag, request.path("Body"));
            session.send(reply != null ? reply
                    : exception(url, clientTag, BridgeStandIn.STATUS_NOT_FOUND, "Not supported: " + type + " " + url));
        }
    }

    /** Pushes a zone's new level to every session subscribed to zone status. */
    void zoneChanged(StandInProject.Output output, float level) {
        ObjectNode body = mBridge.mMapper.createObjectNode();
        body.set("ZoneStatus", zoneStatus(output, level));
        ObjectNode message = reply("ReadResponse", ZONE_PREFIX + output.integrationId + "/status", null,
                BridgeStandIn.STATUS_OK, "OneZoneStatus", body);
        for (BridgeStandIn.Session session : mBridge.mSessions) {
            if (session.mIsLeap && session.mSubscribedToZoneStatus) {
                session.send(message);
            }
        }
    }

    /**
     * GoToDimmedLevel / GoToSwitchedLevel on a zone, GoToMixedLevel on an area (every light in it
     * and its sub-areas: dimmed ones to the dimmed level, switched ones to the switched level).
     */
    private void goToLevel(BridgeStandIn.Session session, String url, String clientTag, JsonNode command) {
        String target = url.substring(0, url.length() - COMMAND_PROCESSOR.length());
        String commandType = command.path("CommandType").asText();
        Map<Integer, Float> levels = new HashMap<>();
        if (target.startsWith(ZONE_PREFIX) && outputForHref(target) != null) {
            StandInProject.Output output = outputForHref(target);
            if ("GoToDimmedLevel".equals(commandType) && command.path("DimmedLevelParameters").has("Level")) {
                levels.put(output.integrationId, (float) command.path("DimmedLevelParameters").path("Level").asDouble());
            } else if ("GoToSwitchedLevel".equals(commandType) && command.path("SwitchedLevelParameters").has("SwitchedLevel")) {
                levels.put(output.integrationId,
                        "On".equals(command.path("SwitchedLevelParameters").path("SwitchedLevel").asText()) ? 100f : 0f);
            } else {
                session.send(exception(url, clientTag, BridgeStandIn.STATUS_BAD_REQUEST, "Unsupported command " + commandType));
                return;
            }
        } else if (target.startsWith(AREA_PREFIX) && areaForHref(target) != null && "GoToMixedLevel".equals(commandType)) {
            JsonNode parameters = command.path("MixedLevelParameters");
            JsonNode dimmed = parameters.path("DimmedLevelParameters").path("Level");
            JsonNode switched = parameters.path("SwitchedLevelParameters").path("SwitchedLevel");
            for (Integer outputId : areaForHref(target).getAllOutputs()) {
                StandInProject.Output output = mBridge.getProject().getOutputs().get(outputId);
                if (!output.isLight()) {
                    continue;
                }
                if (output.isSwitched() && !switched.isMissingNode()) {
                    levels.put(outputId, "On".equals(switched.asText()) ? 100f : 0f);
                } else if (!output.isSwitched() && !dimmed.isMissingNode()) {
                    levels.put(outputId, (float) dimmed.asDouble());
                }
            }
        } else {
            session.send(exception(url, clientTag, BridgeStandIn.STATUS_NOT_FOUND, "No such target or command"));
            return;
        }
        mBridge.applyLevels(levels);
        session.send(reply("CreateResponse", url, clientTag, STATUS_CREATED, null, null));
    }

    /** LookupResource: UUIDs to hrefs, or hrefs to UUIDs. */
    private void lookup(BridgeStandIn.Session session, String url, String clientTag, JsonNode command) {
        if (!"LookupResource".equals(command.path("CommandType").asText())) {
            session.send(exception(url, clientTag, BridgeStandIn.STATUS_BAD_REQUEST, "Unknown command"));
            return;
        }
        ObjectNode body = mBridge.mMapper.createObjectNode();
        ArrayNode results = body.putArray("LookupResults");
        for (JsonNode item : command.path("LookupResourceParameters")) {
            ObjectNode result = results.addObject();
            ArrayNode found = result.putArray("Results");
            if (item.has("UUID")) {
                String uuid = item.get("UUID").asText();
                result.put("UUID", uuid);
                for (StandInProject.Output output : mBridge.getProject().getOutputs().values()) {
                    if (uuid.equals(output.uuid)) {
                        found.addObject().put("href", ZONE_PREFIX + output.integrationId);
                    }
                }
                for (StandInProject.Area area : mBridge.getProject().getAreas().values()) {
                    if (uuid.equals(area.uuid)) {
                        found.addObject().put("href", AREA_PREFIX + area.integrationId);
                    }
                }
                if (mServices.hrefForUuid(uuid) != null) {
                    found.addObject().put("href", mServices.hrefForUuid(uuid));
                }
            } else if (item.has("href")) {
                String href = item.get("href").asText();
                result.put("href", href);
                StandInProject.Output output = outputForHref(href);
                StandInProject.Area area = areaForHref(href);
                if (output != null) {
                    found.addObject().put("UUID", output.uuid);
                } else if (area != null) {
                    found.addObject().put("UUID", area.uuid);
                } else if (mServices.uuidForHref(href) != null) {
                    found.addObject().put("UUID", mServices.uuidForHref(href));
                }
            }
        }
        session.send(reply("CreateResponse", url, clientTag, STATUS_CREATED, "MultipleLookupResultDefinition", body));
    }

    StandInProject.Output outputForHref(String href) {
        if (!href.startsWith(ZONE_PREFIX)) {
            return null;
        }
        try {
            return mBridge.getProject().getOutputs().get(Integer.parseInt(href.substring(ZONE_PREFIX.length())));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private StandInProject.Area areaForHref(String href) {
        if (!href.startsWith(AREA_PREFIX)) {
            return null;
        }
        try {
            return mBridge.getProject().getAreas().get(Integer.parseInt(href.substring(AREA_PREFIX.length())));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private ObjectNode zoneStatus(StandInProject.Output output, Float level) {
        ObjectNode status = mBridge.mMapper.createObjectNode();
        status.put("href", ZONE_PREFIX + output.integrationId + "/status");
        status.putObject("Zone").put("href", ZONE_PREFIX + output.integrationId);
        float value = level == null ? 0f : level;
        if (output.isSwitched()) {
            status.put("SwitchedLevel", value > 0 ? "On" : "Off");
        } else {
            status.put("Level", value);
        }
        status.put("Availability", "Available");
        return status;
    }

    ObjectNode reply(String communiqueType, String url, String clientTag, String status,
                             String messageBodyType, JsonNode body) {
        ObjectNode reply = mBridge.mMapper.createObjectNode();
        reply.put("CommuniqueType", communiqueType);
        ObjectNode header = reply.putObject("Header");
        if (messageBodyType != null) {
            header.put("MessageBodyType", messageBodyType);
        }
        header.put("StatusCode", status);
        header.put("Url", url);
        if (clientTag != null) {
            header.put("ClientTag", clientTag);
        }
        if (body != null) {
            reply.set("Body", body);
        }
        return reply;
    }

    ObjectNode exception(String url, String clientTag, String status, String message) {
        ObjectNode body = mBridge.mMapper.createObjectNode();
        body.put("Message", message);
        return reply("ExceptionResponse", url == null ? "" : url, clientTag, status, "ExceptionDetail", body);
    }
}
