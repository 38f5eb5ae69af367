package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.manager.ProjectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * In the demo home, Help lists the installer's contacts from the home's project; the email row
 * reads "Email" over the installer's address, and a tap on it opens the support email to them.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpScreenActivityTest {

    @Test
    public void installersEmailRow_opensTheSupportEmailToThem() throws Exception {
        DemoHomeSession.open();
        final HelpScreenActivity help = Robolectric.buildActivity(HelpScreenActivity.class,
                new Intent().putExtra("keyFetchBridgeLogs", false)).setup().get();
        ShadowLooper.idleMainLooper();
        final RecyclerView options = help.findViewById(R.id.rv_help_options);
        // Laid out up to 20000 px tall, so every option row is bound as a child and can be
        // searched.
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, options.getMeasuredWidth(), options.getMeasuredHeight());
        final String email = ProjectManager.getInstance().getDefaultProject().getDealerInfo().getEmail();
        View row = null;
        // A row matches when its detail text equals the installer's email. If several match, the
        // last one wins.
        for (int i = 0; i < options.getChildCount(); i++) {
            final TextView detail = options.getChildAt(i).findViewById(R.id.tv_detail);
            if (detail != null && email.equals(detail.getText().toString())) {
                row = options.getChildAt(i);
            }
        }
        assertNotNull(email, row);
        assertEquals("Email", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        // The click goes to the detail text, which is where the row listens.
        row.findViewById(R.id.tv_detail).performClick();
        final Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals(EmailSupportActivity.class.getName(), started.getComponent().getClassName());
        // The only recipient is the installer's address.
        assertArrayEquals(new String[]{email}, started.getStringArrayExtra("SupportEmailRecipients"));
    }
}
