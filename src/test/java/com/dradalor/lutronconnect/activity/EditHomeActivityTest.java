package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.AccountHome;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;
import com.dradalor.lutronconnect.manager.SystemManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * On an account home, from the splash: the home renamed in its settings is renamed at the
 * account service stand-in and on the phone when the user leaves the edit screen (here for the
 * home information); while the service is down the old name stays.
 */
@RunWith(RobolectricTestRunner.class)
public class EditHomeActivityTest {

    @Rule
    public final AccountHome home = new AccountHome();

    @Test
    public void rename_savedAtTheServiceAndOnThePhone_notWhileTheServiceIsDown() throws Exception {
        final Intent editHome = AccountHome.openSetting(home.openDashboard(), SettingsMenuEnum.HOMES);
        final String name = SystemManager.getInstance().getDefaultSystem().getDisplayName(RuntimeEnvironment.getApplication());

        // While offline the name is saved nowhere, so the old name remains.
        home.cloud().setOffline(true);
        assertEquals(name, rename(editHome, "Cabin"));
        home.cloud().setOffline(false);
        // The same intent is reused; each rename builds a fresh edit screen.
        assertEquals("Cabin", rename(editHome, "Cabin"));
        // The service keeps the name under the home's MAC address.
        assertEquals("Cabin", home.cloud().getFriendlyName(home.system().getMacAddress()));
    }

    /**
     * @return the home's name once the home information screen was started
     */
    private static String rename(final Intent intent, final String name) throws Exception {
        final EditHomeActivity editHome = Robolectric.buildActivity(EditHomeActivity.class, intent).setup().get();
        ((EditText) editHome.findViewById(R.id.et_settings_edit_home_name)).setText(name);
        // Leaving for the home information screen is what saves the name. Waiting for that screen
        // puts the name check after the save.
        editHome.findViewById(R.id.tv_edit_home_system_settings).performClick();
        RemoteSignInActivityTest.waitForStarted(editHome, SystemSettingsActivity.class);
        return SystemManager.getInstance().getDefaultSystem().getDisplayName(editHome);
    }
}
