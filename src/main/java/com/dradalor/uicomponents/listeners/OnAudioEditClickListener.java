/*
 * Callback for clicks on the favourite and speakers edit controls.
 */
package com.dradalor.uicomponents.listeners;

import android.view.View;

public interface OnAudioEditClickListener {
    void onFavouriteEditClick(View clickedView);

    void onSpeakersEditClick(View clickedView);
}
