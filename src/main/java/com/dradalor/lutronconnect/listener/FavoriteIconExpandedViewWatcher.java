package com.dradalor.lutronconnect.listener;

import com.dradalor.lutronconnect.model.FavoriteEligibleItem;

/**
 * This interface needs to be implemented by classes that need to listen to expansion/collapse of icon grid in favorite icon layout
 */
public interface FavoriteIconExpandedViewWatcher {
    /**
     * This method will be called once the icon grid in favorite icon layout is expanded and device is passed to <code>FavoriteEligibleItem</code>
     *
     * @param device FavoriteEligibleItem device whose icon grid is expanded
     */
    void onIconGridExpanded(final FavoriteEligibleItem device);
}
