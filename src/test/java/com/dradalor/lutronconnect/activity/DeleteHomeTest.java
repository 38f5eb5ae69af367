package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.bridge.StandInHome;
import com.dradalor.lutronconnect.manager.SystemManager;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.security.Security;

/**
 * Deleting an account home finds its bridge on the network, wipes the app's pairing on it once
 * the user presses the bridge's button, forgets the home and starts the app over.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteHomeTest {

    @Rule
    public final StandInHome home = StandInHome.ofAccount();

    /**
     * Registered once per test process. The null check skips a second registration of the same
     * provider.
     */
    @BeforeClass
    public static void addKeyStoreProvider() {
        // Android provides the "BKS" key store the app's trust provider uses.
        if (Security.getProvider("SC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    @Test
    public void deleteHome_wipesPairingOnBridge() throws Exception {
        // The account home starts with exactly one pairing, so the later count of 0 shows this
        // pairing was wiped.
        assertEquals(1, home.bridge().getCertificates().getPairingCount());
        final EditHomeActivity editHome = Robolectric.buildActivity(EditHomeActivity.class).setup().get();
        editHome.findViewById(R.id.tv_edit_home_delete_system).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        final String prompt = editHome.getString(R.string.tap_button_on_bridge_manual_flow);
        // The press waits until the button prompt is the latest dialog, so it comes while the app
        // is waiting for it.
        StandInHome.waitFor("the button prompt", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && prompt.equals(String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())));
        home.bridge().getPairing().pressButton();

        // The splash restarts only after the wipe and the forgotten home, so both counts are
        // checked once it is seen.
        DemoHomeSession.waitForStartedActivity(editHome, SplashScreenActivity.class);
        assertEquals(0, home.bridge().getCertificates().getPairingCount());
        assertEquals(0, SystemManager.getInstance().getSystemCount());
    }
}
