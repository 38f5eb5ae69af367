/*
 * Shows a map with a home marker and a radius circle, a seek bar to change the radius and a button
 * that opens GeocodeSearchActivity to move home. The home coordinates come from the SystemGeofence
 * passed in, or, when its latitude is zero, from a single current-location fix guarded by a
 * timeout. Map drawing waits for onMapReady. On back it copies the coordinates and radius into the
 * geofence and returns it. If a location is set, it first saves the geofence through
 * AddGeofenceCallable and may then open the battery-optimization whitelist screen.
 */
package com.dradalor.lutronconnect.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AndroidGeneralHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.GeofencingHomeLocationHelper;
import com.dradalor.lutronconnect.common.LocationUtils;
import com.dradalor.lutronconnect.common.callable.AddGeofenceCallable;
import com.dradalor.lutronconnect.common.persistence.ApplicationPreferences;
import com.dradalor.lutronconnect.model.SystemGeofence;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.uicomponents.utils.ViewUtils;

/**
 * This class is used to set the home location and adjust the distance from the home.
 */
public class GeofencingHomeLocationActivity extends BaseMenuActivity implements OnMapReadyCallback, LocationListener
{
    private static final String LOGGER_TAG = "GeofencingHomeLocationActivity";
    /**
     * Passed to startActivityForResult for the address search and checked again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_GEOCODE     = 10;

    /**
     * Stays null until onMapReady; goToGeofenceOnMap does nothing while it is null.
     */
    private GoogleMap mMap;
    private TextView mRadiusText;

    /* Latitude and Longitude of home, initialised with default value. */
    private double mHomeLatitude, mHomeLongitude;

    /**
     * Arrives from the intent and is sent back, edited, as the result.
     */
    private SystemGeofence mSystemGeofence;
    /**
     * Holds the radius in meters (shown directly as meters, converted for feet) and maps it to and
     * from seek bar progress.
     */
    private GeofencingHomeLocationHelper mGeofencingHomeLocationHelper;

    private Dialog mLocationErrorDialog;
    /**
     * Runs the location timeout; its callbacks are cleared when a fix arrives or a provider is
     * disabled.
     */
    private Handler mLocationTimeoutHandler = new Handler();

    @Override
    protected boolean isProjectLoadedSanityRequired()
    {
        return false;
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState)
    {
        super.onCreateOverridden(savedInstanceState);

        setContentView(R.layout.layout_geofencing_home_location);
        setScreenTitle(getString(R.string.geofencing_home_location));

        mSystemGeofence = getIntent().getParcelableExtra("selected_system_geofence");
        // Precondition: the caller must pass "selected_system_geofence", since its radius is read
        // here right away.
        mGeofencingHomeLocationHelper = new GeofencingHomeLocationHelper(mSystemGeofence.getRadius());

        mRadiusText = findViewById(R.id.tv_geofence_radius_info);
        final SeekBar seekBarForRadius = findViewById(R.id.slider_geofence_radius);
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.home_location_map);

        seekBarForRadius.setMax(GeofencingHomeLocationHelper.getMaxProgress());
        // Progress is set before the listener is attached, so this first value triggers no redraw.
        seekBarForRadius.setProgress(mGeofencingHomeLocationHelper.getSeekBarProgressFromRadius());
        updateRadiusText();

        seekBarForRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // While dragging, the radius, text and an unfilled ring are updated; the fill is
                // drawn only on release.
                mGeofencingHomeLocationHelper.setRadiusFromSeekBarProgress(progress);
                updateRadiusText();
                /* refresh the radius ring without fill while the radius changes */
                goToGeofenceOnMap(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar){/* This method is intentionally blank. */}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                goToGeofenceOnMap(true);
            }
        });

        TextView mapTip = findViewById(R.id.tv_geofencing_map_tip);
        mapTip.setOnClickListener(view -> GUIHelper.makeGenericDialogWindow(this,
                getString(R.string.alert_message_geofence_radius)));

        Drawable infoIcon = GeneralHelper.getDrawableForContext(R.drawable.ic_info, this);
        Drawable tintedInfoIcon = ViewUtils.multiplyWithColor(infoIcon, ViewUtils.getColorFromAttributes(this, R.attr.colorAccent));

        mapTip.setCompoundDrawablesWithIntrinsicBounds(null, null, tintedInfoIcon, null);

        // Runs before the map exists; the coordinates it sets are drawn later by onMapReady, or by
        // onLocationChanged if the fix comes later.
        updateLocation();

        /* Initializes the MapsInitializer. */
        try
        {
            // A failure is only logged; the map is still requested below.
            MapsInitializer.initialize(this);
        }
        catch (Exception e)
        {
            AppLog.e(LOGGER_TAG, " onCreate : unable to initialise map", e);
        }

        // onMapReady is called on this activity once the map is ready.
        mapFragment.getMapAsync(GeofencingHomeLocationActivity.this);

        final Button buttonChangeLocation = findViewById(R.id.btn_change_home_location);
        buttonChangeLocation.setOnClickListener(view ->
        {
            Intent intent = new Intent(GeofencingHomeLocationActivity.this, GeocodeSearchActivity.class);
            DradalorAnalytics.tagEvent("Geofencing - Change Home Location Launched");
            startActivityForResult(intent, REQUEST_CODE_SELECT_GEOCODE);
        });
    }

    private void updateRadiusText()
    {
        if (GeneralHelper.isMetricUnits(this))
        {
            // The cast truncates; a radius of 152.9 m shows as 152.
            mRadiusText.setText(getString(R.string.distance_unit_meters, (int) mGeofencingHomeLocationHelper.getRadius()));
        }
        else
        {
            mRadiusText.setText(getString(R.string.distance_unit_feet, (int) mGeofencingHomeLocationHelper.feetFromMeters()));
        }
    }

    @Override
    public void onBackPressed()
    {
        /* store mapZoom to be used later */
        if(mMap != null)
        {
            // The current zoom is saved so the next redraw or visit reuses it through
            // ApplicationPreferences.getMapZoom.
            final float mapZoom = mMap.getCameraPosition().zoom;
            ApplicationPreferences.setMapZoom(mapZoom);
        }

        /* update system geofence with latitude, longitude and radius */
        mSystemGeofence.setLatitude(mHomeLatitude);
        mSystemGeofence.setLongitude(mHomeLongitude);
        // The coordinates are the ones last drawn, whether saved, picked or from the current fix,
        // and the radius is the seek bar value.
        mSystemGeofence.setRadius(mGeofencingHomeLocationHelper.getRadius());

        /* Set the Geofencing radius to be shown under profile attributes */
        DradalorAnalytics.setProfileAttribute("Geofencing Radius", String.valueOf(mSystemGeofence.getRadius()));

        /* Post the result */
        Intent result = new Intent();
        result.putExtra("selected_system_geofence", mSystemGeofence);
        setResult(RESULT_OK, result);

        /* Show progress dialog when updating home location */
        if (mSystemGeofence.hasLocationSet())
        {
            // On this path the activity is finished inside the callback, on the UI thread, not
            // through super.onBackPressed; the result is already set.
            showProgressDialog(getString(R.string.progress_saving_changes));

            new TaskComposer(new AddGeofenceCallable(this, mSystemGeofence))
                    .execute((result1, allResultsAreExceptions) ->
            {
                hideProgressDialog();
                finish();

                // Checked after the save, so the whitelist screen opens on top of the caller once
                // this one is finished.
                if (AndroidGeneralHelper.isDeviceAtRiskFromDoze(GeofencingHomeLocationActivity.this))
                {
                    Intent intent = new Intent(GeofencingHomeLocationActivity.this, GeofencingBatteryOptimizationWhiteListInfoActivity.class);
                    startActivity(intent);
                }
            }, TaskComposer.UI_THREAD_EXECUTOR);
        }
        else
        {
            // With no location set, nothing is saved and the result is just returned.
            super.onBackPressed();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;
        /* Update geofencing on map when map is ready,
           Fill the geofencing radius around home location when it's first time loaded */
        goToGeofenceOnMap(true);
    }

    /**
     * Update map using home location, adds a marker and a circle for the radius.
     * @param isFilled
     *  true - fills the geofencing radius around home location.
     *  false - update or refresh the radius ring.
     */
    private void goToGeofenceOnMap(boolean isFilled)
    {
        /* the map is drawn once it is ready */
        if (mMap == null)
        {
            return;
        }

        final LatLng homeLocation = new LatLng(mHomeLatitude, mHomeLongitude);
        /* restore saved MapZoom */
        float mapZoom = ApplicationPreferences.getMapZoom();
        // A stored zoom of exactly 0 means none is saved, so the helper's zoom level is used
        // instead.
        if(Float.compare(mapZoom, 0f) == 0)
        {
            mapZoom = mGeofencingHomeLocationHelper.getMapZoomLevel();
        }

        // The camera is re-centred on every redraw, including each seek bar move.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(homeLocation, mapZoom));
        // Clearing first leaves exactly one marker and one circle on the map.
        mMap.clear();

        mMap.addMarker(new MarkerOptions().position(homeLocation));

        CircleOptions circleOptions = new CircleOptions().center(homeLocation).radius(mGeofencingHomeLocationHelper.getRadius());
        final Circle circle = mMap.addCircle(circleOptions);
        circle.setStrokeColor(Color.BLUE);

        if(isFilled)
        {
            // Alpha 100 of 255 gives a blue fill at about 39% opacity.
            circle.setFillColor(Color.argb(100, 0, 0, 255));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        /* Handle the selected geocode returned from GeocodeSearchActivity */
        if(requestCode == REQUEST_CODE_SELECT_GEOCODE && resultCode == RESULT_OK)
        {
            // The picked coordinates go into the geofence first, and updateLocation then copies
            // them to the home fields; a picked latitude of exactly 0 makes it request the current
            // location instead.
            Address selectedAddress = data.getParcelableExtra("selected_geocode");
            if(selectedAddress != null)
            {
                mSystemGeofence.setLatitude(selectedAddress.getLatitude());
                mSystemGeofence.setLongitude(selectedAddress.getLongitude());
                /* Update the map location */
                updateLocation();
                DradalorAnalytics.tagEvent("Geofencing - Set new Home Location");
                goToGeofenceOnMap(true);
            }
        }
    }

    private void updateLocation()
    {
        // A latitude of exactly 0 is treated as no saved home.
        if(mSystemGeofence.getLatitude() != 0.00)
        {
            /* use home location that is saved */
            mHomeLatitude = mSystemGeofence.getLatitude();
            mHomeLongitude = mSystemGeofence.getLongitude();
            AppLog.i(LOGGER_TAG, "updateLocation using saved home location: " + mHomeLatitude + " & " + mHomeLongitude);
        }
        else
        {
            /* use current location */
            AppLog.i(LOGGER_TAG, "updateLocation : requesting the current location from either gps or network...");
            showProgressDialog(R.string.loading);
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Both providers are asked; the first fix wins, because onLocationChanged unregisters
            // this listener.
            lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
            lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);

            /* User will not be stuck in spinner for every long time. If there is no response send a timeout after some time. */
            mLocationTimeoutHandler.postDelayed(() ->
            {
                // Runs after default_web_timeout milliseconds if no fix has arrived; it opens the
                // timeout dialog only when none is showing.
                hideProgressDialog();

                if(mLocationErrorDialog == null || !mLocationErrorDialog.isShowing())
                {
                    mLocationErrorDialog = LocationUtils.showAlertLocationTimeout(this);
                }
            }, getResources().getInteger(R.integer.default_web_timeout));
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        /* Cleanup */
        final LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Unregistering stops the second provider's fix from redrawing again, and clearing the
        // handler cancels the pending timeout dialog.
        lm.removeUpdates(this);
        mLocationTimeoutHandler.removeCallbacksAndMessages(null);

        mHomeLatitude = location.getLatitude();
        mHomeLongitude = location.getLongitude();
        AppLog.i(LOGGER_TAG, "onLocationChanged : update Location using current location received: " + mHomeLatitude + " & " + mHomeLongitude);

        /* update map with home location */
        goToGeofenceOnMap(true);
        // Hides the spinner that updateLocation showed.
        hideProgressDialog();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {/* This method is intentionally blank. */}

    @Override
    public void onProviderEnabled(String s) {/* This method is intentionally blank. */}

    @Override
    public void onProviderDisabled(String s)
    {
        // The timeout is cancelled here so its dialog does not follow the provider-disabled alert.
        mLocationTimeoutHandler.removeCallbacksAndMessages(null);
        hideProgressDialog();
        /* Display an error to the user that they need to enable location services to get current location
           ASSUMPTION: The user is currently in this activity or it is the top of the stack */
        if(mLocationErrorDialog == null || !mLocationErrorDialog.isShowing())
        {
            mLocationErrorDialog = LocationUtils.showAlertLocationServiceDisabled(this);
        }
    }
}
