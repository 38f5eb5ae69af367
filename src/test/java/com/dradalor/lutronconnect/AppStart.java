package com.dradalor.lutronconnect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradalor.lutronconnect.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as a phone does: Robolectric creates the manifest's application
 * (ConnectApplication) and the launcher activity, SplashScreenActivity. Prints the texts the
 * screen shows and saves a picture of it to target/screen-splash.png.
 * <p>
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        // setup() takes the activity through create, start, resume and visible.
        final SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Runs the work the activity and application posted while starting, before the screen is
        // read.
        ShadowLooper.idleMainLooper();

        final View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " (" + activity.getApplication().getClass().getSimpleName() + ") ===");
        printTexts(root);

        // Needs a laid-out root, since a width or height of 0 makes createBitmap throw.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode, set on the class, makes draw paint real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // Relative to the working directory. The target directory must already exist, or opening
        // the file throws.
        final File png = new File("target/screen-splash.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Prints the text of each visible TextView (buttons and check boxes are TextViews too).
     */
    private static void printTexts(final View view) {
        // isShown is false when this view or any ancestor isn't visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            final CharSequence text = ((TextView) view).getText();
            // Empty texts are left out of the printout.
            if (text != null && text.length() > 0) {
                System.out.println("[" + view.getClass().getSimpleName() + "] " + text);
            }
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
