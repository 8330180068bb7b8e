/*
 * Horizontal photo strip of the detail page: shows one view per adapter item side by side,
 * scrolls sideways by dragging and reports a tap on an item through OnItemClickListener.
 * A notifyDataSetChanged of the adapter rebuilds the items.
 */
package de.aldano.detailgallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;

/**
 * Children are laid out left to right in adapter order, so child index i is also adapter position
 * i; scrolling is kept in range by the scrollTo override below.
 */
public class CustGallery extends CustAdapterView<Adapter> {

	private Adapter mAdapter;
	/**
	 * Any change or invalidation rebuilds every child from scratch; setAdapter registers this
	 * observer.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillFromAdapter();
		}

		@Override
		public void onInvalidated() {
			fillFromAdapter();
		}
	};
	/**
	 * Distance in pixels the finger must move from the down point before a gesture counts as a
	 * drag.
	 */
	private final int mTouchSlop;
	/**
	 * mDownX is used for the slop test, mLastX gives the per-event scroll delta, and mDragging,
	 * once set, makes moves scroll and suppresses the tap on release.
	 */
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	public CustGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Größe eines Eintrags im Streifen.
	 */
	public static class LayoutParams extends android.view.ViewGroup.LayoutParams {
		public LayoutParams(int w, int h) {
			super(w, h);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Unregistering the old adapter stops its changes from triggering rebuilds of this strip.
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null) mAdapter.registerDataSetObserver(mObserver);
		// Jumps back to the start; the clamp in scrollTo uses the current child widths.
		scrollTo(0, 0);
		fillFromAdapter();
	}

	/**
	 * Legt für jeden Eintrag des Adapters eine neue View an.
	 */
	private void fillFromAdapter() {
		// The InLayout variants skip a layout request per removal and addition; one requestLayout
		// follows at the end. Every view is created anew with no convertView, so nothing is
		// recycled.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				android.view.ViewGroup.LayoutParams lp = child.getLayoutParams();
				// A child without layout params gets WRAP_CONTENT in both directions.
				if (lp == null) lp = generateDefaultLayoutParams();
				addViewInLayout(child, i, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			android.view.ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A fixed width is measured exactly. WRAP_CONTENT and MATCH_PARENT are both negative,
			// so they get UNSPECIFIED and the child takes its natural width.
			int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec,
					getPaddingTop() + getPaddingBottom(), lp.height));
			// Width is the sum of the child widths plus horizontal padding, and height is the
			// tallest child plus vertical padding. Children 100 and 150 wide with padding 10 on
			// each side give 270.
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		height += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children sit edge to edge, all top-aligned at the top padding.
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Re-clamps the scroll, because the content or the view may have become narrower since the
		// last scroll.
		scrollTo(getScrollX(), 0);
	}

	/**
	 * Hält den Streifen innerhalb seines Inhalts.
	 */
	@Override
	public void scrollTo(int x, int y) {
		// Uses laid-out widths, which are 0 before the first layout. With content 900 wide and a
		// view 400 wide, the largest scroll is 500, so a request for 600 gives 500. Content
		// narrower than the view gives max(0, negative) = 0.
		int contentWidth = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) contentWidth += getChildAt(i).getWidth();
		super.scrollTo(Math.max(0, Math.min(x, contentWidth - getWidth())), y);
	}

	/**
	 * Ziehen verschiebt den Streifen, ein Tippen ohne Ziehen meldet den Eintrag unter dem Finger.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning true on down is needed to receive the rest of the gesture.
				mDownX = mLastX = event.getX();
				mDragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				// Once past the slop, the parent is told not to intercept, so an enclosing
				// scrolling parent does not take over the gesture.
				if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
					mDragging = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// The finger moving left scrolls forward: last 200 and now 180 add 20. mLastX is
				// updated before the slop is reached too, so the first step covers only the
				// movement since the previous event.
				if (mDragging) scrollTo(getScrollX() + (int) (mLastX - event.getX()), 0);
				mLastX = event.getX();
				return true;
			case MotionEvent.ACTION_UP:
				if (!mDragging) {
					// Adds the scroll offset to turn the touch x into content coordinates, which
					// are then compared with child bounds.
					int x = (int) event.getX() + getScrollX();
					for (int i = 0; i < getChildCount(); i++) {
						View child = getChildAt(i);
						if (x >= child.getLeft() && x < child.getRight()) {
							performItemClick(child, i, mAdapter.getItemId(i));
							break;
						}
					}
				}
				mDragging = false;
				return true;
			// A cancelled gesture never reports a tap.
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				return true;
		}
		return super.onTouchEvent(event);
	}
}
