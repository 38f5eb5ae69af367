/*
 * Parses one raw LEAP JSON response string, checks its header, and hands the result to the rest of
 * the app through the default EventBus instead of returning parsed objects. For success status
 * codes with no content, it posts an empty model picked by URL prefix and suffix, so subscribers
 * waiting for that event type still get an answer. For success codes with a body, it picks a
 * processor from the header's message body type and passes it the JSON body and the URL; the
 * processor handles parsing and notification. Error status codes are handled only when the body is
 * an exception detail.
 */
package com.dradalor.lutronconnect.communication.leap;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dradalor.leaplib.leapenum.LeapMessageBodyTypeEnum;
import com.dradalor.leaplib.leapmodel.LeapBaseServiceList;
import com.dradalor.leaplib.leapmodel.LeapLookupResultsList;
import com.dradalor.leaplib.leapmodel.LeapPingResponseModel;
import com.dradalor.leaplib.leapmodel.LeapPresetModel;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.LeapZoneStatusModelList;
import com.dradalor.leaplib.leapmodel.ServerList;
import com.dradalor.leaplib.leapmodel.sonos.SonosAssignmentList;
import com.dradalor.leaplib.leapmodel.sonos.SonosFavoriteList;
import com.dradalor.leaplib.leapmodel.sonos.SonosHouseholdList;
import com.dradalor.leaplib.leapmodel.sonos.SonosPlayAssignmentList;
import com.dradalor.leaplib.leapmodel.sonos.SonosSpeakerList;
import com.dradalor.leaplib.leapmodel.sonos.SonosSpeakerStatusList;
import com.dradalor.leaplib.leapmodel.voicealias.AliasList;
import com.dradalor.leaplib.leapmodel.voicealias.alexa.AlexaConfigurationModel;
import com.dradalor.leaplib.leapmodel.voicealias.googleHome.GoogleHomeConfigurationModel;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.enums.ResponseCode;
import com.dradalor.lutronconnect.communication.leap.processors.ClientSettingProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.LeapExceptionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.LeapShadeGroupStatusModelList;
import com.dradalor.lutronconnect.communication.leap.processors.LogFilePackageProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.LogFilePackageSessionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.LookupResultDefinitionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.PairingListProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.PingProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.ServerDefinitionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.ServiceDefinitionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.ShadeGroupStatusDefinitionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.ZoneDefinitionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.sonos.FavoriteCycleAssignmentDefinitionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.sonos.HouseholdDefinitionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.sonos.NextTrackAssignmentDefinitionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.sonos.PauseAssignmentDefinitionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.sonos.PlayPauseToggleAssignmentDefinitionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.sonos.PresetDefinitionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.sonos.RaiseLowerAssignmentDefinitionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.sonos.SonosFavoriteDefinitionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.sonos.SonosFavoriteStatusProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.sonos.SonosPlayAssignmentDefinitionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.sonos.SonosSpeakerDefinitionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.sonos.SonosSpeakerStatusProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.voicealias.AliasDefinitionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.voicealias.alexa.AlexaAssociatedResourceDefinitionProcessor;
import com.dradalor.lutronconnect.communication.leap.processors.voicealias.alexa.AlexaConfigurationDefinitionProcessor;
import com.dradalor.lutronconnect.leap.processors.voicealias.googleHome.GoogleHomeConfigurationDefinitionProcessor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * Static-only entry point for incoming LEAP responses; it holds no state, so concurrent calls
 * share nothing here beyond the EventBus.
 */
public class LeapResponseProcessor {
    /**
     * Log tag passed to AppLog on the calls that take a tag; the error logs without a tag do not
     * use it.
     */
    private static final String TAG = "LeapResponseProcessor";

    /**
     * Private so the class cannot be instantiated; every caller goes through the static
     * parseLeapResponse.
     */
    private LeapResponseProcessor() {
        // No-op
    }

    /**
     * Returns the header status code string when the response was routed to an event or processor,
     * and null when the response was incomplete, of an unhandled type, had a non-success code
     * without an exception body, or failed to parse. A non-null return means only that something
     * was posted or dispatched, not that a processor found usable data.
     */
    public static String parseLeapResponse(String data) {
        // Logs the full raw payload at info level before parsing, so the body of every response
        // ends up in the log.
        AppLog.i(TAG, "Parsing LEAP Response: " + data);
        try {
            // The JSON parser throws IOException on malformed input; that is caught at the end of
            // the method and turned into a null return.
            LeapRequestResponseModel model = ParserObjectFactory.getJsonParser().parseJsonToText(data, LeapRequestResponseModel.class);
            // All four fields are read without further checks later on: the communique type drives
            // the outer switch, the URL drives routing, and the status code is both compared and
            // returned. A response missing any one of them is logged and dropped.
            if (model.getCommuniqueType() == null || model.getHeader() == null || model.getHeader().getUrl() == null || model.getHeader().getStatusCode() == null) {
                AppLog.e("Null data received in Leap response.");
                return null;
            }
            // The URL is the request path the response answers; it chooses the empty model in the
            // no-content branch and is passed to every processor.
            String url = model.getHeader().getUrl();
            AppLog.d(TAG, "CommuniqueType:" + model.getCommuniqueType() + " statusCode:" + model.getHeader().getStatusCode());
            //Check for success status code
            if (model.getHeader().getStatusCode().equals(ResponseCode.Ok.getStatus()) || model.getHeader().getStatusCode().equals(ResponseCode.Created.getStatus()) ||
                    model.getHeader().getStatusCode().equals(ResponseCode.Accepted.getStatus()) || model.getHeader().getStatusCode().equals(ResponseCode.NoContent.getStatus()) ||
                    model.getHeader().getStatusCode().equals(ResponseCode.Processing.getStatus())) {
                // Dispatch on the kind of response: deletes, the four read/write/subscribe kinds,
                // and everything else.
                switch (model.getCommuniqueType()) {
                    // A delete response carries no model, so only the URL string is posted, and it
                    // is posted sticky. Subscribers to String events therefore also get the last
                    // deleted URL when they register later.
                    case DeleteResponse:
                        EventBus.getDefault().postSticky(url);
                        return model.getHeader().getStatusCode();
                    // These four kinds share one path: a no-content reply is mapped to an empty
                    // model by URL, and any other success reply is parsed by its body type.
                    case ReadResponse:
                    case CreateResponse:
                    case UpdateResponse:
                    case SubscribeResponse:
                        // A NoContent reply has no body for a processor to parse, so an empty
                        // instance of the expected model is posted instead. Listeners then see an
                        // empty result rather than waiting for one that never arrives.
                        if (model.getHeader().getStatusCode().equals(ResponseCode.NoContent.getStatus())) {
                            // Suffix checks inside each prefix pick the model. For example,
                            // "/server/1/status/ping" posts an empty ping model,
                            // "/server/1/commandprocessor" posts empty lookup results, and any
                            // other /server URL posts an empty ServerList.
                            if (url.startsWith("/server")) {
                                if (url.endsWith("/server/status/ping")) {
                                    AppLog.d(TAG, "sending empty ping version string");
                                    EventBus.getDefault().postSticky(new LeapPingResponseModel());
                                } else if (url.endsWith("/commandprocessor")) {
                                    AppLog.d(TAG, "sending empty LeapLookupResultsModel list");
                                    EventBus.getDefault().postSticky(new LeapLookupResultsList());
                                } else {
                                    AppLog.d(TAG, "sending empty LeapServerModel list");
                                    EventBus.getDefault().postSticky(new ServerList());
                                }
                            } else if (url.startsWith("/service")) {
                                // Under /service, a URL such as "/service/1/household" posts an
                                // empty household list. The speaker status and speaker suffixes
                                // cannot both match, because "/speaker/status" ends in "/status".
                                // URLs with no matching suffix get an empty base service list.
                                if (url.endsWith("/household")) {
                                    AppLog.d(TAG, "sending empty SonosHouseholdModel list");
                                    EventBus.getDefault().postSticky(new SonosHouseholdList());
                                } else if (url.endsWith("/speaker/status")) {
                                    AppLog.d(TAG, "sending empty SonosSpeakerStatusModel list");
                                    EventBus.getDefault().postSticky(new SonosSpeakerStatusList());
                                } else if (url.endsWith("/speaker")) {
                                    AppLog.d(TAG, "sending empty SonosSpeakerModel list");
                                    EventBus.getDefault().postSticky(new SonosSpeakerList());
                                } else if (url.endsWith("/favorite")) {
                                    AppLog.d(TAG, "sending empty SonosFavoriteModel list");
                                    EventBus.getDefault().postSticky(new SonosFavoriteList());
                                } else {
                                    AppLog.d(TAG, "sending empty LeapBaseServiceModel list");
                                    EventBus.getDefault().postSticky(new LeapBaseServiceList());
                                }
                            } else if (url.startsWith("/preset")) {
                                // Under /preset, the play assignment suffix has its own list type,
                                // while the five favorite-cycle, next-track, raise/lower, pause
                                // and play/pause toggle suffixes all share one empty
                                // SonosAssignmentList.
                                if (url.endsWith("/sonosplayassignment")) {
                                    AppLog.d(TAG, "sending empty SonosPlayAssignmentModel list");
                                    EventBus.getDefault().postSticky(new SonosPlayAssignmentList());
                                } else if (url.endsWith("/favoritecycleassignment") || url.endsWith("/nexttrackassignment") || url.endsWith("/raiselowerassignment")
                                        || url.endsWith("/pauseassignment") || url.endsWith("/playpausetoggleassignment")) {
                                    AppLog.d(TAG, "sending empty SonosAssignmentModel list");
                                    EventBus.getDefault().postSticky(new SonosAssignmentList());
                                } else {
                                    // Unlike the other fallbacks, this one posts a single empty
                                    // preset model rather than a list.
                                    AppLog.d(TAG, "sending empty LeapPresetModel");
                                    EventBus.getDefault().postSticky(new LeapPresetModel());
                                }
                            } else if (url.startsWith("/config")) {
                                if (url.endsWith("/alexa/config")) {
                                    AppLog.d(TAG, "sending empty Alexa configuration");
                                    EventBus.getDefault().postSticky(new AlexaConfigurationModel());
                                } else if (url.endsWith("/googlehome/config")) {
                                    AppLog.d(TAG, "sending empty Google Home configuration");
                                    EventBus.getDefault().postSticky(new GoogleHomeConfigurationModel());
                                }
                            }else if(url.startsWith("/alias")){
                                AppLog.d(TAG, "sending empty alias list");
                                EventBus.getDefault().postSticky(new AliasList());
                            }else if(url.startsWith("/zone/status")){
                                AppLog.d(TAG, "sending empty Zone Status");
                                // Zone and shade group status use post rather than postSticky, so
                                // only subscribers registered right now receive the empty list; it
                                // is not kept for later ones.
                                EventBus.getDefault().post(new LeapZoneStatusModelList());
                            }else if(url.startsWith("/shadegroup/status")){
                                AppLog.d(TAG, "sending empty Shadegroup Status");
                                EventBus.getDefault().post(new LeapShadeGroupStatusModelList());
                            } else {
                                // Any URL outside the prefixes above posts the URL string itself
                                // as a sticky event, the same event type a delete response posts.
                                AppLog.d(TAG, "sending URL");
                                EventBus.getDefault().postSticky(url);
                            }
                            // The no-content path ends here and never reaches the body processors
                            // below.
                            return model.getHeader().getStatusCode();
                        }
                        // The body is handed on untouched; each processor does its own typed
                        // parsing of this JSON node.
                        ObjectNode tempData = model.getBody();

                        // The message body type names both the model and whether the body holds
                        // one item or a collection, which selects the parse method. For example,
                        // MultipleZoneStatus calls parseMultipleStatusAndNotify on a zone
                        // processor, while OneZoneStatus calls parseStatusAndNotify. A new
                        // processor instance is created for each response.
                        switch (model.getHeader().getMessageBodyType()) {
                            case OnePingResponse:
                                new PingProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            case MultipleServerDefinition:
                                new ServerDefinitionProcessor().parseMultipleDefinitionAndNotify(tempData, url);
                                break;
                            case MultipleLookupResultDefinition:
                                new LookupResultDefinitionProcessor().parseMultipleDefinitionAndNotify(tempData, url);
                                break;
                            case OneServiceDefinition:
                                new ServiceDefinitionProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            case MultipleServiceDefinition:
                                new ServiceDefinitionProcessor().parseMultipleDefinitionAndNotify(tempData, url);
                                break;
                            case MultipleSonosHouseholdDefinition:
                                new HouseholdDefinitionProcessor().parseMultipleDefinitionAndNotify(tempData, url);
                                break;
                            case OneSonosSpeakerStatus:
                                new SonosSpeakerStatusProcessor().parseStatusAndNotify(tempData, url);
                                break;
                            case MultipleSonosSpeakerStatus:
                                new SonosSpeakerStatusProcessor().parseMultipleStatusAndNotify(tempData, url);
                                break;
                            case MultipleSonosSpeakerDefinition:
                                new SonosSpeakerDefinitionProcessor().parseMultipleDefinitionAndNotify(tempData, url);
                                break;
                            case OneSonosSpeakerDefinition:
                                new SonosSpeakerDefinitionProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            case MultipleSonosFavoriteDefinition:
                                new SonosFavoriteDefinitionProcessor().parseMultipleDefinitionAndNotify(tempData, url);
                                break;
                            case OneSonosFavoriteDefinition:
                                new SonosFavoriteDefinitionProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            case OneSonosFavoriteStatus:
                                new SonosFavoriteStatusProcessor().parseStatusAndNotify(tempData, url);
                                break;
                            case OnePresetDefinition:
                                new PresetDefinitionProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            case MultipleSonosPlayAssignmentDefinition:
                                new SonosPlayAssignmentDefinitionProcessor().parseMultipleDefinitionAndNotify(tempData, url);
                                break;
                            case OneSonosPlayAssignmentDefinition:
                                new SonosPlayAssignmentDefinitionProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            case MultipleFavoriteCycleAssignmentDefinition:
                                new FavoriteCycleAssignmentDefinitionProcessor().parseMultipleDefinitionAndNotify(tempData, url);
                                break;
                            case OneFavoriteCycleAssignmentDefinition:
                                new FavoriteCycleAssignmentDefinitionProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            case MultipleNextTrackAssignmentDefinition:
                                new NextTrackAssignmentDefinitionProcessor().parseMultipleDefinitionAndNotify(tempData, url);
                                break;
                            case OneNextTrackAssignmentDefinition:
                                new NextTrackAssignmentDefinitionProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            case MultipleRaiseLowerAssignmentDefinition:
                                new RaiseLowerAssignmentDefinitionProcessor().parseMultipleDefinitionAndNotify(tempData, url);
                                break;
                            case OneRaiseLowerAssignmentDefinition:
                                new RaiseLowerAssignmentDefinitionProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            case MultiplePauseAssignmentDefinition:
                                new PauseAssignmentDefinitionProcessor().parseMultipleDefinitionAndNotify(tempData, url);
                                break;
                            case OnePauseAssignmentDefinition:
                                new PauseAssignmentDefinitionProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            case MultiplePlayPauseToggleAssignmentDefinition:
                                new PlayPauseToggleAssignmentDefinitionProcessor().parseMultipleDefinitionAndNotify(tempData, url);
                                break;
                            case OnePlayPauseToggleAssignmentDefinition:
                                new PlayPauseToggleAssignmentDefinitionProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            case OneAlexaConfigurationDefinition:
                                new AlexaConfigurationDefinitionProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            case OneGoogleHomeConfigurationDefinition:
                                new GoogleHomeConfigurationDefinitionProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            case OneAssociatedResourceDefinition:
                                new AlexaAssociatedResourceDefinitionProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            case MultipleAliasDefinition:
                                new AliasDefinitionProcessor().parseMultipleDefinitionAndNotify(tempData, url);
                                break;
                            case OneAliasDefinition:
                                new AliasDefinitionProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            case OneFilePackageDefinition:
                                new LogFilePackageProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            case OneGenerateLogPackageSessionDefinition:
                                new LogFilePackageSessionProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            case OneClientSettingDefinition:
                                new ClientSettingProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            // The same zone processor class handles single status, multiple status
                            // and multiple definition bodies, using a different method for each.
                            case OneZoneStatus:
                                new ZoneDefinitionProcessor().parseStatusAndNotify(tempData, url);
                                break;
                            case MultipleZoneStatus:
                                new ZoneDefinitionProcessor().parseMultipleStatusAndNotify(tempData, url);
                                break;
                            case MultipleShadeGroupStatus:
                                new ShadeGroupStatusDefinitionProcessor().parseMultipleStatusAndNotify(tempData, url);
                                break;
                            case MultipleZoneDefinition:
                                new ZoneDefinitionProcessor().parseMultipleDefinitionAndNotify(tempData, url);
                                break;
                            case OnePairingListDefinition:
                                new PairingListProcessor().parseDefinitionAndNotify(tempData, url);
                                break;
                            // A body type with no case here is logged and returns null, even
                            // though the status code counted as success; nothing is posted for it.
                            default:
                                AppLog.e("Invalid MessageBodyType received in Leap response.");
                                return null;
                        }

                        // Reached after any processor case that breaks; it returns the status code
                        // whether or not the processor found usable data.
                        return model.getHeader().getStatusCode();
                    // Other communique kinds with a success status are logged and dropped with a
                    // null return.
                    default:
                        AppLog.e("Invalid data received in Leap response.");
                        return null;
                }
            } else if (model.getHeader().getMessageBodyType() == LeapMessageBodyTypeEnum.ExceptionDetail) {
                // The status code is returned here too, so a non-null result from this method does
                // not by itself mean success.
                new LeapExceptionProcessor(model.getHeader()).parseDefinitionAndNotify(model.getBody(), url);
                return model.getHeader().getStatusCode();
            } else {
                // A non-success status with any other body type is logged and returns null; no
                // event is posted.
                AppLog.e("Invalid status code received in Leap response.");
                return null;
            }
        } catch (IOException e) {
            // Malformed JSON gives the same null return as the other rejected responses, so
            // callers cannot tell a parse failure from a response that was dropped.
            AppLog.e(TAG, "IOException parsing LEAP Response: " + e.getLocalizedMessage());
            return null;
        }
    }
}
