package com.dradalor.lutronconnect.listener;

/**
 * When an activity has a master list view on the left and fragments loading up on the right,
 * this will allow the fragment to update the title of the appbar as well as tell the activity to go back.
 */
public interface IFragmentTitleListener {
    /**
     * Updates the appbar title with the given connection name.
     */
    void setTitle(String connectionName);

    void goBack();
}
