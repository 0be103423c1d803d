/*
 * A ViewPager whose swiping can be switched off: while paging is disabled it neither intercepts
 * nor handles touch events, so the user cannot drag between pages.
 */
package com.qualera.gen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

	/**
	 * Starts true in the constructor and is read on every touch event.
	 */
	private boolean pagingEnabled;
	
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.pagingEnabled = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (this.pagingEnabled) {
			return super.onInterceptTouchEvent(event);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.pagingEnabled) {
			return super.onTouchEvent(event);
		}
		return false;
	}

	//Call this method with false to disable sliding, and true to enable it.
	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}
}
