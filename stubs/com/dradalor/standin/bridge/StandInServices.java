/*
 * Part of the bridge stand-in (a stand-in for the home-lighting bridge device, which cannot be had
 * in a build or test): the services the bridge integrates, on its LEAP channel. The voice
 * assistants (Alexa, Google Home) with the spoken names (aliases) of the project's scenes (keypad
 * buttons, /button/<UUID>) and zones, and the Alexa configuration that exposes them; the Sonos
 * household with its speakers and favourites, and the audio assignments of the project's button
 * presets (/preset/<UUID>); the Ketra hub and whether it is reachable.
 */
package com.dradalor.standin.bridge;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The services' state. What its caller sets: which services the bridge has (by default Alexa and
 * Google Home, and Ketra when the project has a Ketra project), the Sonos household's speakers and
 * favourites, and whether the Ketra hub is online. Aliases and audio assignments are what the app
 * creates, changes and deletes.
 */
public final class StandInServices {

    public static final String ALEXA = "Alexa";
    public static final String GOOGLE_HOME = "GoogleHome";
    public static final String SONOS = "Sonos";
    public static final String KETRA = "Ketra";

    /** The service types in the order of their hrefs, /service/1 to /service/4. */
    private static final List<String> TYPES = Arrays.asList(ALEXA, GOOGLE_HOME, SONOS, KETRA);
    private static final String ALIAS = "/alias";
    private static final String ALEXA_CONFIG = "/alexa/config";
    private static final String ASSOCIATED_ALIAS = ALEXA_CONFIG + "/associatedalias";
    private static final String GOOGLE_HOME_CONFIG = "/googlehome/config";
    private static final String HOUSEHOLD = href(SONOS) + "/household/1";
    private static final String BUTTON_PREFIX = "/button/";
    private static final String PRESET_PREFIX = "/preset/";
    /** The audio assignments a preset holds, each under /preset/<UUID>/<type in lower case>. */
    private static final List<String> ASSIGNMENT_TYPES = Arrays.asList("SonosPlayAssignment", "PauseAssignment",
            "PlayPauseToggleAssignment", "NextTrackAssignment", "FavoriteCycleAssignment", "RaiseLowerAssignment");
    private static final int KETRA_HUB_UNREACHABLE = 1;

    private final BridgeStandIn mBridge;
    private final StandInLeap mLeap;
    private final Set<String> mButtons = new HashSet<>();
    private final Set<String> mPresets = new HashSet<>();
    private final Set<String> mServices = new HashSet<>();
    private boolean mKetraHubOnline = true;
    private final List<ObjectNode> mSpeakers = new ArrayList<>();
    private final List<ObjectNode> mFavorites = new ArrayList<>();
    /** Aliases and audio assignments by href; an assignment's Parent is its preset. */
    private final Map<String, ObjectNode> mAliases = new LinkedHashMap<>();
    private final Map<String, ObjectNode> mAssignments = new LinkedHashMap<>();
    /** The aliases Alexa exposes: the alias href by the association's href. */
    private final Map<String, String> mAssociatedAliases = new LinkedHashMap<>();
    private int mNextId = 1;

    StandInServices(BridgeStandIn bridge, StandInLeap leap) {
        mBridge = bridge;
        mLeap = leap;
        mServices.add(ALEXA);
        mServices.add(GOOGLE_HOME);
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(
                    new InputSource(new StringReader(bridge.getProject().getXml())), new DefaultHandler() {
                        @Override
                        public void startElement(String uri, String localName, String qName, Attributes attrs) {
                            if ("Button".equals(qName) && attrs.getValue("UUID") != null) {
                                mButtons.add(attrs.getValue("UUID"));
                            } else if ("Preset".equals(qName) && attrs.getValue("UUID") != null) {
                                mPresets.add(attrs.getValue("UUID"));
                            } else if ("KetraProject".equals(qName)) {
                                mServices.add(KETRA);
                            }
                        }
                    });
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalArgumentException("Project XML could not be read", e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // What the caller sets

    /** The services the bridge has: any of {@link #ALEXA}, {@link #GOOGLE_HOME}, {@link #SONOS}, {@link #KETRA}. */
    public synchronized void setServices(String... types) {
        mServices.clear();
        mServices.addAll(Arrays.asList(types));
    }

    /** Adds a speaker (a Sonos room) to the household, e.g. ("Kitchen", "Play1"). */
    public synchronized void addSonosSpeaker(String name, String speakerType) {
        ObjectNode speaker = mBridge.mMapper.createObjectNode();
        speaker.put("href", HOUSEHOLD + "/speaker/" + (mSpeakers.size() + 1)).putObject("Parent").put("href", HOUSEHOLD);
        mSpeakers.add(speaker.put("Name", name).put("SpeakerType", speakerType));
    }

    /** Adds a favourite (a station or playlist) to the household. */
    public synchronized void addSonosFavorite(String name) {
        ObjectNode favorite = mBridge.mMapper.createObjectNode();
        favorite.put("href", HOUSEHOLD + "/favorite/" + (mFavorites.size() + 1)).putObject("Parent").put("href", HOUSEHOLD);
        mFavorites.add(favorite.put("Name", name));
    }

    public synchronized void setKetraHubOnline(boolean online) {
        mKetraHubOnline = online;
    }

    // ---------------------------------------------------------------------------------------
    // What the app stored

    /** The aliases' names by the href of what they name (/zone/<IntegrationID>, /button/<UUID>). */
    public synchronized Map<String, String> getAliasNames() {
        Map<String, String> names = new LinkedHashMap<>();
        for (ObjectNode alias : mAliases.values()) {
            names.put(alias.path("Resource").path("href").asText(), alias.path("Name").asText());
        }
        return names;
    }

    /** The Sonos play assignments of a button preset, each as "<favourite> on <speaker>, <speaker>". */
    public synchronized List<String> getSonosPlayAssignments(String presetUuid) {
        List<String> assignments = new ArrayList<>();
        for (ObjectNode assignment : assignmentsOf(PRESET_PREFIX + presetUuid, ASSIGNMENT_TYPES.get(0))) {
            List<String> speakers = new ArrayList<>();
            for (JsonNode speaker : assignment.path("Speakers")) {
                speakers.add(name(mSpeakers, speaker.path("Speaker").path("href").asText()));
            }
            assignments.add(name(mFavorites, assignment.path("Favorite").path("href").asText()) + " on "
                    + String.join(", ", speakers));
        }
        return assignments;
    }

    // ---------------------------------------------------------------------------------------
    // LEAP

    /** The href of a button or preset of the project, for the UUID lookup; null for other UUIDs. */
    String hrefForUuid(String uuid) {
        return mButtons.contains(uuid) ? BUTTON_PREFIX + uuid : mPresets.contains(uuid) ? PRESET_PREFIX + uuid : null;
    }

    /** The UUID of a button or preset href, for the href lookup; null for other hrefs. */
    String uuidForHref(String href) {
        if (href.startsWith(BUTTON_PREFIX) && mButtons.contains(href.substring(BUTTON_PREFIX.length()))) {
            return href.substring(BUTTON_PREFIX.length());
        }
        return href.startsWith(PRESET_PREFIX) && mPresets.contains(href.substring(PRESET_PREFIX.length()))
                ? href.substring(PRESET_PREFIX.length()) : null;
    }

    /**
     * Answers a request on the services, their configurations, aliases, the Sonos household and
     * button presets; null when the url is none of these (or its service is missing).
     */
    synchronized ObjectNode handle(String type, String url, String clientTag, JsonNode body) {
        boolean read = "ReadRequest".equals(type);
        String responseType = type.replace("Request", "Response");
        if (read && "/service".equals(url)) {
            if (mServices.isEmpty()) {
                return mLeap.reply(responseType, url, clientTag, StandInLeap.STATUS_NO_CONTENT, null, null);
            }
            ObjectNode services = mBridge.mMapper.createObjectNode();
            ArrayNode list = services.putArray("Services");
            for (String serviceType : TYPES) {
                if (mServices.contains(serviceType)) {
                    list.add(service(serviceType));
                }
            }
            return ok(responseType, url, clientTag, "MultipleServiceDefinition", services);
        }
        for (String serviceType : mServices) {
            if (read && href(serviceType).equals(url)) {
                return ok(responseType, url, clientTag, "OneServiceDefinition", wrap("Service", service(serviceType)));
            }
        }
        if (mServices.contains(ALEXA) && (url.equals(ALIAS) || url.startsWith(ALIAS + "/") || url.startsWith(ALEXA_CONFIG))) {
            return voice(type, responseType, url, clientTag, body);
        }
        if (read && mServices.contains(GOOGLE_HOME) && GOOGLE_HOME_CONFIG.equals(url)) {
            ObjectNode configuration = mBridge.mMapper.createObjectNode().put("href", url);
            configuration.putObject("Follows").put("href", ALEXA_CONFIG);
            return ok(responseType, url, clientTag, "OneGoogleHomeConfigurationDefinition",
                    wrap("GoogleHomeConfiguration", configuration));
        }
        if (read && mServices.contains(SONOS) && url.startsWith(href(SONOS) + "/household")) {
            return household(responseType, url, clientTag);
        }
        if (url.startsWith(PRESET_PREFIX) || (mServices.contains(SONOS) && "DeleteRequest".equals(type))) {
            return audio(type, responseType, url, clientTag, body);
        }
        return null;
    }

    private ObjectNode voice(String type, String responseType, String url, String clientTag, JsonNode body) {
        if ("ReadRequest".equals(type) && ALIAS.equals(url)) {
            ObjectNode aliases = mBridge.mMapper.createObjectNode();
            aliases.putArray("Aliases").addAll(mAliases.values());
            return ok(responseType, url, clientTag, "MultipleAliasDefinition", aliases);
        } else if ("CreateRequest".equals(type) && ALIAS.equals(url)) {
            return storeAlias(ALIAS + "/" + mNextId++, responseType, url, clientTag, body);
        } else if (mAliases.containsKey(url)) {
            if ("ReadRequest".equals(type)) {
                return ok(responseType, url, clientTag, "OneAliasDefinition", wrap("Alias", mAliases.get(url)));
            } else if ("UpdateRequest".equals(type)) {
                return storeAlias(url, responseType, url, clientTag, body);
            } else if ("DeleteRequest".equals(type)) {
                mAliases.remove(url);
                mAssociatedAliases.values().removeIf(url::equals);
                return mLeap.reply(responseType, url, clientTag, StandInLeap.STATUS_NO_CONTENT, null, null);
            }
        } else if ("ReadRequest".equals(type) && ALEXA_CONFIG.equals(url)) {
            ObjectNode configuration = mBridge.mMapper.createObjectNode().put("href", url);
            ArrayNode aliases = configuration.putArray("AssociatedAliases");
            ArrayNode buttons = configuration.putArray("AssociatedButtons");
            ArrayNode zones = configuration.putArray("AssociatedZones");
            for (Map.Entry<String, String> association : mAssociatedAliases.entrySet()) {
                aliases.addObject().put("href", association.getKey()).putObject("Resource").put("href", association.getValue());
                String resource = mAliases.get(association.getValue()).path("Resource").path("href").asText();
                (resource.startsWith(BUTTON_PREFIX) ? buttons : zones).addObject().putObject("Resource").put("href", resource);
            }
            return ok(responseType, url, clientTag, "OneAlexaConfigurationDefinition", wrap("AlexaConfiguration", configuration));
        } else if ("CreateRequest".equals(type) && ASSOCIATED_ALIAS.equals(url)) {
            String alias = body.path("AssociatedResource").path("Resource").path("href").asText();
            if (!mAliases.containsKey(alias)) {
                return mLeap.exception(url, clientTag, BridgeStandIn.STATUS_NOT_FOUND, "No such alias " + alias);
            }
            // an alias is exposed once: associating it again answers with its association
            String association = ASSOCIATED_ALIAS + "/" + mNextId++;
            for (Map.Entry<String, String> existing : mAssociatedAliases.entrySet()) {
                association = existing.getValue().equals(alias) ? existing.getKey() : association;
            }
            mAssociatedAliases.put(association, alias);
            ObjectNode resource = mBridge.mMapper.createObjectNode().put("href", association);
            resource.putObject("Resource").put("href", alias);
            return reply(responseType, url, clientTag, StandInLeap.STATUS_CREATED, "OneAssociatedResourceDefinition",
                    wrap("AssociatedResource", resource));
        }
        return null;
    }

    /** Creates or replaces an alias: its name for a zone or button of the project. */
    private ObjectNode storeAlias(String href, String responseType, String url, String clientTag, JsonNode body) {
        JsonNode alias = body.path("Alias");
        String resource = alias.path("Resource").path("href").asText();
        if (alias.path("Name").asText().trim().isEmpty()
                || (mLeap.outputForHref(resource) == null && uuidForHref(resource) == null)) {
            return mLeap.exception(url, clientTag, BridgeStandIn.STATUS_BAD_REQUEST, "An alias needs a name and a zone or button");
        }
        ObjectNode stored = mBridge.mMapper.createObjectNode().put("href", href).put("Name", alias.path("Name").asText());
        stored.putObject("Resource").put("href", resource);
        mAliases.put(href, stored);
        return reply(responseType, url, clientTag, href.equals(url) ? BridgeStandIn.STATUS_OK : StandInLeap.STATUS_CREATED,
                "OneAliasDefinition", wrap("Alias", stored));
    }

    private ObjectNode household(String responseType, String url, String clientTag) {
        if ((href(SONOS) + "/household").equals(url)) {
            ObjectNode household = mBridge.mMapper.createObjectNode().put("href", HOUSEHOLD);
            ArrayNode speakers = household.putArray("Speakers");
            for (ObjectNode speaker : mSpeakers) {
                speakers.addObject().put("href", speaker.get("href").asText());
            }
            ArrayNode favorites = household.putArray("Favorites");
            for (ObjectNode favorite : mFavorites) {
                favorites.addObject().put("href", favorite.get("href").asText());
            }
            ObjectNode households = mBridge.mMapper.createObjectNode();
            households.putArray("SonosHouseholds").add(household);
            return ok(responseType, url, clientTag, "MultipleSonosHouseholdDefinition", households);
        } else if ((HOUSEHOLD + "/speaker").equals(url)) {
            ObjectNode speakers = mBridge.mMapper.createObjectNode();
            speakers.putArray("SonosSpeakers").addAll(mSpeakers);
            return ok(responseType, url, clientTag, "MultipleSonosSpeakerDefinition", speakers);
        } else if ((HOUSEHOLD + "/favorite").equals(url)) {
            ObjectNode favorites = mBridge.mMapper.createObjectNode();
            favorites.putArray("SonosFavorites").addAll(mFavorites);
            return ok(responseType, url, clientTag, "MultipleSonosFavoriteDefinition", favorites);
        }
        return null;
    }

    /** A preset with its audio assignments; reading, creating and deleting the assignments. */
    private ObjectNode audio(String type, String responseType, String url, String clientTag, JsonNode body) {
        if ("DeleteRequest".equals(type)) {
            if (mAssignments.remove(url) == null) {
                return null;
            }
            return mLeap.reply(responseType, url, clientTag, StandInLeap.STATUS_NO_CONTENT, null, null);
        }
        String[] parts = url.substring(PRESET_PREFIX.length()).split("/", -1);
        String preset = PRESET_PREFIX + parts[0];
        if (!mPresets.contains(parts[0]) || parts.length > 2) {
            return null;
        }
        if (parts.length == 1 && "ReadRequest".equals(type)) {
            ObjectNode definition = mBridge.mMapper.createObjectNode().put("href", preset);
            for (String assignmentType : ASSIGNMENT_TYPES) {
                ArrayNode hrefs = definition.putArray(assignmentType + "s");
                for (ObjectNode assignment : assignmentsOf(preset, assignmentType)) {
                    hrefs.addObject().put("href", assignment.get("href").asText());
                }
            }
            return ok(responseType, url, clientTag, "OnePresetDefinition", wrap("Preset", definition));
        }
        String assignmentType = null;
        for (String candidate : ASSIGNMENT_TYPES) {
            if (parts.length == 2 && mServices.contains(SONOS) && candidate.toLowerCase(Locale.US).equals(parts[1])) {
                assignmentType = candidate;
            }
        }
        if (assignmentType == null) {
            return null;
        } else if ("ReadRequest".equals(type)) {
            ObjectNode assignments = mBridge.mMapper.createObjectNode();
            assignments.putArray(assignmentType + "s").addAll(assignmentsOf(preset, assignmentType));
            return ok(responseType, url, clientTag, "Multiple" + assignmentType + "Definition", assignments);
        } else if ("CreateRequest".equals(type) && body.path(assignmentType).isObject()) {
            ObjectNode assignment = ((ObjectNode) body.get(assignmentType)).deepCopy();
            String href = "/" + parts[1] + "/" + mNextId++;
            assignment.put("href", href).putObject("Parent").put("href", preset);
            mAssignments.put(href, assignment);
            return reply(responseType, url, clientTag, StandInLeap.STATUS_CREATED, "One" + assignmentType + "Definition",
                    wrap(assignmentType, assignment));
        }
        return null;
    }

    private List<ObjectNode> assignmentsOf(String preset, String assignmentType) {
        List<ObjectNode> assignments = new ArrayList<>();
        for (ObjectNode assignment : mAssignments.values()) {
            if (assignment.path("Parent").path("href").asText().equals(preset)
                    && assignment.get("href").asText().startsWith("/" + assignmentType.toLowerCase(Locale.US) + "/")) {
                assignments.add(assignment);
            }
        }
        return assignments;
    }

    private ObjectNode service(String serviceType) {
        ObjectNode service = mBridge.mMapper.createObjectNode().put("href", href(serviceType)).put("Type", serviceType);
        if (ALEXA.equals(serviceType)) {
            service.putObject("AlexaProperties").putObject("Configuration").put("href", ALEXA_CONFIG);
        } else if (GOOGLE_HOME.equals(serviceType)) {
            service.putObject("GoogleHomeProperties").putObject("Configuration").put("href", GOOGLE_HOME_CONFIG);
        } else if (SONOS.equals(serviceType)) {
            service.putObject("SonosProperties").putArray("Households").addObject().put("href", HOUSEHOLD);
        } else if (KETRA.equals(serviceType)) {
            ArrayNode errors = service.putObject("KetraProperties").putArray("Errors");
            if (!mKetraHubOnline) {
                errors.addObject().put("ErrorCode", KETRA_HUB_UNREACHABLE).put("Details", "The Ketra hub does not answer");
            }
        }
        return service;
    }

    private static String href(String serviceType) {
        return "/service/" + (TYPES.indexOf(serviceType) + 1);
    }

    private static String name(List<ObjectNode> items, String href) {
        for (ObjectNode item : items) {
            if (item.get("href").asText().equals(href)) {
                return item.get("Name").asText();
            }
        }
        return href;
    }

    private ObjectNode wrap(String name, JsonNode node) {
        ObjectNode wrapper = mBridge.mMapper.createObjectNode();
        wrapper.set(name, node);
        return wrapper;
    }

    private ObjectNode ok(String responseType, String url, String clientTag, String bodyType, JsonNode body) {
        return reply(responseType, url, clientTag, BridgeStandIn.STATUS_OK, bodyType, body);
    }

    private ObjectNode reply(String responseType, String url, String clientTag, String status, String bodyType, JsonNode body) {
        return mLeap.reply(responseType, url, clientTag, status, bodyType, body.deepCopy());
    }
}
