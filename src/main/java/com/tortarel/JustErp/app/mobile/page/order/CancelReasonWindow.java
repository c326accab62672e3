/*
 * A popup for choosing why an order is cancelled or sent back, with an optional remark. In cancel
 * mode the choices come from a fixed string array. In send-back mode they are fetched from the
 * server with LoadUserQuestionType, and the list fills in when the response arrives. Both paths
 * store the items in tagBeanList, which the single-choice adapter shows and onClick scans for the
 * selection. Confirming with a selection passes the reason and remark to the registered listener
 * and dismisses; confirming without one shows a mode-specific toast and keeps the window open; the
 * delete button just dismisses.
 */
package com.tortarel.JustErp.app.mobile.page.order;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.util.ArrayList;

/**
 * 描述： 取消订单原因填写弹窗
 */
public class CancelReasonWindow extends MPopWindow implements View.OnClickListener {
    /**
     * 取消订单
     */
    public static final int MODE_CANCEL = 0;

    /**
     * 打回订单
     */
    public static final int MODE_ORDERBACK = 1;

    /**
     * Fixed reasons offered only in cancel mode; getTagList turns each string into one unselected
     * list item.
     */
    private String mReasonList[] = {"商品缺货", "客户申请取消", "测试订单",
            "重复订单", "逾期未支付", "无效订单"
    };

    private EditText remarkEdit;

    private ListView mListView;

    private ShopListAdapter mAdapter;

    /**
     * Defaults to cancel, so the two-argument constructor always builds the cancel variant.
     */
    private int mode = MODE_CANCEL;
    private ArrayList<AllOrderInfoSearchShopInfo> tagBeanList;
    MobileBaseActivity baseActivity;

    /**
     * Here init runs before baseActivity is stored, which works because cancel-mode init reads
     * only the fixed array; the cast requires the context to be a MobileBaseActivity or it throws
     * ClassCastException.
     */
    public CancelReasonWindow(View contentView, Activity context) {
        super(contentView, context);
        init(contentView, context);
        baseActivity = (MobileBaseActivity) context;
    }

    public CancelReasonWindow(View contentView, Activity context, int mode) {
        super(contentView, context);
        // Mode and baseActivity must be set before init, because init picks the reason source and
        // the title from the mode, and requests the send-back reasons with baseActivity.
        this.mode = mode;
        baseActivity = (MobileBaseActivity) context;
        init(contentView, context);
    }

    private void init(View contentView, Context context) {
        TextView titleText = (TextView) contentView.findViewById(R.id.orderinfo_selectreason_popview_title);

        View deleteButton = contentView.findViewById(R.id.orderinfo_selectreason_popview_delete);
        deleteButton.setOnClickListener(this);
        View okButton = contentView.findViewById(R.id.orderinfo_selectreason_popview_ok);
        okButton.setOnClickListener(this);

        mListView = (ListView) contentView.findViewById(R.id.orderinfo_selectreason_popview_lv);
        mAdapter = new ShopListAdapter(context);
        mAdapter.setSingeChoose(true);
        mListView.setAdapter(mAdapter);

        if (mode == MODE_CANCEL) {
            tagBeanList = getTagList(mReasonList);
            mAdapter.changeData(tagBeanList);
        }else{
            getQuestionReason();
        }


        remarkEdit = (EditText) contentView.findViewById(R.id.orderinfo_selectreason_popview_et);

        if (mode == MODE_CANCEL) {
            titleText.setText("取消订单原因");
            remarkEdit.setHint("请输入取消原因，字数不超过50字");
        } else {
            titleText.setText("打回订单原因");
            remarkEdit.setHint("请输入异常原因，字数不超过50字");
        }
    }

    /**
     * Reuses the shop item type for reasons: each string goes into shop_name with isSelected
     * false, keeping the input order; an empty array gives an empty list.
     */
    private ArrayList<AllOrderInfoSearchShopInfo> getTagList(String[] strings) {
        ArrayList<AllOrderInfoSearchShopInfo> shopInfo = new ArrayList<>();
        for (int i = 0; i < strings.length; i++) {
            AllOrderInfoSearchShopInfo info = new AllOrderInfoSearchShopInfo();
            info.shop_name = strings[i];
            info.isSelected = false;
            shopInfo.add(info);
        }
        return shopInfo;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.orderinfo_selectreason_popview_ok) {
            String name = "";
            // the reason list is still null while the remote reasons are loading or after loading failed
            if (tagBeanList != null) {
                // Only the first selected item counts, so its shop_name becomes the reason passed
                // on.
                for (AllOrderInfoSearchShopInfo shopInfo:tagBeanList
                        ) {
                    if(shopInfo.isSelected){
                        name = shopInfo.shop_name;
                        break;
                    }
                }
            }

            // An empty name means no selection or no loaded list; returning here skips dismiss, so
            // the user can still pick a reason.
            if(name.equals("")){
                if (mode == MODE_CANCEL) {
                    baseActivity.showToast("请选择取消订单原因");
                } else {
                    baseActivity.showToast("请选择打回订单原因");
                }
                return;
            }

            // The remark is not checked, so it may be empty; without a listener a valid confirm
            // only closes the window.
            if (onCancelReasonSelectedListener != null) {
                String remark = remarkEdit.getText().toString();
                onCancelReasonSelectedListener.onCancelReasonSelected(name, remark);
            }
        }

        // Reached by the delete button and by a confirm that found a reason.
        dismiss();
    }

    OnCancelReasonSelectedListener onCancelReasonSelectedListener;

    public void setOnCancelReasonSelectedListener(OnCancelReasonSelectedListener onCancelReasonSelectedListener) {
        this.onCancelReasonSelectedListener = onCancelReasonSelectedListener;
    }

    public interface OnCancelReasonSelectedListener {
        public void onCancelReasonSelected(String reason, String remark);
    }

    /**
     * 订单异常原因
     */
    private void getQuestionReason() {
        // Asynchronous; until onSuccess runs, the list is empty and a confirm only toasts.
        JustRequestUtil.post(baseActivity, "/mobile/service/order/order.aspx", "LoadUserQuestionType",
                new RequestCallBack<ArrayList<String>>() {
                    @Override
                    public void onSuccess(ArrayList<String> data, String msg) {
                        // When CommonUtil.isEmptyList reports the data empty, the list stays empty
                        // and tagBeanList stays null.
                        if (CommonUtil.isEmptyList(data)) {
                            return;
                        }
                        try {

                            // Copies the strings into an array so the same getTagList as cancel
                            // mode builds the items; for example three strings give three
                            // unselected items.
                            String[] results = new String[data.size()];
                            data.toArray(results);

                            tagBeanList = getTagList(results);
                            mAdapter.changeData(tagBeanList);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorEvent, String message) {
                        // On failure an error dialog is shown and the list stays empty.
                        DialogJst.showError(baseActivity, message, 2);
                    }
                });
    }


}
