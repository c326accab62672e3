/*
 * Extends the order permission presenter with payment-record loading and shipment cancellation for
 * the order whose id was last passed to requestOperationInfo. Both requests go through
 * CommonRequest, and their callbacks post an EventBusMsgModel to the default EventBus. The event
 * is SUCCESS_PAYITEMS with the parsed list, SUCCESS_UNSEND with a text, or the inherited ERROR_MSG
 * with the server's error message.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.presenters;

import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderPayItemsBean;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.utils.model.EventBusMsgModel;
import com.tortarel.JustErp.lib.utils.weak.WeakHandlerCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付流水用的
 */
public class PayItemsSubPresent<T extends ComponentCallbacks2> extends PermissionPresent<T> {

	/**
	 * These codes differ from the parent's 200 to 230 and 400 codes, so one subscriber can tell
	 * all results apart.
	 */
	public static final int SUCCESS_PAYITEMS = 240;
	public static final int SUCCESS_UNSEND = 250;

	public PayItemsSubPresent(T context) {
		super(context);
	}

	@Override
	public void requestOperationInfo(String oid) {
		// The parent call stores o_id first, and reqOrderPayItems then reads it. The parent stores
		// it even when the screen is gone, but in that case the pay-record request is skipped too.
		super.requestOperationInfo(oid);
		reqOrderPayItems();
	}

	public void requestCancelSend() {
		T activity = mActivity.get();
		if (activity == null) {
			return;
		}
		List<Object> param = new ArrayList<>(1);
		param.add(o_id);
		// Uses o_id from the last requestOperationInfo call, or an empty string if none was made.
		CommonRequest.getCommonRequest("/mobile/service/order/order.aspx", "UnSend", param, (BaseActivity) activity, new Handler(new UnSendCallback(activity)));
	}

	/**
	 * 请求支付流水
	 */
	private void reqOrderPayItems() {
		T activity = mActivity.get();
		if (activity == null) {
			return;
		}
		List<Object> param = new ArrayList<>(1);
		param.add(o_id);
		CommonRequest.getCommonRequest("/mobile/service/order/order.aspx", "GetPays", param, (BaseActivity) activity, new Handler(new PayItemsCallback(activity)));
	}

	private final class PayItemsCallback extends WeakHandlerCallback<T> {
		public PayItemsCallback(T context) {
			super(context);
		}

		@Override
		public boolean handleMessage(Message msg) {
			if (msg == null || msg.getData() == null) {
				return true;
			}
			Bundle data = msg.getData();
			EventBusMsgModel msgModel;
			if (data.getBoolean("IsSuccess")) {
				// A missing returnValue is treated as an empty array, giving an empty list.
				String returnValue = data.getString("returnValue", "[]");
				List<OrderPayItemsBean> paydata = JSONArray.parseArray(returnValue, OrderPayItemsBean.class);
				msgModel = new EventBusMsgModel(SUCCESS_PAYITEMS, paydata);
			} else {
				msgModel = new EventBusMsgModel(ERROR_MSG, data.getString("errorMsg"));
			}
			EventBus.getDefault().post(msgModel);
			return true;
		}
	}

	private final class UnSendCallback extends WeakHandlerCallback<T> {
		public UnSendCallback(T context) {
			super(context);
		}

		@Override
		public boolean handleMessage(Message msg) {
			if (msg == null || msg.getData() == null) {
				return true;
			}
			Bundle data = msg.getData();
			EventBusMsgModel msgModel;
			if (data.getBoolean("IsSuccess")) {
				msgModel = new EventBusMsgModel(SUCCESS_UNSEND, "撤销发货成功");
			} else {
				msgModel = new EventBusMsgModel(ERROR_MSG, data.getString("errorMsg"));
			}
			EventBus.getDefault().post(msgModel);
			return true;
		}

	}
}
