package com.dradalor.lutronconnect.activity;

import androidx.fragment.app.Fragment;

import com.dradalor.lutronconnect.fragments.AudioPicoEditFragment;
import com.dradalor.lutronconnect.manager.BuilderManager;

/**
 * Hosts the editor of the audio Pico set in {@link BuilderManager} (the Sonos speaker it controls)
 * and draws the save and cancel toolbar items according to the mode the editor fragment reports.
 */
public class SonosAudioPicoActivity extends BaseBuilderEditorActivity {

    @Override
    protected Fragment createEditorFragment() {
        // The base activity hosts whatever editor this returns; a new instance is made on each
        // call.
        return new AudioPicoEditFragment();
    }
}
