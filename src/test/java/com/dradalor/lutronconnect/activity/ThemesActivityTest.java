package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.uicomponents.enums.ThemeAccentColorEnum;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.uicomponents.views.CustomCheckableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The home's theme (panel and accent colour) and its dashboard photo.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {

    /**
     * In the demo home, choosing the black panel and then the pink accent restarts the themes
     * screen each time; the choice is stored with the home, so when the app restarts through the
     * splash the dashboard comes up black with the pink accent.
     */
    @Test
    public void blackPanelAndPinkAccent_themeTheDashboardAfterARestart() throws Exception {
        DemoHomeSession.open();

        ActivityController<ThemesActivity> themes = Robolectric.buildActivity(ThemesActivity.class, new Intent()).setup();
        ShadowLooper.idleMainLooper();
        // With no photo set yet, the button reads "Add photo".
        assertEquals("Add photo", ((TextView) themes.get().findViewById(R.id.btn_add_photo)).getText().toString());
        ((CustomCheckableView) themes.get().findViewById(R.id.black_panel_checkable_view)).getCustomView().performClick();
        // Tapping the panel finishes this screen and starts a new one, so the test switches to the
        // new one.
        themes = restarted(themes);
        // The new screen shows the panel still checked, so the choice survived the restart.
        assertTrue(((CustomCheckableView) themes.get().findViewById(R.id.black_panel_checkable_view)).isChecked());
        final RecyclerView accents = themes.get().findViewById(R.id.theme_accent_color_recycler_view);
        // A RecyclerView creates no children until it is measured and laid out. 1080 wide and up
        // to 4000 tall leaves room for every accent item.
        accents.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        accents.layout(0, 0, accents.getMeasuredWidth(), accents.getMeasuredHeight());
        for (int i = 0; i < accents.getChildCount(); i++) {
            // Enum constants are single instances, so comparing the tag by identity is enough.
            if (accents.getChildAt(i).getTag() == ThemeAccentColorEnum.Pink) {
                accents.getChildAt(i).performClick();
            }
        }
        // The returned screen is not needed; restarting saves the accent, which is stored on
        // pause.
        restarted(themes);

        // A fresh splash acts as the app restarting, and it must lead to the dashboard.
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                DemoHomeSession.waitForStartedActivity(splash, DashboardActivity.class)).setup().get();
        // The dashboard's theme must be the one combining the black panel and the pink icons.
        assertEquals(R.style.Theme_Base_BlackTheme_PinkIcon_NoActionBar, (int) shadowOf(dashboard).callGetThemeResId());
    }

    /**
     * The themes screen finished for its restart is paused and ended, as Android does (its choice
     * is saved on pause); returns the screen it started in its place.
     */
    private static ActivityController<ThemesActivity> restarted(final ActivityController<ThemesActivity> themes) {
        // Runs the finish and the restart the tap posted.
        ShadowLooper.idleMainLooper();
        assertTrue(themes.get().isFinishing());
        final Intent reload = shadowOf(themes.get()).getNextStartedActivity();
        assertEquals(ThemesActivity.class.getName(), reload.getComponent().getClassName());
        // Pause must come first, because the choice is saved on pause; skipping it would lose the
        // choice.
        themes.pause().stop().destroy();
        final ActivityController<ThemesActivity> next = Robolectric.buildActivity(ThemesActivity.class, reload).setup();
        ShadowLooper.idleMainLooper();
        return next;
    }

    /**
     * On the dashboard, the photo's change button, "Choose from library" and a picture from
     * the library make that picture the home's photo, saved in the app's files.
     */
    @Test
    public void photoFromTheLibrary_becomesTheHomesPhoto() throws Exception {
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, DemoHomeSession.open()).setup().get();
        ShadowLooper.idleMainLooper();
        // Tapping the photo reveals its change button.
        dashboard.findViewById(R.id.iv_homeglance_photo).performClick();
        dashboard.findViewById(R.id.btn_homeglance_change_photo).performClick();
        ShadowLooper.idleMainLooper();
        // Item 1 is "Choose from library".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        final Intent gallery = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        // A real 8 by 6 PNG, so the app has a picture it can decode.
        final File picture = new File(dashboard.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The picked file is returned as the gallery's result.
        shadowOf(dashboard).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        final long end = System.currentTimeMillis() + 10000;
        String photo;
        // The photo is saved asynchronously. Until the path starts with "user_home_photo_", the
        // saved copy is not there yet.
        while ((photo = SystemManager.getInstance().getDefaultSystem().getSystemImagePath()) == null || !photo.startsWith("user_home_photo_")) {
            assertTrue("photo not saved: " + photo, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The copy is stored under that name in the app's imageDir and is not empty.
        assertTrue(new File(dashboard.getDir("imageDir", Context.MODE_PRIVATE), photo).length() > 0);
    }
}
