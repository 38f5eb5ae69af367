/*
 * Lets the user pick a location in one of two ways and returns it as an Address under the
 * "selected_geocode" extra with RESULT_OK. Typing runs a background geocoder lookup on the whole
 * text and fills the list with the candidates; tapping a row returns that Address. "Use current
 * location" asks the GPS and network providers for a single fix and returns an Address carrying
 * only those coordinates. Each edit cancels the lookup still in flight before starting a new one,
 * so the list only shows results for the newest text.
 */
package com.dradalor.lutronconnect.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.LocationUtils;
import com.dradalor.lutronconnect.common.asynctask.GeocodeLookupAsyncTask;

import java.util.List;
import java.util.Locale;

/**
 * This class is used to search for the geocode.
 */
public class GeocodeSearchActivity extends BaseMenuActivity implements LocationListener
{
    /**
     * Rows shown in the results list; the contents are replaced as a whole each time a lookup
     * succeeds.
     */
    private ArrayAdapter<Address> mAddressAdapter;
    private Geocoder mGeocoder;
    private Dialog mLocationErrorDialog;
    /**
     * The lookup task still in flight, or null if none has been started.
     */
    private GeocodeLookupAsyncTask mGeocodeLookupAsyncTask = null;

    @Override
    protected boolean isProjectLoadedSanityRequired()
    {
        return false;
    }

    @Override
    protected void onCreateOverridden(final Bundle savedInstanceState)
    {
        super.onCreateOverridden(savedInstanceState);

        setContentView(R.layout.layout_geocode_search);
        setScreenTitle(getString(R.string.geofencing_change_home_location_btn_title));

        final TextView tvUseCurrentLocation = findViewById(R.id.tv_geocode_use_current_location);
        final EditText etGeocodeSearch = findViewById(R.id.et_geocode_address_search);
        final ListView lvGeocode = findViewById(R.id.lv_geocode_results);

        // Each row shows the first address line, a newline, then the second line or nothing; e.g.
        // lines "10 Main St" and null give "10 Main St\n".
        mAddressAdapter = new ArrayAdapter<Address>(this, android.R.layout.simple_list_item_1)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View rowView = super.getView(position, convertView, parent);
                Address address = getItem(position);

                /* Set Text of Default TextView in ListView */
                TextView listItemText = rowView.findViewById(android.R.id.text1);
                String singleLine  = address.getAddressLine(0);
                String multiLines  = address.getAddressLine(1) ;
                String address_     = singleLine + "\n" + ((multiLines==null)?"":multiLines);
                listItemText.setText(address_);

                return rowView;
            }
        };

        // Created once and shared by every lookup task started from the text watcher.
        mGeocoder = new Geocoder(this);

        etGeocodeSearch.addTextChangedListener(mTextWatcher);
        lvGeocode.setAdapter(mAddressAdapter);
        lvGeocode.setOnItemClickListener(mOnItemClickListener);
        tvUseCurrentLocation.setOnClickListener(mOnCurrentLocationClickListener);
    }

    private final TextWatcher mTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                      final int after)
        {
            /* This method is unused */  
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before,
                                  final int count)
        {
            /* This method is unused */
        }

        @Override
        public void afterTextChanged(final Editable s)
        {
            /* If we don't have a geocoder then don't bother to setup the auto complete stuff */
            if(Geocoder.isPresent())
            {
                // Cancelling stops the older task's onPostExecute from running, so results for
                // stale text cannot overwrite a newer list.
                if (mGeocodeLookupAsyncTask != null)
                {
                    mGeocodeLookupAsyncTask.cancel(true);
                    mGeocodeLookupAsyncTask = null;
                }

                mGeocodeLookupAsyncTask = new GeocodeLookupAsyncTask(mGeocoder)
                {
                    @Override
                    protected void onPostExecute(List<Address> addresses)
                    {
                        super.onPostExecute(addresses);
                        // The list only changes on success; after a failed lookup the previous
                        // results stay on screen.
                        if (mException == null)
                        {
                            // Clearing before adding keeps results from piling up across queries;
                            // a null or empty result leaves the list empty.
                            mAddressAdapter.clear();

                            if (!GeneralHelper.isCollectionNullOrEmpty(addresses))
                            {
                                mAddressAdapter.addAll(addresses);
                            }

                            mAddressAdapter.notifyDataSetChanged();
                        }
                    }
                };

                // Every edit starts a new task, even when the text is empty.
                mGeocodeLookupAsyncTask.execute(s.toString());
            }
        }
    };

    final private AdapterView.OnItemClickListener mOnItemClickListener = (parent, view, position, id) ->
    {
        // Items come from mAddressAdapter, so the cast always matches; the Address is sent back as
        // a Parcelable.
        Address selectedAddress = (Address)parent.getItemAtPosition(position);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("selected_geocode", selectedAddress);
        setResult(RESULT_OK, resultIntent);
        finish();
    };

    final private View.OnClickListener mOnCurrentLocationClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The spinner stays visible until a fix arrives, when updateCurrentLocation hides it.
            findViewById(R.id.progress_bar_current_location).setVisibility(View.VISIBLE);

            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Both providers are asked; whichever answers first wins, because onLocationChanged
            // unregisters this listener before the other can report.
            lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, GeocodeSearchActivity.this, null);
            lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, GeocodeSearchActivity.this, null);
        }
    };

    /**
     * Builds an Address holding only the latitude and longitude, with no address lines, and
     * returns it under the same key as a picked row.
     */
    private void updateCurrentLocation(final Location currentLocation)
    {
        /* hide the progress bar */
        findViewById(R.id.progress_bar_current_location).setVisibility(View.GONE);

        /* We are not getting the city user is searching, so pass arbitrary default values */
        Address address = new Address(Locale.getDefault());
        address.setLatitude(currentLocation.getLatitude());
        address.setLongitude(currentLocation.getLongitude());

        Intent resultIntent = new Intent();
        resultIntent.putExtra("selected_geocode", address);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Removing updates first keeps the slower provider's fix from calling
        // updateCurrentLocation and finish a second time.
        lm.removeUpdates(this);
        updateCurrentLocation(location);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle)
    {

    }

    @Override
    public void onProviderEnabled(String s)
    {
    }

    @Override
    public void onProviderDisabled(String s)
    {
        /* Display an error to the user that they need to enable location services to use this feature
          ASSUMPTION: The user is currently in this activity or it is the top of the stack */
        if(mLocationErrorDialog == null || !mLocationErrorDialog.isShowing())
        {
            // The stored dialog is only replaced when none is showing, so repeated
            // provider-disabled calls open at most one alert.
            mLocationErrorDialog = LocationUtils.showAlertLocationServiceDisabled(this);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pending location requests are dropped only when the activity is finishing; a pause
        // without finishing leaves them registered.
        if(isFinishing())
        {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            lm.removeUpdates(GeocodeSearchActivity.this);
        }
    }
}
