package com.dradalor.lutronconnect.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AndroidGeneralHelper;

/**
 * This activity is used to display the battery optimization info screen to add the app to whitelist.
 */
public class GeofencingBatteryOptimizationWhiteListInfoActivity extends BaseActivity
{
    @Override
    protected boolean isProjectLoadedSanityRequired()
    {
        return false;
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState)
    {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_geofencing_battery_optimization_whitelist);
        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null)
        {
            actionBar.setTitle(R.string.geofencing_settings_title);
        }

        final Button enableWhiteListButton = findViewById(R.id.btn_battery_optimization_white_list);
        enableWhiteListButton.setOnClickListener(view ->
        {
            Intent intent = new Intent();
            // Asks the system to exempt this package from battery optimization; the package URI
            // names the app to be exempted.
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        });
    }

    @Override
    protected void onResumeOverridden()
    {
        // Runs on each resume, including on return from the system dialog, so the screen closes on
        // its own once the device is no longer at risk.
        super.onResumeOverridden();

        /* In case user comes from action center notification, if all is well, navigate to app's main screen.*/
        if (!AndroidGeneralHelper.isDeviceAtRiskFromDoze(this))
        {
            finishAndNavigate();
        }
    }

    @Override
    public void onBackPressed()
    {
        finishAndNavigate();
    }

    private void finishAndNavigate()
    {
        /* if coming from action center notification, else it returns back to the activity where it was */
        boolean fromNotification = (getIntent() != null) && getIntent().getBooleanExtra("from_notification", false);

        if (fromNotification)
        {
            Intent intent = new Intent(this, SplashScreenActivity.class);
            // Opened from a notification there may be no back stack, so the task is rebuilt from
            // the splash screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        finish();
    }
}
