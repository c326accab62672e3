/*
 * Shows a fixed-size popup near the top-right corner of the screen for a sale-bill activity, and
 * wires its buttons to that activity's print and clear actions. The constructor inflates the
 * layout, sizes the PopupWindow and shows it at once. showAsDropDown shows it again at the same
 * spot and makes it focusable and closable by an outside touch. Each click handled by btnClick
 * closes the popup afterwards.
 */
package com.tortarel.JustErp.app.stalls.popview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.app.stalls.ErpStoreFrontBillSaleActivity;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

public class StallNaHuoView {

	private LinearLayout menuPop;
	private PopupWindow pop;
	private TextView hangBtn ;  //挂单
	private TextView loadhangBtn;//取单
	private TextView cleanBtn;//清空
	private int[] location;
	private int width;
	private int popWidth;
	private ErpStoreFrontBillSaleActivity mActivity;
	private int moveLeft, moveTop;

	public StallNaHuoView(Context mContext, View v, String from) {
		// The context must be an ErpStoreFrontBillSaleActivity; any other context makes this cast
		// throw ClassCastException.
		mActivity = (ErpStoreFrontBillSaleActivity)mContext;
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_stall_nahuo, null);
		menuPop = (LinearLayout) view.findViewById(R.id.homeMenuPop);
		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());

		//获取起始位置
		location = new int[2]; // 0是X坐标1是Y坐标
		v.getLocationOnScreen(location);

		moveLeft = 0;
		moveTop = 0;

		//获取移动数据
		moveLeft = DisplayUtil.dip2px(mContext, 4);
		moveTop = DisplayUtil.dip2px(mContext, 4);;
		//获取屏幕的宽度
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		popWidth = DisplayUtil.dip2px(mContext, 112);
		//设置popwindow的宽高
		pop.setWidth(popWidth);
		// Height keeps a 110:150 ratio using integer division: if dip2px gives 224 for the width,
		// the height is 224*110/150 = 164.
		pop.setHeight(popWidth * 110 / 150); //高宽比为110:150

		// An x of screen width minus popup width puts the popup's right edge on the screen's right
		// edge, e.g. 1080 - 224 = 856; y is the dip2px value for 70 from the top.
		pop.showAtLocation(v, Gravity.NO_GRAVITY, width - popWidth, DisplayUtil.dip2px( mActivity,70));

		hangBtn = (TextView) view.findViewById(R.id.stall_save_data);
		cleanBtn = (TextView) view.findViewById(R.id.stall_clean_data);
		
		hangBtn.setOnClickListener(btnClick);
		cleanBtn.setOnClickListener(btnClick);
	}

	public void dismiss() {
		pop.dismiss();
	}


	public void showAsDropDown(View v , android.widget.PopupWindow.OnDismissListener dismissListener ) {
		pop.showAtLocation(v, Gravity.NO_GRAVITY, width - popWidth, DisplayUtil.dip2px( mActivity,70));
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);

		pop.setOnDismissListener(dismissListener);
		pop.update();



	}


	/**
	 * Matches the clicked view by identity against the two wired buttons; dismiss runs after every
	 * click, whether or not a button matched.
	 */
	OnClickListener      btnClick = new OnClickListener() { //点击按钮
		public void onClick(View v) {
			if (v == hangBtn) {
				mActivity.printOrder();
			} else if (v == cleanBtn) {
				mActivity.cleanData();
			}
			dismiss();
		}
	};



}
