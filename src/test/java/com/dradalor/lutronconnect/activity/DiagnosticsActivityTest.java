package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Diagnostics: Homes leads to Diagnostics, whose "download the configuration again" row is
 * inert in the demo; for a home it asks SystemManager.reloadSystem, which forgets the home's
 * export date and restarts the start-up, which loads the configuration again and returns to the
 * dashboard (run here on the demo home, as the row's click would for a real one).
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsActivityTest {

    @Test
    public void redownloadConfiguration() throws Exception {
        DemoHomeSession.open();
        final EditHomeActivity homes = Robolectric.buildActivity(EditHomeActivity.class).setup().get();
        // Idling the main looper runs the posted work, so layout, clicks and started screens are
        // settled before each check.
        ShadowLooper.idleMainLooper();
        homes.findViewById(R.id.tv_edit_home_diagnostics).performClick();
        ShadowLooper.idleMainLooper();
        final Intent diagnosticsIntent = shadowOf(homes).getNextStartedActivity();
        assertEquals(DiagnosticsActivity.class.getName(), diagnosticsIntent.getComponent().getClassName());
        final DiagnosticsActivity diagnostics = Robolectric.buildActivity(DiagnosticsActivity.class, diagnosticsIntent).setup().get();
        ShadowLooper.idleMainLooper();
        final TextView redownload = diagnostics.findViewById(R.id.tv_diagnostics_redownload_configuration);
        // In the demo the row has no listener. The reload below is called directly, as the row's
        // click would for a real home.
        assertFalse("inert in the demo", redownload.hasOnClickListeners());

        final ProcessorSystem home = SystemManager.getInstance().getDefaultSystem();
        SystemManager.getInstance().reloadSystem(diagnostics, home);
        final Intent restart = shadowOf(diagnostics).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, so no earlier screen stays under the splash.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // With the export date gone, the start-up loads the configuration again instead of keeping
        // the stored one.
        assertEquals(null, home.getExportDateAndTime());

        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, restart).setup().get();
        DemoHomeSession.waitForStartedActivity(splash, DashboardActivity.class);
        // Areas present after the restart show that the configuration was loaded again.
        assertFalse(ProjectManager.getInstance().getDefaultProject().getRootArea().getAreas().isEmpty());
    }
}
