package com.dradalor.lutronconnect.listener;

import com.dradalor.lutronconnect.model.ProcessorSystem;

/**
 * This interface needs to be implemented by fragments that need to listen to user selecting a new home {@see PopoverHomeView}
 */
public interface PopoverHomeSelectionListener {

    /**
     * The fragment is as before, but with a new LEAP host
     *
     * @param newProcessorSystem The associated {@link ProcessorSystem}
     */
    void onHomeSwitch(final ProcessorSystem newProcessorSystem);

    /**
     * The fragment is a brand new one, with the same LEAP host. No data handling is necessary
     */
    void onSameHomeSelection();

}
