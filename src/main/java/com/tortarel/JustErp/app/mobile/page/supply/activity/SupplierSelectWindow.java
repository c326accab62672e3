/*
 * Popup that lists suppliers in a single-choice list and reports the checked ones to a
 * PurchaseSearchActivity. The caller supplies the rows through setShopBeanList and the receiver
 * through setOnShopSelectCommitListener. Clicking the sure button collects every selected row into
 * a "|"-joined name string and an id list and passes them on. Every handled click then dismisses
 * the popup.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.order.ShopListAdapter;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面名称：供应商选择弹窗
 * 页面说明：供应商选择弹窗
 */
public class SupplierSelectWindow extends MPopWindow implements View.OnClickListener {
    private ListView mListView;
    private TextView allSelectText;

    /**
     * State of the select-all toggle; doAllSelect flips it and copies it into every row.
     */
    private boolean isAllSelected = false;
    private ArrayList<AllOrderInfoSearchShopInfo> shopBeanList;
    private ShopListAdapter mAdapter;


    private PurchaseSearchActivity onShopSelectCommitListener;// 供应商选择提交监听器

    public SupplierSelectWindow(View view, Activity mActivity) {
        super(view, mActivity);
        init(view, mActivity);
    }


    /**
     * Keeps the caller's list object; doCommit later reads the isSelected flags on these same
     * rows.
     */
    public void setShopBeanList(ArrayList<AllOrderInfoSearchShopInfo> shopBeanList) {
        this.shopBeanList = shopBeanList;
        mAdapter.changeData(shopBeanList);
    }

    private void init(View view, Context context) {
        allSelectText = (TextView) view.findViewById(R.id.ordersearch_popview_cancle);
        // The grey background is applied only from Jelly Bean on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            allSelectText.setBackgroundColor(Color.GRAY);
        }
        allSelectText.setOnClickListener(this);
        view.findViewById(R.id.ordersearch_popview_delete).setOnClickListener(this);
        view.findViewById(R.id.ordersearch_popview_sure).setOnClickListener(this);
        mListView = (ListView) view.findViewById(R.id.ordersearch_popview_lv);
        mAdapter = new ShopListAdapter(context);
        // Single-choice mode is set before the adapter is attached to the list.
        mAdapter.setSingeChoose(true);
        mListView.setAdapter(mAdapter);
        ((TextView) view.findViewById(R.id.ordersearch_popview_title)).setText("选择供应商");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the sure button commits; the delete and the other text button just close the popup.
        if (id == R.id.ordersearch_popview_sure) {
            doCommit();
        }
        dismiss();
    }

    /**
     * 全选按钮操作
     */
    private void doAllSelect() {
        // Toggles the flag and relabels the button with the action the next click will perform.
        isAllSelected = !isAllSelected;
        if (isAllSelected) {
            allSelectText.setText("全不选");
        } else {
            allSelectText.setText("全选");
        }
        if (shopBeanList != null) {
            for (int i = 0; i < shopBeanList.size(); i++) {
                shopBeanList.get(i).isSelected = isAllSelected;
            }
            mAdapter.changeData(shopBeanList);
        }
    }

    private void doCommit() {
        // Nothing is sent unless both the rows and the receiver have been set.
        if (shopBeanList != null && onShopSelectCommitListener != null) {
            String shopNames = "";
            List<Integer> shopIds = new ArrayList<Integer>();
            for (int i = 0; i < shopBeanList.size(); i++) {
                AllOrderInfoSearchShopInfo AllOrderInfoSearchShopInfo = shopBeanList.get(i);
                if (AllOrderInfoSearchShopInfo.isSelected) {
                    // Example: rows A and C selected give "A|C|", trimmed below to "A|C", with the
                    // ids in the same order.
                    shopNames = shopNames + AllOrderInfoSearchShopInfo.shop_name + "|";
                    shopIds.add(AllOrderInfoSearchShopInfo.shop_id);
                }
            }
            // With nothing selected, the string stays empty and the id list is empty; both are
            // still passed on.
            if (shopNames.endsWith("|"))
                shopNames = shopNames.substring(0, shopNames.length() - 1);
            onShopSelectCommitListener.onShopSelecteCommit(shopNames, shopIds);
        }
    }

    public void setOnShopSelectCommitListener(
            PurchaseSearchActivity onShopSelectCommitListener) {
        this.onShopSelectCommitListener = onShopSelectCommitListener;
    }


    /**
     * 店铺选择弹窗提交监听器
     */
    public interface OnShopSelectCommitListener {
        /**
         * Names arrive "|"-joined and ids as a list, both in row order.
         */
        void onShopSelecteCommit(String shopNames, List<Integer> shopIds);
    }

}
