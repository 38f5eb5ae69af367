/*
 * Scene selection screen for one geofence. It reads the geofence type and the SystemGeofence from
 * its launch intent and hands them, with an info-icon listener, to the button adapter. On back it
 * asks the adapter for the updated geofence and returns it under the same
 * "selected_system_geofence" key with RESULT_OK. onBackPressed relies on setButtonAdapter having
 * already assigned mButtonAdapter.
 */
package com.dradalor.lutronconnect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.adapter.GeofenceSceneSelectionButtonAdapter;
import com.dradalor.lutronconnect.model.SystemGeofence;
import com.dradalor.lutronconnect.widget.buttonlistview.ButtonAdapter;

/**
 * This activity is used to change the scene on platform.
 */
public class GeofenceSceneSelectionActivity extends BaseSceneSelectionActivity
{
    /**
     * Set in setButtonAdapter and read again in onBackPressed to collect the edited geofence.
     */
    private GeofenceSceneSelectionButtonAdapter mButtonAdapter;

    @Override
    protected void onCreateOverridden(final Bundle savedInstanceState)
    {
        super.onCreateOverridden(savedInstanceState);
        populateListView();
    }

    @Override
    public ButtonAdapter setButtonAdapter()
    {
        // The caller must supply both extras; the type is read as a Serializable and the geofence
        // as a Parcelable.
        SystemGeofence.GeofenceTypeEnum geofenceAction = (SystemGeofence.GeofenceTypeEnum)getIntent().getSerializableExtra("geofence_type");
        SystemGeofence systemGeofence = getIntent().getParcelableExtra("selected_system_geofence");
        mButtonAdapter = new GeofenceSceneSelectionButtonAdapter(this, geofenceAction, systemGeofence,
                new InfoIconClickListener(this));
        return mButtonAdapter;
    }

    @Override
    public void onBackPressed()
    {
        /* Save the current selection */
        SystemGeofence systemGeofence = mButtonAdapter.passUpdatedGeofence();

        /* Post the result */
        Intent result = new Intent();
        // The key is the same one the geofence arrived under, so the caller reads the edited copy
        // back where it sent it.
        result.putExtra("selected_system_geofence", systemGeofence);
        setResult(RESULT_OK, result);

        // The result is set before the base back handling finishes the activity, so it reaches the
        // caller.
        super.onBackPressed();
    }

    /**
     * InfoIconClickListener displays an info dialog message when user clicks on info (i) icon.
     */
    public class InfoIconClickListener implements View.OnClickListener
    {
        private final Context context;

        InfoIconClickListener(Context context)
        {
            this.context = context;
        }

        @Override
        public void onClick(final View view)
        {
            // Every tap shows the same message, whichever icon was pressed.
            GUIHelper.makeGenericDialogWindow(context, context.getString(R.string.geofencing_special_program_error));
        }
    }
}
