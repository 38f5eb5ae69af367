package com.dradalor.lutronconnect.activity;

import androidx.fragment.app.Fragment;

import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronconnect.fragments.leveleditor.LevelEditorFragment;
import com.dradalor.lutronconnect.manager.BuilderManager;

/**
 * Hosts the editor of the keypad button set in {@link BuilderManager} (levels of its zones, zones
 * added or removed, Sonos presets) and draws the save and cancel toolbar items according to the
 * mode the editor fragment reports.
 */
public class LevelEditorEXTREMEActivity extends BaseBuilderEditorActivity {

    @Override
    protected Fragment createEditorFragment() {
        return new LevelEditorFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only when the screen is leaving for good. A destroy for a configuration change keeps the
        // tweaking going.
        if (isFinishing()) {
            // The button's tweaking started when the editor was opened; it ends with the editor.
            TweakingStrategy tweakingStrategy = (TweakingStrategy) StrategyStore.getStrategy(
                    StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
            // Null when no tweaking strategy is stored; there is then nothing to stop.
            if (tweakingStrategy != null) {
                tweakingStrategy.stopTweaking();
            }
        }
    }
}
