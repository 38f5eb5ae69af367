package com.dradalor.lutronconnect.common;

import android.app.Activity;

import com.dradalor.lutronconnect.R;

/**
 * This Class is used to sliding animation transition between the Activities
 */


public class GUIActivityTransition {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private GUIActivityTransition() {
    }

    /**
     * Horizontal Left sliding Animation
     *
     * @param activity activity which start horizontal sliding transition.
     */
    public static void overridePendingTransitionLeft(Activity activity) {
        // Call right after startActivity or finish; the new screen enters from the left while the
        // old one leaves to the right.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Horizontal Right sliding Animation
     *
     * @param activity activity which start horizontal sliding transition.
     */
    public static void overridePendingTransitionRight(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Vertical Bottom sliding Animation
     *
     * @param activity activity which start vertical sliding transition.
     */
    public static void overridePendingTransitionBottom(Activity activity) {
        // The current screen slides down and out while the screen beneath stays still.
        activity.overridePendingTransition(R.anim.no_slide, R.anim.slide_top_to_bottom);
    }

    /**
     * Vertical Top sliding Animation
     *
     * @param activity activity which start vertical sliding transition.
     */
    public static void overridePendingTransitionTop(Activity activity) {
        // The entering screen slides up from the bottom over a screen that stays still.
        activity.overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.no_slide);
    }

    /**
     * Transition with the given enter and exit animations
     *
     * @param activity activity which starts the transition.
     * @param enterAnim resource id of the enter animation.
     * @param exitAnim resource id of the exit animation.
     */

    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        // Both values are animation resource ids; per Android, passing 0 for either means that
        // side has no animation.
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
