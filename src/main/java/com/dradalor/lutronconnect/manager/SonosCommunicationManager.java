/*
 * Keeps one shared model of the processor's Sonos service (its households, plus the speakers and
 * favorites of the favorite household) and uses it to read and rewrite the audio assignments
 * stored on presets, and to decide whether a Pico device is an audio Pico. Data flows from
 * fetchSonosService (service and households), through setFavoriteHousehold and
 * downloadAndParseSpeakersAndFavorites (speakers and favorites), into getSonosProgramming and
 * updateSonosPresetAssignments. Those two resolve speaker and favorite hrefs against the cached
 * favorite household, so it must be loaded first. Every LEAP request goes through the nested
 * helper, which pairs it with a typed EventBus listener inside a LEAPSynchronousCommand and
 * returns the reply. Per-device results are kept in two maps keyed by device UUID.
 */
package com.dradalor.lutronconnect.manager;

import android.content.Context;

import com.dradalor.leaplib.leapmodel.LeapBaseServiceList;
import com.dradalor.leaplib.leapmodel.LeapBaseServiceModel;
import com.dradalor.leaplib.leapmodel.LeapHrefModel;
import com.dradalor.leaplib.leapmodel.LeapLookupResultsList;
import com.dradalor.leaplib.leapmodel.LeapPresetModel;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.sonos.SonosAssignmentList;
import com.dradalor.leaplib.leapmodel.sonos.SonosAssignmentModel;
import com.dradalor.leaplib.leapmodel.sonos.SonosFavoriteList;
import com.dradalor.leaplib.leapmodel.sonos.SonosFavoriteModel;
import com.dradalor.leaplib.leapmodel.sonos.SonosHouseholdList;
import com.dradalor.leaplib.leapmodel.sonos.SonosHouseholdModel;
import com.dradalor.leaplib.leapmodel.sonos.SonosPlayAssignmentList;
import com.dradalor.leaplib.leapmodel.sonos.SonosPlayAssignmentModel;
import com.dradalor.leaplib.leapmodel.sonos.SonosServiceModel;
import com.dradalor.leaplib.leapmodel.sonos.SonosSpeakerList;
import com.dradalor.leaplib.leapmodel.sonos.SonosSpeakerModel;
import com.dradalor.leaplib.leapmodel.sonos.SpeakerVolumeModel;
import com.dradalor.leaplib.requestcreator.PresetRequestCreator;
import com.dradalor.leaplib.requestcreator.sonos.FavoriteCycleAssignmentRequestCreator;
import com.dradalor.leaplib.requestcreator.sonos.FavoriteRequestCreator;
import com.dradalor.leaplib.requestcreator.sonos.HouseholdRequestCreator;
import com.dradalor.leaplib.requestcreator.sonos.NextTrackAssignmentRequestCreator;
import com.dradalor.leaplib.requestcreator.sonos.PauseAssignmentRequestCreator;
import com.dradalor.leaplib.requestcreator.sonos.PlayPauseToggleAssignmentRequestCreator;
import com.dradalor.leaplib.requestcreator.sonos.RaiseLowerAssignmentRequestCreator;
import com.dradalor.leaplib.requestcreator.sonos.SonosPlayAssignmentRequestCreator;
import com.dradalor.leaplib.requestcreator.sonos.SpeakerRequestCreator;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.PicoHelper;
import com.dradalor.lutronconnect.common.audio.SonosPresetHolder;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.common.lhcexceptions.LeapTimeOutException;
import com.dradalor.lutronconnect.communication.audio.AudioPicoButtonHelper;
import com.dradalor.lutronconnect.communication.audio.AudioPicoProgrammingHolder;
import com.dradalor.lutronconnect.communication.audio.SonosPresetDownloadHolder;
import com.dradalor.lutronconnect.communication.audio.SonosSpeakersAndFavorites;
import com.dradalor.lutronconnect.communication.leap.LEAPSynchronousCommand;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.Preset;
import com.dradalor.model.sonos.AudioAssignmentBase;
import com.dradalor.model.sonos.FavoriteCycleAssignment;
import com.dradalor.model.sonos.NextTrackAssignment;
import com.dradalor.model.sonos.PauseAssignment;
import com.dradalor.model.sonos.PlayPauseToggleAssignment;
import com.dradalor.model.sonos.RaiseLowerAssignment;
import com.dradalor.model.sonos.SonosFavorite;
import com.dradalor.model.sonos.SonosHousehold;
import com.dradalor.model.sonos.SonosPlayAssignment;
import com.dradalor.model.sonos.SonosPlayAssignmentInfo;
import com.dradalor.model.sonos.SonosPresetInfo;
import com.dradalor.model.sonos.SonosService;
import com.dradalor.model.sonos.SonosSpeaker;
import com.dradalor.sharedutils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Process-wide singleton: the Sonos model and both Pico caches live in one instance, so every
 * caller sees the same favorite household and the same cached Pico results.
 */
public class SonosCommunicationManager {
    private static final String LOGGER_TAG = "SonosCommunicationManager";

    /**
     * Programming found for devices that passed the audio Pico check, keyed by device UUID; an
     * entry is removed when a later check fails.
     */
    private final Map<String, AudioPicoProgrammingHolder> mAudioPicoCache = new HashMap<>();
    /**
     * Last audio Pico verdict per device UUID; devices never checked have no entry and read as
     * UNKNOWN.
     */
    private final Map<String, AudioPicoStatus> mAudioPicoStatusCache = new HashMap<>();

    /**
     * Null until the first fetchSonosService call that sees a Sonos service. After that it is
     * updated in place, so household objects held elsewhere remain the ones used for lookups.
     */
    private SonosService mSonosService;
    /**
     * All Sonos LEAP reads, creates and deletes go through this helper.
     */
    private final SonosLEAPSyncCommunicationHelper mSonosLEAPSyncCommHelper;
    /**
     * Compared with each service's type to pick out the Sonos service from the full service list.
     */
    private static final String SONOS_SERVICE_TYPE = "Sonos";

    /**
     * Initialization-on-demand holder idiom: the JVM creates the instance on first access, and
     * class initialization makes that creation happen once.
     */
    public static SonosCommunicationManager getInstance() {
        return SonosCommunicationManagerSingletonHolder.instance;
    }

    private static class SonosCommunicationManagerSingletonHolder {
        private static final SonosCommunicationManager instance =
                new SonosCommunicationManager();
    }

    /**
     * Private, so the only instance is the one made by the holder class.
     */
    private SonosCommunicationManager() {
        mSonosLEAPSyncCommHelper = new SonosLEAPSyncCommunicationHelper(new LEAPCommHandlerAdapter());
    }

    /**
     * Refreshes mSonosService from the processor's service list. An existing service keeps its
     * identity and gets a new href and rebuilt households, and its favorite is cleared so that
     * only a favorite reported in this response is kept. Timeouts and LEAP errors are logged and
     * leave the previous state in place.
     */
    private void fetchSonosService(String systemID) {
        LeapBaseServiceList leapServiceResponse = null;
        try {
            // The services are fetched through the general LEAP manager; only entries of type
            // Sonos are used below.
            leapServiceResponse = GeneralLEAPCommunicationManager.getInstance().fetchServices();

            // An empty or null response changes nothing, so any household model built earlier
            // stays in use.
            if (!GeneralHelper.isCollectionNullOrEmpty(leapServiceResponse)) {
                List<SonosHousehold> sonosHouseHolds = new ArrayList<>();
                for (LeapBaseServiceModel service : leapServiceResponse) {
                    if (service.getType().equals(SONOS_SERVICE_TYPE)) {
                        // On the first sighting the new service takes sonosHouseHolds as its child
                        // list, and that list is filled as the loop below runs.
                        if (mSonosService == null) {
                            mSonosService = new SonosService("", service.getHref(), systemID, SONOS_SERVICE_TYPE, null, sonosHouseHolds);
                        } else {
                            // Clearing the favorite here means a favorite that the processor no
                            // longer reports does not survive the refresh; setFavoriteHousehold
                            // can choose one later.
                            mSonosService.setFavoriteHouseHold(null);
                            mSonosService.setHref(service.getHref());
                        }

                        // A Sonos-type service is assumed to be a SonosServiceModel. Without
                        // properties or a household list the method returns early, after the href
                        // update and favorite reset but before the household list is replaced.
                        if (((SonosServiceModel) service).getSonosProperties() == null ||
                                ((SonosServiceModel) service).getSonosProperties().getHouseholds() == null) {
                            AppLog.i(LOGGER_TAG, "There are no Sonos properties for Sonos Service " + service.getHref());
                            // This returns from the whole method, so any later services in the
                            // response are not examined.
                            return;
                        }

                        AppLog.i(LOGGER_TAG, "Got Sonos properties for Sonos Service " + service.getHref());
                        // Stays null when the processor reports no favorite; then no household is
                        // marked favorite in this pass.
                        String favoriteHrefHref = null;
                        if (((SonosServiceModel) service).getSonosProperties().getFavoriteHousehold() != null) {
                            favoriteHrefHref = ((SonosServiceModel) service).getSonosProperties().getFavoriteHousehold();
                            AppLog.i(LOGGER_TAG, "Found a favorite house hold with href " + favoriteHrefHref);
                        }

                        // Households are rebuilt in the order the response gives them.
                        for (LeapHrefModel hHrefModel : ((SonosServiceModel) service).getSonosProperties().getHouseholds()) {
                            AppLog.i(LOGGER_TAG, "Found a Sonos household with href " + hHrefModel.getHref());
                            // Reusing existing household objects keeps references stable.
                            // downloadAndParseSpeakersAndFavorites compares households with ==
                            // against the favorite, and that check depends on them being the same
                            // objects.
                            SonosHousehold currentHousehold = getOrCreateSonosHousehold(hHrefModel.getHref());
                            sonosHouseHolds.add(currentHousehold);
                            // The favorite is matched by href string, for example a favorite of
                            // /household/2 selects the household whose href is /household/2.
                            if (favoriteHrefHref != null && favoriteHrefHref.equals(hHrefModel.getHref())) {
                                mSonosService.setFavoriteHouseHold(currentHousehold);
                            }

                        }
                    }
                    // This runs only for the Sonos service in the response. It
                    // replaces the whole household list with the one built so far, dropping
                    // households that are no longer reported.
                    if (mSonosService != null && service.getType().equals(SONOS_SERVICE_TYPE)) {
                        mSonosService.setChildHouseHold(sonosHouseHolds);
                    }

                }
            } else {
                AppLog.e(LOGGER_TAG, "Service response was null");
            }
        } catch (LeapTimeOutException | LEAPResponseException e) {
            AppLog.e(e);
        }
    }

    /**
     * Returns the child household with the given href from the current service, or a new household
     * whose parent is mSonosService. A new household is not added to the service here; the caller
     * adds it.
     */
    private SonosHousehold getOrCreateSonosHousehold(String householdHref) {
        // fetchSonosService creates the service before it calls this, so the null branch only logs
        // and returns null.
        if (mSonosService != null) {
            List<SonosHousehold> childHouseHolds = mSonosService.getChildHouseHold();
            if (!GeneralHelper.isCollectionNullOrEmpty(childHouseHolds)) {
                for (SonosHousehold household : childHouseHolds) {
                    // The first href match wins; hrefs are compared exactly, so case matters.
                    if (household.getHref().equals(householdHref)) {
                        return household;
                    }
                }
            }
            // New households start with an empty first argument and carry only their href and
            // parent.
            return new SonosHousehold("", householdHref, mSonosService);
        } else {
            AppLog.e(LOGGER_TAG, "Sonos Service was null while we attempted to getOrCreateSonosHousehold Sonos household for href " + householdHref);
            return null;
        }
    }

    /**
     * Chooses a favorite household when the processor reported none, picking the household with
     * the most speakers. Returns true if a favorite was already set or there are no households.
     * Returns false when the service is missing, the household read fails or returns nothing, or
     * the chosen href matches no cached household.
     */
    private boolean setFavoriteHousehold() {
        if (mSonosService != null) {
            // The household read only happens when a choice is actually needed: there is no
            // favorite and at least one household exists.
            if (mSonosService.getFavoriteHouseHold() == null &&
                    !GeneralHelper.isCollectionNullOrEmpty(mSonosService.getChildHouseHold())) {
                List<SonosHouseholdModel> allHouseholds = null;

                try {
                    // Household details, including speaker lists, come from a bulk read under the
                    // service href; the cached SonosHousehold objects carry only hrefs.
                    allHouseholds = mSonosLEAPSyncCommHelper.bulkReadSonosHousehold(mSonosService.getHref());
                } catch (LeapTimeOutException | LEAPResponseException e) {
                    AppLog.e(LOGGER_TAG, "Timed out sending " + mSonosService.getHref() + "/household command while trying to set favorite household");
                    return false;
                }

                if (!GeneralHelper.isCollectionNullOrEmpty(allHouseholds)) {
                    // Sort the households on number of speakers, returning the one with the most, then href alphabetically
                    Collections.sort(allHouseholds, new Comparator<SonosHouseholdModel>() {
                        @Override
                        public int compare(SonosHouseholdModel lhs, SonosHouseholdModel rhs) {
                            // A household with a null speaker list sorts after any household that
                            // has one.
                            if (lhs.getSpeakers() == null) return 1;
                            else if (rhs.getSpeakers() == null) return -1;
                            else {
                                // More speakers sorts first; for equal counts, hrefs compare as
                                // strings, so /household/1 comes before /household/2.
                                if (lhs.getSpeakers().size() > rhs.getSpeakers().size()) return -1;
                                else if (lhs.getSpeakers().size() < rhs.getSpeakers().size()) return 1;
                                else return lhs.getHref().compareTo(rhs.getHref());
                            }
                        }
                    });

                    // Only the top-ranked household is considered; if its href is not cached, no
                    // other household is tried.
                    SonosHouseholdModel favoriteHousehold = allHouseholds.get(0);
                    // The cached SonosHousehold object is stored as the favorite, not the model
                    // from the read, so identity checks elsewhere keep working.
                    for (SonosHousehold oldHousehold : mSonosService.getChildHouseHold()) {
                        if (oldHousehold.getHref().equals(favoriteHousehold.getHref())) {
                            AppLog.i(LOGGER_TAG, "Set Sonos favorite household to household " + oldHousehold.getHref());
                            mSonosService.setFavoriteHouseHold(oldHousehold);
                            return true;
                        }
                    }
                    // This happens when the bulk read reports a household that fetchSonosService
                    // has not added.
                    AppLog.e(LOGGER_TAG, "Unable to set the favorite household, couldn't find a matching household!");
                } else {
                    AppLog.e(LOGGER_TAG, "Unable to set the favorite household, no households returned in /service/sonos/household!");
                }
            } else {
                // This branch also covers a service with no households, which is why it returns
                // true.
                AppLog.i(LOGGER_TAG, "User already has favorite household set or has no households");
                return true;
            }
        } else {
            // Reached only when fetchSonosService has never found a Sonos service.
            AppLog.e(LOGGER_TAG, "Someone tried to set the favoriteHousehold with a null mSonosService. WTF are you doing!!??");
        }
        return false;
    }

    /**
     * Replaces the speaker and favorite lists of the favorite household, or of every household
     * when parseAllHouseholds is true. A failed read is logged and leaves that household with an
     * empty list instead of its old one. The context is used only to localize the name of
     * unavailable items.
     */
    private void downloadAndParseSpeakersAndFavorites(boolean parseAllHouseholds, Context context) {
        if (mSonosService != null) {
            if (!GeneralHelper.isCollectionNullOrEmpty(mSonosService.getChildHouseHold())) {
                // A household list that is null or empty means nothing is downloaded and existing
                // lists stay as they are.
                for (SonosHousehold household : mSonosService.getChildHouseHold()) {
                    // If they only want us to parse the favorite household and this one isn't the favorite, skip to the next one
                    if (parseAllHouseholds || household == mSonosService.getFavoriteHouseHold()) {
                        // Stays null if the read throws; the code below then installs an empty
                        // speaker list.
                        List<SonosSpeakerModel> allSpeakersInHousehold = null;
                        try {
                            // Speakers are read per household href, one request each.
                            allSpeakersInHousehold = mSonosLEAPSyncCommHelper.bulkReadSpeaker(household.getHref());
                        } catch (LeapTimeOutException | LEAPResponseException e) {
                            AppLog.e(LOGGER_TAG, "Timed out sending /speaker command for household " + household.getHref());
                        }

                        // A new list is built each time, so speakers from a previous download are
                        // dropped instead of merged.
                        List<SonosSpeaker> speakersForNewHousehold = new ArrayList<>();
                        if (allSpeakersInHousehold != null) {
                            for (SonosSpeakerModel fullSpeaker : allSpeakersInHousehold) {
                                SonosSpeaker speaker = new SonosSpeaker(fullSpeaker.getName(), fullSpeaker.getHref(), "", fullSpeaker.getSpeakerType().toString(), household);
                                // The processor uses the name Unavailable, matched without regard
                                // to case, for unreachable speakers. These get a localized label
                                // and are marked unavailable, so getValidSpeakers hides them
                                // unless a preset already uses them.
                                if (fullSpeaker.getName().equalsIgnoreCase("Unavailable")) {
                                    speaker.setName(context.getString(R.string.unavailable));
                                    speaker.setAvailable(false);
                                }
                                speaker.setHref(fullSpeaker.getHref());
                                speakersForNewHousehold.add(speaker);
                            }
                        }
                        // Installed even when empty, so a failed read clears the household's
                        // speakers.
                        household.setChildSpeakers(speakersForNewHousehold);

                        // The favorites read is independent of the speakers read: one can fail
                        // while the other succeeds.
                        List<SonosFavoriteModel> allFavoritesInHousehold = null;
                        try {
                            allFavoritesInHousehold = mSonosLEAPSyncCommHelper.bulkReadFavorite(household.getHref());
                        } catch (LeapTimeOutException | LEAPResponseException e) {
                            AppLog.e(LOGGER_TAG, "Timed out sending /favorite command for household " + household.getHref());
                        }

                        // Favorites follow the same rebuild rule as speakers: fresh list, old
                        // entries discarded.
                        List<SonosFavorite> favoritesForNewHousehold = new ArrayList<>();
                        if (allFavoritesInHousehold != null) {
                            for (SonosFavoriteModel fullFavorite : allFavoritesInHousehold) {
                                // Create a new User Selectable Favorite
                                SonosFavorite favorite = new SonosFavorite(fullFavorite.getName(), fullFavorite.getHref(), "", household);
                                // Same Unavailable rule as for speakers; getValidFavorites then
                                // keeps such a favorite only when it is the current selection.
                                if (fullFavorite.getName().equalsIgnoreCase("Unavailable")) {
                                    favorite.setName(context.getString(R.string.unavailable));
                                    favorite.setAvailable(false);
                                }
                                favoritesForNewHousehold.add(favorite);
                            }
                        }
                        // Installed even when empty, mirroring the speaker list.
                        household.setChildFavorites(favoritesForNewHousehold);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the service from the processor on every call and then makes sure a favorite
     * household is chosen. Returns that household, or null when there is no Sonos service or no
     * favorite could be set.
     */
    public SonosHousehold getFavoriteHousehold() {
        // The system ID passed is empty; it is only stored on the service when the service is
        // first created.
        fetchSonosService("");
        if (mSonosService != null) {
            // The boolean result is ignored; the favorite read on the next line is what decides
            // the return value.
            setFavoriteHousehold();
            return mSonosService.getFavoriteHouseHold();
        }
        return null;
    }

    /**
     * Downloads the favorite household's speakers and favorites, then returns them together.
     * Returns null if no favorite household is set; this method never chooses one, so callers run
     * getFavoriteHousehold first.
     */
    public SonosSpeakersAndFavorites getSpeakersAndFavorites(Context context) {
        if (isFavoriteHouseHoldSet()) {
            // Download the lists and parse them, assign them to household
            downloadAndParseSpeakersAndFavorites(false, context);
            // Both lists are read straight after the download, so they are the freshly rebuilt
            // lists, including unavailable entries.
            return new SonosSpeakersAndFavorites(mSonosService.getFavoriteHouseHold().getChildSpeakers(),
                    mSonosService.getFavoriteHouseHold().getChildFavorites());
        } else {
            AppLog.d(LOGGER_TAG, "Tried to get speakers without a favorite household set. You can't do that.");
            return null;
        }

    }

    /**
     * Both the service and its favorite must exist. Every favorite-household lookup in this class
     * checks this first.
     */
    public boolean isFavoriteHouseHoldSet() {
        return mSonosService != null && mSonosService.getFavoriteHouseHold() != null;
    }

    /**
     * Lists the favorite household's speakers that a user may pick: the available ones, plus any
     * unavailable speaker the selected preset already assigns, so an existing choice is still
     * shown. Returns an empty list when no favorite household is set.
     */
    public List<SonosSpeaker> getValidSpeakers(SonosPresetHolder selectedPreset) {
        List<SonosSpeaker> availableSpeakers = new ArrayList<>();
        if (isFavoriteHouseHoldSet()) {
            for (SonosSpeaker speaker : mSonosService.getFavoriteHouseHold().getChildSpeakers()) {
                // selectedPreset is dereferenced only for unavailable speakers, because available
                // speakers are added before it is consulted.
                if (speaker.isAvailable() || selectedPreset.getAssignmentForSpeaker(speaker) != null) {
                    availableSpeakers.add(speaker);
                }
            }
        }
        return availableSpeakers;
    }

    /**
     * Like getValidSpeakers for favorites. An unavailable favorite is kept only when its href
     * equals currentFavHref, so a null currentFavHref keeps only available favorites.
     */
    public List<SonosFavorite> getValidFavorites(String currentFavHref) {
        List<SonosFavorite> availableFavorites = new ArrayList<>();
        if (isFavoriteHouseHoldSet()) {
            for (SonosFavorite favorite : mSonosService.getFavoriteHouseHold().getChildFavorites()) {
                if (favorite.isAvailable() || favorite.getHref().equals(currentFavHref)) {
                    availableFavorites.add(favorite);
                }
            }
        }
        return availableFavorites;
    }

    /**
     * Reads everything assigned to a preset, given its UUID, and returns it in a holder with a
     * state. The UUID is first resolved to an href, then the preset is read, and then each
     * assignment kind the preset lists is bulk-read and turned into model objects. Speakers and
     * favorites are matched against the cached favorite household, so it should be downloaded
     * first; unmatched hrefs become null references.
     */
    public SonosPresetDownloadHolder getSonosProgramming(String presetID, boolean doLookup) {
        SonosPresetDownloadHolder downloadHolder = new SonosPresetDownloadHolder();
        String presetHref = null;
        SonosPresetInfo presetInfo = new SonosPresetInfo(presetID, null);
        List<AudioAssignmentBase> allAssignments = new ArrayList<>();

        // Only the lookup sets presetHref, so a call with doLookup false ends below with
        // ERROR_NO_HREF_FOR_PRESET.
        if (doLookup) {
            LeapLookupResultsList lookupResultsList = GeneralLEAPCommunicationManager.getInstance().getHrefForUUID(presetID);
            // Only the first result of the first lookup entry is used.
            if (!CommonUtils.isNullOrEmpty(lookupResultsList) && !CommonUtils.isNullOrEmpty(lookupResultsList.get(0).getResults())) {
                presetHref = lookupResultsList.get(0).getResults().get(0).getHref();
            }
        }

        // A missing href stops the method before any preset read is sent.
        if (GeneralHelper.isAnyStringNullOrEmpty(presetHref)) {
            AppLog.e(LOGGER_TAG, "Unable to lookup a valid href for object UUID " + presetID);
            downloadHolder.setAudioPresetDownloadState(SonosCommunicationManager.AudioPresetDownloadState.ERROR_NO_HREF_FOR_PRESET);
            return downloadHolder;
        } else {
            AppLog.i(LOGGER_TAG, "Found a lookup with valid preset href " + presetHref + " for object UUID " + presetID);
        }

        // A failed preset read is the only read failure that changes the returned state; failed
        // assignment reads later are logged and skipped.
        LeapPresetModel presetModel;
        try {
            presetModel = mSonosLEAPSyncCommHelper.readPreset(presetHref);
        } catch (LeapTimeOutException | LEAPResponseException e) {
            AppLog.e(LOGGER_TAG, "Timed out sending " + presetHref + " read command");
            downloadHolder.setAudioPresetDownloadState(AudioPresetDownloadState.ERROR_DOWNLOADING_PRESET);
            return downloadHolder;
        }

        // A null preset reply falls through to DOWNLOAD_OK with an empty assignment list.
        if (presetModel != null) {
            // The preset only lists which assignment kinds exist; each kind is then fetched with
            // its own bulk read under the preset href, and only when that list is non-empty.
            if (!GeneralHelper.isCollectionNullOrEmpty(presetModel.getSonosPlayAssignments())) {
                SonosPlayAssignmentList readPlayList = getSonosPlayAssignments(SonosPlayAssignmentRequestCreator.getBulkReadRequest(presetHref));
                createSonosPlayAssignments(allAssignments, readPlayList, presetInfo);
            }

            if (!GeneralHelper.isCollectionNullOrEmpty(presetModel.getPauseAssignments())) {
                List<SonosAssignmentModel> readPauses = getSonosAssignments(PauseAssignmentRequestCreator.getBulkReadRequest(presetHref));
                createPauseAssignments(allAssignments, readPauses, presetInfo);
            }

            if (!GeneralHelper.isCollectionNullOrEmpty(presetModel.getPlayPauseToggleAssignments())) {
                List<SonosAssignmentModel> readPauses = getSonosAssignments(PlayPauseToggleAssignmentRequestCreator.getBulkReadRequest(presetHref));
                createPlayPauseToggleAssignments(allAssignments, readPauses, presetInfo);
            }

            if (!GeneralHelper.isCollectionNullOrEmpty(presetModel.getNextTrackAssignments())) {
                List<SonosAssignmentModel> readPauses = getSonosAssignments(NextTrackAssignmentRequestCreator.getBulkReadRequest(presetHref));
                createNextTrackAssignments(allAssignments, readPauses, presetInfo);
            }

            if (!GeneralHelper.isCollectionNullOrEmpty(presetModel.getFavoriteCycleAssignments())) {
                List<SonosAssignmentModel> readPauses = getSonosAssignments(FavoriteCycleAssignmentRequestCreator.getBulkReadRequest(presetHref));
                createFavoriteCycleAssignments(allAssignments, readPauses, presetInfo);
            }

            // Same non-empty test as the branches above, written out.
            if (presetModel.getRaiseLowerAssignments() != null && presetModel.getRaiseLowerAssignments().size() > 0) {
                List<SonosAssignmentModel> readPauses = getSonosAssignments(RaiseLowerAssignmentRequestCreator.getBulkReadRequest(presetHref));
                createRaiseLowerAssignments(allAssignments, readPauses, presetInfo);
            }
        }
        // Logged and reported as DOWNLOAD_OK even when some bulk reads failed and left their kinds
        // out of allAssignments.
        AppLog.i(LOGGER_TAG, "Successfully parsed all sonos preset assignments for preset " + presetHref);
        presetInfo.setChildAudioAssignments(allAssignments);
        downloadHolder.setSonosPresetInfo(presetInfo);
        downloadHolder.setAudioPresetDownloadState(AudioPresetDownloadState.DOWNLOAD_OK);
        return downloadHolder;
    }

    /**
     * Appends one raise/lower assignment per item read. Each item's assignable resource is
     * resolved to a cached speaker, which is null when no speaker in the favorite household has
     * that href. A null list adds nothing.
     */
    private void createRaiseLowerAssignments(List<AudioAssignmentBase> allAssignments, List<SonosAssignmentModel> readRaiseLowers, SonosPresetInfo presetInfo) {
        if (readRaiseLowers != null) {
            for (SonosAssignmentModel readRaiseLower : readRaiseLowers) {
                allAssignments.add(new RaiseLowerAssignment("", readRaiseLower.getHref(), presetInfo, getSpeakerForHref(readRaiseLower.getAssignableResource())));
            }
        }
    }

    /**
     * Appends one favorite-cycle assignment per item read, bound to the speaker that matches its
     * assignable resource; the parameter names aside, the items are favorite-cycle reads.
     */
    private void createFavoriteCycleAssignments(List<AudioAssignmentBase> allAssignments, List<SonosAssignmentModel> readNextTracks, SonosPresetInfo presetInfo) {
        if (readNextTracks != null) {
            for (SonosAssignmentModel readNextTrack : readNextTracks) {
                allAssignments.add(new FavoriteCycleAssignment("", readNextTrack.getHref(), presetInfo, getSpeakerForHref(readNextTrack.getAssignableResource())));
            }
        }
    }

    /**
     * Appends one next-track assignment per item read, resolving each assignable resource href to
     * a cached speaker or null.
     */
    private void createNextTrackAssignments(List<AudioAssignmentBase> allAssignments, List<SonosAssignmentModel> readNextTracks, SonosPresetInfo presetInfo) {
        if (readNextTracks != null) {
            for (SonosAssignmentModel readNextTrack : readNextTracks) {
                allAssignments.add(new NextTrackAssignment("", readNextTrack.getHref(), presetInfo, getSpeakerForHref(readNextTrack.getAssignableResource())));
            }
        }
    }

    /**
     * Appends one play/pause toggle assignment per item read, with the speaker resolved by href.
     */
    private void createPlayPauseToggleAssignments(List<AudioAssignmentBase> allAssignments, List<SonosAssignmentModel> readPauses, SonosPresetInfo presetInfo) {
        if (readPauses != null) {
            for (SonosAssignmentModel readPause : readPauses) {
                allAssignments.add(new PlayPauseToggleAssignment("", readPause.getHref(), presetInfo, getSpeakerForHref(readPause.getAssignableResource())));
            }
        }
    }

    /**
     * Appends one pause assignment per item read, with the speaker resolved by href.
     */
    private void createPauseAssignments(List<AudioAssignmentBase> allAssignments, List<SonosAssignmentModel> readPauses, SonosPresetInfo presetInfo) {
        if (readPauses != null) {
            for (SonosAssignmentModel readPause : readPauses) {
                allAssignments.add(new PauseAssignment("", readPause.getHref(), presetInfo, getSpeakerForHref(readPause.getAssignableResource())));
            }
        }
    }

    /**
     * Turns each play assignment read into a model that holds its favorite and its per-speaker
     * volumes. Both the favorite and the speakers are resolved against the favorite household; an
     * unknown favorite href becomes a null favorite.
     */
    private void createSonosPlayAssignments(List<AudioAssignmentBase> allAssignments, SonosPlayAssignmentList readPlayList, SonosPresetInfo presetInfo) {
        if (readPlayList != null) {
            for (SonosPlayAssignmentModel readPlay : readPlayList) {
                // The list of speaker infos starts null and is filled by the next call.
                SonosPlayAssignment assignmentModel = new SonosPlayAssignment("", readPlay.getHref(), presetInfo, getFavoriteForHref(readPlay.getFavorite()), null);
                // This must run before the assignment is added so the stored object already
                // carries its speaker and volume infos.
                addSpeakersInSonosPlayAssignment(assignmentModel, readPlay.getSpeakers());
                allAssignments.add(assignmentModel);
            }
        }
    }

    /**
     * Builds one info per speaker and volume pair, keeping the order of the reply. Each info
     * points back to its assignment. The list is set even when speakerVolumes is null, so the
     * assignment always gets a non-null, possibly empty, list.
     */
    private void addSpeakersInSonosPlayAssignment(final SonosPlayAssignment assignment, final List<SpeakerVolumeModel> speakerVolumes) {
        List<SonosPlayAssignmentInfo> assignmentInfos = new ArrayList<>();
        if (speakerVolumes != null) {
            for (SpeakerVolumeModel speakerVolume : speakerVolumes) {
                assignmentInfos.add(new SonosPlayAssignmentInfo(getSpeakerForHref(speakerVolume.getSpeaker()), speakerVolume.getVolume(), assignment));
            }
        }

        // This replaces any infos the assignment held before.
        assignment.setChildPlayAssignemntInfos(assignmentInfos);
    }

    /**
     * Runs one generic bulk assignment read. A timeout or LEAP error is logged and turned into
     * null, and the create* methods treat null as nothing read.
     */
    private List<SonosAssignmentModel> getSonosAssignments(LeapRequestResponseModel assignmentRequest) {
        List<SonosAssignmentModel> readPauses = null;
        try {
            readPauses = mSonosLEAPSyncCommHelper.bulkReadSonosAssignment(assignmentRequest);
        } catch (LeapTimeOutException | LEAPResponseException e) {
            AppLog.e(LOGGER_TAG, "Timed out sending sonos assignment read command for href " + assignmentRequest.getHeader().getUrl());
        }
        // Null here only means the read failed; a successful read that finds nothing comes back as
        // whatever the helper returned.
        return readPauses;
    }

    /**
     * Same pattern as getSonosAssignments for play assignments, which have their own list type and
     * listener.
     */
    private SonosPlayAssignmentList getSonosPlayAssignments(LeapRequestResponseModel presetRequest) {
        SonosPlayAssignmentList playResponses = null;
        try {
            playResponses = mSonosLEAPSyncCommHelper.bulkReadSonosPlayAssignment(presetRequest);
        } catch (LeapTimeOutException | LEAPResponseException e) {
            AppLog.e(LOGGER_TAG, "Timed out sending sonos play assignment read command " + presetRequest.getHeader().getUrl());
        }
        return playResponses;
    }

    /**
     * Rewrites a preset: resolves its UUID to an href, deletes every assignment in currentPreset,
     * then creates every assignment in newPreset. It stops at the first failure and returns false,
     * and whatever was already deleted or created stays that way. A null currentPreset skips
     * deletion and a null newPreset skips creation, so (old, null) clears the preset. Returns true
     * when the href was found and no step failed.
     */
    public boolean updateSonosPresetAssignments(String objectID, SonosPresetInfo currentPreset, SonosPresetInfo newPreset) {
        // A null objectID returns false without any request being sent.
        if (objectID != null) {
            // The same first-result lookup as getSonosProgramming, repeated here so the method
            // works from a UUID alone.
            LeapLookupResultsList lookupResultsList = GeneralLEAPCommunicationManager.getInstance().getHrefForUUID(objectID);
            String pressetHref = null;
            if (!CommonUtils.isNullOrEmpty(lookupResultsList) && !CommonUtils.isNullOrEmpty(lookupResultsList.get(0).getResults())) {
                pressetHref = lookupResultsList.get(0).getResults().get(0).getHref();
            }
            // Unlike getSonosProgramming, only null is rejected here; an empty href would still be
            // used.
            if (pressetHref != null) {
                // Deleting first avoids leaving old and new assignments on the preset at the same
                // time when the update succeeds.
                if (currentPreset != null) {
                    // Delete all the programmed assignments.
                    for (AudioAssignmentBase oldAssignment : currentPreset.getChildAudioAssignments()) {
                        // Assignments of a type with no delete mapping return null and are skipped
                        // without failing.
                        LeapRequestResponseModel deleteRequest = getRequestForAssignmentDelete(oldAssignment);
                        if (deleteRequest != null) {
                            try {
                                // A delete counts as done only when the reply is a non-null
                                // string.
                                if (mSonosLEAPSyncCommHelper.deleteAssignment(deleteRequest) == null) {
                                    AppLog.e(LOGGER_TAG, "Error deleting preset for href " + deleteRequest.getHeader());
                                    return false;
                                }
                            } catch (LeapTimeOutException | LEAPResponseException e) {
                                AppLog.e(LOGGER_TAG, "Timed out sending delete command for href " + deleteRequest.getHeader());
                                return false;
                            }
                        }
                    }
                }

                // Creation happens only after every delete has succeeded.
                if (newPreset != null) {
                    // Program the new assignments
                    for (AudioAssignmentBase newAssignment : newPreset.getChildAudioAssignments()) {
                        // A null request means the assignment lacked a required speaker or
                        // favorite, or could not be serialized; it is skipped silently apart from
                        // the log line in the builder.
                        LeapRequestResponseModel createRequest = getRequestForAssignmentCreate(pressetHref, newAssignment);
                        if (createRequest != null) {
                            // Play assignments have their own reply type, so they need their own
                            // helper call and listener.
                            if (newAssignment instanceof SonosPlayAssignment) {
                                try {
                                    mSonosLEAPSyncCommHelper.createSonosPlayAssignment(createRequest);
                                } catch (LeapTimeOutException | LEAPResponseException e) {
                                    AppLog.e(LOGGER_TAG, "Timed out sending create command for SonosPlayAssignment href " + createRequest.getHeader());
                                    return false;
                                }

                            } else {
                                try {
                                    // The reply is not checked; only an exception counts as
                                    // failure.
                                    mSonosLEAPSyncCommHelper.createSonosAssignment(createRequest);
                                } catch (LeapTimeOutException | LEAPResponseException e) {
                                    AppLog.e(LOGGER_TAG, "Timed out sending create command for generic sonos assignment href " + createRequest.getHeader());
                                    return false;
                                }
                            }
                        }
                    }
                }
            } else {
                AppLog.e(LOGGER_TAG, "Unable to get a preset href for UUID " + objectID);
                return false;
            }
            // Also reached when both presets are null: the href lookup succeeded and nothing was
            // sent.
            AppLog.i(LOGGER_TAG, "Yay, updated all sonos preset stuff successfully!");
            return true;
        } else {
            AppLog.e(LOGGER_TAG, "Null preset ID passed in, unable to update programming");
        }
        return false;
    }

    /**
     * Maps an assignment's runtime type to the delete request for its href. Unrecognised types
     * return null, and the caller skips them.
     */
    private LeapRequestResponseModel getRequestForAssignmentDelete(AudioAssignmentBase oldAssignment) {
        if (oldAssignment instanceof SonosPlayAssignment) {
            return SonosPlayAssignmentRequestCreator.getDeleteRequest(oldAssignment.getHref());
        } else if (oldAssignment instanceof PauseAssignment) {
            return PauseAssignmentRequestCreator.getDeleteRequest(oldAssignment.getHref());
        } else if (oldAssignment instanceof PlayPauseToggleAssignment) {
            return PlayPauseToggleAssignmentRequestCreator.getDeleteRequest(oldAssignment.getHref());
        } else if (oldAssignment instanceof NextTrackAssignment) {
            return NextTrackAssignmentRequestCreator.getDeleteRequest(oldAssignment.getHref());
        } else if (oldAssignment instanceof FavoriteCycleAssignment) {
            return FavoriteCycleAssignmentRequestCreator.getDeleteRequest(oldAssignment.getHref());
        } else if (oldAssignment instanceof RaiseLowerAssignment) {
            return RaiseLowerAssignmentRequestCreator.getDeleteRequest(oldAssignment.getHref());
        }

        // Any type not matched above falls through to null.
        return null;
    }

    /**
     * Builds the create request for an assignment under the preset href, or returns null when
     * required data is missing or the request cannot be serialized. Play assignments need a
     * favorite and at least one speaker info. Every other kind needs only its speaker, whose href
     * becomes the assignable resource.
     */
    private static LeapRequestResponseModel getRequestForAssignmentCreate(String presetHref, AudioAssignmentBase newAssignment) {
        if (newAssignment instanceof SonosPlayAssignment) {
            // Unlike the other kinds, the play model copies the assignment's href as well as its
            // favorite and speakers.
            SonosPlayAssignmentModel playModel = new SonosPlayAssignmentModel();
            SonosPlayAssignment newPlay = (SonosPlayAssignment) newAssignment;
            // A play assignment with no favorite yields no request, so
            // updateSonosPresetAssignments skips it.
            if (newPlay.getFavorite() != null) {
                playModel.setHref(newAssignment.getHref());
                playModel.setFavorite(newPlay.getFavorite().getHref());
                // Infos with a null speaker are logged and dropped, so three infos with one null
                // speaker give two speaker and volume entries. If all are null, the request is
                // still built, with an empty list.
                if (!GeneralHelper.isCollectionNullOrEmpty(newPlay.getChildPlayAssignemntInfos())) {
                    List<SpeakerVolumeModel> allSpeakerVolumes = new ArrayList<>();
                    for (SonosPlayAssignmentInfo newAssignmentInfo : newPlay.getChildPlayAssignemntInfos()) {
                        if (newAssignmentInfo.getSpeaker() != null) {
                            SpeakerVolumeModel speakerVolume = new SpeakerVolumeModel();
                            speakerVolume.setSpeaker(newAssignmentInfo.getSpeaker().getHref());
                            speakerVolume.setVolume(newAssignmentInfo.getVolume());
                            allSpeakerVolumes.add(speakerVolume);
                        } else {
                            AppLog.e(LOGGER_TAG, "Null speaker for Sonos Play Assignment Info " + newAssignment.getHref());
                        }
                    }
                    playModel.setSpeakers(allSpeakerVolumes);
                    try {
                        return SonosPlayAssignmentRequestCreator.getCreateRequest(presetHref, playModel);
                    } catch (IOException e) {
                        // Serialization failure is reported only as a null request, not logged.
                        return null;
                    }
                } else {
                    AppLog.e(LOGGER_TAG, "No speakers set to play for Sonos Play assignment " + newAssignment.getHref());
                }
            } else {
                AppLog.e(LOGGER_TAG, "Null favorite for Sonos Play assignment " + newAssignment.getHref());
            }
        } else if (newAssignment instanceof PauseAssignment) {
            // The five remaining kinds use the same SonosAssignmentModel shape; they differ only
            // in which request creator builds the path.
            PauseAssignment newPause = (PauseAssignment) newAssignment;
            if (newPause.getSpeaker() != null) {
                SonosAssignmentModel pauseModel = new SonosAssignmentModel();
                pauseModel.setAssignableResource(newPause.getSpeaker().getHref());
                try {
                    return PauseAssignmentRequestCreator.getCreateRequest(presetHref, pauseModel);
                } catch (IOException e) {
                    return null;
                }
            } else {
                AppLog.e(LOGGER_TAG, "Null speaker for Pause assignment " + newAssignment.getHref());
            }
        } else if (newAssignment instanceof PlayPauseToggleAssignment) {
            PlayPauseToggleAssignment newPPT = (PlayPauseToggleAssignment) newAssignment;
            // The variable name is shared across branches; each branch builds the model for its
            // own assignment kind.
            if (newPPT.getSpeaker() != null) {
                SonosAssignmentModel pauseModel = new SonosAssignmentModel();
                pauseModel.setAssignableResource(newPPT.getSpeaker().getHref());
                try {
                    return PlayPauseToggleAssignmentRequestCreator.getCreateRequest(presetHref, pauseModel);
                } catch (IOException e) {
                    return null;
                }
            } else {
                AppLog.e(LOGGER_TAG, "Null speaker for PlayPauseToggle assignment " + newAssignment.getHref());
            }
        } else if (newAssignment instanceof NextTrackAssignment) {
            NextTrackAssignment newNext = (NextTrackAssignment) newAssignment;
            if (newNext.getSpeaker() != null) {
                SonosAssignmentModel pauseModel = new SonosAssignmentModel();
                pauseModel.setAssignableResource(newNext.getSpeaker().getHref());
                try {
                    return NextTrackAssignmentRequestCreator.getCreateRequest(presetHref, pauseModel);
                } catch (IOException e) {
                    return null;
                }
            } else {
                AppLog.e(LOGGER_TAG, "Null speaker for NextTrackAssignment " + newAssignment.getHref());
            }
        } else if (newAssignment instanceof FavoriteCycleAssignment) {
            FavoriteCycleAssignment newFav = (FavoriteCycleAssignment) newAssignment;
            if (newFav.getSpeaker() != null) {
                SonosAssignmentModel pauseModel = new SonosAssignmentModel();
                pauseModel.setAssignableResource(newFav.getSpeaker().getHref());
                try {
                    return FavoriteCycleAssignmentRequestCreator.getCreateRequest(presetHref, pauseModel);
                } catch (IOException e) {
                    return null;
                }
            } else {
                AppLog.e(LOGGER_TAG, "Null speaker for FavoriteCycleAssignment " + newAssignment.getHref());
            }
        } else if (newAssignment instanceof RaiseLowerAssignment) {
            RaiseLowerAssignment newVolume = (RaiseLowerAssignment) newAssignment;
            if (newVolume.getSpeaker() != null) {
                SonosAssignmentModel pauseModel = new SonosAssignmentModel();
                pauseModel.setAssignableResource(newVolume.getSpeaker().getHref());
                try {
                    return RaiseLowerAssignmentRequestCreator.getCreateRequest(presetHref, pauseModel);
                } catch (IOException e) {
                    return null;
                }
            } else {
                AppLog.e(LOGGER_TAG, "Null speaker for RaiseLowerAssignment " + newAssignment.getHref());
            }
        }
        // Reached for unknown types and for every case where a required speaker or favorite was
        // missing.
        return null;
    }

    /**
     * Linear search of the favorite household's favorites by exact href. Returns null when no
     * favorite household is set, when nothing matches, or when lookupHref is null.
     */
    private SonosFavorite getFavoriteForHref(String lookupHref) {
        if (isFavoriteHouseHoldSet()) {
            for (SonosFavorite favorite : mSonosService.getFavoriteHouseHold().getChildFavorites()) {
                if (favorite.getHref().equals(lookupHref)) {
                    return favorite;
                }
            }
        }
        return null;
    }

    /**
     * Linear search of the favorite household's speakers by exact href, with the same null cases
     * as getFavoriteForHref.
     */
    private SonosSpeaker getSpeakerForHref(String lookupHref) {
        if (isFavoriteHouseHoldSet()) {
            for (SonosSpeaker speaker : mSonosService.getFavoriteHouseHold().getChildSpeakers()) {
                if (speaker.getHref().equals(lookupHref)) {
                    return speaker;
                }
            }
        }
        return null;
    }

    /**
     * Returns the programming found by the last successful getAudioPicoProgramming for this
     * device, or null if there is none. No request is sent.
     */
    public AudioPicoProgrammingHolder getCachedAudioPicoProgramming(String deviceUUID) {
        // Try to get the audio pico program for the device
        if (!mAudioPicoCache.isEmpty()) {
            // HashMap.get already returns null for a missing key; the isEmpty check only
            // short-cuts the empty case.
            return mAudioPicoCache.get(deviceUUID);
        }
        return null;
    }

    /**
     * Decides whether a Pico is an audio Pico and records the verdict in both caches. Every button
     * must be able to take audio programming and have an audio preset that downloads, is valid for
     * that button, and targets the same single speaker. One failing button marks the whole device
     * as not an audio Pico. When no favorite household can be found, it returns null and leaves
     * the caches as they were.
     */
    public AudioPicoProgrammingHolder getAudioPicoProgramming(Device device, Context context) {
        // The holder collects each valid button's preset and is cached only if every button
        // passes.
        AudioPicoProgrammingHolder picoHolder = new AudioPicoProgrammingHolder(device);
        boolean isValidAudioPico = true;

        // Devices that cannot be audio Picos fall straight through to the NOT_AUDIO_PICO branch.
        if (PicoHelper.canBeAudioPico(device)) {
            // The || short-circuits, so the service is refetched only when no favorite household
            // is cached yet.
            if (isFavoriteHouseHoldSet() || getFavoriteHousehold() != null) {
                SonosSpeakersAndFavorites speakerSettings = getSpeakersAndFavorites(context);
                if (speakerSettings != null) {
                    // Set from the first button with a valid assignment. Later buttons must target
                    // the same speaker href; for example, with buttons targeting A, A and B, the
                    // third button fails.
                    SonosSpeaker speakerTarget = null;
                    // Each button triggers its own preset lookup and download, so one check costs
                    // several requests per button.
                    for (Button button : device.getButtons()) {
                        boolean foundAValidPreset = false;
                        // A button that cannot take audio programming leaves foundAValidPreset
                        // false, which fails the device.
                        if (button.canAddAudioProgramming()) {
                            Preset buttonPreset = button.getPresetForAudio();
                            if (buttonPreset != null) {
                                // The lookup flag is true because only the preset UUID is known
                                // here.
                                SonosPresetDownloadHolder presetDownloadHolder = getSonosProgramming(buttonPreset.getUUID(), true);
                                if (presetDownloadHolder != null && presetDownloadHolder.getAudioPresetDownloadState() == AudioPresetDownloadState.DOWNLOAD_OK) {
                                    // Validity for the button is decided by AudioPicoButtonHelper
                                    // from the downloaded assignments.
                                    if (AudioPicoButtonHelper.isAssignmentValidForButton(button, presetDownloadHolder.getSonosPresetInfo())) {
                                        SonosPresetHolder buttonPresetHolder = new SonosPresetHolder(presetDownloadHolder.getSonosPresetInfo());
                                        // If the first valid button has no single assigned
                                        // speaker, the target stays null and that button fails the
                                        // check below.
                                        if (speakerTarget == null) {
                                            speakerTarget = buttonPresetHolder.getAssignedSingleSpeaker();
                                        }
                                        SonosSpeaker presetSpeaker = buttonPresetHolder.getAssignedSingleSpeaker();
                                        // Speakers are compared by href, not by object, so equal
                                        // hrefs match even for different SonosSpeaker instances.
                                        if (speakerTarget != null && presetSpeaker != null && speakerTarget.getHref().equals(presetSpeaker.getHref())) {
                                            foundAValidPreset = true;
                                            picoHolder.addComponentToPreset(button.getComponentID(), presetDownloadHolder.getSonosPresetInfo());
                                            AppLog.i(LOGGER_TAG, "Found a valid audio assignment for button " + button.getComponentID());
                                        }
                                    }
                                }
                            }
                        }

                        // The loop stops at the first failing button; later buttons are not
                        // downloaded.
                        if (!foundAValidPreset) {
                            isValidAudioPico = false;
                            break;
                        }
                    }
                } else {
                    // Reached when speakers and favorites could not be returned even though a
                    // favorite household exists.
                    isValidAudioPico = false;
                }
            } else {
                // No favorite household available, leave the cached status untouched
                return null;
            }
        } else {
            isValidAudioPico = false;
        }

        // The two caches are written together so the stored programming and the status stay
        // consistent for this device.
        if (isValidAudioPico) {
            mAudioPicoCache.put(device.getUUID(), picoHolder);
            mAudioPicoStatusCache.put(device.getUUID(), AudioPicoStatus.AUDIO_PICO);
            return picoHolder;
        } else {
            // Removing the programming stops getCachedAudioPicoProgramming from returning a stale
            // holder for a device that is now marked not an audio Pico.
            mAudioPicoCache.remove(device.getUUID());
            mAudioPicoStatusCache.put(device.getUUID(), AudioPicoStatus.NOT_AUDIO_PICO);
            return null;
        }
    }

    /**
     * Reads only the cache; UNKNOWN means no check has recorded a verdict for this UUID.
     */
    public AudioPicoStatus getAudioPicoStatus(String deviceUUID) {
        AudioPicoStatus status = mAudioPicoStatusCache.get(deviceUUID);
        return status == null ? AudioPicoStatus.UNKNOWN : status;
    }

    /**
     * Reprograms every button that has an audio preset so that it controls speakerTarget, or
     * clears those presets when speakerTarget is null. Each preset is read first so its old
     * assignments can be deleted, and then replaced with the single assignment
     * AudioPicoButtonHelper builds for that button. The first failure returns false, and buttons
     * already rewritten stay rewritten. A null pico returns false.
     */
    public boolean updateAudioPicoProgramming(final Device pico, final SonosSpeaker speakerTarget, Context context) {
        if (pico != null) {
            AppLog.i(LOGGER_TAG, "Updating the audio Pico with UUID " + pico.getUUID() + " name: " + pico.getName());
            // Buttons without an audio preset are skipped and do not fail the update.
            for (Button button : pico.getButtons()) {
                Preset buttonPreset = button.getPresetForAudio();
                if (buttonPreset != null) {
                    // getSonosProgramming always returns a holder, so only its state needs
                    // checking.
                    SonosPresetDownloadHolder presetDownloadHolder = getSonosProgramming(buttonPreset.getUUID(), true);
                    // When the download failed, the old assignments are unknown, so the button is
                    // not reprogrammed.
                    if (presetDownloadHolder.getAudioPresetDownloadState() != AudioPresetDownloadState.DOWNLOAD_OK) {
                        AppLog.e(LOGGER_TAG, "Error reading preset for audio pico on button " + button.getComponentID());
                        return false;
                    }
                    // The downloaded assignments are exactly what updateSonosPresetAssignments
                    // will delete.
                    SonosPresetInfo previousInfo = presetDownloadHolder.getSonosPresetInfo();
                    SonosPresetInfo newInfo = null;
                    // With a null target, newInfo stays null, so the update only deletes and the
                    // button is left with no audio assignment.
                    if (speakerTarget != null) {
                        AudioAssignmentBase assignmentToCreate = AudioPicoButtonHelper.createAudioAssignmentForButton(button, speakerTarget);
                        newInfo = new SonosPresetInfo(buttonPreset.getUUID(), null);
                        newInfo.addChildAudioAssignment(assignmentToCreate);
                    }
                    // Passing the button preset UUID makes updateSonosPresetAssignments repeat the
                    // UUID-to-href lookup.
                    if (updateSonosPresetAssignments(buttonPreset.getUUID(), previousInfo, newInfo)) {
                        AppLog.i(LOGGER_TAG, "Successfully updated the preset for audio pico on button " + button.getComponentID());
                    } else {
                        AppLog.e(LOGGER_TAG, "Error updating preset for audio pico on button " + button.getComponentID());
                        return false;
                    }
                }
            }
            // The caches are refreshed only after every button succeeded, so a failed update
            // leaves the cached programming and status as they were.
            AudioPicoProgrammingHolder cache = getCachedAudioPicoProgramming(pico.getUUID());
            if (cache != null) {
                cache.updateSpeaker(speakerTarget);
                // A null target means the Pico was just cleared, so it is recorded as not an audio
                // Pico while its holder stays cached with a null speaker.
                if(speakerTarget == null) {
                    mAudioPicoStatusCache.put(pico.getUUID(), AudioPicoStatus.NOT_AUDIO_PICO);
                } else {
                    mAudioPicoStatusCache.put(pico.getUUID(), AudioPicoStatus.AUDIO_PICO);
                }
            } else {
                // Without a cached holder, the device is checked from scratch, which downloads
                // every button preset again; its result is not used, and this method still returns
                // true.
                getAudioPicoProgramming(pico, context);
            }

            AppLog.i(LOGGER_TAG, "Successfully updated the audio pico assignments for Pico " + pico.getUUID());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Result of getSonosProgramming. DOWNLOAD_OK is also returned when some assignment-kind reads
     * failed; only the href lookup and the preset read produce the two error states seen here.
     */
    public enum AudioPresetDownloadState {
        DOWNLOAD_OK, ERROR_NO_HREF_FOR_PRESET, ERROR_DOWNLOADING_PRESET, ERROR_UNKNOWN
    }

    /**
     * Cached verdict of getAudioPicoProgramming and updateAudioPicoProgramming.
     */
    public enum AudioPicoStatus {
        UNKNOWN, NOT_AUDIO_PICO, AUDIO_PICO
    }

    /**
     * Wraps each Sonos LEAP request in a LEAPSynchronousCommand with a listener typed for the
     * reply expected. Each method returns that command's result cast to the reply type. Read paths
     * are built from hrefs through the leaplib request creators; the assignment methods take
     * requests the caller has already built.
     */
    private static class SonosLEAPSyncCommunicationHelper {
        /**
         * Handler shared by every command this helper sends; it is supplied by the outer
         * constructor.
         */
        private final LEAPCommHandler mCommInterface;

        public SonosLEAPSyncCommunicationHelper(LEAPCommHandler commInterface) {
            mCommInterface = commInterface;
        }

        /**
         * Bulk-reads the speakers under one household href.
         */
        public SonosSpeakerList bulkReadSpeaker(String sonosHouseHoldPath) throws LeapTimeOutException, LEAPResponseException {
            LeapRequestResponseModel command = SpeakerRequestCreator.getBulkReadRequest(sonosHouseHoldPath);
            LEAPSynchronousCommand syncCommand = new LEAPSynchronousCommand<SonosSpeakerList>(
                    mCommInterface, command, new SpeakerResponseListener());
            AppLog.i(LOGGER_TAG, "Sending Speaker Read Request command");
            return (SonosSpeakerList) syncCommand.sendCommand();
        }

        public SonosFavoriteList bulkReadFavorite(String sonosHouseHoldPath) throws LeapTimeOutException, LEAPResponseException {
            LeapRequestResponseModel command = FavoriteRequestCreator.getBulkReadRequest(sonosHouseHoldPath);
            LEAPSynchronousCommand syncCommand = new LEAPSynchronousCommand<SonosFavoriteList>(
                    mCommInterface, command, new FavoriteResponseListener());
            AppLog.i(LOGGER_TAG, "Sending Favorite Read Request command");
            return (SonosFavoriteList) syncCommand.sendCommand();
        }

        public LeapPresetModel readPreset(String presetHref) throws LeapTimeOutException, LEAPResponseException {
            LeapRequestResponseModel command = PresetRequestCreator.getReadRequest(presetHref);
            LEAPSynchronousCommand syncCommand = new LEAPSynchronousCommand<LeapPresetModel>(
                    mCommInterface, command, new PresetResponseListener());
            AppLog.i(LOGGER_TAG, "Sending preset Read Request command");
            return (LeapPresetModel) syncCommand.sendCommand();

        }

        @SuppressWarnings("unchecked")
        public SonosPlayAssignmentList bulkReadSonosPlayAssignment(LeapRequestResponseModel leapCommand) throws LeapTimeOutException, LEAPResponseException {
            LEAPSynchronousCommand syncCommand = new LEAPSynchronousCommand<SonosPlayAssignmentList>(
                    mCommInterface, leapCommand, new SonosPlayAssignmentResponseListener());
            AppLog.i(LOGGER_TAG, "Sending Play Assignment Read Request command");
            return (SonosPlayAssignmentList) syncCommand.sendCommand();
        }

        @SuppressWarnings("unchecked")
        public SonosAssignmentList bulkReadSonosAssignment(LeapRequestResponseModel leapCommand) throws LeapTimeOutException, LEAPResponseException {
            LEAPSynchronousCommand syncCommand = new LEAPSynchronousCommand<SonosAssignmentList>(
                    mCommInterface, leapCommand, new SonosAssignmentReadResponseListener());
            AppLog.i(LOGGER_TAG, "Sending Assignment Read Request command");
            return (SonosAssignmentList) syncCommand.sendCommand();
        }

        /**
         * The reply is a String; updateSonosPresetAssignments treats a null result as a failed
         * delete.
         */
        public String deleteAssignment(LeapRequestResponseModel leapCommand) throws LeapTimeOutException, LEAPResponseException {
            LEAPSynchronousCommand syncCommand = new LEAPSynchronousCommand<String>(
                    mCommInterface, leapCommand, new SonosAssignmentDeleteResponseListener(leapCommand));
            AppLog.i(LOGGER_TAG, "Sending Assignment delete command");
            return (String) syncCommand.sendCommand();
        }

        public SonosPlayAssignmentModel createSonosPlayAssignment(LeapRequestResponseModel leapCommand) throws LeapTimeOutException, LEAPResponseException {
            LEAPSynchronousCommand syncCommand = new LEAPSynchronousCommand<SonosPlayAssignmentModel>(
                    mCommInterface, leapCommand, new SonosPlayAssignmentCreateResponseListener());
            AppLog.i(LOGGER_TAG, "Sending SonosPlayAssignment Create Request command");
            return (SonosPlayAssignmentModel) syncCommand.sendCommand();
        }

        public SonosAssignmentModel createSonosAssignment(LeapRequestResponseModel leapCommand) throws LeapTimeOutException, LEAPResponseException {
            LEAPSynchronousCommand syncCommand = new LEAPSynchronousCommand<SonosAssignmentModel>(
                    mCommInterface, leapCommand, new SonosAssignmentCreateResponseListener());
            AppLog.i(LOGGER_TAG, "Sending generic Sonos assignment Create Request command");
            return (SonosAssignmentModel) syncCommand.sendCommand();
        }

        /**
         * Reads all households under the Sonos service href; setFavoriteHousehold uses their
         * speaker counts.
         */
        public SonosHouseholdList bulkReadSonosHousehold(String sonosServicePath) throws LeapTimeOutException, LEAPResponseException {
            LeapRequestResponseModel command = HouseholdRequestCreator.getReadRequest(sonosServicePath);
            LEAPSynchronousCommand syncCommand = new LEAPSynchronousCommand<SonosHouseholdList>(
                    mCommInterface, command, new SonosHouseholdReadResponseListener());
            AppLog.i(LOGGER_TAG, "Sending Sonos household read command");
            return (SonosHouseholdList) syncCommand.sendCommand();
        }

        private class SonosHouseholdReadResponseListener extends LEAPSynchronousCommand.BaseLEAPResponseListener<SonosHouseholdList> {

            @Subscribe
            public void onEventBackgroundThread(SonosHouseholdList responseModel) {
                super.responseReceived(responseModel);
                AppLog.i(LOGGER_TAG, "Received Sonos household read response");
            }
        }

        private class SonosAssignmentCreateResponseListener extends LEAPSynchronousCommand.BaseLEAPResponseListener<SonosAssignmentModel> {

            @Subscribe
            public void onEventBackgroundThread(SonosAssignmentModel responseModel) {
                super.responseReceived(responseModel);
                AppLog.i(LOGGER_TAG, "Received generic Sonos assignment Create response");
            }
        }

        private class SonosPlayAssignmentCreateResponseListener extends LEAPSynchronousCommand.BaseLEAPResponseListener<SonosPlayAssignmentModel> {

            @Subscribe
            public void onEventBackgroundThread(SonosPlayAssignmentModel responseModel) {
                super.responseReceived(responseModel);
                AppLog.i(LOGGER_TAG, "Received Assignment Create response");
            }
        }

        /**
         * Keeps the request it belongs to so that a reply is passed on only while that request and
         * its header exist.
         */
        private class SonosAssignmentDeleteResponseListener extends LEAPSynchronousCommand.BaseLEAPResponseListener<String> {
            private final LeapRequestResponseModel mCommand;

            public SonosAssignmentDeleteResponseListener(LeapRequestResponseModel syncCommand) {
                mCommand = syncCommand;
            }

            @Subscribe
            public void onEventBackgroundThread(String responseModel) {
                // Null replies, or replies arriving when the request has no header, are dropped,
                // so the waiting command gets no result from this event.
                if (responseModel != null && mCommand != null && mCommand.getHeader() != null) {
                    super.responseReceived(responseModel);
                    AppLog.i(LOGGER_TAG, "Received Assignment delete response for " + responseModel);
                }
            }
        }

        private class SonosAssignmentReadResponseListener extends LEAPSynchronousCommand.BaseLEAPResponseListener<SonosAssignmentList> {

            @Subscribe
            public void onEventBackgroundThread(SonosAssignmentList responseModel) {
                super.responseReceived(responseModel);
                AppLog.i(LOGGER_TAG, "Received Assignment Read Request response");
            }
        }

        private class SonosPlayAssignmentResponseListener extends LEAPSynchronousCommand.BaseLEAPResponseListener<SonosPlayAssignmentList> {

            @Subscribe
            public void onEventBackgroundThread(SonosPlayAssignmentList responseModel) {
                super.responseReceived(responseModel);
                AppLog.i(LOGGER_TAG, "Received sonos play assignment Read Request response");
            }
        }

        private class PresetResponseListener extends LEAPSynchronousCommand.BaseLEAPResponseListener<LeapPresetModel> {

            @Subscribe
            public void onEventBackgroundThread(LeapPresetModel responseModel) {
                super.responseReceived(responseModel);
                AppLog.i(LOGGER_TAG, "Received preset Read Request response");
            }
        }

        private class FavoriteResponseListener extends LEAPSynchronousCommand.BaseLEAPResponseListener<SonosFavoriteList> {

            @Subscribe
            public void onEventBackgroundThread(SonosFavoriteList responseModel) {
                super.responseReceived(responseModel);
                AppLog.i(LOGGER_TAG, "Received Speaker Read Request response");
            }
        }

        private class SpeakerResponseListener extends LEAPSynchronousCommand.BaseLEAPResponseListener<SonosSpeakerList> {

            @Subscribe
            public void onEventBackgroundThread(SonosSpeakerList responseModel) {
                super.responseReceived(responseModel);
                AppLog.i(LOGGER_TAG, "Received Speaker Read Request response");
            }
        }
    }
}
