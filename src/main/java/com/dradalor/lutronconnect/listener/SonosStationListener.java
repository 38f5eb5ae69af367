package com.dradalor.lutronconnect.listener;

import com.dradalor.model.sonos.SonosFavorite;

/**
 * a listener that observes the favorite stations tha were selected/unselected via the GridLayoutSelectionRecyclerViewAdapter.
 */
public interface SonosStationListener {
    /**
     * Called when a favorite station is selected in the grid adapter.
     */
    void onStationSelected(final SonosFavorite favoriteModel);
    void onStationUnselected(final SonosFavorite favoriteModel);
}
