/*
 * A two-choice row whose left and right images act as a pair: tapping either one sets the icons of
 * both, so after any tap the two always show opposite icons. No choice is stored; the current
 * state exists only in the drawables shown, and the text views are exposed for callers to label
 * the row.
 */
package com.tortarel.JustErp.app.mobileNew.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;

public class CommonRadioButtonView extends RelativeLayout {
	public TextView mTvLeft;
	public TextView mTvRight_1;
	public TextView mTvRight_2;
	public ImageView mImageLeft;
	public ImageView mImageRight;

	public CommonRadioButtonView(Context context) {
		super(context);
		init(context);
	}

	public CommonRadioButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.common_radio_button_view, this);

		bindView();
		// Listeners are attached after bindView because they need the image views it looks up.
		initEvent();
	}

	private void bindView() {
		mTvLeft = findViewById(R.id.tv_left);
		mTvRight_1 = findViewById(R.id.tv_right_1);
		mTvRight_2 = findViewById(R.id.tv_right_2);

		mImageLeft = findViewById(R.id.image_left);
		mImageRight = findViewById(R.id.image_right);
	}

	private void initEvent() {
		mImageLeft.setOnClickListener(btnClick);
		mImageRight.setOnClickListener(btnClick);
	}

	/**
	 * One listener serves both images and tells them apart by reference, so tapping the same image
	 * twice just sets the same icons again.
	 */
	OnClickListener btnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mImageLeft) {
				mImageLeft.setImageDrawable(getResources().getDrawable(
						R.drawable.ico_status_cancel));
				mImageRight.setImageDrawable(getResources().getDrawable(
						R.drawable.ico_statusok));
			} else if (v == mImageRight) {
				mImageLeft.setImageDrawable(getResources().getDrawable(
						R.drawable.ico_statusok));
				mImageRight.setImageDrawable(getResources().getDrawable(
						R.drawable.ico_status_cancel));
			}
		}
	};
}
