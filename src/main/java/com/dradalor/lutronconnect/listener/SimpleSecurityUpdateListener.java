/*
 * Reacts to lock-state updates by posting work to each view's Activity UI thread. Controls in one
 * set are enabled or disabled, and views in the other set are shown or hidden. The zone-tweak flag
 * is combined with the incoming lock state, so either one can force the locked appearance.
 */
package com.dradalor.lutronconnect.listener;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.DradalorWeakSet;
import com.dradalor.lutronconnect.model.DradalorSecurityObject;

import java.util.Collection;

/**
 * Enables or disables one set of views and shows or hides another set of views
 * whenever the lock state changes.
 */
public class SimpleSecurityUpdateListener implements DradalorSecurityObject.SecurityUpdateListener {

    /**
     * ORed with the incoming lock flag, so while this flag is true the views stay locked even when
     * the update reports unlocked.
     */
    private boolean mZoneTweakLocked = false;
    private final DradalorWeakSet<View> enableDisableViews = new DradalorWeakSet<>();
    /**
     * Assigned in each constructor rather than at its declaration.
     */
    private final DradalorWeakSet<View> showHideViews;

    public SimpleSecurityUpdateListener(final View enableDisableView, final View showHideView) {
        this.enableDisableViews.add(enableDisableView);
        this.showHideViews = new DradalorWeakSet<>();
        this.showHideViews.add(showHideView);
    }

    public SimpleSecurityUpdateListener(final Collection<View> enableDisableViews, final Collection<View> showHideViews) {
        this.enableDisableViews.addAll(enableDisableViews);
        this.showHideViews = new DradalorWeakSet<>();
        this.showHideViews.addAll(showHideViews);
    }

    /**
     * Only stores the flag and does not touch the views, so the change takes effect on the next
     * setIsLocked call.
     */
    public void setZoneTweakLocked(final boolean zoneTweakLocked) {
        this.mZoneTweakLocked = zoneTweakLocked;
    }

    @Override
    public void setIsLocked(final boolean isLocked) {
        // Example: isLocked false and zone tweak true give shouldBeLocked true, so controls are
        // disabled and the show-hide views become VISIBLE.
        final boolean shouldBeLocked = isLocked || mZoneTweakLocked;
        for (final View v : this.enableDisableViews) {
            // Null views, and views whose context is not an Activity, are skipped, since
            // runOnUiThread needs an Activity.
            if (v != null && v.getContext() instanceof Activity) {
                // We have to post this on the ui thread
                ((Activity) v.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disableSlashEnableControls(!shouldBeLocked, v);
                    }
                });
            }
        }

        for (final View v : this.showHideViews) {
            if (v != null && v.getContext() instanceof Activity) {
                // We have to post this on the ui thread
                ((Activity) v.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Show-hide views are visible only while locked and are GONE otherwise, so
                        // they take no layout space.
                        v.setVisibility(shouldBeLocked ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Button and ImageButton go through GUIHelper and are not recursed into. Any other view gets
     * setEnabled, and a ViewGroup then applies the same rule to each child, so nested buttons also
     * use GUIHelper.
     */
    private void disableSlashEnableControls(final boolean enabled, final View v) {
        if (v instanceof Button) {
            if (enabled) {
                GUIHelper.enableButton((Button) v);
            } else {
                GUIHelper.disableButtons((Button) v);
            }
        } else if (v instanceof ImageButton) {
            if (enabled) {
                GUIHelper.enableButton((ImageButton) v);
            } else {
                GUIHelper.disableButtons((ImageButton) v);
            }
        } else {
            v.setEnabled(enabled);
            if (v instanceof ViewGroup) {
                final ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    disableSlashEnableControls(enabled, g.getChildAt(i));
                }
            }
        }
    }
}
