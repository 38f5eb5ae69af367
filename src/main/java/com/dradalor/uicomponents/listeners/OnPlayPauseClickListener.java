/*
 * Callback for a play/pause click, given a boolean playing state.
 */
package com.dradalor.uicomponents.listeners;

public interface OnPlayPauseClickListener {
    void onPlayPauseClick(boolean isPlaying);
}
