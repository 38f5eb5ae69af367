package com.dradalor.featurerecommendation.interfaces;

import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * One showing of a tip: the message, the window in which it should be shown and where a click
 * on it leads. Several ITips may share a UID when the same tip is shown on several days.
 */
public interface ITip {

    /**
     * Shared by several showings of one tip, so counts, cards and the displayed-time record are
     * kept per UID.
     */
    @NonNull
    String getUid();

    @NonNull
    String getMessage();

    @NonNull
    Intent getClickDestination();

    /**
     * The time, in milliseconds since the epoch, from which the tip should be shown.
     */
    long getBestTime();

    /**
     * How long, in milliseconds from the best time, the tip stays worth showing.
     */
    long getDuration();

    /**
     * False once the user has received the tip or it was shown as many times as allowed.
     */
    boolean canBeShown();
}
