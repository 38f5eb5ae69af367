package com.dradalor.featurerecommendation.interfaces;

import androidx.annotation.NonNull;

/**
 * Puts a tip in front of the user.
 */
public interface ITipDisplayer {

    /**
     * @param currentTime the time the tip is shown at, so the displayer can keep it up only for
     *                    the rest of its window
     */
    void displayTip(@NonNull ITip tip, long currentTime);
}
