/*
 * Popup that lists shops, lets the user select or clear all of them at once, and hands the chosen
 * names and ids to a listener on confirm. The constructor wires the views and the adapter,
 * setShopBeanList supplies the list shared with that adapter, and onClick sends each button to
 * select-all, commit-then-dismiss or plain dismiss. Selection lives in each bean's isSelected
 * flag, so the adapter, the select-all toggle and the commit step all read and write the same
 * objects.
 */
package com.tortarel.JustErp.app.mobile.page.order;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:店铺选择
 */
public class ShopsSelectWindow extends MPopWindow implements View.OnClickListener {


    private TextView titleText;
    private TextView allSelectText;
    private ListView mListView;
    private ShopListAdapter mAdapter;
    private OnShopSelectCommitListener onShopSelectCommitListener;
    private ArrayList<AllOrderInfoSearchShopInfo> shopBeanList;
    /**
     * Starts false whatever the incoming beans hold, so the first tap on the button always selects
     * every shop.
     */
    private boolean isAllSelected = false;

    public ShopsSelectWindow(View contentView, Activity mActivity) {
        super(contentView, mActivity);
        init(contentView, mActivity);

    }

    /**
     * Keeps the caller's list itself, so select-all and commit read and change the caller's beans.
     */
    public void setShopBeanList(ArrayList<AllOrderInfoSearchShopInfo> shopBeanList) {
        this.shopBeanList = shopBeanList;
        mAdapter.changeData(shopBeanList);
    }

    public void setTitle(String title){
        titleText.setText(title);
    }

    private void init(View contentView, Context mContext) {
        titleText = (TextView) contentView.findViewById(R.id.ordersearch_popview_title);
        allSelectText = (TextView) contentView.findViewById(R.id.ordersearch_popview_cancle);
        allSelectText.setOnClickListener(this);
        // The label is replaced here and toggled again in doAllSelect so it always names the next
        // action.
        allSelectText.setText("全选");
        contentView.findViewById(R.id.ordersearch_popview_delete).setOnClickListener(this);
        contentView.findViewById(R.id.ordersearch_popview_sure).setOnClickListener(this);
        mListView = (ListView) contentView.findViewById(R.id.ordersearch_popview_lv);
        mAdapter = new ShopListAdapter(mContext);
        mListView.setAdapter(mAdapter);

    }

    /**
     * The delete button and any other view using this listener fall into the last branch and only
     * dismiss.
     */
    @Override
    public void onClick(View v) {
        int mId = v.getId();
        if (mId == R.id.ordersearch_popview_cancle) {
            doAllSelect();
        } else if (mId == R.id.ordersearch_popview_sure) {
            doCommit();
            dismiss();
        } else {
            dismiss();
        }
    }

    /**
     * Flips the flag first and then writes the new value into every bean; with a null list only
     * the label changes.
     */
    private void doAllSelect() {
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

    /**
     * Collects names and ids in list order, e.g. shops A, B, C with A and C selected give "A|C"
     * and the ids of A and C. With nothing selected the listener still gets "" and an empty list;
     * with no list or no listener nothing is sent, but onClick dismisses anyway.
     */
    private void doCommit() {
        if (shopBeanList == null) {
            return;
        }
        if (onShopSelectCommitListener != null) {
            List<Integer> mSearchIds = new ArrayList<>();
            String shopNames = "";

            for (int i = 0; i < shopBeanList.size(); i++) {
                AllOrderInfoSearchShopInfo bean = shopBeanList.get(i);
                if (bean.isSelected) {
                    shopNames += bean.shop_name + "|";
                    mSearchIds.add(Integer.valueOf(bean.shop_id));
                }
            }
            // Drops the separator left after the last name.
            if(shopNames.endsWith("|")){
                shopNames = shopNames.substring(0,shopNames.length()-1);
            }

            onShopSelectCommitListener.onShopSelecteCommit(shopNames, mSearchIds);
        }

    }


    public void setOnShopSelectCommitListener(OnShopSelectCommitListener onShopSelectCommitListener) {
        this.onShopSelectCommitListener = onShopSelectCommitListener;
    }


    public interface OnShopSelectCommitListener {
        void onShopSelecteCommit(String shopNames, List<Integer> shopIds);
    }

}
