package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.LevelEditorEXTREMEActivity;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;
import com.dradalor.lutronconnect.manager.RuntimeExportDataAndTimeTracker;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.standin.bridge.StandInProject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * XML monitoring: a button renamed at the bridge through another integration connection reaches
 * the app, which loads the project again (through the splash) and shows the new name; an edit on
 * this phone then saves, and its own new export stamp is the one the app tracks (so the bridge's
 * notice of it raises no reload).
 */
@RunWith(RobolectricTestRunner.class)
public class XmlMonitoringTest {

    private static final int LIVING_ROOM_KEYPAD = 16;

    @Rule
    public final StandInHome home = new StandInHome();

    @Test
    public void aChangeMadeThroughAnotherConnectionIsLoadedAndThisPhonesEditSaves() throws Exception {
        // Starts from the dashboard with the bridge connected and editing set up, so the rename
        // below comes in while the app is watching the bridge.
        final DashboardActivity dashboard = SceneEditTest.startEditing(home);

        // another phone renames the Living Room keypad's Relax button (component 2)
        home.bridge().receiveFromOtherClient("#TWEAK," + LIVING_ROOM_KEYPAD + ",1,19,2,6,Cinema");
        // The rename has to make the app start the splash again; waiting here fails the test if
        // the change is never picked up.
        final Intent reload = DemoHomeSession.waitForStartedActivity(dashboard, SplashScreenActivity.class);
        final SplashScreenActivity splash = DemoHomeSession.startSplash(reload);
        final DashboardActivity reloaded = Robolectric.buildActivity(DashboardActivity.class,
                DemoHomeSession.waitForStartedActivity(splash, DashboardActivity.class)).setup().get();
        // Runs the reloaded dashboard's queued main-thread work so its views hold the new project
        // before they are searched.
        ShadowLooper.idleMainLooper();

        // this phone edits the renamed scene, shown under its new name: the Living Room's ceiling lights full on
        assertNotNull("the renamed button", SceneEditTest.editLivingRoomKeypadButton(reloaded, "Cinema"));
        assertNotNull("the new name shown", StandInHome.withText(StandInHome.layout(reloaded.getWindow().getDecorView()), "Cinema"));
        SceneEditTest.ceilingLightsFullOnAndSave(SceneEditTest.openEditor(reloaded, LevelEditorEXTREMEActivity.class));

        final StandInProject project = home.bridge().getProject();
        // Export date and time are joined with a comma, the form the tracker returns; if they
        // differed, the bridge's notice of this save would set off another reload.
        assertEquals("this phone's save is the stamp it tracks, so its notice raises no reload",
                project.getExportDate() + "," + project.getExportTime(),
                RuntimeExportDataAndTimeTracker.getInstance()
                        .getRuntimeExportDateAndTimeForSystem(SystemManager.getInstance().getDefaultSystem()));
    }
}
