package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.CloudStandIn;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.session.AccountSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * D1: an account home is renamed in the cloud stand-in and on the phone when the user leaves the
 * edit screen (here for the home information, D2); a rename the cloud refuses keeps the old name.
 */
@RunWith(RobolectricTestRunner.class)
public class EditHomeActivityTest {

    private CloudStandIn mCloud;

    @Before
    public void accountHome() throws Exception {
        mCloud = new CloudStandIn();
        final Application app = RuntimeEnvironment.getApplication();
        SessionManager.getInstance().push(new AccountSession(app));
        SystemManager.getInstance().storeAccessToken("token-1");
        SystemManager.getInstance().addOrUpdateSystem(app, null, "0012AB34CD56", null, true, "Lake house");
    }

    @After
    public void stopCloud() {
        mCloud.stop();
    }

    @Test
    public void rename_savedInCloudAndOnPhone() throws Exception {
        mCloud.reply("/api/v1/devices/friendlyname", 200, "{}");
        assertEquals("Cabin", renameAndOpenHomeInformation("Cabin"));
        assertTrue(mCloud.requests.toString(), mCloud.requests.get(0).contains("/api/v1/devices/friendlyname|Bearer token-1|")
                && mCloud.requests.get(0).contains("Cabin") && mCloud.requests.get(0).contains("0012AB34CD56"));
    }

    @Test
    public void refusedRename_keepsOldName() throws Exception {
        mCloud.reply("/api/v1/devices/friendlyname", 500, "{}");
        assertEquals("Lake house", renameAndOpenHomeInformation("Cabin"));
    }

    /**
     * @return the default home's name once the home information screen was started
     */
    private String renameAndOpenHomeInformation(final String name) throws Exception {
        final EditHomeActivity editHome = Robolectric.buildActivity(EditHomeActivity.class).setup().get();
        final EditText homeName = editHome.findViewById(R.id.et_settings_edit_home_name);
        assertEquals("Lake house", homeName.getText().toString());
        assertEquals(View.VISIBLE, editHome.findViewById(R.id.delete_home_container).getVisibility());
        homeName.setText(name);
        editHome.findViewById(R.id.tv_edit_home_system_settings).performClick();
        RemoteSignInActivityTest.waitForStarted(editHome, SystemSettingsActivity.class);
        return SystemManager.getInstance().getDefaultSystem().getDisplayName(editHome);
    }
}
