/*
 * Checks both ways out of the add-home screen under an account session: its add-new-home row
 * starts bridge discovery with the add-home flag set, and its remote-access row starts the
 * code-entry screen.
 */
package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.session.AccountSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Adding another home offers finding a bridge (discovery, flagged as adding a home) or remote
 * access with a code.
 */
@RunWith(RobolectricTestRunner.class)
public class AddHomeActivityTest {

    @Test
    public void addHome_findBridgeOrUseCode() {
        // The account session is pushed before the screen is built and set up, so it is in place
        // from the screen's first lifecycle call.
        SessionManager.getInstance().push(new AccountSession(RuntimeEnvironment.getApplication()));
        final AddHomeActivity addHome = Robolectric.buildActivity(AddHomeActivity.class).setup().get();

        addHome.findViewById(R.id.tv_add_new_home).performClick();
        final Intent discovery = shadowOf(addHome).getNextStartedActivity();
        assertEquals(InitialDiscoveryActivity.class.getName(), discovery.getComponent().getClassName());
        // The extra's default here is false, so this passes only if the screen set it to true.
        assertTrue(discovery.getBooleanExtra("extra_add_home", false));

        addHome.findViewById(R.id.tv_remote_access_with_code).performClick();
        // getNextStartedActivity takes intents off the shadow's queue in order; the discovery
        // intent was already taken, so this is the one the second tap started.
        assertEquals(RemoteAccessWithCodeActivity.class.getName(), shadowOf(addHome).getNextStartedActivity().getComponent().getClassName());
    }
}
