package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.uicomponents.enums.ThemeAccentColorEnum;
import com.dradalor.lutronconnect.common.enums.ThemeEnum;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.uicomponents.views.CustomCheckableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * C3: in the demo home, choosing the black panel and then an accent colour restarts the themes
 * screen each time and stores the choice with the home.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {

    @Test
    public void blackPanelAndAccentColour_areStoredAndReload() throws Exception {
        DemoHomeSession.open();

        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        ((CustomCheckableView) activity.findViewById(R.id.black_panel_checkable_view)).getCustomView().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        final Intent reload = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemesActivity.class.getName(), reload.getComponent().getClassName());
        assertEquals(ThemeEnum.BlackTheme, SystemManager.getInstance().getDefaultSystem().getTheme());

        activity = Robolectric.buildActivity(ThemesActivity.class, reload).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(((CustomCheckableView) activity.findViewById(R.id.black_panel_checkable_view)).isChecked());
        final RecyclerView accents = activity.findViewById(R.id.theme_accent_color_recycler_view);
        accents.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        accents.layout(0, 0, accents.getMeasuredWidth(), accents.getMeasuredHeight());
        final View last = accents.getChildAt(accents.getChildCount() - 1);
        final ThemeAccentColorEnum chosen = (ThemeAccentColorEnum) last.getTag();
        last.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(chosen, SystemManager.getInstance().getDefaultSystem().getThemeAccentColor());
        assertEquals(ThemeEnum.BlackTheme, SystemManager.getInstance().getDefaultSystem().getTheme());
    }
}
