/*
 * Drives an expandable list of orders. Each OrderBean is a group row with a checkbox, its
 * so_id/o_id pair and a status, and each of its items is a child row with SKU details. Data
 * arrives through changeData; group rows use item_layout_ordercenter and child rows use
 * item_layout_ordercenter_inner. Ticking a group checkbox goes through onClick, which writes
 * isCheck on the bean and notifies the registered listener; getSelectedItemPos later gathers the
 * o_id of every checked order. Because the checked state lives on the beans, it survives view
 * recycling and is restored in getGroupView.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderItemBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.ItemListView;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单中心订单列表适配器
 */
public class OrderListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    /**
     * Reused buffer returned by getSelectedItemPos; it is rebuilt on every call.
     */
    private List<Integer> mSelectedItem = new ArrayList<>();
    private BaseActivity mContext;

    /**
     * Optional; onClick skips the callback when none is set.
     */
    OnCheckStatuChangedListener onCheckStatuChangedListener;

    /**
     * 从扫描单号过来 true-款号展示i_id false-款号展示u_i_id
     */
    private boolean isFromScan;

    /**
     * Held by reference from changeData, so the isCheck flags written by onClick land on the
     * caller's own beans.
     */
    private ArrayList<OrderBean> beanList;

    public void setFromScan(boolean fromScan) {
        isFromScan = fromScan;
    }

    public OrderListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = (BaseActivity) context;
    }

    /**
     * No copy is made; a null list makes the count methods report zero.
     */
    public void changeData(ArrayList<OrderBean> beanList) {
        this.beanList = beanList;
        notifyDataSetChanged();
    }


    @Override
    public int getGroupCount() {
        // Null and empty both give zero groups, so the list asks for no group views before data is
        // set.
        if (beanList != null && beanList.size() > 0) {
            return beanList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getChildrenCount(int i) {
        // A null bean or a null items list gives a group with no children.
        if (beanList != null) {
            OrderBean bean = beanList.get(i);
            if (bean != null && bean.items != null) {
                return bean.items.size();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public OrderBean getGroup(int i) {
        // Unlike the count methods, these accessors assume valid indexes and non-null lists.
        return beanList.get(i);
    }

    @Override
    public OrderItemBean getChild(int i, int i1) {
        return beanList.get(i).items.get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they shift whenever the data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        OrderBean item = beanList.get(groupPosition);
        GroupHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_layout_ordercenter, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        holder.mState = convertView.findViewById(R.id.layout_ordercenter_item_state);
        // The checkbox's own text carries the order label, e.g. so_id "A1" and o_id 1001 show
        // "A1/1001".
        holder.mCircleView.setText(item.so_id + "/" + item.o_id);
        // For orders whose status text is the abnormal marker, the question type is shown instead
        // when one is set; otherwise the status text is shown as is.
        if ("异常".equals(item.status_text)) {
            if (StringUtil.isEmpty(item.question_type)) {
                holder.mState.setText(item.status_text);
            } else {
                holder.mState.setText(item.question_type);
            }
        } else {
            holder.mState.setText(item.status_text);
        }
        // Restores the stored check state, since a recycled row may still show another order's
        // checkbox state.
        holder.mCircleView.setChecked(item.isCheck);
        // onClick reads this tag back to find which order was toggled.
        holder.mCircleView.setTag(groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        OrderBean orderBean = beanList.get(groupPosition);
        OrderItemBean item = orderBean.items.get(childPosition);
        // An empty currency switches both the price and the footer amounts to CurrencyUtil
        // formatting.
        String currency = orderBean.currency;
        ChildHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_layout_ordercenter_inner, null);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }


        String img = item.pic;
        if (!StringUtil.isEmpty(img)) {
            mContext.gotoShowImgActUrl(img, holder.skuImg, false);
        } else {
            // With no picture URL the image is requested by sku_id instead.
            mContext.gotoShowImgAct(item.sku_id, holder.skuImg, false);
        }

        holder.mGoodName.setText(item.name);
        // isFromScan picks i_id; otherwise the style number comes from getUIId.
        holder.mStyleName.setText(new StringBuilder().append("款号 ：").append(isFromScan ? item.i_id : item.getUIId()).toString());
        holder.mSkuName.setText("SKU ：" + item.sku_id);
        holder.specText.setText("颜色规格 ：" + item.properties_value);

        if (StringUtil.isEmpty(currency)) {
            holder.mPrice.setText(CurrencyUtil.getCurrencySymbol(item.price));
        } else {
            holder.mPrice.setText(currency + item.price);
        }

        holder.mCount.setText("X" + item.qty);
        holder.mTvGift.setVisibility(item.is_gift ? View.VISIBLE : View.GONE);

        // Only waiting, success and closed show a refund badge; anything else hides it on this
        // possibly recycled row.
        if (TextUtils.equals("waiting", item.refund_status)) {
            holder.mGoodStatus.setText("待退款");
            holder.mGoodStatus.setVisibility(View.VISIBLE);
            holder.mGoodStatus.setBackgroundResource(R.drawable.shape_red_cornor_bg_3);
        } else if (TextUtils.equals("success", item.refund_status)) {
            holder.mGoodStatus.setText("退款成功");
            holder.mGoodStatus.setVisibility(View.VISIBLE);
            holder.mGoodStatus.setBackgroundResource(R.drawable.shape_brown_cornor_bg_3);
        } else if (TextUtils.equals("closed", item.refund_status)) {
            holder.mGoodStatus.setText("退款关闭");
            holder.mGoodStatus.setVisibility(View.VISIBLE);
            holder.mGoodStatus.setBackgroundResource(R.drawable.shape_purple_cornor_bg_3);
        } else {
            holder.mGoodStatus.setVisibility(View.GONE);
        }

        // The footer appears only under a group's last child, e.g. three items put it on
        // childPosition 2; all other children hide it so a recycled row does not carry it. The
        // count shown is the number of item lines, not the sum of qty.
        if (childPosition == orderBean.items.size() - 1) {
            //子条目每组最后一条
            holder.mLlBelowContent.setVisibility(View.VISIBLE);
            holder.mTvOrderNum.setText(mContext.getString(R.string.total_piece, orderBean.items.size()));
            // Both amounts follow the same rule: CurrencyUtil's own format when currency is empty,
            // otherwise the currency string followed by the standard price text.
            holder.mTvShouldPay.setText(mContext.getString(R.string.should_pay, StringUtil.isEmpty(currency) ? CurrencyUtil.getCurrencyFormat(orderBean.pay_amount) : currency + CurrencyUtil.getStandardPrice(orderBean.pay_amount)));
            holder.mTvPaid.setText(mContext.getString(R.string.paid, StringUtil.isEmpty(currency) ? CurrencyUtil.getCurrencyFormat(orderBean.paid_amount) : currency + CurrencyUtil.getStandardPrice(orderBean.paid_amount)));
        } else {
            holder.mLlBelowContent.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The tag is the group position set in getGroupView, so the cast needs a view bound there.
        int position = (int) v.getTag(); // 获得被点击的是第几个
        if (v instanceof CheckBox) {
            // A CheckBox has already toggled itself by the time the click arrives, so its current
            // state is just copied onto the bean.
            boolean check_status = ((CheckBox) v).isChecked();
            beanList.get(position).isCheck = check_status; // 变更选中的状态
            if (onCheckStatuChangedListener != null) {
                onCheckStatuChangedListener.onCheckStatuChanged();
            }
        } else {
            // Any other clicked view must contain the group checkbox; it is toggled by hand first
            // and its new state then copied.
            CheckBox checkBox = v.findViewById(R.id.layout_ordercenter_item_circle);
            checkBox.setChecked(!checkBox.isChecked());
            boolean check_status = checkBox.isChecked();
            beanList.get(position).isCheck = check_status;
            if (onCheckStatuChangedListener != null) {
                onCheckStatuChangedListener.onCheckStatuChanged();
            }
        }
    }

    /**
     * Collects o_id values of checked orders in list order, not their positions; it needs
     * changeData to have been called, and it returns the same list object each time, so a kept
     * result is overwritten by the next call.
     */
    public List<Integer> getSelectedItemPos() {
        /** 先要初始化数据 */
        mSelectedItem.clear();
        for (int i = 0; i < beanList.size(); i++) {
            OrderBean orderBean = beanList.get(i);
            if (orderBean.isCheck) {
                mSelectedItem.add(orderBean.o_id);
            }
        }
        return mSelectedItem;
    }

    /**
     * Finds the group-row views once per inflated row and makes the adapter the checkbox's click
     * handler.
     */
    class GroupHolder {
        public CheckBox mCircleView;
        public TextView mState;
        public ItemListView mIinnerListView;
        public View mItem;
        public TextView mGoodName;
        public ImageView skuImg;
        public LinearLayout layout;
        public TextView mSoid;
        public TextView mStyleName;
        public TextView mSkuName;
        public TextView mPrice;
        public TextView mCount;

        public GroupHolder(View convertView) {
            mCircleView = convertView.findViewById(R.id.layout_ordercenter_item_circle);
            mState = convertView.findViewById(R.id.layout_ordercenter_item_state);
            mIinnerListView = convertView.findViewById(R.id.layout_ordercenter_item_inner_lv);
            mCircleView.setOnClickListener(OrderListAdapter.this);
            ViewUtil.setLeftBtnImg(mCircleView, 20);
        }
    }

    class ChildHolder {
        public LinearLayout layout;
        public ImageView skuImg;
        public TextView mGoodName;
        public TextView mStyleName;
        public TextView mSkuName;
        public TextView mPrice;
        public TextView mCount;
        public TextView mSoid;
        public TextView mState;
        public TextView specText;
        public TextView mGoodStatus, mTvGift;
        public LinearLayout mLlBelowContent;
        public TextView mTvOrderNum, mTvShouldPay, mTvPaid;


        /**
         * Looks up every child-row view once, including the footer block and its three text views.
         */
        public ChildHolder(View convertView) {
            layout = convertView.findViewById(R.id.layout_ordercenter_item);

            skuImg = convertView.findViewById(R.id.layout_ordercenter_item_iv);
            mGoodName = convertView.findViewById(R.id.layout_ordercenter_item_goodname);
            mStyleName = convertView.findViewById(R.id.layout_ordercenter_item_stylename);
            mSkuName = convertView.findViewById(R.id.layout_ordercenter_item_skuname);
            mPrice = convertView.findViewById(R.id.layout_ordercenter_item_price);
            mCount = convertView.findViewById(R.id.layout_ordercenter_item_count);
            specText = convertView.findViewById(R.id.layout_ordercenter_item_spec);
            mGoodStatus = convertView.findViewById(R.id.layout_ordercenter_item_status);
            mTvGift = convertView.findViewById(R.id.tv_gift);
            mLlBelowContent = convertView.findViewById(R.id.ll_below_content);
            mTvOrderNum = convertView.findViewById(R.id.tv_order_num);
            mTvShouldPay = convertView.findViewById(R.id.tv_order_should_pay);
            mTvPaid = convertView.findViewById(R.id.tv_order_paid);
        }
    }

    /**
     * Fired after each toggle handled by onClick; the listener can then call getSelectedItemPos.
     */
    public interface OnCheckStatuChangedListener {
        public void onCheckStatuChanged();
    }

    public void setOnCheckStatuChangedListener(OnCheckStatuChangedListener listener) {
        onCheckStatuChangedListener = listener;
    }

}
