/*
 * Reads and edits the child audio assignments of one wrapped SonosPresetInfo, which stays the same
 * object for the holder's lifetime. Presets come in two shapes. A play/pause preset holds play
 * assignments, each with per-speaker infos carrying a volume, plus pause assignments that each
 * hold one speaker. A single-speaker preset (toggle, next track, favorite cycle, raise/lower) has
 * its list cleared and replaced by one assignment. Speakers are matched by href, and the play and
 * pause adders first drop a speaker's earlier assignment, so a speaker ends up in only one. Text
 * getters return a sorted, quoted name list or the "none" string resource.
 */
package com.dradalor.lutronconnect.common.audio;

import android.content.Context;
import android.text.TextUtils;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.enums.AudioPresetType;
import com.dradalor.model.sonos.AudioAssignmentBase;
import com.dradalor.model.sonos.FavoriteCycleAssignment;
import com.dradalor.model.sonos.NextTrackAssignment;
import com.dradalor.model.sonos.PauseAssignment;
import com.dradalor.model.sonos.PlayPauseToggleAssignment;
import com.dradalor.model.sonos.RaiseLowerAssignment;
import com.dradalor.model.sonos.SingleSpeakerAssignmentBase;
import com.dradalor.model.sonos.SonosFavorite;
import com.dradalor.model.sonos.SonosPlayAssignment;
import com.dradalor.model.sonos.SonosPlayAssignmentInfo;
import com.dradalor.model.sonos.SonosPresetInfo;
import com.dradalor.model.sonos.SonosSpeaker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SonosPresetHolder {

    final private static String LOGGER_TAG = "SonosPresetHolder";

    /**
     * Every method reads or changes this object's assignment list in place, so changes are seen by
     * anyone else holding the same SonosPresetInfo. Most methods check it for null first.
     */
    private final SonosPresetInfo mSonosPresetInfo;

    public SonosPresetHolder(SonosPresetInfo sonosPresetInfo) {
        mSonosPresetInfo = sonosPresetInfo;
    }

    public SonosPresetInfo getSonosPresetInfo() {
        return mSonosPresetInfo;
    }

    /**
     * Empties the assignment list in place and does no null check of its own. The single-speaker
     * adders call it before adding their one assignment.
     */
    public void clearSonosPresetInfo() {
        mSonosPresetInfo.getChildAudioAssignments().clear();
    }

    /**
     * The first assignment of a recognised kind decides the type, and any later ones are ignored.
     * A play or pause assignment maps to PlayOrPauseSonosRooms. RaiseLowerAssignment is not tested
     * here, so a list holding only a raise/lower assignment, an empty list or a null preset all
     * give Nothing.
     */
    public AudioPresetType getAudioPresetType() {
        AudioPresetType presetType = AudioPresetType.Nothing;
        if(mSonosPresetInfo != null) {
            List<AudioAssignmentBase> audioAssignmentBaseList = mSonosPresetInfo.getChildAudioAssignments();
            if(!GeneralHelper.isCollectionNullOrEmpty(audioAssignmentBaseList)) {
                for(AudioAssignmentBase audioAssignmentBase : audioAssignmentBaseList) {
                    if(audioAssignmentBase instanceof SonosPlayAssignment || audioAssignmentBase instanceof PauseAssignment) {
                        presetType = AudioPresetType.PlayOrPauseSonosRooms;
                        break;
                    } else if(audioAssignmentBase instanceof PlayPauseToggleAssignment) {
                        presetType = AudioPresetType.PlayPauseToggle;
                        break;
                    } else if(audioAssignmentBase instanceof FavoriteCycleAssignment) {
                        presetType = AudioPresetType.CycleSonosFavorite;
                        break;
                    } else if(audioAssignmentBase instanceof NextTrackAssignment) {
                        presetType = AudioPresetType.SkipNext;
                        break;
                    }
                }
            }
        }
        return presetType;
    }

    /**
     * Collects the speaker of every play info across all play assignments, in list order. A
     * speaker that appears in two infos is added twice. Infos with no speaker are logged and
     * skipped.
     */
    private List<SonosSpeaker> getSpeakersToPlay() {
        List<SonosSpeaker> sonosSpeakers = new ArrayList<>();
        if(mSonosPresetInfo != null) {
            List<AudioAssignmentBase> audioAssignmentBaseList = mSonosPresetInfo.getChildAudioAssignments();
            if(!GeneralHelper.isCollectionNullOrEmpty(audioAssignmentBaseList)) {
                for(AudioAssignmentBase audioAssignmentBase : audioAssignmentBaseList) {
                    if(audioAssignmentBase instanceof SonosPlayAssignment) {
                        SonosPlayAssignment sonosPlayAssignment = (SonosPlayAssignment)audioAssignmentBase;
                        if(sonosPlayAssignment.getChildPlayAssignemntInfos() != null) {
                            for(SonosPlayAssignmentInfo sonosPlayAssignmentInfo : sonosPlayAssignment.getChildPlayAssignemntInfos()) {
                                if(sonosPlayAssignmentInfo.getSpeaker() != null) {
                                    sonosSpeakers.add(sonosPlayAssignmentInfo.getSpeaker());
                                } else {
                                    AppLog.e(LOGGER_TAG, "Found a playassignmentinfo on SonosPlayAssignment href " + sonosPlayAssignment.getHref() + " with no speaker, wtf, how did this happen?");
                                }
                            }
                        }
                    }
                }
            }
        }
        return sonosSpeakers;
    }

    public String namesOfSpeakersToPlay(Context context) {
        return getSortedSpeakerListNames(context, getSpeakersToPlay());
    }

    /**
     * Builds display text for a speaker list. For speakers named Kitchen and Den it sorts to Den,
     * Kitchen, joins them with the comma_space resource between, and wraps the result in double
     * quotes. A null or empty list gives the "none" resource instead.
     */
    private String getSortedSpeakerListNames(Context context, List<SonosSpeaker> sonosSpeakers) {
        if(!GeneralHelper.isCollectionNullOrEmpty(sonosSpeakers)) {
            List<String> sonosSpeakerNames = new ArrayList<>();
            for(SonosSpeaker sonosSpeaker : sonosSpeakers) {
                sonosSpeakerNames.add(sonosSpeaker.getName());
            }
            if(!sonosSpeakerNames.isEmpty()) {
                GeneralHelper.sortListAlphabetically(sonosSpeakerNames);
                return StringUtils.wrap(TextUtils.join(context.getString(R.string.comma_space), sonosSpeakerNames), "\"");
            }
        }
        return context.getString(R.string.none);
    }

    /**
     * Gathers the speaker of each pause assignment. Play assignments are not looked at here, so a
     * speaker listed under play does not show up in this result.
     */
    private List<SonosSpeaker> getSpeakersToPause() {
        List<SonosSpeaker> sonosSpeakers = new ArrayList<>();
        if(mSonosPresetInfo != null) {
            List<AudioAssignmentBase> audioAssignmentBaseList = mSonosPresetInfo.getChildAudioAssignments();
            if(!GeneralHelper.isCollectionNullOrEmpty(audioAssignmentBaseList)) {
                for(AudioAssignmentBase audioAssignmentBase : audioAssignmentBaseList) {
                    if(audioAssignmentBase instanceof PauseAssignment) {
                        PauseAssignment pauseAssignment = (PauseAssignment)audioAssignmentBase;
                        if (pauseAssignment.getSpeaker() != null) {
                            sonosSpeakers.add(pauseAssignment.getSpeaker());
                        } else {
                            AppLog.e(LOGGER_TAG, "Found a pauseassignment with href " + pauseAssignment.getHref() + " with no speaker, wtf!?");
                        }
                    }
                }
            }
        }
        return sonosSpeakers;
    }

    public String namesOfSpeakersToPause(Context context) {
        return getSortedSpeakerListNames(context, getSpeakersToPause());
    }

    /**
     * Returns the favorite of the first play assignment that has one, skipping play assignments
     * whose favorite is null. Returns null when no play assignment holds a favorite.
     */
    public SonosFavorite getFavoriteToPlay() {
        SonosFavorite sonosFavorite = null;
        if(mSonosPresetInfo != null) {
            List<AudioAssignmentBase> audioAssignmentBaseList = mSonosPresetInfo.getChildAudioAssignments();
            if(!GeneralHelper.isCollectionNullOrEmpty(audioAssignmentBaseList)) {
                for(AudioAssignmentBase audioAssignmentBase : audioAssignmentBaseList) {
                    if(audioAssignmentBase instanceof SonosPlayAssignment) {
                        SonosPlayAssignment sonosPlayAssignment = (SonosPlayAssignment)audioAssignmentBase;
                        if(sonosPlayAssignment.getFavorite() != null) {
                            sonosFavorite = sonosPlayAssignment.getFavorite();
                            break;
                        }
                    }
                }
            }
        }
        return sonosFavorite;
    }

    /**
     * Shows the favorite's name, or the "none" string resource when there is no preset or no
     * favorite.
     */
    public String getFavoriteToPlayText(Context context) {
        if(mSonosPresetInfo != null) {
            SonosFavorite sonosFavorite = getFavoriteToPlay();
            if(sonosFavorite != null) {
                return sonosFavorite.getName();
            }
        }
        return context.getString(R.string.none);
    }

    /**
     * Writes the favorite, including null, onto every existing play assignment. Only when no play
     * assignment exists and the favorite is non-null does it create one. That new assignment takes
     * the favorite's href, has null speaker infos, and then the non-play/pause assignments are
     * stripped. A null favorite with no play assignments changes nothing.
     */
    public void setFavoriteToPlay(final SonosFavorite sonosFavorite) {
        if(mSonosPresetInfo != null) {
            boolean favoritesUpdated = false;
            List<AudioAssignmentBase> audioAssignmentBaseList = mSonosPresetInfo.getChildAudioAssignments();
            if(audioAssignmentBaseList != null) {
                for(AudioAssignmentBase audioAssignmentBase : audioAssignmentBaseList) {
                    if(audioAssignmentBase instanceof SonosPlayAssignment) {
                        SonosPlayAssignment sonosPlayAssignment = (SonosPlayAssignment)audioAssignmentBase;
                        sonosPlayAssignment.setFavorite(sonosFavorite);
                        favoritesUpdated = true;
                    }
                }
            }
            if (!favoritesUpdated && sonosFavorite != null) {
                SonosPlayAssignment sonosPlayAssignment = new SonosPlayAssignment("", sonosFavorite.getHref(), mSonosPresetInfo,
                        sonosFavorite, null);
                mSonosPresetInfo.addChildAudioAssignment(sonosPlayAssignment);
                removeInvalidAssignmentsForCreateListeningPreset();
            }
        }
    }

    /**
     * Passing null clears the favorite on every play assignment, but it never removes the play
     * assignments or their speakers.
     */
    public void removeFavoriteToPlay() {
        setFavoriteToPlay(null);
    }

    /**
     * Finds the one assignment that uses this speaker, matching by href. For play assignments it
     * searches their speaker infos. For single-speaker assignments it checks their own speaker.
     * Returns null for a null speaker, a null preset or no match.
     */
    public AudioAssignmentBase getAssignmentForSpeaker(final SonosSpeaker sonosSpeaker) {
        if(mSonosPresetInfo != null) {
            if (sonosSpeaker != null) {
                AudioAssignmentBase retAudioAssignmentBase = null;
                List<AudioAssignmentBase> audioAssignmentBaseList = mSonosPresetInfo.getChildAudioAssignments();
                if(!GeneralHelper.isCollectionNullOrEmpty(audioAssignmentBaseList)) {
                    for(AudioAssignmentBase audioAssignmentBase : audioAssignmentBaseList) {
                        if(audioAssignmentBase instanceof SonosPlayAssignment) {
                            SonosPlayAssignment sonosPlayAssignment = (SonosPlayAssignment)audioAssignmentBase;
                            if(sonosPlayAssignment.getChildPlayAssignemntInfos() != null) {
                                for(SonosPlayAssignmentInfo sonosPlayAssignmentInfo : sonosPlayAssignment.getChildPlayAssignemntInfos()) {
                                    if (sonosPlayAssignmentInfo.getSpeaker() != null && sonosPlayAssignmentInfo.getSpeaker().getHref().equals(sonosSpeaker.getHref())) {
                                        retAudioAssignmentBase = audioAssignmentBase;
                                        // This break only leaves the inner loop over infos. The
                                        // check after the if/else chain is what stops the outer
                                        // loop.
                                        break;
                                    }
                                }
                            }
                        } else if(audioAssignmentBase instanceof SingleSpeakerAssignmentBase) {
                            SingleSpeakerAssignmentBase singleSpeakerAssignmentBase = (SingleSpeakerAssignmentBase)audioAssignmentBase;
                            if(singleSpeakerAssignmentBase.getSpeaker() != null &&
                                    singleSpeakerAssignmentBase.getSpeaker().getHref().equals(sonosSpeaker.getHref())) {
                                retAudioAssignmentBase = audioAssignmentBase;
                            }
                        }
                        // Stops at the first match, so if a speaker were listed twice, the earlier
                        // assignment in list order wins.
                        if(retAudioAssignmentBase != null) {
                            break; //we found an assignment that matches
                        }
                    }
                }
                return retAudioAssignmentBase;
            }
        }
        return null;
    }

    /**
     * Locates the speaker's assignment first, then scans that play assignment's infos again for
     * the same href. The result is null when the speaker sits in a pause or other non-play
     * assignment, even though getAssignmentForSpeaker found it.
     */
    public SonosPlayAssignmentInfo getSonosPlayAssignmentInfoForSpeaker(final SonosSpeaker sonosSpeaker) {
        if(mSonosPresetInfo != null) {
            if (sonosSpeaker != null) {
                SonosPlayAssignmentInfo retAudioAssignmentBase = null;
                AudioAssignmentBase currentAudioAssignment = getAssignmentForSpeaker(sonosSpeaker);
                if(currentAudioAssignment instanceof SonosPlayAssignment) {
                    SonosPlayAssignment sonosPlayAssignment = (SonosPlayAssignment) currentAudioAssignment;
                    if (!GeneralHelper.isCollectionNullOrEmpty(sonosPlayAssignment.getChildPlayAssignemntInfos())) {
                        for(SonosPlayAssignmentInfo sonosPlayAssignmentInfo : sonosPlayAssignment.getChildPlayAssignemntInfos()) {
                            if (sonosPlayAssignmentInfo.getSpeaker() != null && sonosPlayAssignmentInfo.getSpeaker().getHref().equals(sonosSpeaker.getHref())) {
                                retAudioAssignmentBase = sonosPlayAssignmentInfo;
                                break;
                            }
                        }
                    }
                }
                return retAudioAssignmentBase;
            }
        }
        return null;
    }

    /**
     * Returns the first play assignment in the list. The preset is expected to hold at most one,
     * since the adders reuse an existing one before creating another.
     */
    private SonosPlayAssignment getSonosPlayAssignment() {
        if(mSonosPresetInfo != null) {
            //we already know presetInfo isn't null from above
            List<AudioAssignmentBase> audioAssignmentBaseList = mSonosPresetInfo.getChildAudioAssignments();
            for (AudioAssignmentBase audioAssignmentBase : audioAssignmentBaseList) {
                if (audioAssignmentBase instanceof SonosPlayAssignment) {
                    return (SonosPlayAssignment) audioAssignmentBase;
                }
            }
        }
        return null;
    }

    /**
     * Has three paths. If the speaker already has a play info, only its volume changes. If it is
     * in some other assignment, that whole assignment is removed, for example a pause assignment
     * for the same speaker. The speaker is then appended as a new info to the existing play
     * assignment, or a new play assignment is created. Returns true whenever a preset exists.
     */
    public boolean addSpeakerToSonosPlayAssignment(final SonosSpeaker sonosSpeaker,
            final int volume) {
        if(mSonosPresetInfo != null) {
            //get the audio assignment associated with this speaker
            AudioAssignmentBase currentAudioAssignment = getAssignmentForSpeaker(sonosSpeaker);
            if (currentAudioAssignment != null) {
                SonosPlayAssignmentInfo sonosPlayAssignmentInfo = getSonosPlayAssignmentInfoForSpeaker(sonosSpeaker);
                if(sonosPlayAssignmentInfo != null) {
                    sonosPlayAssignmentInfo.setVolume(volume);
                    return true;
                } else {
                    //speaker can only be in one assignment, if it's not a sonosplayassignment we must remove it
                    mSonosPresetInfo.removeChildAudioAssignment(currentAudioAssignment);
                }
            }
            //if we made it here we need to add it in.. see if we have one already
            SonosPlayAssignment sonosPlayAssignment = getSonosPlayAssignment();
            if(sonosPlayAssignment != null) {
                //we have the object, add info for this speaker
                SonosPlayAssignmentInfo sonosPlayAssignmentInfo = new SonosPlayAssignmentInfo(sonosSpeaker, volume, sonosPlayAssignment);
                sonosPlayAssignment.addChildPlayAssignmentInfo(sonosPlayAssignmentInfo);
            } else {
                //we must create a new play assignment
                mSonosPresetInfo.addChildAudioAssignment(getNewPlayAssignment(sonosSpeaker, volume));
                // Adding a new play assignment turns the preset into a play/pause one, so toggle,
                // next, cycle and raise/lower assignments are removed here.
                removeInvalidAssignmentsForCreateListeningPreset();
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a play assignment whose href is the speaker's, holding one info with the given
     * volume. It copies the current favorite, but its only caller runs it when no play assignment
     * exists, so that favorite is null at that point.
     */
    private SonosPlayAssignment getNewPlayAssignment(final SonosSpeaker sonosSpeaker, final int volume) {
        if(mSonosPresetInfo != null) {
            SonosPlayAssignment sonosPlayAssignment = new SonosPlayAssignment("", sonosSpeaker.getHref(), mSonosPresetInfo, getFavoriteToPlay(), null);
            SonosPlayAssignmentInfo sonosPlayAssignmentInfo = new SonosPlayAssignmentInfo(sonosSpeaker, volume, sonosPlayAssignment);
            List<SonosPlayAssignmentInfo> sonosPlayAssignmentInfoList = new ArrayList<>();
            sonosPlayAssignmentInfoList.add(sonosPlayAssignmentInfo);
            sonosPlayAssignment.setChildPlayAssignemntInfos(sonosPlayAssignmentInfoList);
            return sonosPlayAssignment;
        }
        return null;
    }

    /**
     * Removes the speaker from wherever it is assigned. Does nothing if the speaker is not found.
     */
    public void removeSpeakerFromAssignments(final SonosSpeaker sonosSpeaker) {
        if(mSonosPresetInfo != null) {
            //speaker can only be in one place
            AudioAssignmentBase audioAssignmentBase = getAssignmentForSpeaker(sonosSpeaker);
            if (audioAssignmentBase != null) {
                //if we have a sonosplayassignment we need to remove this speaker from the playassignmentinfo
                if (audioAssignmentBase instanceof SonosPlayAssignment) {
                    SonosPlayAssignmentInfo sonosPlayAssignmentInfo = getSonosPlayAssignmentInfoForSpeaker(sonosSpeaker);
                    if (sonosPlayAssignmentInfo != null) {
                        ((SonosPlayAssignment) audioAssignmentBase).removeChildPlayAssignmentInfo(sonosPlayAssignmentInfo);
                        //if this was the last speaker in the play assignment, we can just remove that too
                        if (((SonosPlayAssignment) audioAssignmentBase).getChildPlayAssignemntInfos().isEmpty()) {
                            mSonosPresetInfo.removeChildAudioAssignment(audioAssignmentBase);
                        }
                    }
                } else {
                    //for all the other assignment types we can just remove the assignment
                    mSonosPresetInfo.removeChildAudioAssignment(audioAssignmentBase);
                }
            }
        }
    }

    /**
     * Removing first keeps the speaker in only one assignment. The new pause assignment takes the
     * speaker's name and href, and the speaker's volume and play info are discarded.
     */
    public void addSpeakerToPauseAssignment(final SonosSpeaker sonosSpeaker) {
        if(mSonosPresetInfo != null) {
            removeSpeakerFromAssignments(sonosSpeaker);
            PauseAssignment pauseAssignment = new PauseAssignment(sonosSpeaker.getName(), sonosSpeaker.getHref(), mSonosPresetInfo, sonosSpeaker);
            mSonosPresetInfo.addChildAudioAssignment(pauseAssignment);
        }
    }

    /**
     * Sends the single-speaker preset types to their adders, each of which replaces the whole
     * assignment list. PlayOrPauseSonosRooms and unhandled types return false and leave the list
     * alone. With no preset info the switch is skipped and true is returned.
     */
    public boolean addSpeakerToAssignmentForAudioPresetType(final SonosSpeaker sonosSpeaker, AudioPresetType audioPresetType) {
        if (mSonosPresetInfo != null) {
            switch (audioPresetType) {
                case PlayOrPauseSonosRooms: //special case, return false for this one
                    return false;
                case PlayPauseToggle:
                    addSpeakerToPlayPauseToggleAssignment(sonosSpeaker);
                    break;
                case SkipNext:
                    addSpeakerToNextTrackAssignment(sonosSpeaker);
                    break;
                case CycleSonosFavorite:
                    addSpeakerToFavoriteCycleAssignment(sonosSpeaker);
                    break;
                default:
                    AppLog.d(LOGGER_TAG, "Not handling this type - " + audioPresetType +  " No assignment set.");
                    return false;
            }
        }
        return true;

    }

    /**
     * Clears every assignment, so the preset ends up holding exactly this toggle assignment for
     * the given speaker.
     */
    private void addSpeakerToPlayPauseToggleAssignment(final SonosSpeaker sonosSpeaker) {
        if(mSonosPresetInfo != null) {
            clearSonosPresetInfo();
            PlayPauseToggleAssignment playPauseToggleAssignment = new PlayPauseToggleAssignment(sonosSpeaker.getName(), sonosSpeaker.getHref(), mSonosPresetInfo, sonosSpeaker);
            mSonosPresetInfo.addChildAudioAssignment(playPauseToggleAssignment);
        }
    }

    /**
     * Same replace-all step as the toggle adder, but it builds a next-track assignment from the
     * speaker's name and href.
     */
    private void addSpeakerToNextTrackAssignment(final SonosSpeaker sonosSpeaker) {
        if(mSonosPresetInfo != null) {
            clearSonosPresetInfo();
            NextTrackAssignment nextTrackAssignment = new NextTrackAssignment(sonosSpeaker.getName(), sonosSpeaker.getHref(), mSonosPresetInfo, sonosSpeaker);
            mSonosPresetInfo.addChildAudioAssignment(nextTrackAssignment);
        }
    }

    /**
     * Replaces all assignments with one favorite-cycle assignment for this speaker.
     */
    private void addSpeakerToFavoriteCycleAssignment(final SonosSpeaker sonosSpeaker) {
        if(mSonosPresetInfo != null) {
            clearSonosPresetInfo();
            FavoriteCycleAssignment favoriteCycleAssignment = new FavoriteCycleAssignment(sonosSpeaker.getName(), sonosSpeaker.getHref(), mSonosPresetInfo, sonosSpeaker);
            mSonosPresetInfo.addChildAudioAssignment(favoriteCycleAssignment);
        }
    }

    /**
     * Public, unlike its siblings, because raise/lower has no case in the type switch above. It
     * also replaces all assignments with one.
     */
    public void addSpeakerToRaiseLowerAssignment(final SonosSpeaker sonosSpeaker) {
        if(mSonosPresetInfo != null) {
            clearSonosPresetInfo();
            RaiseLowerAssignment raiseLowerAssignment = new RaiseLowerAssignment(sonosSpeaker.getName(), sonosSpeaker.getHref(), mSonosPresetInfo, sonosSpeaker);
            mSonosPresetInfo.addChildAudioAssignment(raiseLowerAssignment);
        }
    }

    /**
     * Points every single-speaker assignment at the given speaker, changing only the speaker field
     * and keeping the assignments in place.
     */
    public void updateSpeakerForSingleSpeakerAssignment(final SonosSpeaker sonosSpeaker) {
        if(mSonosPresetInfo != null) {
            if(!GeneralHelper.isCollectionNullOrEmpty(mSonosPresetInfo.getChildAudioAssignments())) {
                for(AudioAssignmentBase audioAssignmentBase : mSonosPresetInfo.getChildAudioAssignments()) {
                    if(audioAssignmentBase instanceof SingleSpeakerAssignmentBase) {
                        ((SingleSpeakerAssignmentBase)audioAssignmentBase).setSpeaker(sonosSpeaker);
                    }
                }
            }
        }
    }

    /**
     * Keeps only play and pause assignments. It uses the iterator's remove so that deleting from
     * the list while walking it does not throw ConcurrentModificationException.
     */
    private void removeInvalidAssignmentsForCreateListeningPreset() {
        if(mSonosPresetInfo != null) {
            if(!GeneralHelper.isCollectionNullOrEmpty(mSonosPresetInfo.getChildAudioAssignments())) {
                Iterator<AudioAssignmentBase> assignmentBaseIterator = mSonosPresetInfo.getChildAudioAssignments().iterator();
                while(assignmentBaseIterator.hasNext()) {
                    AudioAssignmentBase assignmentBase = assignmentBaseIterator.next();
                    if(!(assignmentBase instanceof SonosPlayAssignment) && !(assignmentBase instanceof PauseAssignment)) {
                        assignmentBaseIterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Returns the speaker of the first raise/lower assignment that has one, or null. Other
     * single-speaker kinds are ignored.
     */
    public SonosSpeaker getSpeakerForRaiseLowerAssignment() {
        if(mSonosPresetInfo != null) {
            if(!GeneralHelper.isCollectionNullOrEmpty(mSonosPresetInfo.getChildAudioAssignments())) {
                for(AudioAssignmentBase audioAssignmentBase : mSonosPresetInfo.getChildAudioAssignments()) {
                    if(audioAssignmentBase instanceof RaiseLowerAssignment) {
                        RaiseLowerAssignment raiseLowerAssignment = (RaiseLowerAssignment) audioAssignmentBase;
                        if(raiseLowerAssignment.getSpeaker() != null) {
                            return raiseLowerAssignment.getSpeaker();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first non-null speaker among single-speaker assignments. Assignments without a
     * speaker are logged with the preset ID and skipped, and null is returned if none has a
     * speaker.
     */
    public SonosSpeaker getAssignedSingleSpeaker() {
        if(mSonosPresetInfo != null) {
            if(!GeneralHelper.isCollectionNullOrEmpty(mSonosPresetInfo.getChildAudioAssignments())) {
                for(AudioAssignmentBase audioAssignmentBase : mSonosPresetInfo.getChildAudioAssignments()) {
                    if(audioAssignmentBase instanceof SingleSpeakerAssignmentBase) {
                        SingleSpeakerAssignmentBase singleSpeakerAssignment = (SingleSpeakerAssignmentBase) audioAssignmentBase;
                        if(singleSpeakerAssignment.getSpeaker() != null) {
                            return singleSpeakerAssignment.getSpeaker();
                        } else {
                            AppLog.e(LOGGER_TAG, "Unable to fetch the speaker for an audio assignment for preset UUID " + mSonosPresetInfo.getPresetID());
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only PlayOrPauseSonosRooms presets can be invalid. For example, two speakers to play with no
     * favorite gives false. A favorite with no speakers, or a preset with only pause assignments,
     * gives true. Every other preset type always gives true.
     */
    public boolean isSonosPlayAssignmentValid() {
        boolean isValidPlayAssignment = true;
        AudioPresetType audioPresetType = getAudioPresetType();
        if(audioPresetType == AudioPresetType.PlayOrPauseSonosRooms) {
            SonosFavorite mFavoriteToPlay = getFavoriteToPlay();
            List<SonosSpeaker> speakersToPlay = getSpeakersToPlay();
            isValidPlayAssignment = !(mFavoriteToPlay == null && speakersToPlay != null && speakersToPlay.size() > 0);
        }
        return  isValidPlayAssignment;
    }
}
