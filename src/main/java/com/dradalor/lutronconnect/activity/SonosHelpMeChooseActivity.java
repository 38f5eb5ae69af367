/*
 * Builds the help text in code, not from the layout. For each AudioPresetType in enum order,
 * except AudioPico and RaiseLower, it adds a bold name with space above and then its description
 * to the layout's LinearLayout. getDescription gives four preset types their own help string and
 * gives every other type a shared fallback string.
 */
package com.dradalor.lutronconnect.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.enums.AudioPresetType;

/**
 * Explains what each audio preset offered for a keypad button does, to help the user choose one
 * (opened from the list of audio presets of the button editor).
 */
public class SonosHelpMeChooseActivity extends BaseMenuActivity {

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.activity_sonos_help_me_choose);
        setScreenTitle(R.string.sonos_help_me_choose_title);

        LinearLayout container = findViewById(R.id.ll_sonos_help_me_choose);
        // Space above each preset's name: 16dp
        final int spaceAbove = (int) (16 * getResources().getDisplayMetrics().density);
        // The list follows the order in which the enum declares its values.
        for (AudioPresetType type : AudioPresetType.values()) {
            // The same presets as the editor's list offers
            if (type == AudioPresetType.AudioPico || type == AudioPresetType.RaiseLower) {
                continue;
            }
            TextView name = new TextView(this);
            // The heading is whatever the type's toString returns.
            name.setText(type.toString());
            name.setTypeface(name.getTypeface(), Typeface.BOLD);
            // At density 2.0 the padding is 32 pixels. The int cast truncates, so at density 1.33
            // it is 21 pixels.
            name.setPadding(0, spaceAbove, 0, 0);
            container.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView description = new TextView(this);
            // setText with an int loads the string resource that getDescription returns.
            description.setText(getDescription(type));
            container.addView(description, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private static int getDescription(AudioPresetType type) {
        switch (type) {
            case PlayOrPauseSonosRooms:
                return R.string.sonos_help_play_or_pause_rooms;
            case PlayPauseToggle:
                return R.string.sonos_help_play_pause_toggle;
            case SkipNext:
                return R.string.sonos_help_skip_next;
            case CycleSonosFavorite:
                return R.string.sonos_help_cycle_favorite;
            // Any preset type without its own case gets this shared string.
            default:
                return R.string.sonos_help_nothing;
        }
    }
}
