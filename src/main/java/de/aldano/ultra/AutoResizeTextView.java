/*
 * A one-line TextView whose text size shrinks until its text fits the width it is given; the size
 * it started with is the largest it takes.
 */
package de.aldano.ultra;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

	/** Smallest text size in pixels the text is shrunk to. */
	private static final float MIN_TEXT_SIZE = 8;
	private float maxTextSize;

	public AutoResizeTextView(Context context) {
		super(context);
		maxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		maxTextSize = getTextSize();
		requestLayout();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
	}

	/** Shrinks the text size one pixel at a time until the text fits the width. */
	void fitText(int width) {
		if (width <= 0 || maxTextSize == 0) return;
		String text = getText().toString();
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		while (size > MIN_TEXT_SIZE && paint.measureText(text) > width) {
			paint.setTextSize(--size);
		}
		if (size != getTextSize()) super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
