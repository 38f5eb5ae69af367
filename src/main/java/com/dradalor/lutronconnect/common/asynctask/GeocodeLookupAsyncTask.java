/*
 * Resolves a place name into at most five Address matches on a worker thread, using the Geocoder
 * given at construction.
 */
package com.dradalor.lutronconnect.common.asynctask;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

/**
 * Simple asynchronous method for looking up geocode information.
 */
public class GeocodeLookupAsyncTask extends AbstractBaseAsyncTask<String, Void, List<Address>>
{
    private final static int MAX_RESULTS_ADDRESS = 5;
    private final Geocoder mGeocoder;

    protected GeocodeLookupAsyncTask(final Geocoder geocoder)
    {
        mGeocoder = geocoder;
    }

    @Override
    protected List<Address> background(String... address) throws Exception
    {
        // Only the first string passed to execute is used; with no arguments address[0] throws,
        // which the base class catches, leaving a null result.
        return mGeocoder.getFromLocationName(address[0], MAX_RESULTS_ADDRESS);
    }
}
