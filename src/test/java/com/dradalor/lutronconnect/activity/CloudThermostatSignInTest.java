package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.bridge.TestAndroidKeyStore;
import com.dradalor.lutronconnect.model.CloudHVACUser;
import com.dradalor.standin.thermostat.HoneywellStandIn;
import com.dradalor.standin.thermostat.NestStandIn;
import com.dradalor.thermostat.NetThermostatManager;
import com.dradalor.thermostat.NetThermostatManager.NetThermostatServiceType;
import com.dradalor.thermostat.ThermostatCloudConfiguration;
import com.dradalor.thermostat.model.NetThermostat;
import com.dradalor.thermostat.model.NetThermostatService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * What cloud sign-ins rest on: an access token that ran out is renewed with the refresh token and
 * the read sent again; a code the cloud refuses leaves no sign-in; a saved Nest token the cloud no
 * longer takes marks the sign-in invalid at the start; Lyric's sign-in, read and setpoint; a Nest
 * heat setpoint alone in heat-cool mode sets the low target.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudThermostatSignInTest {

    /**
     * Started in startClouds and stopped in stopClouds; its thermostat "Upstairs" is read back by
     * id "1001".
     */
    private static HoneywellStandIn sHoneywell;
    /**
     * A HoneywellStandIn built with true as the first argument, holding "Attic", read back by id
     * "LCC-1001".
     */
    private static HoneywellStandIn sLyric;
    private static NestStandIn sNest;

    @BeforeClass
    public static void startClouds() throws Exception {
        sHoneywell = new HoneywellStandIn(false, ThermostatCloudConfiguration.getHoneywellAppId(),
                ThermostatCloudConfiguration.getHoneywellSecret(), ThermostatCloudConfiguration.getHoneywellCallbackUri());
        sHoneywell.addUser(AddCloudThermostatActivityTest.USER, AddCloudThermostatActivityTest.PASSWORD);
        sHoneywell.addThermostat("Upstairs");
        // The property must be set before the services connect; startClouds is @BeforeClass, so
        // this runs before any test.
        System.setProperty(ThermostatCloudConfiguration.PROPERTY_HONEYWELL_URL, sHoneywell.getAuthority());
        sLyric = new HoneywellStandIn(true, ThermostatCloudConfiguration.getLyricAppId(),
                ThermostatCloudConfiguration.getLyricSecret(), ThermostatCloudConfiguration.getLyricCallbackUri());
        sLyric.addUser(AddCloudThermostatActivityTest.USER, AddCloudThermostatActivityTest.PASSWORD);
        sLyric.addThermostat("Attic");
        System.setProperty(ThermostatCloudConfiguration.PROPERTY_LYRIC_URL, sLyric.getAuthority());
        sNest = new NestStandIn(ThermostatCloudConfiguration.getNestAppId(), ThermostatCloudConfiguration.getNestSecret(),
                ThermostatCloudConfiguration.getNestCallbackUri());
        System.setProperty(ThermostatCloudConfiguration.PROPERTY_NEST_DATA_URL, sNest.getDataUrl());
        System.setProperty(ThermostatCloudConfiguration.PROPERTY_NEST_LOGIN_URL, sNest.getAuthority());
        System.setProperty(ThermostatCloudConfiguration.PROPERTY_NEST_API_URL, sNest.getAuthority());
        sNest.addUser(AddCloudThermostatActivityTest.USER, AddCloudThermostatActivityTest.PASSWORD);
    }

    /**
     * Runs once after the last test, whatever the results.
     */
    @AfterClass
    public static void stopClouds() {
        sHoneywell.stop();
        sLyric.stop();
        sNest.stop();
    }

    @Test
    public void honeywell_expiredAccessToken_renewedWithTheRefreshToken_andTheReadSentAgain() throws Exception {
        final NetThermostatService honeywell = signIn(NetThermostatServiceType.Honeywell);
        sHoneywell.expireAccessTokens();

        // a read the cloud refused would throw
        honeywell.refresh();

        assertEquals("refresh_token", sHoneywell.grants.get(sHoneywell.grants.size() - 1));
        // The name comes from the read that was sent again after the renewal.
        assertEquals("Upstairs", honeywell.getThermostat("1001").getName());
    }

    @Test
    public void honeywell_codeTheCloudRefuses_showsTheErrorAndKeepsNoSignIn() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        DemoHomeSession.open();
        final HoneywellSignInActivity signIn = Robolectric.buildActivity(HoneywellSignInActivity.class).setup().get();
        // Runs the tasks queued on the main looper, so the web view and its client are set up
        // before they are looked up.
        ShadowLooper.idleMainLooper();
        final WebView webView = signIn.findViewById(R.id.web_view_cloud_thermostat_sign_in);

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                ThermostatCloudConfiguration.getHoneywellCallbackUri() + "?code=not-given-out&state=x");

        // The refusal is handled off the main thread, so the test polls until the newest alert
        // shows the Honeywell connection error.
        AddCloudThermostatActivityTest.waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .equals(app.getString(R.string.unable_to_connect_honeywell)));
        assertEquals("authorization_code", sHoneywell.grants.get(sHoneywell.grants.size() - 1));
        assertFalse(NetThermostatManager.getInstance().getServiceByType(NetThermostatServiceType.Honeywell).isLoggedIn());
        // Nothing was saved for "Honeywell", so a later start has no sign-in to restore.
        assertTrue(CloudHVACUser.getInstance().getThermostatCredentialsForService(app, "Honeywell").isEmpty());
    }

    @Test
    public void nest_savedTokenNoLongerTaken_atTheStart_marksTheSignInInvalid() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Installed before any credentials are saved or read back.
        TestAndroidKeyStore.install();
        CloudHVACUser.getInstance().saveThermostatCredentialsForService(app, "Nest", "c.revoked");

        // Only the start of the sign-ins is asserted here; the refusal arrives later, which is why
        // the status is polled below.
        assertTrue(CloudHVACUser.getInstance().loginToAllSavedThermostatServices(app));

        AddCloudThermostatActivityTest.waitFor("the sign-in marked invalid", () -> CloudHVACUser.getInstance()
                .getThermostatErrorStatusForService(app, "Nest") == CloudHVACUser.ThermostatErrorStatusEnum.INVALID_LOGIN);
        // Index 0 holds the saved token only if no earlier Nest sign-in was counted, which is why
        // the heat-cool case clears the list in its finally block.
        assertEquals("c.revoked", sNest.authentications.get(0));
        assertFalse(NetThermostatManager.getInstance().getServiceByType(NetThermostatServiceType.Nest).isLoggedIn());
    }

    @Test
    public void lyric_signIn_readsTheThermostat_andSendsASetpoint() throws Exception {
        final NetThermostatService lyric = signIn(NetThermostatServiceType.HoneywellLyric);
        lyric.refresh();
        final String attic = "LCC-1001";
        assertEquals("Attic", lyric.getThermostat(attic).getName());

        lyric.updateHeatSetpoint(attic, 71);

        // A delta of 0 demands the exact value 71 that was sent.
        assertEquals(71, sLyric.thermostat("Attic").heatSetpoint, 0);
        assertEquals("Temporary", sLyric.thermostat("Attic").status);
    }

    @Test
    public void nest_heatCool_aHeatSetpointAloneSetsTheLowTarget() throws Exception {
        // addStructure returns the new structure, and addThermostat returns the id used for every
        // read and update below.
        final String hallway = sNest.addThermostat(sNest.addStructure("Home"), "Hallway");
        final NetThermostatService nest = NetThermostatManager.getInstance().getServiceByType(NetThermostatServiceType.Nest);
        // Nest's authorize path is formatted with only the app id and the state, while signIn also
        // passes the callback URI.
        final String redirect = AddCloudThermostatActivityTest.signInRedirect(String.format(nest.getAuthorizePath(),
                nest.getAppId(), "state-1"));
        nest.login(redirect.replaceAll(".*[?&]code=([^&]*).*", "$1"));
        try {
            AddCloudThermostatActivityTest.waitFor("Nest signed in", nest::isLoggedIn);
            // The mode is set and read back before the setpoint, because the case checks how a
            // heat setpoint is applied in heat-cool mode.
            nest.updateOperatingMode(hallway, NetThermostat.HvacOperatingMode.HEATCOOL);
            AddCloudThermostatActivityTest.waitFor("heat-cool read back", () -> nest.getThermostat(hallway) != null
                    && nest.getThermostat(hallway).getCurrentOperatingMode() == NetThermostat.HvacOperatingMode.HEATCOOL);

            nest.updateHeatSetpoint(hallway, 20.5);

            // 20.5 is exact in binary floating point, so comparing with == is reliable here.
            AddCloudThermostatActivityTest.waitFor("the low target", () -> sNest.thermostat(hallway)
                    .path("target_temperature_low_c").asDouble() == 20.5);
            // The high target reads 24.0, so the heat setpoint wrote only the low target.
            assertEquals(24.0, sNest.thermostat(hallway).path("target_temperature_high_c").asDouble(), 0);
        } finally {
            // the other Nest case counts the sign-ins from its own
            nest.logout();
            sNest.authentications.clear();
        }
    }

    /** Signs the service in with a code from its sign-in page, as the sign-in screen does. */
    private static NetThermostatService signIn(NetThermostatServiceType type) throws Exception {
        // The service instance comes from the NetThermostatManager singleton, so what login sets
        // on it is what the tests read later.
        final NetThermostatService service = NetThermostatManager.getInstance().getServiceByType(type);
        final String redirect = AddCloudThermostatActivityTest.signInRedirect(String.format(service.getAuthorizePath(),
                service.getAppId(), service.getCallBackUri(), "state-1"));
        service.login(redirect.replaceAll(".*[?&]code=([^&]*).*", "$1"));
        // Runs the work queued on the main looper, so the login's results are delivered before
        // isLoggedIn is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(service.isLoggedIn());
        return service;
    }
}
