/*
 * Shows a full-width popup at the bottom of the screen with actions for a wholesale bill. When
 * built from an ErpStoreFrontBillWholeSaleActivity2, five buttons route to that activity's save,
 * restore, clear, supplier and print methods. For any other context nothing is wired, and the
 * caller supplies one listener through setClickListener. In that second case showAsDropDown also
 * dims the host window while the popup is open and restores it on dismiss.
 */
package com.tortarel.JustErp.app.stalls.popview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.app.stalls.ErpStoreFrontBillWholeSaleActivity2;
import com.tortarel.JustErp.app.stalls.R;

public class StallWholeSaleView {
	
	private LinearLayout menuPop;
	private PopupWindow pop;
	private TextView hangBtn,loadhangBtn , cleanBtn , supplierBtn ,  printBtn ,printReturnBtn  ;
	private Context context ;
	private ErpStoreFrontBillWholeSaleActivity2 mActivity ;
	private View view ;
	
	public StallWholeSaleView(Context mContext, View v) {
		this.context = mContext;
		// mActivity stays null for any other context. That null decides both whether btnClick is
		// attached below and whether showAsDropDown dims the window.
		if( mContext instanceof ErpStoreFrontBillWholeSaleActivity2){
			mActivity = (ErpStoreFrontBillWholeSaleActivity2) mContext;
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_popupwindow_wholesale, null);
		this.view = view ;
		menuPop = (LinearLayout) view.findViewById(R.id.wholesale_homeMenuPop);

		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		// The popup is shown as soon as it is constructed; showAsDropDown can show it again later.
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		hangBtn = (TextView) view.findViewById(R.id.wholesale_save_data);
		loadhangBtn = (TextView) view.findViewById(R.id.wholesale_cancel_save);

		cleanBtn = (TextView) view.findViewById(R.id.wholesale_clean_data);
		supplierBtn = (TextView) view.findViewById(R.id.wholesale_supplier);
		printBtn = (TextView) view.findViewById(R.id.wholesale_print_argin);
		
		printReturnBtn = (TextView) view.findViewById(R.id.btn_return_print);

		if(mActivity!=null){
			hangBtn.setOnClickListener(btnClick);
			cleanBtn.setOnClickListener(btnClick);
			loadhangBtn.setOnClickListener(btnClick);
			supplierBtn.setOnClickListener(btnClick);
			printBtn.setOnClickListener(btnClick);
		}

	}

	public void setBottomGone(){
		view.findViewById(R.id.layout_bottom).setVisibility(View.GONE);
	}
	
	/**
	 * Replaces the listener on all six buttons, including printReturnBtn, which the constructor
	 * leaves without one.
	 */
	public void setClickListener(OnClickListener onClickListener){
		
		hangBtn.setOnClickListener(onClickListener);
		cleanBtn.setOnClickListener(onClickListener);
		loadhangBtn.setOnClickListener(onClickListener);
		supplierBtn.setOnClickListener(onClickListener);
		printBtn.setOnClickListener(onClickListener);
		
		printReturnBtn.setOnClickListener(onClickListener);
	}

	public void dismiss() {
		pop.dismiss();
	}


	public void showAsDropDown(View v , android.widget.PopupWindow.OnDismissListener dismissListener ) {
		((Activity)context).getWindow().getDecorView();
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);

		pop.setOnDismissListener(dismissListener);
		// update is skipped only when the device runs SDK level 24.
		if(Build.VERSION.SDK_INT != 24){
		pop.update();
		}

		// Sets the window alpha to 0.6 while the popup is up, and the new dismiss listener sets it
		// back to 1. This replaces the dismissListener set above, so the caller's listener is not
		// called in this branch.
		if(mActivity==null){
			WindowManager.LayoutParams wlBackground = ((Activity)context).getWindow().getAttributes();
			wlBackground.alpha = 0.6f;//设置其他界面透明度
			((Activity)context).getWindow().setAttributes(wlBackground);
			pop.setOnDismissListener(new PopupWindow.OnDismissListener(){
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams wlBackground = ((Activity)context).getWindow().getAttributes();
					wlBackground.alpha = 1f;
					((Activity)context).getWindow().setAttributes(wlBackground);
				}});

			



		}
		
		
		
	}


	OnClickListener      btnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a host activity there is nothing to call, so the click is ignored and the
			// popup stays open.
			if(mActivity==null){
				return ;
			}
			if (v == hangBtn) {
				mActivity.saveData();
			} else if (v == loadhangBtn) {
				mActivity.unSaveData();
			} else if (v == cleanBtn) {
				mActivity.cleanData();
			} else if ( v == supplierBtn) {
				mActivity.showSupplierInfo();
			} else if (v == printBtn) {
				mActivity.printOrder();
			}
			// Every click that reaches this point closes the popup, including views that matched
			// no branch.
			dismiss();
		}
	};


}
