package com.dradalor.lutronconnect.listener;

import com.dradalor.lutronconnect.model.ProcessorSystem;

import java.util.List;

/**
 * Should be implemented by fragments and activities as a listener for the {@link com.dradalor.lutronconnect.manager.HomesListHelper}
 */
public interface HomeListReceiver {
    /**
     * Home list fetched and only one entry present, we'll hide the home selection widget
     *
     * @param singleHome - the only home that's present
     */
    void onSingleHomeReceived(final ProcessorSystem singleHome);

    /**
     * Home list fetched and 0 entries present, we'll hide the home selection widget
     */
    void onNoHomeReceived();

    /**
     * Home list fetched and there are multiple entries, we'll show the home selection widget
     *
     * @param homeList - list of homes we need to show
     */
    void onMultiHomeReceived(final List<ProcessorSystem> homeList);

    /**
     * Indicates that there was an error while fetching the home list
     */
    void onHomeListFetchingError();
}
