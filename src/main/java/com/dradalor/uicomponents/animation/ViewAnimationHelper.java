package com.dradalor.uicomponents.animation;

import android.animation.Animator;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Helper class to move 3 views horizontally.
 */
public class ViewAnimationHelper
{
	// Margin on each side, as a percentage of the parent view width
	private static final float DUAL_VIEW_LEFT_RIGHT_MARGIN = 8.5f;
	private final View mParentView;
	private final View mLeftView;
	private final View mCenterView;
	private final View mRightView;
	private final int mAnimationDuration;

	public enum ViewPositionEnum { SHIFT_LEFT, SHIFT_RIGHT, RESET }

	public ViewAnimationHelper(@NonNull final View parentView, @NonNull final View leftView, @NonNull final View centerView,
							   @NonNull final View rightView, final int animationDuration)
	{
		mParentView = parentView;
		mLeftView = leftView;
		mCenterView = centerView;
		mRightView = rightView;
		mAnimationDuration = animationDuration;
	}

	/**
	 * Translate views with translate animation.
	 * NOTE : Only horizontal movement is covered for now.
	 * @param shouldShow If false, all views are reset to their original position
	 * @param viewPosition Used to identify translate direction
	 * @param animatorListener Animation listener for final moved view
	 */
	public void translateViewWithAnimation(final boolean shouldShow, @NonNull final ViewPositionEnum viewPosition,
								 final Animator.AnimatorListener animatorListener)
	{
		// shouldShow false always wins and resets all views, whatever viewPosition is.
		translateViewWithAnimation(((!shouldShow) ? ViewPositionEnum.RESET : viewPosition), mParentView, mLeftView,
				mCenterView, mRightView, animatorListener);
	}

	private void translateViewWithAnimation(@NonNull final ViewPositionEnum viewPosition, @NonNull final View parentView, @NonNull final View leftView,
											@NonNull final View centerView, @NonNull final View rightView,
											final Animator.AnimatorListener animatorListener)
	{
		// Reset everything to original position
		if(viewPosition == ViewPositionEnum.RESET)
		{
			// Only the left view's animation gets the listener, so it is told once, not three
			// times.
			ViewAnimatorUtils.translateXAxisOfView(leftView, 0f, mAnimationDuration, animatorListener);
			ViewAnimatorUtils.translateXAxisOfView(centerView, 0f, mAnimationDuration, null);
			ViewAnimatorUtils.translateXAxisOfView(rightView, 0f, mAnimationDuration, null);
			return;
		}

		// It carries same value whether LEFT or RIGHT views are centre
		final float translationForView = (parentView.getWidth() * DUAL_VIEW_LEFT_RIGHT_MARGIN / 100f);

		if(viewPosition == ViewPositionEnum.SHIFT_LEFT)
		{
			// Move RIGHT view to outside of the screen
			float translationForRightView = leftView.getWidth() + translationForView;
			// Negative values move left; the listener is attached to the right view's animation in
			// this branch.
			ViewAnimatorUtils.translateXAxisOfView(rightView, -translationForRightView, mAnimationDuration, animatorListener);

			// Current translation plus the gap between the center view's right edge and the
			// parent's right edge, less the margin; getX already includes translation, so the
			// result comes from the laid-out position.
			float translationForCenterView = centerView.getTranslationX() + (parentView.getWidth() - (centerView.getX() + centerView.getWidth())) -
					translationForView;
			// Move CENTER view to outside of the screen
			ViewAnimatorUtils.translateXAxisOfView(centerView, -translationForCenterView, mAnimationDuration, null);

			// Move LEFT view to center
			ViewAnimatorUtils.translateXAxisOfView(leftView, 0f, mAnimationDuration, null);
		}
		else
		{
			// Move LEFT view to outside of the screen
			float translationForLeftView = leftView.getWidth() + translationForView;
			// The listener goes on the left view's animation in this branch.
			ViewAnimatorUtils.translateXAxisOfView(leftView, translationForLeftView, mAnimationDuration, animatorListener);
			float translationForCenterView = centerView.getTranslationX() + (parentView.getWidth() - (centerView.getX() + centerView.getWidth())) -
					translationForView;
			// Move CENTER view to outside of the screen
			ViewAnimatorUtils.translateXAxisOfView(centerView, translationForCenterView, mAnimationDuration, null);

			// Move RIGHT view to center
			ViewAnimatorUtils.translateXAxisOfView(rightView, 0f, mAnimationDuration, null);
		}
	}
}
