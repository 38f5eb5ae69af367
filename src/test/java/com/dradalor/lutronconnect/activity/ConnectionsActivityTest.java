package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.CloudStandIn;
import com.dradalor.lutronconnect.fragments.setting.ConnectionsDetailsFragment;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.session.AccountSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * D4: the home's connections list the services the cloud stand-in reports for the account home
 * (no bridge here, so no local pairings); a service's details offer its removal, which is sent to
 * the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsActivityTest {

    private CloudStandIn mCloud;

    @Before
    public void accountHome() throws Exception {
        mCloud = new CloudStandIn()
                .reply("/api/v1/integrationapplications/userreport", 200, "{\"integrations\":[{\"mac_address\":\"0012AB34CD56\","
                        + "\"applications\":[{\"application_name\":\"Voice Helper\",\"application_client_id\":\"voice-1\",\"revocable\":true,"
                        + "\"device_restricted\":true,\"i18n\":{}}]}]}")
                .reply("/api/v1/integrationapplications/voice-1", 204, "");
        final Application app = RuntimeEnvironment.getApplication();
        SessionManager.getInstance().push(new AccountSession(app));
        SystemManager.getInstance().storeAccessToken("token-1");
        SystemManager.getInstance().addOrUpdateSystem(app, null, "0012AB34CD56", null, true, "Lake house");
        // the home's project as read from its bridge (this screen needs one): a root area
        ProjectManager.getInstance().getDefaultProject().addArea(new Area());
    }

    @After
    public void stopCloud() {
        ProjectManager.getInstance().resetProject();
        mCloud.stop();
    }

    @Test
    public void listDetailsRemove() throws Exception {
        final ConnectionsActivity connections = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        final RecyclerView list = connections.findViewById(R.id.rv_paired_organizations);
        View row = null;
        final long end = System.currentTimeMillis() + 20000;
        while (row == null) {
            assertTrue("no row", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasText(list.getChildAt(i), "Voice Helper")) {
                    row = list.getChildAt(i);
                }
            }
        }
        assertTrue(mCloud.requests.toString(), mCloud.request("GET /api/v1/integrationapplications/userreport").contains("|Bearer token-1|"));

        row.performClick();
        ShadowLooper.idleMainLooper();
        final Fragment details = connections.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(details), details instanceof ConnectionsDetailsFragment);
        final TextView remove = details.getView().findViewById(R.id.tv_remove_pairing);
        assertTrue(remove.getText().toString(), remove.isShown() && remove.getText().toString().contains("Voice Helper"));

        remove.performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        while (mCloud.request("DELETE /api/v1/integrationapplications/voice-1") == null) {
            assertTrue(mCloud.requests.toString(), System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotNull(mCloud.request("DELETE /api/v1/integrationapplications/voice-1"));
    }

    private static boolean hasText(final View view, final String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
