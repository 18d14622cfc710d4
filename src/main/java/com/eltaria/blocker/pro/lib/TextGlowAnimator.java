/*
 * The constructor posts this runnable to a Handler on the creating thread. Each run sets the
 * label's shadow and reposts itself after frameDelay ms, so the loop continues until stop removes
 * the pending run and drops the label. The radius moves by step each frame, and step flips sign
 * whenever the next move would pass either bound.
 */
package com.eltaria.blocker.pro.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

/**
 * Makes a label glow: its shadow radius swings between a smallest and a largest radius, by
 * radiusPerSecond, in framesPerSecond steps, until stop().
 */
public class TextGlowAnimator implements Runnable {

	private final Handler handler = new Handler();
	private TextView textView;
	private final float minRadius;
	private final float maxRadius;
	private final long frameDelay;
	private final int glowColor;
	private float radius;
	private float step;

	public TextGlowAnimator(Activity activity, Context context, TextView textView, float minRadius, float maxRadius,
			float framesPerSecond, int glowColor, int radiusPerSecond) {
		this.textView = textView;
		this.minRadius = minRadius;
		this.maxRadius = maxRadius;
		// Example: 20 frames per second gives a 50 ms delay, and 10 radius per second gives a step
		// of 0.5 per frame.
		this.frameDelay = (long) (1000 / framesPerSecond);
		this.glowColor = glowColor;
		this.radius = minRadius;
		this.step = radiusPerSecond / framesPerSecond;
		handler.post(this);
	}

	@Override
	public void run() {
		// A run already under way when stop is called finds no label and ends without reposting.
		if (textView == null) {
			return;
		}
		textView.setShadowLayer(radius, 0, 0, glowColor);
		if (radius + step > maxRadius || radius + step < minRadius) {
			step = -step;
		}
		radius += step;
		handler.postDelayed(this, frameDelay);
	}

	public void stop() {
		handler.removeCallbacks(this);
		textView = null;
	}
}
