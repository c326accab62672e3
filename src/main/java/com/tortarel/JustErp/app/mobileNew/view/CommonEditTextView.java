/*
 * Inflates a form row with a left label, a red marker beside it and an editable field on the
 * right, and exposes all three as public fields for callers to fill and read.
 */
package com.tortarel.JustErp.app.mobileNew.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;

public class CommonEditTextView extends RelativeLayout {
	public TextView mTvLeft;
	public TextView mTvLeftRed;
	public EditText mEdRight;

	public CommonEditTextView(Context context) {
		super(context);
		init(context);
	}

	public CommonEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.common_edit_text_view, this);

		bindView();
	}

	/**
	 * Runs after inflation, because the ids are looked up among the inflated children.
	 */
	private void bindView() {
		mTvLeft = findViewById(R.id.tv_left);
		mTvLeftRed = findViewById(R.id.tv_left_red_icon);
		mEdRight = findViewById(R.id.ed_right);
	}
}
