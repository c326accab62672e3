/*
 * Shows a dimmed popup near the top of the screen with a block of rule text from the caller and
 * one button that closes it. The constructor does all the work. It sizes the window to the display
 * width and dims the activity. It then renders the text into the rule layout through the
 * activity's DocumentView factory and restores the window when the popup is dismissed.
 */
package com.tortarel.JustErp.app.mobile.page.supply.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.hyphen.SqueezeHyphenator;
import com.bluejamesbond.text.style.TextAlignment;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

public class SuggestRulePopupView {

	private MobileBaseActivity mActivity;
	private RelativeLayout infoLayout;// 展示规则的布局
	private View confirm;// 确认按钮
	private WindowManager.LayoutParams lp;

	public SuggestRulePopupView(final Context context, final String info) {

		mActivity = (MobileBaseActivity) context;

		View view = LayoutInflater.from(context).inflate(R.layout.view_popupwindow_ruleinfo, null);
		// Uses the default display's pixel width so the popup spans the screen.
		int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		final PopupWindow popWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Dims the activity to 40% alpha while the popup is open; the dismiss listener below
		// restores it.
		lp = mActivity.getWindow().getAttributes();
		lp.alpha = 0.4f;
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mActivity.getWindow().setAttributes(lp);
		popWindow.setTouchable(true);
		popWindow.setFocusable(true);
		// A non-null background lets the outside-touch setting close the popup on taps outside it.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		// Anchors the popup's top edge at 113 dp in pixels plus the system status bar height.
		popWindow.showAtLocation(view, Gravity.TOP, 0, DisplayUtil.dip2px(context, 113) + getActionBarHeight(context));
		popWindow.update();

		popWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes the dimming applied at construction, whether the popup closes from the
				// confirm button or from an outside tap.
				lp = mActivity.getWindow().getAttributes();
				lp.alpha = 1f;
				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				mActivity.getWindow().setAttributes(lp);
			}
		});

		infoLayout = (RelativeLayout) view.findViewById(R.id.rule_layout);
		confirm = view.findViewById(R.id.ordersearch_popview_sure);

		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});

		// 初始化ContentView
		DocumentView documentView = mActivity.initDocmentview(info, 1, mActivity.getResources().getColor(R.color.black_text));
		documentView.getDocumentLayoutParams().setTextAlignment(TextAlignment.LEFT);
		documentView.getDocumentLayoutParams().setHyphenator(SqueezeHyphenator.getInstance());
		documentView.getDocumentLayoutParams().setHyphenated(true);
		infoLayout.addView(documentView);
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name and returns its pixel size, or 0
	 * when the resource is absent or the lookup throws.
	 */
	private int getActionBarHeight(final Context context) {
		int result = 0;

		try {
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = context.getResources().getDimensionPixelSize(resourceId);
			}
		} catch (Exception ignore) {

		}

		return result;
	}

}
