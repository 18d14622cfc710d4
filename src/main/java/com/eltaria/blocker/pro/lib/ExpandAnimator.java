/*
 * Both methods animate the view's layout height over 300 ms with an Animation that writes the
 * height on each frame and then requests layout. willChangeBounds returns true because the view's
 * size, not just its drawing, changes.
 */
package com.eltaria.blocker.pro.lib;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens a section by growing its height to the measured size (ending VISIBLE) and shuts it by
 * shrinking the height to zero (ending GONE).
 */
public class ExpandAnimator {

	public static void expand(final View v) {
		// Measures at the parent's exact width with an unbounded height, so targetHeight is the
		// full content height at the width the view will actually get.
		v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = v.getMeasuredHeight();
		// The view becomes visible at a height of 1, so it appears without jumping to full size.
		v.getLayoutParams().height = 1;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Example: with a target of 200, t = 0.5 gives 100. On the last frame the height
				// goes back to WRAP_CONTENT, so later content changes can resize it.
				v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int) (targetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		a.setDuration(300);
		v.startAnimation(a);
	}

	public static void collapse(final View v) {
		// Starts from the last measured height, so the view must already have been laid out.
		// Example: 200 shrinks to 150 at t = 0.25.
		final int initialHeight = v.getMeasuredHeight();
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// At the end the view is GONE and its height is reset to WRAP_CONTENT, so a later
				// expand measures it afresh.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
					v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
				}
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		a.setDuration(300);
		v.startAnimation(a);
	}
}
