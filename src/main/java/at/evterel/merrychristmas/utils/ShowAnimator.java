/*
 * Reveals a view with an 800 ms flip, fade and grow entrance.
 */
package at.evterel.merrychristmas.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class ShowAnimator {
	public void animateIn(final View view) {
		AnimatorSet animatorSet = new AnimatorSet();
		// Five keyframes split 800 ms into 200 ms steps: rotation holds near 88 until 400 ms and
		// then swings to 0, alpha reaches 1 by 200 ms, and scale reaches 0.9 by 400 ms, holds,
		// then ends at 1.
		animatorSet.playTogether(ObjectAnimator.ofFloat(view, "rotationY", 90.f, 88.f, 88.f, 45.f, 0.f),
				ObjectAnimator.ofFloat(view, "alpha", 0.f, 1.f, 1.f, 1.f, 1.f),
				ObjectAnimator.ofFloat(view, "scaleX", 0.f, 0.5f, 0.9f, 0.9f, 1.f),
				ObjectAnimator.ofFloat(view, "scaleY", 0.f, 0.5f, 0.9f, 0.9f, 1.f));
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Made visible at start, so callers can leave the view hidden beforehand.
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onAnimationEnd(Animator animation) {

			}
			@Override
			public void onAnimationCancel(Animator animation) {

			}
			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		animatorSet.setDuration(800).start();
	}
}
