/*
 * List view that measures to its full content height, so a scrolling parent shows every row.
 */
package com.solvemex.gamesdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ImproveListView extends ListView {
	public ImproveListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST limit this large lets the list grow to hold all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
