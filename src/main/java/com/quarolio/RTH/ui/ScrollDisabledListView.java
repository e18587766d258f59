/*
 * Lets code switch a ListView's scrolling off and on at run time by filtering the touch events the
 * view dispatches. All other behaviour stays that of ListView.
 */
package com.quarolio.RTH.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose scrolling can be switched off, e.g. when all rows already fit. Taps still
 * reach the rows; only move events are dropped.
 */
public class ScrollDisabledListView extends ListView {
	/**
	 * Scrolling is on until setEnableScrolling(false) is called.
	 */
	private boolean mEnableScrolling = true;

	/**
	 * The three constructors cover creation from code and from a layout, with or without a default
	 * style.
	 */
	public ScrollDisabledListView(Context context) {
		super(context);
	}

	public ScrollDisabledListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollDisabledListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Switch scrolling on or off
	 */
	public void setEnableScrolling(boolean enableScrolling) {
		mEnableScrolling = enableScrolling;
	}

	/**
	 * While scrolling is off, ACTION_MOVE is consumed here and never reaches the list, so the list
	 * does not scroll. Down, up and cancel pass through, so clicks keep working.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked on every event, so switching scrolling off during a drag drops the rest of that
		// drag's moves.
		if (!mEnableScrolling && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}
}
