/*
 * Logs out of one cloud thermostat service off the main thread. doInBackground calls logout and
 * clears the saved credentials for that service type. onPostExecute then resyncs the project's
 * thermostats with no service and no error.
 */
package com.dradalor.lutronconnect.communication.cloudhvac;

import android.content.Context;
import android.os.AsyncTask;

import com.dradalor.lutronconnect.model.CloudHVACUser;
import com.dradalor.thermostat.model.NetThermostatService;

/**
 * Asynchronous task to log out of a cloud HVAC thermostat service.
 */
public class CloudHVACLogoutAsyncTask extends AsyncTask<Void, Void, Void> {

    final private Context mContext;
    private NetThermostatService mThermostatService = null;

    public CloudHVACLogoutAsyncTask(Context context, NetThermostatService thermostatService) {
        mContext = context;
        // A null service leaves the field null, so the background step does nothing but the resync
        // still runs.
        if (thermostatService != null) {
            mThermostatService = thermostatService;
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (mThermostatService != null) {
            mThermostatService.logout();
            // Saving null credentials under the service type name clears them.
            CloudHVACUser.getInstance().saveThermostatCredentialsForService(mContext, mThermostatService.getServiceType().name(), null);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the main thread after the background step, whether or not a logout happened.
        CloudHVACUser.syncThermostatsToProject(mContext, null, null);
    }
}
