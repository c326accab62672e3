/*
 * Bottom-anchored dialog that hosts a JhtAddressSelector's view, sized to full screen width and
 * half the screen height, and dismissible by touching outside. Every constructor runs init, which
 * creates the selector and applies the window layout, so mSelector exists as soon as construction
 * ends. Listener registration is passed straight through to the selector. The static show helpers
 * build, wire and display the dialog in one call.
 */
package com.tortarel.JustErp.lib.style.address.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.address.JhtAddressSelector;
import com.tortarel.JustErp.lib.style.address.OnAddressSelectedListener;
import com.tortarel.JustErp.lib.style.address.model.AddressModel;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

public class AddressSelectorBottomDialog extends Dialog {
	private JhtAddressSelector mSelector;
	private AddressModel mAddressModel;

	public AddressSelectorBottomDialog(Context context,AddressModel addressModel) {
		super(context, R.style.bottom_dialog);
		// Assigned before init runs because init passes mAddressModel to the selector; the other
		// constructors leave it null.
		mAddressModel=addressModel;
		init(context);
	}

	public AddressSelectorBottomDialog(Context context, int themeResId) {
		super(context, themeResId);
		init(context);
	}

	public AddressSelectorBottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	private void init(Context context){
		mSelector = new JhtAddressSelector(context, mAddressModel);
		setContentView(mSelector.getView());

		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Half the screen height in pixels; for example, a 1920-pixel-tall screen gives 960.
		layoutParams.height = ScreenUtil.getInstance(context).getScreenHeight()/2;
		window.setAttributes(layoutParams);
		window.setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 设置获取省市区的监听事件
	 */
	public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
		mSelector.setOnAddressSelectedListener(listener);
	}

	public static AddressSelectorBottomDialog show(Context context){
		return show(context,null);
	}

	public static AddressSelectorBottomDialog show(Context context, OnAddressSelectedListener listener){
		// Uses the theme constructor, so the selector is built without an AddressModel. A null
		// listener, as passed by show(Context), is handed on unchanged.
		AddressSelectorBottomDialog dialog = new AddressSelectorBottomDialog(context,R.style.bottom_dialog);
		dialog.mSelector.setOnAddressSelectedListener(listener);
		dialog.show();
		return dialog;
	}
}
