/*
 * Grid view that measures to its full content height, letting it sit inside a scrolling parent.
 */
package com.solvemex.gamesdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ImproveGridView extends GridView {
	public ImproveGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Set GridView not scroll.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted right by two because MeasureSpec keeps the mode in the top two bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
