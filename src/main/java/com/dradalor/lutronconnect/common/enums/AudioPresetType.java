/*
 * Audio preset choices, each tied to a string resource used for display.
 */
package com.dradalor.lutronconnect.common.enums;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;

public enum AudioPresetType {
    PlayOrPauseSonosRooms(R.string.sonos_play_or_pause_rooms),
    PlayPauseToggle(R.string.play_pause_toggle),
    SkipNext(R.string.skip_next),
    CycleSonosFavorite(R.string.cycle_sonos_favorite),
    Nothing(R.string.sonos_preset_nothing),
    RaiseLower(R.string.raiselower),
    AudioPico(R.string.sonos_title_select_speaker);

    private final int mStringRes;

    AudioPresetType(int stringRes) {
        mStringRes = stringRes;
    }

    @Override
    public String toString() {
        // Resolved through the application context on every call, so the text comes from the
        // current resources rather than the constant name; use name() when a stable key is needed.
        return ConnectApplication.getContext().getString(mStringRes);
    }
}
