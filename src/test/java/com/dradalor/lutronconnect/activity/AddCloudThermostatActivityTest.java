package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * B9, as far as it runs here: with no thermostat cloud account linked, the add-thermostat screen
 * offers to sign in to Honeywell and opens the Honeywell sign-in screen. The sign-in itself is the
 * Honeywell cloud's OAuth page, which has no stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCloudThermostatActivityTest {

    @Test
    public void honeywellSignIn_opensTheSignInScreen() throws Exception {
        DemoHomeSession.open();
        final AddCloudThermostatActivity activity = Robolectric.buildActivity(AddCloudThermostatActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();

        final Button signIn = activity.findViewById(R.id.honeywell_sign_in_button);
        assertEquals(activity.getString(R.string.sign_in_to_honeywell_account), signIn.getText().toString());
        signIn.performClick();
        assertEquals(HoneywellSignInActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
