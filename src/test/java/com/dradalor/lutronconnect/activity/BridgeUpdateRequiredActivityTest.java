package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.DemoHome;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.ApplicationCache;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Bridge firmware update (F5): once the start-up's firmware check has marked the bridge as
 * needing an update (as it does for UPDATE_ASSISTANCE_REQUIRED; the check itself needs the bridge
 * and the app-coordination server), the settings offer "bridge update", whose screen leads to the
 * reasons (more info) and to the installer's instructions.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeUpdateRequiredActivityTest {

    @Test
    public void updateRequired_settingsItemInformationAndInstructions() throws Exception {
        final Intent dashboardIntent = DemoHome.open();
        ApplicationCache.getInstance().setBridgeUpdateRequired(true);

        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, dashboardIntent).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        final SettingMenuActivity settings = Robolectric.buildActivity(SettingMenuActivity.class,
                shadowOf(dashboard).getNextStartedActivityForResult().intent).setup().get();
        ShadowLooper.idleMainLooper();

        menuRow(settings, SettingsMenuEnum.BRIDGE_UPDATE).performClick();
        final Intent updateIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(BridgeUpdateRequiredActivity.class.getName(), updateIntent.getComponent().getClassName());
        final BridgeUpdateRequiredActivity update = Robolectric.buildActivity(BridgeUpdateRequiredActivity.class, updateIntent).setup().get();
        ShadowLooper.idleMainLooper();

        // more info: why the update is needed
        final TextView moreInfo = update.findViewById(R.id.tv_bridge_update_more_info);
        assertEquals(View.VISIBLE, moreInfo.getVisibility());
        moreInfo.performClick();
        final Intent infoIntent = shadowOf(update).getNextStartedActivity();
        assertEquals(UpdateBridgeInformationActivity.class.getName(), infoIntent.getComponent().getClassName());
        final UpdateBridgeInformationActivity info = Robolectric.buildActivity(UpdateBridgeInformationActivity.class, infoIntent).setup().get();
        ShadowLooper.idleMainLooper();
        final CharSequence explanation = ((TextView) info.findViewById(R.id.tv_update_explanation)).getText();
        System.out.println("Why: " + explanation);
        assertTrue(explanation.length() > 0);

        // the "tap for instructions" link in the description
        final TextView description = update.findViewById(R.id.tv_bridge_update_description);
        final Spanned text = (Spanned) description.getText();
        final ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(description);
        final Intent instructionsIntent = shadowOf(update).getNextStartedActivity();
        assertEquals(UpdateInstructionsForInstallerActivity.class.getName(), instructionsIntent.getComponent().getClassName());
        final UpdateInstructionsForInstallerActivity instructions = Robolectric.buildActivity(UpdateInstructionsForInstallerActivity.class, instructionsIntent).setup().get();
        ShadowLooper.idleMainLooper();
        final RecyclerView steps = instructions.findViewById(R.id.rv_update_instructions);
        assertTrue("instruction steps", steps.getAdapter().getItemCount() > 0);
    }

    private static View menuRow(final SettingMenuActivity settings, final SettingsMenuEnum item) {
        final RecyclerView menu = (RecyclerView) settings.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i).getTag() == item) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no menu row " + item);
    }
}
