/*
 * Callbacks carrying a SonosSpeaker for each configuration change: volume change, selection with a
 * volume, unselection, play with auto-pause cycles, and pause.
 */
package com.dradalor.lutronconnect.listener;

import com.dradalor.model.sonos.SonosSpeaker;

public interface SonosSpeakerConfigListener {
    void onVolumeChange(final SonosSpeaker sonosSpeaker, final int newVolume);

    void onSpeakerSelect(final SonosSpeaker sonosSpeaker, final int volume);

    void onSpeakerUnSelect(final SonosSpeaker sonosSpeaker);

    void onSpeakerPlay(final SonosSpeaker sonosSpeaker, int autoPauseCycles);

    void onSpeakerPause(final SonosSpeaker sonosSpeaker);
}
