package com.dradalor.lutronconnect.listener;

import com.dradalor.model.sonos.SonosSpeaker;

/**
 * Interface to notify when speakers are selected or unselected
 */
public interface SonosSpeakerSelectionListener {
    /**
     * Notify that the speaker has been selected in a list
     * @param sonosSpeaker - the speaker that is selected
     */
    void onSpeakerSelect(final SonosSpeaker sonosSpeaker);

    /**
     * Notify that the speaker has been unselected in a list
     * @param sonosSpeaker - the speaker that is deselected
     */
    void onSpeakerUnSelect(final SonosSpeaker sonosSpeaker);
}
