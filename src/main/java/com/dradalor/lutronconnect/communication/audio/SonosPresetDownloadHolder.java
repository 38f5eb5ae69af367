/*
 * Pairs a downloaded Sonos preset with the state of its download, so one object can carry either a
 * result or the state explaining why it is missing.
 */
package com.dradalor.lutronconnect.communication.audio;

import com.dradalor.lutronconnect.manager.SonosCommunicationManager;
import com.dradalor.model.sonos.SonosPresetInfo;

public class SonosPresetDownloadHolder {
    private SonosPresetInfo mSonosPresetInfo;
    private SonosCommunicationManager.AudioPresetDownloadState mAudioPresetDownloadState;

    /**
     * Starts in the unknown-error state, so a holder that is never updated reports a failure
     * rather than success; the preset stays null until set.
     */
    public SonosPresetDownloadHolder() {
        mAudioPresetDownloadState = SonosCommunicationManager.AudioPresetDownloadState.ERROR_UNKNOWN;
    }

    public SonosPresetInfo getSonosPresetInfo() {
        return mSonosPresetInfo;
    }

    public void setSonosPresetInfo(SonosPresetInfo audioPresetInfo) {
        mSonosPresetInfo = audioPresetInfo;
    }

    public SonosCommunicationManager.AudioPresetDownloadState getAudioPresetDownloadState() {
        return mAudioPresetDownloadState;
    }

    public void setAudioPresetDownloadState(SonosCommunicationManager.AudioPresetDownloadState downloadState) {
        mAudioPresetDownloadState = downloadState;
    }
}
