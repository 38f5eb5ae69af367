package com.dradalor.lutronconnect.voice.manager;

import android.content.Context;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.leaplib.leapmodel.LeapBaseServiceList;
import com.dradalor.leaplib.leapmodel.LeapBaseServiceModel;
import com.dradalor.leaplib.leapmodel.LeapHrefModel;
import com.dradalor.leaplib.leapmodel.LeapLookupModelList;
import com.dradalor.leaplib.leapmodel.LeapLookupResultsList;
import com.dradalor.leaplib.leapmodel.LeapLookupResultsModel;
import com.dradalor.leaplib.leapmodel.voicealias.AliasList;
import com.dradalor.leaplib.leapmodel.voicealias.AliasModel;
import com.dradalor.leaplib.leapmodel.voicealias.alexa.AlexaConfigurationModel;
import com.dradalor.leaplib.leapmodel.voicealias.alexa.AlexaResourceList;
import com.dradalor.leaplib.leapmodel.voicealias.alexa.AlexaResourceModel;
import com.dradalor.leaplib.leapmodel.voicealias.alexa.AlexaServiceModel;
import com.dradalor.leaplib.leapmodel.voicealias.googleHome.GoogleHomeConfigurationModel;
import com.dradalor.leaplib.leapmodel.voicealias.googleHome.GoogleHomeServiceModel;
import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.common.lhcexceptions.LeapTimeOutException;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.communication.leap.voicesynccommunication.AliasSyncCommDAO;
import com.dradalor.lutronconnect.communication.leap.voicesynccommunication.alexa.AlexaConfigurationSyncCommDAO;
import com.dradalor.lutronconnect.leap.voicesynccommunication.googleHome.GoogleHomeConfigurationSyncCommDAO;
import com.dradalor.lutronconnect.manager.GeneralLEAPCommunicationManager;
import com.dradalor.lutronconnect.manager.LEAPCommHandler;
import com.dradalor.lutronconnect.manager.LEAPCommHandlerAdapter;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.voice.enums.AliasErrorEnum;
import com.dradalor.lutronconnect.voice.helper.AliasRuleEngine;
import com.dradalor.lutronconnect.voice.model.BaseVoiceCommandModel;
import com.dradalor.lutronconnect.voice.model.SceneVoiceCommandModel;
import com.dradalor.lutronconnect.voice.model.ZoneVoiceCommandModel;
import com.dradalor.sharedutils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Fetches alias list and configured alias list from hub when voice integration setting screen is loaded
 * Also maintains copy of dirty alias list while user add/edit/delete the alias
 * Updates the dirty alias list back on hub when user click cancel/save button
 */
public class VoiceIntegrationCommunicationManager implements VoiceAliasBuilder.VoiceBuildingListener {
    /**
     * Tag passed to every AppLog call in this class.
     */
    private static final String LOGGER_TAG = "VoiceIntegrationCommunicationManager";
    /**
     * Upper bound used by isAliasLimitReached. The limit counts as reached when configured plus
     * pending dirty add/delete commands total 99 or more.
     */
    private static final int MAX_ALIAS_LIMIT = 99;
    /**
     * Compared against LeapBaseServiceModel.getType() when picking the Alexa service out of the
     * service list.
     */
    private static final String ALEXA_SERVICE_TYPE = "Alexa";
    /**
     * Compared against LeapBaseServiceModel.getType() when picking the Google Home service out of
     * the service list.
     */
    private static final String GOOGLE_HOME_SERVICE_TYPE = "GoogleHome";

    private AlexaServiceModel mAlexaService;
    private AliasList               mAllAliases;
    private AliasSyncCommDAO        mAliasSyncCommDAO;
    private AlexaConfigurationSyncCommDAO mAlexaConfigurationSyncCommDAO;
    private List<BaseVoiceCommandModel>   mFavoriteAliasVoiceCommandList;
    /**
     * Configured voice commands grouped by area UUID. Stays null until
     * mapAllConfiguredCommandsWithArea runs, and is reset to null by reset().
     */
    private HashMap<String, List<BaseVoiceCommandModel>> mMapConfiguredVoiceCommandList;
    /**
     * Despite the name, the keys are resource hrefs and the values are UUIDs. getUUIDFromHref does
     * a direct lookup, while getHrefFromUUID has to scan every entry.
     */
    private HashMap<String, String> mMapUUIDToHref;
    /**
     * Set to true after any successful add, update or delete callback. Only reset() clears it.
     */
    private boolean                 mHasAliasListUpdated = false;
    /**
     * Set by fetchAllAliases when the bulk alias read fails.
     */
    private boolean                 mAliasFetchFailed = false;
    private VoiceAliasBuilder mVoiceBuildingBuilder;
    private GoogleHomeServiceModel mGoogleHomeService;
    private GoogleHomeConfigurationSyncCommDAO mGoogleHomeConfigurationSyncCommDAO;


    /**
     * Protected so that getInstance() is the normal way in, while tests can still subclass. All
     * three DAOs share a single LEAPCommHandlerAdapter.
     */
    protected VoiceIntegrationCommunicationManager() {
        setCommInterface(new LEAPCommHandlerAdapter());
    }

    public static VoiceIntegrationCommunicationManager getInstance() {
        return VoiceAliasManagerSingletonHolder.instance;
    }

    /**
     * Replaces only the alias and Alexa DAOs. The Google Home DAO built in setCommInterface is
     * kept.
     */
    protected void setCommDaoForTesting(AliasSyncCommDAO aliasSyncCommDAO,
                                        AlexaConfigurationSyncCommDAO alexaConfigurationSyncCommDAO) {
        mAliasSyncCommDAO = aliasSyncCommDAO;
        mAlexaConfigurationSyncCommDAO = alexaConfigurationSyncCommDAO;
    }

    private void setCommInterface(LEAPCommHandler commInterface) {
        mAliasSyncCommDAO = new AliasSyncCommDAO(commInterface);
        mAlexaConfigurationSyncCommDAO = new AlexaConfigurationSyncCommDAO(commInterface);
        mGoogleHomeConfigurationSyncCommDAO = new GoogleHomeConfigurationSyncCommDAO(commInterface);
    }


    /**
     * Fetches all alias list, services and configured alias list
     * Fetch the alexa service from all services.
     * If Alexa service properties are not null, use the config HREF directly else fetch the alexa service config HREF.
     * @return AliasErrorEnum
     */
    public AliasErrorEnum initializeAliasList() {
        // Stays NONE unless mapUUIDWithAliasesHref reports a problem. Every other failure returns
        // early with its own value.
        AliasErrorEnum errorEnum = AliasErrorEnum.NONE;
        try {
            // Clears services, aliases and maps first, so a failed fetch below cannot leave data
            // from an earlier load mixed with the new state.
            reset();

            AppLog.d(LOGGER_TAG, "Go and fetch all alias from bridge.");
            // Failures here are logged and, once an Alexa service is found, reported as
            // SERVICE_FAILURE, so initialization does not go on without the aliases.
            fetchAllAliases();

            AppLog.d(LOGGER_TAG, "Go and fetch Alexa service Href.");
            // Timeouts and LEAP errors from the service fetch are not caught here. They reach the
            // outer catch and become SERVICE_FAILURE.
            fetchAllServices();

            if(mAlexaService == null) {
                AppLog.d(LOGGER_TAG, "Alexa service not found in service list");
                return AliasErrorEnum.NO_ALEXA_SERVICE_FOUND;
            }
            if (mAliasFetchFailed) {
                return AliasErrorEnum.SERVICE_FAILURE;
            }

            String alexaConfigHref = null;
            AlexaConfigurationModel alexaConfigurationModel;

            // The service list may arrive without Alexa properties or a configuration href. In
            // that case the service resource is read again to get the href.
            if(mAlexaService.getAlexaProperties() == null ||
                    StringUtils.isEmpty(mAlexaService.getAlexaProperties().getConfiguration())) {
                AppLog.d(LOGGER_TAG, "fetch Alexa service config Href.");
                // On error this returns null. The null is handled by the empty check below, which
                // returns NO_ALEXA_SERVICE_FOUND.
                mAlexaService = fetchAlexaServiceConfigHref(mAlexaService.getHref());
                if(mAlexaService != null) {
                    alexaConfigHref = mAlexaService.getAlexaProperties().getConfiguration();
                }
            } else {
                alexaConfigHref = mAlexaService.getAlexaProperties().getConfiguration();
            }

            if(StringUtils.isEmpty(alexaConfigHref)){
                AppLog.d(LOGGER_TAG, "Alexa service not received.");
                return AliasErrorEnum.NO_ALEXA_SERVICE_FOUND;
            }

            AppLog.d(LOGGER_TAG, "fetch all Alexa configured Aliases.");
            // Fetch Alexa configured aliases
            alexaConfigurationModel = mAlexaConfigurationSyncCommDAO.readAlexaConfiguredAliases(alexaConfigHref);
            // remove Alexa unconfigured aliases from total list
            AliasList finalConfiguredAliasList = mapAliasesWithAlexaConfiguration(alexaConfigurationModel);

            // cross check with Google Home too
            AppLog.d(LOGGER_TAG, "fetch Google Home service config");
            // Google Home is optional. When it is present, its configuration must point back to
            // the same configuration that Alexa uses.
            if(mGoogleHomeService!=null){
                String googleHomeConfigHref = mGoogleHomeService.getGoogleHomeProperties().getConfiguration();
                // read GH config and check follows HREF matches with Alexa's
                GoogleHomeConfigurationModel googleHomeConfigurationModel =
                        mGoogleHomeConfigurationSyncCommDAO.readGoogleHomeConfiguredAliases(googleHomeConfigHref);
                // Update app. if config follows Href doesn't match
                if(googleHomeConfigurationModel.getFollows() == null ||
                        !googleHomeConfigurationModel.getFollows().getHref().equals(alexaConfigurationModel.getHref())){
                    AppLog.d(LOGGER_TAG, "app needs to be updated since Google Home config does not match alexas config");
                    return AliasErrorEnum.APPLICATION_UPDATE_REQUIRED;
                }
            }

            // This must run before mapAllConfiguredCommandsWithArea, because that method resolves
            // every alias href through the href-to-UUID map built here.
            errorEnum = mapUUIDWithAliasesHref();

            // A lookup that comes back empty for any href aborts the load with SERVICE_FAILURE. No
            // configured commands are mapped in that case.
            if(errorEnum != AliasErrorEnum.NONE){
                return errorEnum;
            }
            // Intersection of all aliases and configured aliases to filter out and map with area UUID
            mapAllConfiguredCommandsWithArea(finalConfiguredAliasList);
        } catch (LeapTimeOutException | LEAPResponseException error) {
            AppLog.e(error);
            return AliasErrorEnum.SERVICE_FAILURE;
        }

        AppLog.d(LOGGER_TAG, "loaded All Aliases");

        return errorEnum;
    }

    /**
     * Creates a fresh map on every call, so it ends up empty rather than null when the configured
     * list is null. Aliases are skipped, not failed, when their href has no UUID, when the UUID is
     * not in the project, or when the area is null. Resources that are neither a Button nor a Zone
     * are dropped silently.
     */
    private void mapAllConfiguredCommandsWithArea(AliasList configuredAliasList) {
        mMapConfiguredVoiceCommandList = new HashMap<>();
        List<BaseVoiceCommandModel> voiceCommandModelList;
        SceneVoiceCommandModel sceneModel;
        ZoneVoiceCommandModel zoneCommandModel;
        DradalorDomainObject button;

        // No configured alias found. Just return
        if (configuredAliasList == null) {
            AppLog.d(LOGGER_TAG, "No configured aliases found");
            return;
        }

        //Map the Area UUID with Configured Alias
        for (AliasModel aliasModel : configuredAliasList) {
            // Relies on mMapUUIDToHref having been filled by mapUUIDWithAliasesHref earlier in
            // initializeAliasList.
            String uuid = getUUIDFromHref(aliasModel.getResource().getHref());
            if(uuid != null) {
                try {
                    button = ProjectManager.getButtonOrOutputFromUUID(uuid);

                    if (button instanceof Button) {
                        // Map Scene Type Aliases
                        AppLog.d(LOGGER_TAG, "Button with UUID " + uuid + " is an instance of Button");
                        // Only the area UUID is null-checked. getArea() itself is dereferenced
                        // directly.
                        String areaUUID = ((Button) button).getArea().getUUID();

                        if (areaUUID != null) {
                            voiceCommandModelList = mMapConfiguredVoiceCommandList.get(areaUUID);

                            if (voiceCommandModelList == null) {
                                voiceCommandModelList = new ArrayList<>();
                            }

                            sceneModel = new SceneVoiceCommandModel((Button) button, aliasModel);
                            voiceCommandModelList.add(sceneModel);
                            AppLog.d(LOGGER_TAG, "Button UUID " + uuid + " is mapped with area uuid=" + areaUUID);
                            // Putting the list back is needed only when it was just created. An
                            // existing list has already been changed in place.
                            mMapConfiguredVoiceCommandList.put(areaUUID, voiceCommandModelList);
                        } else {
                            AppLog.d(LOGGER_TAG, "Area is null for button " + uuid);
                        }

                    } else if (button instanceof Zone) {
                        // Map Zone Type Aliases
                        AppLog.d(LOGGER_TAG, "Zone with UUID " + uuid + " is an instance of Zone");
                        String areaUUID = ((Zone) button).getArea().getUUID();
                        if (areaUUID != null) {
                            voiceCommandModelList = mMapConfiguredVoiceCommandList.get(areaUUID);

                            if (voiceCommandModelList == null) {
                                voiceCommandModelList = new ArrayList<>();
                            }

                            zoneCommandModel = new ZoneVoiceCommandModel((Zone) button, aliasModel);
                            voiceCommandModelList.add(zoneCommandModel);
                            AppLog.d(LOGGER_TAG, "Zone UUID " + uuid + " is mapped with area " + areaUUID);
                            mMapConfiguredVoiceCommandList.put(areaUUID, voiceCommandModelList);
                        } else {
                            AppLog.d(LOGGER_TAG, "Area is null for zone " + uuid);
                        }
                    }
                } catch (ObjectNotFoundException e) {
                    AppLog.d(LOGGER_TAG, "Object not found in project with uuid " + uuid);
                }
            } else {
                AppLog.d(LOGGER_TAG, "No mapping found for href: " + aliasModel.getResource().getHref());
            }
        }
    }

    @Override
    public String getUUIDFromHref(String href) {
        // Returns null before initialization or after reset(), and for hrefs that were never
        // looked up.
        if(mMapUUIDToHref != null)
            return mMapUUIDToHref.get(href);

        return null;
    }

    /**
     * Does nothing while the map is null, so entries added before initialization are lost.
     */
    private void addUUIDHrefToMap(String href, String uuid) {
        if(mMapUUIDToHref != null)
            mMapUUIDToHref.put(href, uuid);
    }

    /**
     * Linear scan with a case-insensitive comparison on the UUID. If several hrefs map to the same
     * UUID, whichever the HashMap yields first wins. The uuid argument must not be null.
     */
    private String getHrefFromUUID(String uuid) {
        if(mMapUUIDToHref != null) {
            for (String key : mMapUUIDToHref.keySet()) {
                if (uuid.equalsIgnoreCase(mMapUUIDToHref.get(key))) {
                    return key;
                }
            }
        }

        return null;
    }

    /**
     * Leaves mAllAliases null on timeout or LEAP error, and reports the failure to the caller
     * through mAliasFetchFailed.
     */
    private void fetchAllAliases() {
        mAliasFetchFailed = false;
        try {
            mAllAliases = mAliasSyncCommDAO.bulkReadAliases();
        } catch (LeapTimeOutException | LEAPResponseException ex) {
            AppLog.e(ex);
            mAliasFetchFailed = true;
        }
    }

    /**
     * Fetch all services from dradalor connect and populate Alexa and Google Home service configurations
     * @throws LeapTimeOutException Leap time out exception
     * @throws LEAPResponseException LEAP Response exception
     */
    private void fetchAllServices () throws LeapTimeOutException, LEAPResponseException {
        // When we have all Aliases, go and fetch services
        LeapBaseServiceList leapBaseServiceList = GeneralLEAPCommunicationManager.getInstance().fetchServices();
        // Filter out Alexa services
        if(!GeneralHelper.isCollectionNullOrEmpty(leapBaseServiceList)){
            // If the list holds more than one service of a type, the last one wins. Unknown types
            // are ignored. A null type would throw in the string switch.
            for(LeapBaseServiceModel leapServiceBaseModel : leapBaseServiceList){
                String type = leapServiceBaseModel.getType();
                switch (type){
                    case ALEXA_SERVICE_TYPE: {
                        // The cast assumes that services typed "Alexa" are built as
                        // AlexaServiceModel.
                        mAlexaService = (AlexaServiceModel)leapServiceBaseModel;
                        break;
                    }
                    case GOOGLE_HOME_SERVICE_TYPE: {
                        mGoogleHomeService = (GoogleHomeServiceModel)leapServiceBaseModel;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns null on timeout or LEAP error.
     */
    private AlexaServiceModel fetchAlexaServiceConfigHref(String serviceHref) {
        AlexaServiceModel alexaServiceModel = null;
        try {
            alexaServiceModel = mAlexaConfigurationSyncCommDAO.readAlexaServiceConfigHref(serviceHref);
        } catch (LeapTimeOutException | LEAPResponseException ex) {
            AppLog.e(ex);
        }

        return alexaServiceModel;
    }

    /**
     * Returns SERVICE_FAILURE if any href comes back with no results. Successful hrefs are still
     * kept in the map, and only the first result of each lookup is used.
     */
    private AliasErrorEnum mapUUIDWithAliasesHref() {
        AliasErrorEnum errorEnum = AliasErrorEnum.NONE;
        LeapLookupResultsList leapResultList;

        //Map the Alias HREF with UUID
        mMapUUIDToHref = new HashMap<>();
        GeneralLEAPCommunicationManager generalLEAPCommunicationManager = GeneralLEAPCommunicationManager.getInstance();

        // Get list of all the HREF's and store against
        String [] allHrefFromAliases = getAllHrefsFromAliasList();
        if(allHrefFromAliases != null && allHrefFromAliases.length > 0)
        {
            // Sends every href in a single lookup request, not one request per alias.
            leapResultList = generalLEAPCommunicationManager.getUUIDForHref(allHrefFromAliases);
            // Map HREF with UUID
            if (!GeneralHelper.isCollectionNullOrEmpty(leapResultList))
            {
                for (LeapLookupResultsModel lookupResultsModel : leapResultList)
                {
                    LeapLookupModelList lookupModelList = lookupResultsModel.getResults();
                    if (!GeneralHelper.isCollectionNullOrEmpty(lookupModelList))
                    {
                        // Keyed by the href echoed back in the lookup result, so the result must
                        // match the alias href exactly for later lookups to hit.
                        mMapUUIDToHref.put(lookupResultsModel.getHref(), lookupModelList.get(0).getUUID());
                    }
                    else
                    {
                        errorEnum = AliasErrorEnum.SERVICE_FAILURE;
                        AppLog.d(LOGGER_TAG, "Result not found lookupResultsModel href : " + lookupResultsModel.getHref());
                    }
                }
            }
        }

        return errorEnum;
    }

    /**
     * Uses the map's key set to drop duplicate hrefs. For example, three aliases on two resources
     * produce two hrefs. Has a side effect: mMapUUIDToHref is replaced. Returns null when no
     * aliases were loaded.
     */
    private String [] getAllHrefsFromAliasList(){
        mMapUUIDToHref = new HashMap<>();
        if(mAllAliases != null) {
            for (AliasModel aliasModel : mAllAliases) {
                mMapUUIDToHref.put(aliasModel.getResource().getHref(), "");
            }

            Object [] hrefs = mMapUUIDToHref.keySet().toArray();
            // Converts the key set to a typed String[], which the lookup call expects.
            return Arrays.copyOf(hrefs, hrefs.length, String[].class);
        } else {
            AppLog.d(LOGGER_TAG, "No Aliases found so do not have hrefs at all to get their mapped UUID");
            return null;
        }
    }

    /**
     * get all configured alias for Alexa from the given list
     * @param alexaConfigurationModel Alexa configuration model containing list of Alexa configured alias
     * @return all the alias that are configured for alexa
     */
    private AliasList mapAliasesWithAlexaConfiguration(AlexaConfigurationModel alexaConfigurationModel) {
        AliasList finalConfiguredAliasList = null;

        if (alexaConfigurationModel == null || mAllAliases == null) {
            AppLog.d(LOGGER_TAG, "No aliases found");
            return finalConfiguredAliasList;
        }

        finalConfiguredAliasList = new AliasList();
        AlexaResourceList configuredAliasList = alexaConfigurationModel.getAliases();

        if (!GeneralHelper.isCollectionNullOrEmpty(configuredAliasList)) {
            // Add all configured aliases in one list
            for (AliasModel aliasModel : mAllAliases) {
                for (AlexaResourceModel alexaModel : configuredAliasList) {
                    if (alexaModel.getResource().getHref().equalsIgnoreCase(aliasModel.getHref())) {
                        finalConfiguredAliasList.add(aliasModel);
                    }
                }
            }
        } else {
            AppLog.d(LOGGER_TAG, "No configured alias found");
        }
        AppLog.d(LOGGER_TAG, "All configured aliases list size: " + finalConfiguredAliasList.size());

        return finalConfiguredAliasList;
    }

    /**
     * Returns null before the map exists, and an empty list once it exists but holds nothing. The
     * result holds the stored command objects, not clones.
     */
    public List<BaseVoiceCommandModel> getAllConfiguredVoiceCommands() {
        List<BaseVoiceCommandModel> allConfiguredList = null;
        if (mMapConfiguredVoiceCommandList != null) {
            allConfiguredList = new ArrayList<>();
            for (String areaUUID : mMapConfiguredVoiceCommandList.keySet()) {
                allConfiguredList.addAll(mMapConfiguredVoiceCommandList.get(areaUUID));
            }
        }
        return allConfiguredList;
    }

    /**
     * get all the configured aliases of the given display type from all areas
     * @return all the configured aliases of the given display type from all areas
     */
    public List<BaseVoiceCommandModel> getVoiceCommandsByDisplayType(ItemTypesEnum displayType) {
        List<BaseVoiceCommandModel> displayTypeList = null;

        if (mMapConfiguredVoiceCommandList != null) {
            displayTypeList = new ArrayList<>();
            for (String areaUUID : mMapConfiguredVoiceCommandList.keySet()) {
                List<BaseVoiceCommandModel> commandModelsList = mMapConfiguredVoiceCommandList.get(areaUUID);
                for (BaseVoiceCommandModel baseVoiceCommandModel : commandModelsList) {
                    if(baseVoiceCommandModel.getDisplayType() == displayType){
                        displayTypeList.add(baseVoiceCommandModel);
                    }
                }
            }
        }
        return displayTypeList;
    }

    /**
     * Returns deep cloned object list based on areaUUID
     * @param areaUUID areaUUID
     * @return List<BaseVoiceCommandModel> List
     */
    public List<BaseVoiceCommandModel> getConfiguredVoiceCommandsByArea(String areaUUID) {
        if (mMapConfiguredVoiceCommandList != null) {
            // Also records the area's list in mFavoriteAliasVoiceCommandList.
            mFavoriteAliasVoiceCommandList = mMapConfiguredVoiceCommandList.get(areaUUID);
            if (mFavoriteAliasVoiceCommandList != null) {
                return cloneList(mFavoriteAliasVoiceCommandList);
            }
        }
        return null;
    }

    /**
     * get all the configured aliases of the given display type in the given area id
     * @param areaUUID areaUUID for which we want to fetch the list of configured aliases
     * @return all the configured aliases of the given display type in the given area id
     */
    public List<BaseVoiceCommandModel> getConfiguredVoiceCommandsByAreaDisplayType(String areaUUID,
                                                                                   ItemTypesEnum displayType) {
        if (mMapConfiguredVoiceCommandList != null) {
            mFavoriteAliasVoiceCommandList = mMapConfiguredVoiceCommandList.get(areaUUID);
            List<BaseVoiceCommandModel> filteredCommandModelList = new ArrayList<>();
            if (mFavoriteAliasVoiceCommandList != null) {
                mFavoriteAliasVoiceCommandList = new ArrayList<>(mFavoriteAliasVoiceCommandList);
                for (BaseVoiceCommandModel baseVoiceCommandModel : mFavoriteAliasVoiceCommandList) {
                    if(baseVoiceCommandModel.getDisplayType() != displayType)
                        filteredCommandModelList.add(baseVoiceCommandModel);
                }
                // The removal acts on a copy, not on the list stored in the map. The cached list
                // for the area keeps all of its commands.
                mFavoriteAliasVoiceCommandList.removeAll(filteredCommandModelList);
                return cloneList(mFavoriteAliasVoiceCommandList);
            }
        }
        return null;
    }

    /**
     * Returns deep cloned list of BaseVoiceCommandModel
     * @param voiceCommandModelList List
     * @return List<BaseVoiceCommandModel> clonedList
     */
    private static List<BaseVoiceCommandModel> cloneList( List<BaseVoiceCommandModel> voiceCommandModelList) {
        List<BaseVoiceCommandModel> clonedList = new ArrayList<>(voiceCommandModelList.size());
        for (BaseVoiceCommandModel iterationModel : voiceCommandModelList) {
            clonedList.add(iterationModel.createClone());
        }
        return clonedList;
    }

    /**
     *
     * @return returns the mapped Configured Voice-commands for area.
     */
    private Map<String, List<BaseVoiceCommandModel>> getMappedConfiguredVoiceCommandsForArea() {


        // Falls back to an empty map, so the counting methods never need a null check.
        return mMapConfiguredVoiceCommandList==null ? new HashMap<String, List<BaseVoiceCommandModel>>() : mMapConfiguredVoiceCommandList;
    }

    /**
     * generalized Method for getting voice-command count , and returns in the form of
     * Hashmap containing area-uuid as key and voice-commands count as value.
     * @return returns the voice-commands count of all areas .
     */
    private Map<String, Integer> getVoiceCommandCountByArea() {
        Map<String,List<BaseVoiceCommandModel>> voiceCommandsByArea=getMappedConfiguredVoiceCommandsForArea();
        Map<String, Integer> voiceCommandCountByArea= new HashMap<>();
        for (String areaUUID: voiceCommandsByArea.keySet()) {
            voiceCommandCountByArea.put(areaUUID,voiceCommandsByArea.get(areaUUID).size());
        }
        return voiceCommandCountByArea;
    }

    /**
     *filter voice-commands of tpe display-type , and returns the count in the form of
     * Hashmap containing area-uuid as key and voice-commands count as value.
     * @return returns the voice-commands filtered by type.
     */
    public Map<String,Integer> getVoiceCommandCountByDisplayType(ItemTypesEnum displayType)
    {
        Map<String, List<BaseVoiceCommandModel>> configuredList = getMappedConfiguredVoiceCommandsForArea();
        Map<String,Integer> areaActionCount= new HashMap<>();
        for (String areaUUID: configuredList.keySet()) {
            List<BaseVoiceCommandModel> configuredVCmdList = configuredList.get(areaUUID);
            int count=0;
            for (BaseVoiceCommandModel configuredVCmd:configuredVCmdList ) {
                if(configuredVCmd.getDisplayType() == displayType)
                    count++;
            }
            areaActionCount.put(areaUUID,count);
        }

        return areaActionCount;
    }

    /**
     *
     * @return returns the mapped Configured Voice-commands for area UUID.
     */
    public int getVoiceCommandCountForArea(String areaUUID)
    {
        int voiceCommandCount=0;
        Map<String,Integer> voiceCommandCountByArea=getVoiceCommandCountByArea();
        if(voiceCommandCountByArea.containsKey(areaUUID))
            voiceCommandCount= voiceCommandCountByArea.get(areaUUID);

        return voiceCommandCount;
    }

    /**
     *
     * @return returns the Filtered voice-commands count for area UUID.
     */
    public int getVoiceCommandCountForAreaDisplayType(String areaUUID, ItemTypesEnum displayType)
    {
        int voiceCommandCount=0;
        Map<String,Integer> voiceCommandCountByArea=getVoiceCommandCountByDisplayType(displayType);
        if(voiceCommandCountByArea.containsKey(areaUUID))
            voiceCommandCount= voiceCommandCountByArea.get(areaUUID);

        return voiceCommandCount;
    }


    /**
     * get dirty alias map
     */
    public HashMap<String, AliasModel> getDirtyAliasesList() {
        // Returns null when no building session is open.
        return mVoiceBuildingBuilder != null ? mVoiceBuildingBuilder.getDirtyAliasesList() : null;
    }

    /**
     * request to save all aliases
     */
    public List<BaseVoiceCommandModel> save(List<BaseVoiceCommandModel> editedVoiceCommandList) {
        // Without a session, an empty list is returned and nothing is saved.
        List<BaseVoiceCommandModel> invalidAliases = new ArrayList<>();
        if (mVoiceBuildingBuilder != null) {
            invalidAliases = mVoiceBuildingBuilder.save(editedVoiceCommandList);
        } else {
            AppLog.e(LOGGER_TAG, "save - Voice building session is null");
        }
        return invalidAliases;
    }

    @Override
    public LeapHrefModel getResourceFromUUID(String uuid) {
        // Checks the local map first, and only on a miss queries the hub. A hub result is cached
        // through addUUIDHrefToMap, which has no effect until the map exists.
        LeapHrefModel hrefModel = new LeapHrefModel();

        // search if the href-uuid pair already exists in memory map
        String resource = getHrefFromUUID(uuid);

        if (resource == null) {
            // try server if not found in memory
            GeneralLEAPCommunicationManager generalComm = GeneralLEAPCommunicationManager.getInstance();
            LeapLookupResultsList leapLookupResultsList = generalComm.getHrefForUUID(uuid);

            if (!CommonUtils.isNullOrEmpty(leapLookupResultsList) &&
                    !CommonUtils.isNullOrEmpty(leapLookupResultsList.get(0).getResults())) {
                // Takes the first result from the first lookup entry.
                resource = leapLookupResultsList.get(0).getResults().get(0).getHref();
                addUUIDHrefToMap(resource,uuid);
            }
        }

        if (resource != null) {
            hrefModel.setHref(resource);
            return hrefModel;
        } else {
            return null;
        }
    }

    /**
     * Check for any changes in editing and newly created voice commands
     * @return Boolean if any changes has been made
     */
    public boolean hasDataChanged(List<BaseVoiceCommandModel> editedVoiceCommandList) {
        // Reports no change when no session is open.
        if (mVoiceBuildingBuilder != null) {
            return mVoiceBuildingBuilder.hasDataChanged(editedVoiceCommandList);
        } else {
            AppLog.d(LOGGER_TAG, "hasDataChanged - mVoiceBuildingBuilder found null");
            return false;
        }
    }

    public boolean hasAliasListCacheUpdated() {
        return mHasAliasListUpdated;
    }

    /**
     * Does not end an open building session. mVoiceBuildingBuilder is left as it is.
     */
    public void reset() {
        mAlexaService = null;
        mGoogleHomeService = null;
        mAllAliases = null;
        mFavoriteAliasVoiceCommandList = null;
        mMapConfiguredVoiceCommandList = null;
        mMapUUIDToHref = null;
        mHasAliasListUpdated = false;
    }

    /**
     *
     * @param uuid uuid of button for which user wants alias name
     */
    public AliasModel getExistingAliasForVoiceCommand(String uuid) {
        // search if the href-uuid pair already exists in memory map
        String resourceHref = getHrefFromUUID(uuid);

        if (resourceHref != null && mAllAliases != null) {
            // mAllAliases may be null even when an href has been found. Hrefs can also enter the
            // map from getResourceFromUUID, independently of the alias list.
            for (AliasModel tmpAliasModel : mAllAliases) {
                String tmpResourceHref = tmpAliasModel.getResource().getHref();
                if (tmpResourceHref != null && tmpResourceHref.equalsIgnoreCase(resourceHref)) {
                    return tmpAliasModel;
                }
            }
        }
        return null;
    }


    /**
     * Start a building session for a particular area ID
     * @param areaUUID areaID for the whole session
     */
    public void startBuildingSession(String areaUUID) {
        List<BaseVoiceCommandModel> voiceCommandList = new ArrayList<>();
        if (mMapConfiguredVoiceCommandList != null) {
            voiceCommandList = mMapConfiguredVoiceCommandList.get(areaUUID);
        }
        // Passes this manager as the listener, so the builder's server calls and cache updates
        // come back through the overrides below.
        mVoiceBuildingBuilder = new VoiceAliasBuilder(this,
                mAllAliases, voiceCommandList);
    }

    /**
     * End building session
     */
    public void endBuildingSession() {
        // Drops the dirty cache. Later session calls log an error and do nothing.
        mVoiceBuildingBuilder = null;
    }


    public void addAliasToDirtyCache(BaseVoiceCommandModel voiceCommandModel) {
        if (mVoiceBuildingBuilder != null) {
            mVoiceBuildingBuilder.addAliasToDirtyCache(voiceCommandModel);
        } else {
            AppLog.e(LOGGER_TAG, "addAliasToDirtyCache - Voice building session is null");
        }
    }

    /**
     * With no open session, the count stays 0 and the method always returns false. Otherwise
     * pending adds and deletes count toward the limit, through the builder's add/delete count.
     */
    public boolean isAliasLimitReached() {
        int existingAliasCount = 0;
        if (mVoiceBuildingBuilder != null) {
            List<BaseVoiceCommandModel> configuredVoiceCommandsList = getAllConfiguredVoiceCommands();
            if (!GeneralHelper.isCollectionNullOrEmpty(configuredVoiceCommandsList))
                existingAliasCount = configuredVoiceCommandsList.size();
            existingAliasCount += mVoiceBuildingBuilder.getDirtyAddDeleteCount();
        } else {
            AppLog.e(LOGGER_TAG, "getDirtyAddDeleteCount - Voice building session is null");
        }
        return existingAliasCount >= MAX_ALIAS_LIMIT;
    }

    public void updateAliasToDirtyCache(BaseVoiceCommandModel voiceCommandModel) {
        if (mVoiceBuildingBuilder != null) {
            mVoiceBuildingBuilder.updateAliasToDirtyCache(voiceCommandModel);
        } else {
            AppLog.e(LOGGER_TAG, "updateAliasToDirtyCache - Voice building session is null");
        }
    }

    public void deleteAliasFromDirtyCache(BaseVoiceCommandModel voiceCommandModel) {
        if (mVoiceBuildingBuilder != null) {
            mVoiceBuildingBuilder.deleteAliasFromDirtyCache(voiceCommandModel);
        } else {
            AppLog.e(LOGGER_TAG, "deleteAliasFromDirtyCache - Voice building session is null");
        }
    }

    /**
     * called once delete successful from server, and now we need to remove the deleted alias from
     * our in memory cache
     *
     * @param voiceDeletedModel voiceDeletedModel
     */
    private void deleteFromAlexaAliasCache(BaseVoiceCommandModel voiceDeletedModel) {
        // Assumes the map has an entry for the command's area. A missing entry throws on the
        // iterator.
        String areaUuid = voiceDeletedModel.getArea().getUUID();
        List<BaseVoiceCommandModel> configuredCmdList = mMapConfiguredVoiceCommandList.get(areaUuid);

        // delete it from the list
        for (Iterator<BaseVoiceCommandModel> iterator = configuredCmdList.iterator();
             iterator.hasNext(); ) {
            BaseVoiceCommandModel tmpModel = iterator.next();
            // Only the first command with a matching href is removed. The iterator removal avoids
            // a ConcurrentModificationException.
            if (tmpModel.getHref().equalsIgnoreCase(voiceDeletedModel.getHref())) {
                // Remove the current element from the iterator and the list.
                iterator.remove();
                break;
            }
        }

        mMapConfiguredVoiceCommandList.put(areaUuid, configuredCmdList);
    }

    /**
     * called once delete successful from server, and now we need to remove the deleted alias from
     * our in memory cache
     *
     * @param voiceDeletedModel voiceDeletedModel
     */
    private void deleteFromAllAliasCache(BaseVoiceCommandModel voiceDeletedModel) {
        // Removing inside the for-each is survivable only because of the break that immediately
        // follows it.
        for (AliasModel aliasModel : mAllAliases) {
            if (aliasModel.getHref().equalsIgnoreCase(voiceDeletedModel.getHref())) {
                mAllAliases.remove(aliasModel);
                break;
            }
        }
    }

    /**
     * Called once alias creation successful from server, then add
     * the new alias to our in memory cache without refetching the whole list
     * @param aliasModel LeapAliasModel
     */
    private void addNewAliasToCache(AliasModel aliasModel) {
        // Creates the list on demand, so an add still works when the initial alias fetch failed.
        if (mAllAliases == null)
            mAllAliases = new AliasList();

        mAllAliases.add(aliasModel);
    }

    /**
     * Called once alias creation successful from server, then add
     * the new voice command to our in memory cache without refetching the whole list
     *
     * @param voiceCmdWithoutAliasModel LeapAliasModel
     * @param aliasModelWithHref        LeapAliasModel
     */
    private void addNewAliasButtonToCache(BaseVoiceCommandModel voiceCmdWithoutAliasModel,
                                          AliasModel aliasModelWithHref) {
        String areaUuid = voiceCmdWithoutAliasModel.getArea().getUUID();
        if (mMapConfiguredVoiceCommandList == null)
            mMapConfiguredVoiceCommandList = new HashMap<>();

        List<BaseVoiceCommandModel> commandModels =
                mMapConfiguredVoiceCommandList.get(areaUuid);

        if (commandModels == null)
            commandModels = new ArrayList<>();

        voiceCmdWithoutAliasModel.setAlias(aliasModelWithHref);

        commandModels.add(voiceCmdWithoutAliasModel);

        mMapConfiguredVoiceCommandList.put(areaUuid, commandModels);

    }


    /**
     * Called once update successful from server, then update
     * the alias in our in memory cache without refetching the whole list
     *
     * @param voiceDeletedModel LeapAliasModel
     */
    private void updateAliasCache(BaseVoiceCommandModel voiceDeletedModel) {
        for (AliasModel aliasModel : mAllAliases) {
            if (aliasModel.getHref().equalsIgnoreCase(voiceDeletedModel.getHref())) {
                AliasModel updatedModel = voiceDeletedModel.getAliasModel();

                aliasModel.setName(updatedModel.getName());
                aliasModel.setResource(updatedModel.getResource());
                break;
            }
        }
    }

    /**
     * Called once update successful from server, then update
     * the alias name in our in memory cache without refetching the whole list
     *
     * @param voiceDeletedModel baseVoiceCommandModelWithAlias
     */
    private void updateAliasButtonToCache(BaseVoiceCommandModel voiceDeletedModel) {
        String areaUuid = voiceDeletedModel.getArea().getUUID();

        List<BaseVoiceCommandModel> configuredCmdList = mMapConfiguredVoiceCommandList.get(areaUuid);

        // find the matching command in the list
        for (int i = 0; i < configuredCmdList.size(); i++) {
            BaseVoiceCommandModel baseVoiceModel = configuredCmdList.get(i);
            if (baseVoiceModel.getHref().equalsIgnoreCase(voiceDeletedModel.getHref())) {
                // Update its alias name
                baseVoiceModel.setAliasName(voiceDeletedModel.getAliasName());
                break;
            }
        }

        mMapConfiguredVoiceCommandList.put(areaUuid, configuredCmdList);
    }

    @Override
    public void onDelete(BaseVoiceCommandModel baseVoiceCommandModel) {
        // The area map is updated first, then the full list. Both match the command by href,
        // case-insensitively.
        deleteFromAlexaAliasCache(baseVoiceCommandModel);

        deleteFromAllAliasCache(baseVoiceCommandModel);

        mHasAliasListUpdated = true;
    }

    @Override
    public void onAddAlias(BaseVoiceCommandModel baseVoiceCommandModel, AliasModel aliasModel) {
        // update button href in the list
        addNewAliasButtonToCache(baseVoiceCommandModel, aliasModel);

        // add alias in overall list
        addNewAliasToCache(aliasModel);

        // update in the href-uuid map
        addUUIDHrefToMap(aliasModel.getResource().getHref(), baseVoiceCommandModel.getUUID());

        mHasAliasListUpdated = true;

        // Only scene buttons and device zones send analytics. Other display types are skipped.
        switch (baseVoiceCommandModel.getDisplayType()) {
            case TYPE_KEYPAD_BUTTONS:
                addConfiguredSceneDetailForAnalytics(ConnectApplication.getContext(), baseVoiceCommandModel);
                break;
            case TYPE_DEVICES:
                addConfiguredZoneDetailForAnalytics(baseVoiceCommandModel);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpdateAlias(BaseVoiceCommandModel baseVoiceCommandModel) {
        updateAliasButtonToCache(baseVoiceCommandModel);
        updateAliasCache(baseVoiceCommandModel);
        mHasAliasListUpdated = true;

    }

    @Override
    public AliasModel requestCreateAlias(AliasModel leapAliasModel)
            throws LeapTimeOutException, IOException, LEAPResponseException {
        // create an alias and get the alias model with href
        AliasModel updatedAliasWithHref = mAliasSyncCommDAO.create(leapAliasModel);

        if (updatedAliasWithHref != null)
            return requestAssociateAlias(updatedAliasWithHref);

        return null;
    }

    @Override
    public AliasModel requestUpdateDanglingAlias(String aliasHrefToUpdate,
                                                 AliasModel updatedAliasModel)
            throws LeapTimeOutException, IOException, LEAPResponseException {
        updatedAliasModel = requestUpdateAlias(aliasHrefToUpdate, updatedAliasModel);
        if(updatedAliasModel != null)
            return requestAssociateAlias(updatedAliasModel);

        AppLog.d(LOGGER_TAG, "requestUpdateDanglingAlias - Error while updating dangling alias");
        return null;
    }

    private AliasModel requestAssociateAlias(AliasModel aliasModelWithHref)
            throws LeapTimeOutException, IOException, LEAPResponseException {
        // create a body for association of alexa
        AlexaResourceModel alexaConfigurationSyncModel = new AlexaResourceModel();
        // we need to create our own as we do not want to delete the other non changed alias from
        // Alexa. So hit the href with null resource.
        alexaConfigurationSyncModel.setHref(null);
        LeapHrefModel leapHrefModel = new LeapHrefModel();
        leapHrefModel.setHref(aliasModelWithHref.getHref());
        alexaConfigurationSyncModel.setResource(leapHrefModel);

        AlexaResourceModel alexaResource = associateAlias(alexaConfigurationSyncModel);

        // The alias is returned only when the association succeeds. A null resource means the
        // whole request reports failure.
        if (alexaResource != null)
            return aliasModelWithHref;
        else
            return null;
    }

    @Override
    public AliasModel hasDanglingAliasForButton(String uuid) {
        // Any loaded alias already pointing at this UUID counts as dangling, whether or not Alexa
        // has it configured.
        return getExistingAliasForVoiceCommand(uuid);
    }


    private AlexaResourceModel associateAlias(AlexaResourceModel associatedResource)
            throws LeapTimeOutException, IOException, LEAPResponseException {
        AlexaResourceModel resourceModel = null;
        if (mAlexaConfigurationSyncCommDAO != null)
            resourceModel = mAlexaConfigurationSyncCommDAO.
                    createRequestForAssociatation(mAlexaService.getAlexaProperties().getConfiguration(),
                            associatedResource);

        return resourceModel;
    }


    @Override
    public AliasModel requestUpdateAlias(String updatedHref, AliasModel updatedAliasModel)
            throws LeapTimeOutException, IOException, LEAPResponseException {
        AliasModel aliasModel = null;
        if (mAliasSyncCommDAO != null)
            aliasModel = mAliasSyncCommDAO.update(updatedHref, updatedAliasModel);

        return aliasModel;
    }


    @Override
    public String requestDelete(String deleteHref)
            throws LeapTimeOutException, IOException, LEAPResponseException {
        String deleteHrefResponse = null;
        if (mAliasSyncCommDAO != null)
            deleteHrefResponse = mAliasSyncCommDAO.delete(deleteHref);

        return deleteHrefResponse;
    }


    private void addConfiguredSceneDetailForAnalytics(Context context,
                                                      final BaseVoiceCommandModel voiceAlias) {
        // Assumes that keypad-button commands wrap a Button whose parent is a Device.
        Button buttonData = (Button) voiceAlias.getResource();
        Device device = (Device) buttonData.getParent();

        String areaNames = device.getAreaName();
        // Each group of addAttributeValues calls is sent with the following tagEventWithOptions
        // call, so the attributes must be added before the event is tagged.
        DradalorAnalytics.addAttributeValues("Area Name", areaNames);
        DradalorAnalytics.addAttributeValues("Engraving", buttonData.getEngravingForUI(context));
        DradalorAnalytics.addAttributeValues("Alias Used", voiceAlias.getAliasName());
        // Sending Scene Detail
        DradalorAnalytics.tagEventWithOptions("Voice Scene Detail");

        DradalorAnalytics.addAttributeValues("Button Name", areaNames);

        int nLights = buttonData.getNumberOfLights();
        int nShades = buttonData.getNumberOfShades();
        int nFans = buttonData.getNumberOfFans();
        int nMiscZones = buttonData.getNumberOfMiscZones();
        if (nLights > 0) {
            DradalorAnalytics.addAttributeValues("Light", buttonData.getEngravingForUI(context));
        }
        if (nShades > 0) {
            DradalorAnalytics.addAttributeValues("Shade", voiceAlias.getAliasName());
        }
        if (nFans > 0) {
            DradalorAnalytics.addAttributeValues("Fan", voiceAlias.getAliasName());
        }
        if (nMiscZones > 0) {
            DradalorAnalytics.addAttributeValues("Misc Zones", voiceAlias.getAliasName());
        }
        // Configured Scene Button Detail
        DradalorAnalytics.tagEventWithOptions("Voice Configured Button Detail");
    }

    private void addConfiguredZoneDetailForAnalytics(final BaseVoiceCommandModel voiceAlias) {
        // Assumes that device commands wrap a Zone.
        Zone zoneData = (Zone) voiceAlias.getResource();
        String areaNames = zoneData.getArea().getName();
        DradalorAnalytics.addAttributeValues("Area Name", areaNames);
        DradalorAnalytics.addAttributeValues("Engraving", zoneData.getName());
        DradalorAnalytics.addAttributeValues("Alias Used", voiceAlias.getAliasName());
        // Sending Scene default Detail
        DradalorAnalytics.tagEventWithOptions("Voice Scene Detail");

        DradalorAnalytics.addAttributeValues("Button Name", areaNames);


        DradalorAnalytics.addAttributeValues("Light", zoneData.getName());

        // Configured Scene  Detail
        DradalorAnalytics.tagEventWithOptions("Voice Configured Button Detail");

    }

    public String getDuplicateAliasAreaHierarchy(Context context, String aliasName, String aliasUUID) {
        // Checks the name against the dirty alias map of the current session. With no session,
        // that map is null.
        String duplicateButtonUUID = AliasRuleEngine.getDuplicatedAliasButtonUUID(getDirtyAliasesList(), aliasName, aliasUUID);
        if (!StringUtils.isEmpty(duplicateButtonUUID)) {
            try {
                DradalorDomainObject button = ProjectManager.getButtonOrOutputFromUUID(duplicateButtonUUID);

                if (button instanceof Button) {
                    AppLog.d(LOGGER_TAG, "Button with UUID " + duplicateButtonUUID + " is an instance of Button");
                    return ((Button) button).getButtonAreaHierarchy(context);
                } else if (button instanceof Zone) {
                    AppLog.d(LOGGER_TAG, "Button with UUID " + duplicateButtonUUID + " is an instance of Zone");
                    return ((Zone) button).getFullPathTillRootArea();
                }
            } catch (ObjectNotFoundException e) {
                AppLog.d(LOGGER_TAG, "Object not found in project with uuid " + duplicateButtonUUID);
            }
        }
        // An empty string means no duplicate was found, or its owner could not be resolved to a
        // Button or Zone.
        return "";
    }

    /**
     * The instance is created on first access to getInstance(). JVM class initialization keeps
     * that creation thread-safe without explicit locking.
     */
    private static class VoiceAliasManagerSingletonHolder {
        private static final VoiceIntegrationCommunicationManager instance = new VoiceIntegrationCommunicationManager();

    }
}
