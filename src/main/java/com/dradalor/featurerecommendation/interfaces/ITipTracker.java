package com.dradalor.featurerecommendation.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Supplies the tips and keeps, per tip UID, how often each was shown and received by the user.
 */
public interface ITipTracker {

    /**
     * AppGuide walks this list on every handleTips() call.
     */
    @NonNull
    List<ITip> getTips();

    /**
     * AppGuide passes tip UIDs as the keys.
     */
    int getTipReceivedByUserCount(@Nullable String tipId);

    void incrementTipReceivedByUserCount(@Nullable String tipId);

    int getShowCount(@Nullable String tipId);

    void incrementShowCount(@Nullable String tipId);
}
