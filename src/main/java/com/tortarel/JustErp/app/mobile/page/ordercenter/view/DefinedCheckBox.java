/*
 * A compound view that inflates a checkbox and an image into itself and shows the ok icon beside
 * the box whenever the box is checked. setImageView lets callers resync or clear that icon, and
 * setChechBoxText sets the label.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortarel.JustErp.app.mobile.R;

public class DefinedCheckBox extends LinearLayout {
	private CheckBox checkbox;
	private ImageView iv;

	public DefinedCheckBox(Context context) {
		this(context, null);
	}

	public DefinedCheckBox(Context context, AttributeSet attrs) {
		// Both shorter constructors chain here with a default style of 0.
		this(context, attrs, 0);
	}

	public DefinedCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_defined_checkbox, this);
		checkbox = (CheckBox) view.findViewById(R.id.view_checkbox);
		iv = (ImageView) view.findViewById(R.id.view_image);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				try {
					if (checkbox.isChecked()) {
						iv.setImageResource(R.drawable.ico_status_ok);
					} else {
						iv.setImageDrawable(null);
					}
				} catch (Exception e) {
					iv.setImageDrawable(null);
				}
			}
		});
	}

	/**
	 * 1,勾选图片，2，取消选中图片
	 * 
	 * @param flag
	 */
	public void setImageView(int flag) {
		// Flag 1 redraws the icon from the current checked state, flag 2 clears it, and any other
		// value does nothing. Clearing the icon does not uncheck the box.
		switch (flag) {
		case 1:
			try {
				if (checkbox.isChecked()) {
					iv.setImageResource(R.drawable.ico_status_ok);
				} else {
					iv.setImageDrawable(null);
				}
			} catch (Exception e) {
				iv.setImageDrawable(null);
			}
			break;
		case 2:
			iv.setImageDrawable(null);
			break;
		}

	}

	public void setChechBoxText(String str) {
		checkbox.setText(str);
	}
}
