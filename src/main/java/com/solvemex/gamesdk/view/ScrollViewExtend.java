/*
 * Scroll view that adds up finger movement over each gesture to decide whether to take it.
 */
package com.solvemex.gamesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that leaves mostly horizontal moves to its children.
 * 
 */
public class ScrollViewExtend extends ScrollView {

	private float	xDistance, yDistance, xLast, yLast;

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xDistance = yDistance = 0f;
				xLast = ev.getX();
				yLast = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float curX = ev.getX();
				final float curY = ev.getY();

				xDistance += Math.abs(curX - xLast);
				yDistance += Math.abs(curY - yLast);
				xLast = curX;
				yLast = curY;

				// Distances add up from ACTION_DOWN, so moves of (10,3) then (5,4) give 15 against
				// 7 and the view declines to intercept; all other actions go to ScrollView.
				if (xDistance > yDistance) {
					return false;
				}
		}

		return super.onInterceptTouchEvent(ev);
	}
}
