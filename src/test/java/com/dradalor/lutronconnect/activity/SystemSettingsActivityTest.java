/*
 * Checks that an account session with one saved home is enough for the home information screen to
 * show that home's name and saved address. The session is pushed and the home added before the
 * activity is built, because the screen reads them during setup.
 */
package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.session.AccountSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home information shows the home's name and, with no bridge connected to ask, the address
 * saved for the home.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsActivityTest {

    @Test
    public void homeInformation_nameAndSavedAddress() {
        final Application app = RuntimeEnvironment.getApplication();
        SessionManager.getInstance().push(new AccountSession(app));
        // Both values asserted below come from this call, so they must stay in step with what it
        // stores.
        SystemManager.getInstance().addOrUpdateSystem(app, null, "0012AB34CD56", "bridge-lake.local", true, "Lake house");

        final SystemSettingsActivity info = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
        assertEquals("Lake house", ((TextView) info.findViewById(R.id.confirm_settings_name)).getText().toString());
        assertEquals("bridge-lake.local", ((TextView) info.findViewById(R.id.tv_bridge_address)).getText().toString());
    }
}
