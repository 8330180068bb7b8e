/*
 * Stand-in for the GestureImageView library (not served by any registry): an ImageView that shows
 * its picture scaled to fit the view, centred. getScaledWidth tells how wide the shown picture is
 * on screen. Pinch zoom is not part of this replacement.
 */
package com.polites.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/** Width in pixels of the picture as it is drawn, 0 without a picture. */
	public int getScaledWidth() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return 0;
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float scale = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
		return Math.round(d.getIntrinsicWidth() * scale);
	}
}
