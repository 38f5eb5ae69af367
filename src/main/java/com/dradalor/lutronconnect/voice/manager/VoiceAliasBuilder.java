/*
 * Keeps an editable cache of voice aliases keyed by button UUID, seeded from the alias list passed
 * to the constructor, and turns an edited list of voice commands into server requests.
 * fillUpdatedData compares each eligible edited command with the existing commands and sorts it
 * into deleted, newly added, updated or dangling groups. save then sends those groups in that
 * order through the VoiceBuildingListener and collects the commands whose request failed.
 * hasDataChanged runs the same sorting on copies made by createClone, so it can be asked before
 * saving. The listener performs every request and resolves UUIDs, hrefs and dangling aliases, so
 * every path depends on it.
 */
package com.dradalor.lutronconnect.voice.manager;

import com.dradalor.leaplib.leapmodel.LeapHrefModel;
import com.dradalor.leaplib.leapmodel.voicealias.AliasList;
import com.dradalor.leaplib.leapmodel.voicealias.AliasModel;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.common.lhcexceptions.LeapTimeOutException;
import com.dradalor.lutronconnect.voice.enums.AliasErrorEnum;
import com.dradalor.lutronconnect.voice.model.BaseVoiceCommandModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This will compare the old alexa alias data and new alexa alias data.
 * Segregate the alias data to delete, create and update and make request to help sync data on server
 * Use this for creating active and dirty cache
 */

class VoiceAliasBuilder {

    private static final String LOGGER_TAG = VoiceAliasBuilder.class.getSimpleName();

    /**
     * Keys of mMapUpdatedDataList; save reads the four groups back under these same keys, so a
     * group stored under any other key would never be sent.
     */
    private static final String DELETED = "deleted";
    private static final String ADDED = "newly_added";
    private static final String UPDATED = "updated";
    private static final String DANGLING_ALIASES = "dangling_aliases";

    /**
     * Stored as passed, not copied; save compares against this list directly, so an UPDATED entry
     * renames these very objects.
     */
    private final List<BaseVoiceCommandModel> mExistingAlexaAliases;
    /**
     * Performs every server request and lookup for this builder; a non-null return from a request
     * method is read as success and null as failure.
     */
    private final VoiceBuildingListener mListener;
    /**
     * Button UUID to alias, starting with the aliases from the constructor and then changed by the
     * three dirty-cache methods; getDirtyAliasesList hands out this same map.
     */
    private HashMap<String, AliasModel> mMappedDirtyAliases;
    /**
     * Group key to commands, replaced with a fresh map on each fillUpdatedData call; a key is
     * present only if its list holds at least one command.
     */
    private HashMap<String, List<BaseVoiceCommandModel>> mMapUpdatedDataList;

    /**
     * Net count of dirty-cache adds minus removals; removals can hit aliases loaded by the
     * constructor, so it can drop below zero, and updates leave it unchanged.
     */
    private int mDirtyAddDeleteCount = 0;

    public VoiceAliasBuilder(VoiceBuildingListener listener,
                             AliasList latestAliases,
                             List<BaseVoiceCommandModel> existingVoiceCommand) {
        mListener = listener;

        mDirtyAddDeleteCount = 0;

        // A null alias list is treated as empty, so the map starts empty instead of failing in the
        // loop.
        if (latestAliases == null) {
            latestAliases = new AliasList();
        } else {
            // The loop reads a clone rather than the caller's list; clone returns Object, hence
            // the cast.
            latestAliases = (AliasList) latestAliases.clone();
        }

        mMappedDirtyAliases = new HashMap<>();

        for (AliasModel model : latestAliases) {
            // Keys come from each alias's resource href; aliases whose href maps to no UUID are
            // logged and left out, so they can never be found by UUID later.
            String uuid = mListener.getUUIDFromHref(model.getResource().getHref());
            if (uuid != null) {
                mMappedDirtyAliases.put(uuid, model);
            } else {
                AppLog.d(LOGGER_TAG, "VoiceAliasBuilder - UUID not found for aliases");
            }
        }

        mExistingAlexaAliases = existingVoiceCommand;
    }

    /**
     * adds the new alias to dirty cache
     *
     * @param voiceCommandModel
     */
    public void addAliasToDirtyCache(BaseVoiceCommandModel voiceCommandModel) {
        if (mMappedDirtyAliases == null) {
            mMappedDirtyAliases = new HashMap<>();
        }

        // The count goes up even when the UUID already had an entry, in which case put simply
        // replaces that entry.
        mDirtyAddDeleteCount++;
        mMappedDirtyAliases.put(voiceCommandModel.getUUID(), voiceCommandModel.getAliasModel());
        AppLog.d(LOGGER_TAG, "Alias added to dirty list");
    }

    /**
     * Delete the old/new aliases from dirty cache
     *
     * @param voiceCommand BaseVoiceCommandModel
     */
    public void deleteAliasFromDirtyCache(BaseVoiceCommandModel voiceCommand) {
        if (mMappedDirtyAliases != null) {
            // Keys are matched ignoring case, so a UUID stored in different letter case is still
            // found; only the first match is removed.
            Iterator<String> iterator = mMappedDirtyAliases.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.equalsIgnoreCase(voiceCommand.getUUID())) {
                    AppLog.d(LOGGER_TAG, "Alias removed from dirty list");
                    // Decremented only when a key matched; a UUID not in the cache changes
                    // nothing.
                    mDirtyAddDeleteCount--;
                    // Removing through the map rather than the iterator works only because the
                    // loop breaks at once; another next() after this would throw
                    // ConcurrentModificationException.
                    mMappedDirtyAliases.remove(key);
                    break;
                }
            }
        }
    }

    /**
     * Update the alias to Dirty list.
     *
     * @param voiceCommand
     */
    public void updateAliasToDirtyCache(BaseVoiceCommandModel voiceCommand) {
        if (mMappedDirtyAliases == null) {
            return;
        }

        // Unlike deletion, this lookup is case-sensitive, and a UUID not yet in the cache is
        // ignored rather than added.
        if (mMappedDirtyAliases.containsKey(voiceCommand.getUUID())) {
            AppLog.d(LOGGER_TAG, "Alias updated to dirty list");
            mMappedDirtyAliases.put(voiceCommand.getUUID(), voiceCommand.getAliasModel());
        }
    }

    /**
     * this function will get edited alias list as input. Compare with existing list, segregate based on the delete, add, update.
     * make respective server interaction
     *
     * @param editedVoiceCommandList list of BaseVoiceCommandModel
     * @return error list
     */
    public List<BaseVoiceCommandModel> save(List<BaseVoiceCommandModel> editedVoiceCommandList) {
        // Sorts against the stored list itself, not a clone, so UPDATED entries are renamed in
        // place before any request is sent.
        fillUpdatedData(editedVoiceCommandList, mExistingAlexaAliases);

        List<BaseVoiceCommandModel> errorList = new ArrayList<>();
        // Groups run in this order: deletions, creations, renames, then dangling rebinds; a group
        // with no entries returns null from get, which each step treats as nothing to do. Example:
        // one failed delete and two failed creates give a three-entry result.
        errorList.addAll(saveDeletedAlias(mMapUpdatedDataList.get(DELETED)));
        errorList.addAll(saveNewlyAddedAlias(mMapUpdatedDataList.get(ADDED)));
        errorList.addAll(saveUpdatedAlias(mMapUpdatedDataList.get(UPDATED)));
        errorList.addAll(updateDanglingAliases(mMapUpdatedDataList.get(DANGLING_ALIASES)));

        return errorList;
    }

    /**
     * @param deletedAliasList Deleted alias list
     * @return return list of unsuccessful deleted list
     */
    private List<BaseVoiceCommandModel> saveDeletedAlias(List<BaseVoiceCommandModel> deletedAliasList) {
        List<BaseVoiceCommandModel> errorList = new ArrayList<>();
        if (deletedAliasList != null) {
            for (BaseVoiceCommandModel vModel : deletedAliasList) {
                try {
                    // A non-null reply counts as success and triggers onDelete; a null reply or
                    // any of the three caught exceptions marks the command COMMON_ERROR and the
                    // loop goes on, so one failure does not stop the rest.
                    String deleteAlias = mListener.requestDelete(vModel.getHref());
                    if (deleteAlias != null) {
                        mListener.onDelete(vModel);
                        AppLog.d(LOGGER_TAG, "Deleted successfully alias " + vModel.getAliasName());
                    } else {
                        vModel.setErrorType(AliasErrorEnum.COMMON_ERROR);
                        errorList.add(vModel);
                        AppLog.d(LOGGER_TAG, "Error, Alias not Deleted " + vModel.getAliasName());
                    }
                } catch (LeapTimeOutException | LEAPResponseException | IOException e) {
                    vModel.setErrorType(AliasErrorEnum.COMMON_ERROR);
                    errorList.add(vModel);
                    AppLog.e(LOGGER_TAG, "saveDeletedAlias: handling the error", e);
                }
            }
        }
        return errorList;
    }

    /**
     * @param existingAlexaAliases aliases to copy
     * @return list of clones of the given aliases, empty if none
     */
    private List<BaseVoiceCommandModel> clone(List<BaseVoiceCommandModel> existingAlexaAliases) {
        // Each element is copied with createClone; a null or empty input yields an empty list,
        // never null.
        List<BaseVoiceCommandModel> clone = new ArrayList<>();
        if (!GeneralHelper.isCollectionNullOrEmpty(existingAlexaAliases)) {
            for (BaseVoiceCommandModel vModel : existingAlexaAliases) {
                clone.add(vModel.createClone());
            }
        }
        return clone;
    }

    /**
     * @param newlyAddedAliasList aliases to create on the server
     * @return list of aliases which could not be created
     */
    private List<BaseVoiceCommandModel> saveNewlyAddedAlias(List<BaseVoiceCommandModel> newlyAddedAliasList) {
        List<BaseVoiceCommandModel> errorList = new ArrayList<>();
        if (newlyAddedAliasList != null) {
            for (BaseVoiceCommandModel vModel : newlyAddedAliasList) {
                try {
                    AliasModel aliasModel = vModel.getAliasModel();

                    // The resource is looked up from the button UUID each time and overwrites what
                    // the alias held; when none is found, no request is sent and the command fails
                    // as COMMON_ERROR.
                    aliasModel.setResource(mListener.getResourceFromUUID(vModel.getUUID()));

                    if (aliasModel.getResource() != null) {
                        // On success the listener gets both the local command and the alias
                        // returned by the server.
                        AliasModel returnAddAliasModel = mListener.requestCreateAlias(aliasModel);
                        if (returnAddAliasModel != null) {
                            mListener.onAddAlias(vModel, returnAddAliasModel);
                            AppLog.d(LOGGER_TAG, "Alias added successfully " + vModel.getAliasName());
                        } else {
                            vModel.setErrorType(AliasErrorEnum.COMMON_ERROR);
                            errorList.add(vModel);
                            AppLog.d(LOGGER_TAG, "Error, Alias not Added " + vModel.getAliasName());
                        }
                    } else {
                        vModel.setErrorType(AliasErrorEnum.COMMON_ERROR);
                        errorList.add(vModel);
                        AppLog.d(LOGGER_TAG, "No resouce found for alias: " + vModel.getAliasName());
                    }

                } catch (LeapTimeOutException | IOException e) {
                    vModel.setErrorType(AliasErrorEnum.COMMON_ERROR);
                    AppLog.d(LOGGER_TAG, "Error found, Alias not Added " +  vModel.getAliasName());
                    errorList.add(vModel);
                    AppLog.e(e);
                } catch (LEAPResponseException e) {
                    AliasErrorEnum errorEnum = AliasErrorEnum.COMMON_ERROR;
                    // Server error codes map to validation errors: 2 becomes DUPLICATE, 3 becomes
                    // MAX_ASSOCIATION, and any other code stays COMMON_ERROR.
                    if (e.getLeapExceptionDetail().getErrorCode() == 2) {
                        errorEnum = AliasErrorEnum.DUPLICATE;
                    } else if (e.getLeapExceptionDetail().getErrorCode() == 3) {
                        errorEnum = AliasErrorEnum.MAX_ASSOCIATION;
                    }
                    vModel.setErrorType(errorEnum);
                    AppLog.d(LOGGER_TAG, "Error found, Alias not Added " +  vModel.getAliasName());
                    errorList.add(vModel);
                    AppLog.e(e);
                }
            }
        }
        return errorList;
    }

    /**
     * @param updatedAliasList aliases to update on the server
     * @return list of aliases which could not be updated
     */
    private List<BaseVoiceCommandModel> saveUpdatedAlias(List<BaseVoiceCommandModel> updatedAliasList) {
        List<BaseVoiceCommandModel> errorList = new ArrayList<>();
        if (updatedAliasList != null) {
            for (BaseVoiceCommandModel vModel : updatedAliasList) {
                try {
                    AliasModel aliasModel = vModel.getAliasModel();
                    // The alias's own href is the request target; on success only the local
                    // command is passed to onUpdateAlias.
                    AliasModel returnUpdateAliasModel = mListener.requestUpdateAlias(aliasModel.getHref(), aliasModel);
                    if (returnUpdateAliasModel != null) {
                        mListener.onUpdateAlias(vModel);
                        AppLog.d(LOGGER_TAG, "updated successfully alias " + vModel.getAliasName());
                    } else {
                        vModel.setErrorType(AliasErrorEnum.COMMON_ERROR);
                        errorList.add(vModel);
                        AppLog.d(LOGGER_TAG, "Error, Alias not updated " + vModel.getAliasName());
                    }
                } catch (LeapTimeOutException | LEAPResponseException | IOException e) {
                    vModel.setErrorType(AliasErrorEnum.COMMON_ERROR);
                    errorList.add(vModel);
                    AppLog.e(e);
                }
            }
        }
        return errorList;
    }

    /**
     * Method responsible for updating dangling aliases with a new name
     *
     * @param updatedAliasList
     */
    private List<BaseVoiceCommandModel> updateDanglingAliases(List<BaseVoiceCommandModel> updatedAliasList) {
        List<BaseVoiceCommandModel> errorList = new ArrayList<>();
        if (updatedAliasList != null) {
            for (BaseVoiceCommandModel vModel : updatedAliasList) {
                try {
                    AliasModel aliasModel = vModel.getAliasModel();
                    // The alias here is the dangling one that fillUpdatedData attached and
                    // renamed; on success it is reported through onAddAlias, the same callback a
                    // creation uses.
                    AliasModel returnUpdateAliasModel = mListener.requestUpdateDanglingAlias(aliasModel.getHref(), aliasModel);

                    if (returnUpdateAliasModel != null) {
                        mListener.onAddAlias(vModel, returnUpdateAliasModel);
                        AppLog.d(LOGGER_TAG, "updated successfully alias " + vModel.getAliasName());
                    } else {
                        vModel.setErrorType(AliasErrorEnum.COMMON_ERROR);
                        errorList.add(vModel);
                        AppLog.d(LOGGER_TAG, "Error, Alias not updated " + vModel.getAliasName());
                    }
                } catch (LeapTimeOutException | LEAPResponseException | IOException e) {
                    vModel.setErrorType(AliasErrorEnum.COMMON_ERROR);
                    errorList.add(vModel);
                    AppLog.e(e);
                }
            }
        }
        return errorList;
    }

    /**
     * Method will return the currently edited alias list.
     *
     * @return HashMap <String, AliasModel></String,AliasModel> UUID
     */
    public HashMap<String, AliasModel> getDirtyAliasesList() {
        // Returns the live map, not a copy, so changes made by callers affect this cache.
        return mMappedDirtyAliases;
    }

    /**
     * returns add & delete count in dirty
     *
     * @return int
     */
    public int getDirtyAddDeleteCount() {
        return mDirtyAddDeleteCount;
    }

    /**
     * category the data based on the add, delete and update
     */
    public void fillUpdatedData(List<BaseVoiceCommandModel> editedVoiceCommandList, List<BaseVoiceCommandModel> compareList) {
        // Starts a fresh map so groups from an earlier call, including one made by hasDataChanged,
        // do not carry over.
        mMapUpdatedDataList = new HashMap<>();
        for (BaseVoiceCommandModel vCModel : editedVoiceCommandList) {
            if (!vCModel.isEligible()) {
                // ignore if the button is not eligible
                continue;
            }

            // A selected command counts as new unless a matching UUID is found below; with a null
            // compareList every selected eligible command is new.
            boolean isNewAlias = vCModel.isSelected();

            if (compareList != null) {
                for (BaseVoiceCommandModel existingModel : compareList) {
                    if (vCModel.isSelected()) {
                        // UUIDs are compared ignoring case. A match whose name is null or differs
                        // only in letter case is not an update, but it still stops the command
                        // being treated as new.
                        if (vCModel.getUUID().equalsIgnoreCase(existingModel.getUUID())) {
                            if (vCModel.getAliasName() != null && !vCModel.getAliasName().equalsIgnoreCase(existingModel.getAliasName())) {
                                // The existing model, not the edited one, is renamed and queued.
                                // Example: existing "Kitchen" with edited "Cook" queues the
                                // existing model renamed to Cook, while edited "KITCHEN" queues
                                // nothing.
                                existingModel.setAliasName(vCModel.getAliasName());
                                addToUpdatedMap(UPDATED, existingModel);
                            }
                            isNewAlias = false;
                            break;
                        } else {
                            isNewAlias = true;
                        }
                    } else {
                        // An unselected command matching an existing one queues the existing model
                        // for deletion; an unselected command with no match is dropped, as
                        // isNewAlias stays false.
                        if (vCModel.getUUID().equalsIgnoreCase(existingModel.getUUID())) {
                            addToUpdatedMap(DELETED, existingModel);
                            break;
                        }
                    }
                }
            }

            if (isNewAlias) {
                // Before creating, the listener is asked for an unattached alias on this button;
                // if one exists it is renamed and reused through a dangling update instead of a
                // create. This lookup and rename also happen during hasDataChanged.
                AliasModel danglingAlias = mListener.hasDanglingAliasForButton(vCModel.getUUID());
                if (danglingAlias != null) {
                    danglingAlias.setName(vCModel.getAliasName());
                    vCModel.setAlias(danglingAlias);
                    addToUpdatedMap(DANGLING_ALIASES, vCModel);
                } else {
                    addToUpdatedMap(ADDED, vCModel);
                }
            }
        }
    }

    private void addToUpdatedMap(String deleted, BaseVoiceCommandModel existingModel) {
        // The first command for a key creates its list; putting the list back each time is what
        // stores that new list in the map.
        List<BaseVoiceCommandModel> list = mMapUpdatedDataList.get(deleted);
        if (list == null) {
            list = new ArrayList<>();
        }

        list.add(existingModel);
        mMapUpdatedDataList.put(deleted, list);
    }

    /**
     * check the updated data for alias changes.
     *
     * @return true if changes found else false
     */
    public boolean hasDataChanged(List<BaseVoiceCommandModel> editedVoiceCommandList) {
        // Sorting copies keeps the setAliasName call in the UPDATED step off the stored commands,
        // so a later save still sees the difference.
        List<BaseVoiceCommandModel> existingAlexaAliases = clone(mExistingAlexaAliases);
        fillUpdatedData(editedVoiceCommandList, existingAlexaAliases);
        // The map gains a key only when a command is added under it, so any entry means a change;
        // this call also leaves mMapUpdatedDataList filled, which save rebuilds anyway.
        return mMapUpdatedDataList.size() > 0;
    }

    /**
     * Interface provide the request and reply for the VoiceAliasBuilder
     */
    public interface VoiceBuildingListener {

        /**
         * request delete alias
         *
         * @param aliasHref
         * @return
         */
        String requestDelete(String aliasHref) throws LeapTimeOutException, IOException, LEAPResponseException;

        /**
         * request add alias
         *
         * @param alias
         * @return
         */
        AliasModel requestCreateAlias(AliasModel alias) throws LeapTimeOutException, IOException, LEAPResponseException;

        /**
         * reload btn sync voice commands
         */
        void onDelete(BaseVoiceCommandModel voiceCommand);

        /**
         * reload btn sync voice commands
         */
        void onAddAlias(BaseVoiceCommandModel voiceCommand, AliasModel aliasModel);

        /**
         * returns the button href based on the uuid string
         *
         * @param uuidString
         * @return LeapHrefModel
         */
        LeapHrefModel getResourceFromUUID(String uuidString);

        /**
         * request update alias
         *
         * @param aliasHref
         * @param alias
         * @return
         * @throws LeapTimeOutException
         * @throws IOException
         * @throws LEAPResponseException
         */
        AliasModel requestUpdateAlias(String aliasHref, AliasModel alias) throws LeapTimeOutException, IOException, LEAPResponseException;

        /**
         * handle the button process on update callback
         *
         * @param voiceCommand
         */
        void onUpdateAlias(BaseVoiceCommandModel voiceCommand);

        /**
         * Find if there are any dangling associations
         *
         * @return
         */
        AliasModel hasDanglingAliasForButton(String buttonUUID);

        /**
         * Update dangling aliases to bind to a button
         *
         * @param returnAddAliasModel
         * @param alias
         * @return
         */
        AliasModel requestUpdateDanglingAlias(String returnAddAliasModel, AliasModel alias) throws LeapTimeOutException, IOException, LEAPResponseException;

        /**
         * Method returns UUID from Href
         *
         * @param href
         * @return
         */
        String getUUIDFromHref(String href);

    }

}
