package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A8: choosing one of the account's homes fetches its remote credentials from the cloud stand-in,
 * makes it the default home and restarts from the landing screen; a home the cloud refuses stays
 * unchosen and the user is told.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSelectionActivityTest {

    private static final String BROKER = "{\"broker_identifier\":\"b1\",\"etag\":\"e1\",\"priority\":1,"
            + "\"urls\":[{\"scheme\":\"tls\",\"hostname\":\"broker.example\",\"port\":8883}],"
            + "\"mqtt_broker_parameters\":{\"client_identifier\":\"c1\",\"mqtt_broker_type\":\"xively_mqtt_broker\","
            + "\"xively_broker_parameters\":{\"in_topic\":\"in\",\"out_topic\":\"out\"}}}";

    private CloudStandIn mCloud;
    private HomeSelectionActivity mSelection;

    @Before
    public void signedInWithTwoHomes() throws Exception {
        mCloud = new CloudStandIn();
        final Application app = RuntimeEnvironment.getApplication();
        SessionManager.getInstance().push(new AccountSession(app));
        SystemManager.getInstance().storeAccessToken("token-1");
        SystemManager.getInstance().addOrUpdateSystem(app, null, "0012AB34CD56", null, false, "Lake house");
        SystemManager.getInstance().addOrUpdateSystem(app, null, "0012AB34CD57", null, false, "Flat");
        mSelection = Robolectric.buildActivity(HomeSelectionActivity.class).setup().get();
    }

    @After
    public void stopCloud() {
        mCloud.stop();
    }

    @Test
    public void chosenHome_getsCredentialsAndBecomesDefault() throws Exception {
        mCloud.reply("/api/v1/provisioning/client", 200, "{\"devices\":[{\"mac_address\":\"0012AB34CD57\","
                + "\"available_brokers\":[" + BROKER + "],\"provisioned_brokers\":[" + BROKER + "]}]}");
        click(positionOf("0012AB34CD57"));
        RemoteSignInActivityTest.waitForStarted(mSelection, SplashScreenActivity.class);

        assertTrue(mCloud.requests.toString(), mCloud.request("POST /api/v1/provisioning/client").contains("|Bearer token-1|"));
        assertNotNull(mCloud.request("PUT /api/v1/provisioning/client"));
        assertEquals("0012AB34CD57", SystemManager.getInstance().getMacAddressOfDefaultSystemIfAny());
        assertEquals(1, SystemManager.getInstance().getDefaultSystem().getMqttCredentials().size());
    }

    @Test
    public void refusedHome_staysUnchosenAndIsReported() throws Exception {
        // 403 maps as 401 does; the JVM's HttpURLConnection (unlike Android's) fails a streamed POST answered 401
        mCloud.reply("/api/v1/provisioning/client", 403, "{\"error\":\"forbidden\"}");
        click(positionOf("0012AB34CD56"));
        final long end = System.currentTimeMillis() + 20000;
        final String message = String.format(mSelection.getString(R.string.unable_to_connect_to_home), "Lake house");
        while (ShadowAlertDialog.getLatestAlertDialog() == null
                || !message.equals(String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))) {
            assertTrue("no dialog", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("", SystemManager.getInstance().getMacAddressOfDefaultSystemIfAny());
    }

    private int positionOf(final String mac) {
        for (int i = 0; i < SystemManager.getInstance().getSystems().size(); i++) {
            if (mac.equals(SystemManager.getInstance().getSystems().get(i).getMacAddress())) {
                return i;
            }
        }
        throw new AssertionError(mac);
    }

    private void click(final int position) {
        final ListView homes = mSelection.findViewById(R.id.lv_systems);
        homes.performItemClick(homes.getAdapter().getView(position, null, homes), position, position);
    }
}
