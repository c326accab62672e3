/*
 * Pops up a bottom list of order actions and sends the tapped one to the hosting
 * AllOrderInfoActivity or to the given PermissionPresent. The constructor dims the activity window
 * and shows a PopupWindow. Its ListView is fed by SimpleListAdapter over the same buttons list
 * stored in mList, and the dismiss listener removes the dimming. A tap looks up the Action by
 * position, logs an analytics event, dispatches on actionCode, then dismisses the popup.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.AllOrderInfoActivity;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoChildBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderActionBean.Action;
import com.tortarel.JustErp.app.mobile.page.ordercenter.presenters.PayItemsSubPresent;
import com.tortarel.JustErp.app.mobile.page.ordercenter.presenters.PermissionPresent;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"Override", "InflateParams"})
public class OrderInfoSelectFunctionView {

	private ListView mOrderinfo_popview_lv;
	private List<Action> mList = new ArrayList<Action>();
	private AllOrderInfoActivity mActivity;

	// A null or empty buttons list returns at once: no popup is shown, nothing is dimmed and
	// mActivity stays null. Otherwise context must be an AllOrderInfoActivity, or the cast throws.
	public OrderInfoSelectFunctionView(final Context context, List<Action> buttons,final PermissionPresent present, AllOrderInfoChildBean aocb) {
		if(CommonUtil.isEmptyList(buttons)){
			return;
		}
		mActivity = (AllOrderInfoActivity) context;
		mList = buttons;
		View view = LayoutInflater.from(context).inflate(R.layout.view_popupwindow_orderinfo_selectfunction, null);
		final PopupWindow mWeChatPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		// Alpha 0.7 with FLAG_DIM_BEHIND darkens the activity while the popup is open; onDismiss
		// must reset alpha to 1 and clear the flag, or the activity would stay dim.
		lp.alpha = 0.7f;
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mActivity.getWindow().setAttributes(lp);
		mWeChatPopup.setTouchable(true); 
		mWeChatPopup.setFocusable(true);
		// A non-null background together with setOutsideTouchable lets a touch outside the popup,
		// or the back key, dismiss it on older platform versions.
		mWeChatPopup.setBackgroundDrawable(new BitmapDrawable());  // 设置空的背景

		mWeChatPopup.setOutsideTouchable(true);
		mWeChatPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		mWeChatPopup.update();
		mWeChatPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				final WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				lp.alpha = 1f;
				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				mActivity.getWindow().setAttributes(lp);
			}
		});

		mOrderinfo_popview_lv = (ListView) view.findViewById(R.id.orderinfo_selectfunction_lv);
		mOrderinfo_popview_lv.setAdapter(new SimpleListAdapter(context, buttons));
		mOrderinfo_popview_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// mList is the same list the adapter draws, so position maps to the tapped row. A
				// null entry returns before logging or dismissing, and the popup stays open.
				Action button = mList.get(position);
				if(button == null){
					return;
				}
				UMengEvent.postAppCommonEvent("order_detail_biz", "订单",button.name);
				// Unmatched codes do nothing and fall through to dismiss. cancelOrder and
				// toAbnormal pass true here, while the reason dialog in this package calls the
				// same methods with false.
				if("cancelOrder".equals(button.actionCode)){
					mActivity.cancleOrder(true);
				}else if("toAbnormal".equals(button.actionCode)){
					mActivity.switchException(true);
				}else if("audit".equals(button.actionCode)){
					mActivity.checkOrder();
				}else if("toNormal".equals(button.actionCode)){
					mActivity.makeOrderNormal();
				}else if("unCancel".equals(button.actionCode)){
					mActivity.notCancle();
				}else if("quickPay".equals(button.actionCode)){
					mActivity.orderPay();
				}else if("handPay".equals(button.actionCode)){
					mActivity.orderHandworkPay();
				}else if("editOrder".equals(button.actionCode)){
					mActivity.updateOrder();
				}else if("financialAbnormal".equals(button.actionCode)){
					mActivity.showCancelReasonWindow();
				}else if("financialAudit".equals(button.actionCode)){
					mActivity.postComfirmOrders();
				}else if("financialForceAudit".equals(button.actionCode)){
					mActivity.financialForceAudit();
				}else if("toDistributor".equals(button.actionCode)){
					present.changeDistributor(true);
				}else if("cancelDistributor".equals(button.actionCode)){
					present.changeDistributor(false);
				}else if("setVendor".equals(button.actionCode)){
					present.requestSupplier();
				}else if("cancelShipments".equals(button.actionCode)){
					// cancelShipments acts only when present is a PayItemsSubPresent; for any
					// other presenter the popup just closes.
					if(present instanceof PayItemsSubPresent)
						((PayItemsSubPresent)present).requestCancelSend();
				}
				mWeChatPopup.dismiss();
			}
		});
	}
	

	class SimpleListAdapter extends BaseAdapter {
		private List<Action> mData;
		private Context mContext;
		public SimpleListAdapter(Context context, List<Action> data) {
			this.mContext = context;
			this.mData = data;
		}
		class HoldView {
			public TextView icon;
		}
		@Override
		public int getCount() {
			// A null or empty list yields zero rows rather than throwing.
			if(mData != null && mData.size() > 0){
				return mData.size();				
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if(mData != null && mData.size() > 0){
				return mData.get(position);				
			}
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HoldView holdView = new HoldView();
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_popupwindow_orderinfo_sel_item, null);
			holdView.icon = (TextView)itemView.findViewById(R.id.selectfunction_tv);
			// A null Action leaves the row's text as the layout defines it.
			if(mData.get(position) != null){
				holdView.icon.setText(mData.get(position).name);
			}
			return itemView;
		}
	}
	// Looks up the platform "status_bar_height" dimension and returns its pixel size, or 0 when
	// the id is not found or the lookup throws.
	private int getActionBarHeight(final Context context) {
		try {
	        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
	        if (resourceId > 0) {
	            return context.getResources().getDimensionPixelSize(resourceId);
	        }
		} catch (Exception e) {
		}
        return 0;
    }
}
