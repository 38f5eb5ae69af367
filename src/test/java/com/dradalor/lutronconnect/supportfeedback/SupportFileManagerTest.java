package com.dradalor.lutronconnect.supportfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.EmailSupportActivity;
import com.dradalor.lutronconnect.common.AndroidGeneralHelper;
import com.dradalor.lutronconnect.common.enums.SupportEmailModeEnum;
import com.dradalor.lutronconnect.supportfeedback.enums.SupportLogsOptionEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * Email support with logs, from the manager the support email screen calls: with app logs
 * only, the support file is made and handed to the email app as a zip through the app's
 * FileProvider, on the screen's own message. The bridge's logs come over SFTP from the bridge and
 * are not fetched here.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportFileManagerTest {

    /**
     * Set only by the listener's onEmailClientOpened; the final assertion needs it to be true.
     */
    private boolean mEmailOpened;

    /** Held as the email support screen holds it: the creator keeps only a weak reference back. */
    private SupportFileManager mManager;

    @Test
    public void appLogs_zipAttachedToEmail() throws Exception {
        DemoHomeSession.open();
        // keyFetchBridgeLogs is false, in line with the app-logs-only option given to the manager
        // below.
        final Intent screen = new Intent().putExtra("SupportEmailMode", SupportEmailModeEnum.DRADALOR_SUPPORT)
                .putExtra("SupportEmailRecipients", new String[]{"support@example.com"}).putExtra("keyFetchBridgeLogs", false);
        final EmailSupportActivity activity = Robolectric.buildActivity(EmailSupportActivity.class, screen).setup().get();
        ShadowLooper.idleMainLooper();

        // an email app
        final ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Compose";
        // Registers a resolvable ACTION_SEND target, so a package manager query for an email app
        // finds one.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND), mail);

        final Intent message = AndroidGeneralHelper.getEmailIntent(new String[]{"support@example.com"}, "Subject", "Body");
        // Only the email-opened callback is recorded; the state updates are ignored.
        mManager = new SupportFileManager(activity, SupportLogsOptionEnum.APP, null, false, new SupportFileManager.ISupportManagerListener() {
            @Override
            public void onEmailClientOpened() {
                mEmailOpened = true;
            }

            @Override
            public void onSupportLogProcessStateUpdated(SupportFileManager.SupportLogManagerState state) {
            }
        });
        mManager.setCustomEmailIntent(message).launchFeedback();

        // Polls for up to 40 s, since the result comes later: each pass runs pending main-looper
        // tasks, takes the next started intent and sleeps 50 ms. The loop stops at the first
        // started activity or at the deadline.
        final long end = System.currentTimeMillis() + 40000;
        Intent email = null;
        while (email == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            email = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull("email started", email);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Subject", email.getStringExtra(Intent.EXTRA_SUBJECT));
        final Uri attachment = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getString(R.string.file_provider_authority), attachment.getAuthority());
        // A content URI does not name a file path, so the file is found by the URI's last path
        // segment anywhere under the data directory.
        final File file = find(activity.getDataDir(), attachment.getLastPathSegment());
        assertNotNull("the shared file " + attachment, file);
        // getNextEntry returns null when no entry header can be read, so a non-null entry shows
        // the file is a zip with at least one entry.
        try (InputStream in = new FileInputStream(file);
             ZipInputStream zip = new ZipInputStream(in)) {
            assertNotNull("a zip with entries", zip.getNextEntry());
        }
        assertTrue(mEmailOpened);
    }

    /**
     * Depth-first search in listFiles order that returns the first file with this name. listFiles
     * returns null for an unreadable directory, and such a directory is skipped.
     */
    private static File find(final File dir, final String name) {
        final File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                final File found = f.isDirectory() ? find(f, name) : (f.getName().equals(name) ? f : null);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
