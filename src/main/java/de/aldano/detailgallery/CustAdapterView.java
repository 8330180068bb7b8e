/*
 * Base of the detail page's photo strip: a ViewGroup fed by an adapter that reports taps on its
 * items to an OnItemClickListener.
 */
package de.aldano.detailgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class CustAdapterView<T extends Adapter> extends ViewGroup {

	/**
	 * Wird beim Antippen eines Eintrags aufgerufen.
	 */
	public interface OnItemClickListener {
		void onItemClick(CustAdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener;

	public CustAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Meldet das Antippen des Eintrags an der Position; false ohne Listener.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null) return false;
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
