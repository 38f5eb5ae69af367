/*
 * Maps Pico button component IDs to Sonos audio assignment types in two directions. One direction
 * checks whether a preset's first child assignment is the kind a given button expects. The other
 * builds a fresh assignment of that kind for a button and speaker. Both share the same switch over
 * component IDs: top pairs with play/pause toggle, middle with favorite cycling, bottom with next
 * track, and raise and lower both with a raise/lower assignment, while any other ID yields false
 * or null.
 */
package com.dradalor.lutronconnect.communication.audio;

import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.model.sonos.AudioAssignmentBase;
import com.dradalor.model.sonos.FavoriteCycleAssignment;
import com.dradalor.model.sonos.NextTrackAssignment;
import com.dradalor.model.sonos.PlayPauseToggleAssignment;
import com.dradalor.model.sonos.RaiseLowerAssignment;
import com.dradalor.model.sonos.SonosPresetInfo;
import com.dradalor.model.sonos.SonosSpeaker;

import java.util.List;

public class AudioPicoButtonHelper {

    /**
     * Package-visible so the programming holder can look up the top button's preset as the
     * representative one.
     */
    static final int TOP_BUTTON = 2;
    private static final int MIDDLE_BUTTON = 3;
    private static final int BOTTOM_BUTTON = 4;
    private static final int RAISE_BUTTON = 5;
    private static final int LOWER_BUTTON = 6;

    private AudioPicoButtonHelper() {}

    /**
     * Returns false when either argument is null or the preset has no child assignments; only the
     * first child is checked, so extra children never affect the result.
     */
    public static boolean isAssignmentValidForButton(Button buttonToCheck, SonosPresetInfo presetInfo) {
        if (buttonToCheck != null && presetInfo != null) {
            List<AudioAssignmentBase> assignments = presetInfo.getChildAudioAssignments();
            if (!GeneralHelper.isCollectionNullOrEmpty(assignments)) {
                return AudioPicoButtonHelper.isAssignmentValidForButton(buttonToCheck, assignments.get(0));
            }
        }
        return false;
    }

    /**
     * Example: a button with component ID 5 passes only when the assignment is a
     * RaiseLowerAssignment; a null assignment fails every instanceof check and so returns false.
     */
    private static boolean isAssignmentValidForButton(Button buttonToCheck, AudioAssignmentBase assignment) {
        if (buttonToCheck != null) {
            switch (buttonToCheck.getComponentID()) {
                case TOP_BUTTON:
                    return assignment instanceof PlayPauseToggleAssignment;
                case MIDDLE_BUTTON:
                    return assignment instanceof FavoriteCycleAssignment;
                case BOTTOM_BUTTON:
                    return assignment instanceof NextTrackAssignment;
                case RAISE_BUTTON:
                case LOWER_BUTTON:
                    return assignment instanceof RaiseLowerAssignment;
            }
        }
        return false;
    }

    /**
     * Each assignment gets empty strings for its first two arguments and null for its third, so
     * only the speaker is set; a null button or an unmapped component ID such as 1 returns null.
     */
    public static AudioAssignmentBase createAudioAssignmentForButton(Button buttonForAssignment, SonosSpeaker speaker) {
        if (buttonForAssignment != null) {
            switch (buttonForAssignment.getComponentID()) {
                case TOP_BUTTON:
                    return new PlayPauseToggleAssignment("", "", null, speaker);
                case MIDDLE_BUTTON:
                    return new FavoriteCycleAssignment("", "", null, speaker);
                case BOTTOM_BUTTON:
                    return new NextTrackAssignment("", "", null, speaker);
                case RAISE_BUTTON:
                case LOWER_BUTTON:
                    return new RaiseLowerAssignment("", "", null, speaker);
            }
        }
        return null;
    }
}
