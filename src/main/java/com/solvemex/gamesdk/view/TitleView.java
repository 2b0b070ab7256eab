/*
 * Title bar that inflates its layout into itself and wires two buttons that close the hosting
 * Activity. The context must be an Activity, or the cast throws.
 */
package com.solvemex.gamesdk.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.ScreenUtils;

public class TitleView extends RelativeLayout {
	public Button mBackButton;
	public Button mPreviousButton;
	public TextView mNameTextView;

	public TitleView(final Context context, AttributeSet attrs) {
		super(context, attrs);

		final Activity activity = (Activity) context;

		// Passing this as the root attaches the inflated views to the bar, so view is the bar
		// itself.
		View view = LayoutInflater.from(context).inflate(
				RHelper.getLayoutResIDByName(getContext(), "p7725_sdk_layout_title"),
				this);

		mNameTextView = (TextView) view.findViewById(RHelper.getIdResIDByName(getContext(),"title_text"));

		mBackButton = (Button) view.findViewById(RHelper.getIdResIDByName(getContext(), "title_back"));
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBackButton
				.getLayoutParams();
		// Makes the back button a square of 30 dp converted to pixels.
		layoutParams.height = layoutParams.width = ScreenUtils.dp2px(context, 30);

		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back sets result code 10021 before finishing, while previous finishes without
				// setting one, so the caller can tell the two apart.
				activity.setResult(10021);
				activity.finish();
			}
		});

		mPreviousButton = (Button) view.findViewById(RHelper.getIdResIDByName(getContext(), "title_previous"));
		mPreviousButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
