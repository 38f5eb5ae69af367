package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.CloudStandIn;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.session.DemoSession;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.common.persistence.DemoSystemStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/**
 * A6 then A5: a remote-access link opened while the demo runs asks first, leaves the demo, and
 * hands the code to the landing screen, which opens remote access with the code; the code is sent
 * to the cloud stand-in, and the shared home becomes the default one under a code session.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    private static final String BROKER = "{\"broker_identifier\":\"b1\",\"etag\":\"e1\",\"priority\":1,"
            + "\"urls\":[{\"scheme\":\"tls\",\"hostname\":\"broker.example\",\"port\":8883}],"
            + "\"mqtt_broker_parameters\":{\"client_identifier\":\"c1\",\"mqtt_broker_type\":\"xively_mqtt_broker\","
            + "\"xively_broker_parameters\":{\"in_topic\":\"in\",\"out_topic\":\"out\"}}}";

    private CloudStandIn mCloud;

    @Before
    public void startCloud() throws Exception {
        mCloud = new CloudStandIn();
    }

    @After
    public void stopCloud() {
        mCloud.stop();
    }

    @Test
    public void linkDuringDemo_asksLeavesDemoThenCodeGivesTheSharedHome() throws Exception {
        mCloud.reply("/api/v1/provisioning/client", 200, "{\"devices\":[{\"mac_address\":\"0012AB34CD99\","
                + "\"available_brokers\":[" + BROKER + "],\"provisioned_brokers\":[" + BROKER + "]}]}");
        final ProcessorSystem demoSystem = new ProcessorSystem();
        demoSystem.setID(2);
        new DemoSystemStore(RuntimeEnvironment.getApplication(), Collections.singletonList(2)).setDefaultSystem(demoSystem);
        SessionManager.getInstance().push(new DemoSession(RuntimeEnvironment.getApplication()));
        assertTrue(ApplicationModeHelper.isDemoMode());

        final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + mCloud.getAuthority() + "/api/v1/deeplink?otp=123456"));
        final DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        final AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent landing = RemoteSignInActivityTest.waitForStarted(deepLink, SplashScreenActivity.class);
        assertEquals("123456", landing.getStringExtra("remote_access_otp"));
        assertTrue(!ApplicationModeHelper.isDemoMode());

        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, landing).setup().get();
        ShadowLooper.idleMainLooper();
        splash.findViewById(R.id.btn_license_accept_all).performClick();
        ShadowLooper.idleMainLooper();
        if (splash.findViewById(R.id.view_usage_data).getVisibility() == View.VISIBLE) {
            splash.findViewById(R.id.btn_continue).performClick();
            ShadowLooper.idleMainLooper();
        }
        final Intent withCode = RemoteSignInActivityTest.waitForStarted(splash, RemoteAccessWithCodeActivity.class);

        final RemoteAccessWithCodeActivity remoteAccess = Robolectric.buildActivity(RemoteAccessWithCodeActivity.class, withCode).setup().get();
        RemoteSignInActivityTest.waitForStarted(remoteAccess, SplashScreenActivity.class);
        assertTrue(mCloud.requests.toString(), mCloud.request("POST /api/v1/provisioning/client").contains("|OTP 123456|"));
        assertTrue(mCloud.requests.toString(), mCloud.request("PUT /api/v1/provisioning/client").contains("|OTP 123456|"));
        assertTrue(ApplicationModeHelper.isRemoteAssistanceMode());
        assertEquals("0012AB34CD99", SystemManager.getInstance().getMacAddressOfDefaultSystemIfAny());
    }

    @Test
    public void wrongCode_showsInvalidCode() throws Exception {
        // 403, as 401 does: the JVM's HttpURLConnection (unlike Android's) fails a streamed POST answered 401
        mCloud.reply("/api/v1/provisioning/client", 403, "{\"error\":\"invalid_otp\"}");
        final Intent withCode = new Intent(RuntimeEnvironment.getApplication(), RemoteAccessWithCodeActivity.class)
                .putExtra("remote_access_otp", "999999");
        final RemoteAccessWithCodeActivity remoteAccess = Robolectric.buildActivity(RemoteAccessWithCodeActivity.class, withCode).setup().get();
        final long end = System.currentTimeMillis() + 20000;
        TextView tip = null;
        while (System.currentTimeMillis() < end && (tip == null || tip.getVisibility() != View.VISIBLE)) {
            ShadowLooper.idleMainLooper();
            tip = findErrorTip(remoteAccess);
            Thread.sleep(50);
        }
        assertEquals(remoteAccess.getString(R.string.err_invalid_access_code), tip.getText().toString());
        assertNull(mCloud.requests.toString(), mCloud.request("PUT /api/v1/provisioning/client"));
    }

    private static TextView findErrorTip(final RemoteAccessWithCodeActivity activity) {
        return activity.findViewById(R.id.tv_error_tip);
    }
}
