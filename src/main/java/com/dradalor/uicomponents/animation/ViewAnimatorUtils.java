/*
 * Static helpers that start ObjectAnimator property animations on a view right away. One animates
 * translationX alone. The other animates uniform scale together with an X/Y translation. Both
 * report to an optional listener, and all targets are absolute property values rather than deltas.
 */
package com.dradalor.uicomponents.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.annotation.NonNull;

public class ViewAnimatorUtils
{
	private static final String PROPERTY_NAME_TRANSLATE_X = "translationX";
	private static final String PROPERTY_NAME_TRANSLATE_Y = "translationY";
	private static final String PROPERTY_NAME_SCALE_X = "scaleX";
	private static final String PROPERTY_NAME_SCALE_Y = "scaleY";

	public static void translateXAxisOfView(@NonNull final View viewToAnimate, final float positionToAnimate, final long animationDuration,
										   final Animator.AnimatorListener animationListener)
	{
		// With a single value, the animation runs from the current translationX to the target.
		// From 50 to -100 the view moves 150 pixels left, and a target of 0 returns it to its
		// layout position.
		ObjectAnimator translateAnim = ObjectAnimator.ofFloat(viewToAnimate, PROPERTY_NAME_TRANSLATE_X, positionToAnimate);
		// A repeat count of 0 plays the animation exactly once.
		translateAnim.setRepeatCount(0);
		translateAnim.setDuration(animationDuration);
		if(animationListener != null)
		{
			translateAnim.addListener(animationListener);
		}
		translateAnim.start();
	}

	public static void scaleAndTranslateView(@NonNull final View viewToAnimate, float scaleFactor, float translateToXAxis,
											 float translateToYAxis, final long animationDuration,
											 final Animator.AnimatorListener animationListener)
	{
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(viewToAnimate, PROPERTY_NAME_SCALE_Y, scaleFactor);
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(viewToAnimate, PROPERTY_NAME_SCALE_X, scaleFactor);
		animatorSet.playTogether(scaleYAnim, scaleXAnim);
		ObjectAnimator translateXAnim = ObjectAnimator.ofFloat(viewToAnimate, PROPERTY_NAME_TRANSLATE_X, translateToXAxis);
		ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(viewToAnimate, PROPERTY_NAME_TRANSLATE_Y, translateToYAxis);
		// The two playTogether groups have no ordering between them, so scaling and both
		// translations all begin at once.
		animatorSet.playTogether(translateXAnim, translateYAnim);
		if(animationListener != null)
		{
			// The listener is attached to the set, so it reports once for the combined animation
			// rather than once per property.
			animatorSet.addListener(animationListener);
		}
		// The set's duration overrides the duration of each of its four animators.
		animatorSet.setDuration(animationDuration);
		animatorSet.start();
	}
}
