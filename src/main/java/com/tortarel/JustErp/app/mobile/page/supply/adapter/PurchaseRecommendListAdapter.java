/*
 * Shows purchase recommendations in a RecyclerView, either as a flat list of items (by-SKU mode)
 * or grouped under supplier header rows that can be selected and collapsed. Each incoming flat
 * list is grouped into supplier groups by runs of consecutive equal supplier id and kept in
 * mSourceDate. The visible row list mList is either rebuilt from those groups or extended when
 * more data is appended. Every selection change ends in selectChanged, which rebuilds the selected
 * list, the quantity and cost totals and the all-selected flag, and reports them to the listener.
 * Quantity edits write back into the bean, and totals are recomputed only when that item is
 * selected.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supply.bean.PurchaseRecommendHeaderBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.adapter.DataWrapperViewHolder;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PurchaseRecommendListAdapter extends RecyclerView.Adapter<DataWrapperViewHolder> {
    public static final int VIEW_TYPE_HEAD = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    /**
     * Supplier groups in arrival order. Each group's recommendList holds the same bean objects the
     * item rows point at, so a flag set through a row is seen by its group and the other way
     * round.
     */
    private final List<PurchaseRecommendHeaderBean> mSourceDate = new ArrayList<>();
    /**
     * Rows actually shown. Header rows appear only when not in by-SKU mode. Item rows appear for
     * every group in by-SKU mode, and otherwise only for groups that are not collapsed.
     */
    private final List<DataWrapperItem> mList = new ArrayList<>();
    /**
     * Cleared and refilled on every selectChanged call, so anything added here elsewhere is
     * replaced by that recount.
     */
    private final List<PurchaseRecommendHeaderBean.PurchaseRecommendBean> mSelectRecommend = new ArrayList<>();
    private MobileBaseActivity mContext;
    private PurchaseRecommendListAdapter.OnItemClickListener mListener;
    /**
     * selectAll flips this first, and selectChanged then overwrites it with a recount of the real
     * flags.
     */
    private boolean isAllSelect;
    private boolean isHasPriceRole;
    /**
     * Defaults to true, so headers stay hidden unless setBySku(false) is called before rows are
     * built.
     */
    private boolean isBySku = true;

    public PurchaseRecommendListAdapter(MobileBaseActivity context, PurchaseRecommendListAdapter.OnItemClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setHasPriceRole(boolean hasPriceRole) {
        isHasPriceRole = hasPriceRole;
    }

    public void setBySku(boolean isBySku) {
        this.isBySku = isBySku;
    }

    /**
     * Returns the internal list itself, so the caller sees later selection changes through it.
     */
    public List<PurchaseRecommendHeaderBean.PurchaseRecommendBean> getSelectData() {
        return mSelectRecommend;
    }

    /**
     * Rebuilds rows from the stored groups without regrouping, for example after setBySku switched
     * mode, and reports the selection again.
     */
    public void initByShow() {
        refreshDataInner();
    }

    /**
     * Replaces all groups with ones built from the new flat list; selection and collapse state
     * come from the new beans.
     */
    public void refreshData(List<PurchaseRecommendHeaderBean.PurchaseRecommendBean> sourceData) {
        ArrayList<PurchaseRecommendHeaderBean> tempList = transformData(sourceData);
        mSourceDate.clear();
        mSourceDate.addAll(tempList);
        refreshDataInner();
    }

    /**
     * For each group, adds its header in grouped mode and then its items unless the group is
     * collapsed. Example: group A with 2 items, collapsed, and group B with 1 item give rows
     * [headA, headB, B1] in grouped mode, but [A1, A2, B1] in by-SKU mode, because the collapse
     * flag is ignored there.
     */
    private void refreshDataInner() {
        mList.clear();
        for (PurchaseRecommendHeaderBean temp : mSourceDate) {
            if (!isBySku)
                mList.add(new DataWrapperItem(VIEW_TYPE_HEAD, temp));
            if (!CommonUtil.isEmptyList(temp.recommendList) && (isBySku || !temp.isLocalIsShrink)) {
                for (PurchaseRecommendHeaderBean.PurchaseRecommendBean item : temp.recommendList) {
                    mList.add(new DataWrapperItem(VIEW_TYPE_ITEM, item));
                }
            }
        }
        // Totals are recounted against the new mList, so rows that vanished also drop out of the
        // selection.
        notifyDataSetChanged();
        selectChanged();
    }

    /**
     * Adds a further page of data. Grouping only splits on consecutive runs, so the first new
     * group may continue the supplier of the last existing group.
     */
    public void appendData(List<PurchaseRecommendHeaderBean.PurchaseRecommendBean> sourceData) {
        ArrayList<PurchaseRecommendHeaderBean> appendDataList = transformData(sourceData);
        if (CommonUtil.isEmptyList(appendDataList))
            return;

        // Needs at least one existing group, so a refreshData with data must come first.
        PurchaseRecommendHeaderBean lastSourceData = mSourceDate.get(mSourceDate.size() - 1);
        for (int i = 0; i < appendDataList.size(); i++) {
            PurchaseRecommendHeaderBean addHeader = appendDataList.get(i);
            // Only the first appended group can merge, since later groups continue from other
            // runs. Example: the last group is supplier 7 with qty 5, and the appended items are
            // supplier 7 qty 2 and supplier 9 qty 1. Group 7 becomes qty 7 and gains the new item,
            // and group 9 is added with its own header and row.
            if (i == 0 && addHeader.supplierId == lastSourceData.supplierId) {
                lastSourceData.recommendList.addAll(addHeader.recommendList);
                lastSourceData.qty = DecimalUtil.getShowBigDecimal(DecimalUtil.add(lastSourceData.qty, addHeader.qty));
                // The last group's rows end mList, so appending the merged items at the end keeps
                // them directly under that group.
                if (isBySku || !lastSourceData.isLocalIsShrink) {
                    for (PurchaseRecommendHeaderBean.PurchaseRecommendBean item : addHeader.recommendList) {
                        mList.add(new DataWrapperItem(VIEW_TYPE_ITEM, item));
                    }
                }
                // New items take on the group's selected state, so a fully selected supplier stays
                // fully selected after paging.
                if (lastSourceData.isLocalIsSelect) {
                    for (PurchaseRecommendHeaderBean.PurchaseRecommendBean item : addHeader.recommendList) {
                        item.isLocalSelect = true;
                    }
                    mSelectRecommend.addAll(addHeader.recommendList);
                }
            } else {
                mSourceDate.add(addHeader);
                if (!isBySku)
                    mList.add(new DataWrapperItem(VIEW_TYPE_HEAD, addHeader));
                if (!CommonUtil.isEmptyList(addHeader.recommendList) && (isBySku || !addHeader.isLocalIsShrink)) {
                    for (PurchaseRecommendHeaderBean.PurchaseRecommendBean item : addHeader.recommendList) {
                        mList.add(new DataWrapperItem(VIEW_TYPE_ITEM, item));
                    }
                }
            }
        }
        notifyDataSetChanged();
        selectChanged();
    }


    /**
     * Groups consecutive items with the same supplier_id, taking the name from the first item of
     * each run and summing qty over the run. Example: suppliers [3, 3, 5, 3] give three groups, 3,
     * 5 and 3, because the final 3 is not adjacent to the first run.
     */
    private ArrayList<PurchaseRecommendHeaderBean> transformData(List<PurchaseRecommendHeaderBean.PurchaseRecommendBean> sourceData) {
        PurchaseRecommendHeaderBean headBean = null;
        ArrayList<PurchaseRecommendHeaderBean> result = new ArrayList<>();

        for (PurchaseRecommendHeaderBean.PurchaseRecommendBean item : sourceData) {
            if (headBean == null || headBean.supplierId != item.supplier_id) {
                headBean = new PurchaseRecommendHeaderBean();
                headBean.recommendList = new ArrayList<>();
                headBean.supplierId = item.supplier_id;
                headBean.supplierName = item.supplier;
                result.add(headBean);
            }
            headBean.qty = DecimalUtil.getShowBigDecimal(DecimalUtil.add(headBean.qty, item.qty));
            headBean.recommendList.add(item);
        }
        return result;
    }


    /**
     * Flips isAllSelect and pushes it to every row. Example: if everything is selected the flag is
     * true, so it becomes false and all items are cleared; if only some are selected it becomes
     * true and all are selected. Header rows also set items that have no row because their group
     * is collapsed.
     */
    public void selectAll() {
        isAllSelect = !isAllSelect;
        for (DataWrapperItem item : mList) {
            if (item.type == VIEW_TYPE_HEAD) {
                PurchaseRecommendHeaderBean temp = (PurchaseRecommendHeaderBean) item.data;
                temp.isLocalIsSelect = isAllSelect;
                for (PurchaseRecommendHeaderBean.PurchaseRecommendBean tempItem : temp.recommendList) {
                    tempItem.isLocalSelect = isAllSelect;
                }
            } else {
                ((PurchaseRecommendHeaderBean.PurchaseRecommendBean) item.data).isLocalSelect = isAllSelect;
            }
        }
        notifyDataSetChanged();
        selectChanged();
    }

    /**
     * Walks mList once. Item rows count when selected; a collapsed header adds its selected hidden
     * items, since those have no rows, and expanded groups count through their own rows, so
     * nothing is counted twice. isAllSelect starts true and any unselected item row or header, or
     * an empty list, makes it false.
     */
    private void selectChanged() {
        isAllSelect = true;
        if (mList.isEmpty())
            isAllSelect = false;

        String recommendQty = "0";
        String recommendTotal = "0";
        mSelectRecommend.clear();

        for (DataWrapperItem tempItem : mList) {
            if (tempItem.type == VIEW_TYPE_ITEM) {
                PurchaseRecommendHeaderBean.PurchaseRecommendBean tempData = (PurchaseRecommendHeaderBean.PurchaseRecommendBean) tempItem.data;
                if (tempData.isLocalSelect) {
                    // Example: selected items with qty 2 at cost_price 3.5 and qty 1 at cost_price
                    // 10 give recommendQty 3 and a total of 7 + 10 = 17, before CurrencyUtil
                    // formats it.
                    recommendQty = DecimalUtil.getShowBigDecimal(DecimalUtil.add(recommendQty, tempData.qty));
                    recommendTotal = CurrencyUtil.addBigDecimal(recommendTotal,
                            CurrencyUtil.multiplyBigDecimal(tempData.cost_price, String.valueOf(tempData.qty)));
                    mSelectRecommend.add(tempData);
                } else {
                    isAllSelect = false;
                }
            } else {
                PurchaseRecommendHeaderBean tempData = (PurchaseRecommendHeaderBean) tempItem.data;
                if (!tempData.isLocalIsSelect) {
                    isAllSelect = false;
                }
                if (tempData.isLocalIsShrink) {
                    for (int j = 0; j < tempData.recommendList.size(); j++) {
                        PurchaseRecommendHeaderBean.PurchaseRecommendBean temp = tempData.recommendList.get(j);
                        if (temp.isLocalSelect) {
                            recommendQty = DecimalUtil.getShowBigDecimal(DecimalUtil.add(recommendQty, temp.qty));
                            recommendTotal = CurrencyUtil.addBigDecimal(recommendTotal,
                                    CurrencyUtil.multiplyBigDecimal(temp.cost_price, String.valueOf(temp.qty)));
                            mSelectRecommend.add(temp);
                        }
                    }
                }
            }
        }

        if (mListener != null) {
            // The count argument is the number of selected items, not their summed quantity.
            mListener.onSelectChanged(recommendQty, String.valueOf(mSelectRecommend.size()), recommendTotal, isAllSelect);
        }
    }

    @Override
    public DataWrapperViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // View type VIEW_TYPE_HEAD gets the header layout; any other type gets the item layout.
        if (i == VIEW_TYPE_HEAD) {
            return new PurchaseRecommendListAdapter.HeadHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_purchase_recommend_header, viewGroup, false));
        }
        return new PurchaseRecommendListAdapter.ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_purchase_recommend, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(DataWrapperViewHolder viewHolder, int i) {
        // The position is passed so that a header can insert its items right after itself when
        // expanded.
        viewHolder.bindData(mList.get(i), i);
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public interface OnItemClickListener {
        //选中事件回调
        void onSelectChanged(String recommendQty, String recommendCount, String recommendTotal, boolean isAllSelect);
    }


    /**
     * Binds one supplier group row; its click handlers change the group and mList directly.
     */
    public class HeadHolder extends DataWrapperViewHolder {
        private TextView tvSupplierName;
        private TextView tvRecommendQty;
        private ImageView ivSupplierSelect;
        private ImageView ivExpend;
        private LinearLayout llExpend;

        public HeadHolder(View view) {
            super(view);
            tvSupplierName = view.findViewById(R.id.tv_supplier_name);
            tvRecommendQty = view.findViewById(R.id.tv_recommend_qty);
            ivSupplierSelect = view.findViewById(R.id.iv_supplier_select);
            ivExpend = view.findViewById(R.id.iv_supplier_expend);
            llExpend = view.findViewById(R.id.ll_supplier_expend);
        }

        @Override
        public void bindData(final DataWrapperItem item, final int position) {
            super.bindData(item);
            if (!(item.data instanceof PurchaseRecommendHeaderBean)) {
                return;
            }
            PurchaseRecommendHeaderBean temp = (PurchaseRecommendHeaderBean) item.data;

            // A group with supplier id 0 and no name shows a fixed placeholder label instead of
            // the name.
            if (temp.supplierId == 0 && StringUtil.isEmpty(temp.supplierName)) {
                tvSupplierName.setText("未设置");
            } else {
                tvSupplierName.setText(temp.supplierName);
            }

            tvRecommendQty.setText(String.valueOf(temp.qty));
            ivSupplierSelect.setImageResource(temp.isLocalIsSelect ? R.drawable.ico_statusok : R.drawable.ico_status_cancel);
            // The expand arrow is turned -90 degrees while the group is collapsed.
            ivExpend.setRotation(temp.isLocalIsShrink ? -90 : 0);

            final PurchaseRecommendHeaderBean header = temp;
            ivSupplierSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets every item in the group to the group's new state, including hidden
                    // ones; notifyDataSetChanged then redraws the visible item rows.
                    header.isLocalIsSelect = !header.isLocalIsSelect;
                    for (PurchaseRecommendHeaderBean.PurchaseRecommendBean item : header.recommendList) {
                        item.isLocalSelect = header.isLocalIsSelect;
                    }
                    ivSupplierSelect.setImageResource(header.isLocalIsSelect ? R.drawable.ico_statusok : R.drawable.ico_status_cancel);
                    notifyDataSetChanged();
                    selectChanged();
                }
            });

            // 展开、收起供应商下的商品
            llExpend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapsing removes this group's item rows from mList through the iterator,
                    // because removing inside a for-each loop would throw
                    // ConcurrentModificationException.
                    header.isLocalIsShrink = !header.isLocalIsShrink;
                    if (header.isLocalIsShrink) {
                        Iterator<DataWrapperItem> iterator = mList.iterator();
                        while (iterator.hasNext()) {
                            DataWrapperItem item = iterator.next();
                            if (item.type == VIEW_TYPE_ITEM) {
                                PurchaseRecommendHeaderBean.PurchaseRecommendBean recommendBean = (PurchaseRecommendHeaderBean.PurchaseRecommendBean) item.data;
                                if (header.recommendList.contains(recommendBean)) {
                                    iterator.remove();
                                }
                            }
                        }
                    } else {
                        // Inserts the items in reverse at position + 1, which leaves them in list
                        // order. Example: inserting c, then b, then a, each at position + 1, gives
                        // a, b, c. Every change to mList here is followed by notifyDataSetChanged,
                        // which rebinds the rows with current positions.
                        for (int i = header.recommendList.size() - 1; i >= 0; i--) {
                            mList.add(position + 1, new DataWrapperItem(VIEW_TYPE_ITEM, header.recommendList.get(i)));
                        }
                    }
                    // There is no selectChanged here because the totals do not change: collapsed
                    // items are counted through their header and expanded items through their
                    // rows.
                    notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Binds one recommendation row with its selection toggle, plus and minus buttons, and a tap on
     * the quantity that opens an edit dialog.
     */
    public class ItemHolder extends DataWrapperViewHolder {

        private TextView tvSkuName;
        private ImageView ivSelect;
        private ImageView ivSku;
        private TextView tvIid;
        private TextView tvSkuId;
        private TextView tvPv;
        private TextView tvSupplierName;
        private TextView tvSupplierCode;
        private TextView tvStock;
        private TextView tvPrice;
        public View vPrice;
        private TextView tvPurchasingQty;
        private TextView mTvRecommendQty;
        private ImageView ivAdd;
        private ImageView ivSub;

        public ItemHolder(View view) {
            super(view);
            this.tvSkuName = (TextView) view.findViewById(R.id.item_purchase_sku_name);
            this.ivSelect = (ImageView) view.findViewById(R.id.item_sku_select_btn);
            this.ivSku = (ImageView) view.findViewById(R.id.item_sku_imgview);
            this.tvIid = (TextView) view.findViewById(R.id.item_sku_style_id);
            this.tvSkuId = (TextView) view.findViewById(R.id.item_sku_no);
            this.tvPv = (TextView) view.findViewById(R.id.item_sku_spec);
            this.tvSupplierName = (TextView) view.findViewById(R.id.tv_supplier);
            this.tvSupplierCode = (TextView) view.findViewById(R.id.item_code_supplier);
            this.tvStock = (TextView) view.findViewById(R.id.item_sku_stock);
            this.tvPrice = (TextView) view.findViewById(R.id.item_sku_price);
            this.vPrice = view.findViewById(R.id.layout_price);
            this.tvPurchasingQty = (TextView) view.findViewById(R.id.item_sku_zaitu);
            this.mTvRecommendQty = (TextView) view.findViewById(R.id.item_sku_qty_edit);
            this.ivAdd = (ImageView) view.findViewById(R.id.sku_add_btn);
            this.ivSub = (ImageView) view.findViewById(R.id.sku_substr_btn);
        }

        @Override
        public void bindData(DataWrapperItem item, final int position) {
            super.bindData(item, position);
            // The bean is captured as final so the click listeners below write to the object this
            // row shows.
            final PurchaseRecommendHeaderBean.PurchaseRecommendBean bean = (PurchaseRecommendHeaderBean.PurchaseRecommendBean) item.data;
            tvSkuName.setText(bean.td_name);
            ivSelect.setImageResource(bean.isLocalSelect ? R.drawable.ico_statusok : R.drawable.ico_status_cancel);
            if (StringUtil.isEmpty(bean.pic)) {
                if (!StringUtil.isEmpty(bean.sku_id))
                    PurchaseRecommendListAdapter.this.mContext.gotoShowImgAct(bean.sku_id, ivSku, false);
            } else {
                //传入完整路径
                PurchaseRecommendListAdapter.this.mContext.gotoShowImgActUrl(bean.pic, ivSku, false);
            }

            tvIid.setText(bean.i_id);
            tvSkuId.setText(bean.sku_id);
            tvPv.setText(bean.td_properties_value);
            tvSupplierName.setText(bean.supplier);
            tvSupplierCode.setText(bean.supplier_i_id);
            tvStock.setText(DecimalUtil.getShowBigDecimal(bean.wh_qty));

            // 权限
            vPrice.setVisibility(isHasPriceRole ? View.VISIBLE : View.INVISIBLE);

            //采购单价
            String price = bean.cost_price;
            // An empty cost_price is shown as 0.
            if (StringUtil.isEmpty(price)) {
                price = "0";
            }
            tvPrice.setText("¥" + price);
            tvPurchasingQty.setText(DecimalUtil.getShowBigDecimal(bean.purchasing_qty));

            // The plus and minus buttons read the current value back from this text, so what is
            // shown here is the starting point for each step.
            mTvRecommendQty.setText(DecimalUtil.getShowBigDecimal(bean.qty));

            ivSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PurchaseRecommendListAdapter.ItemHolder.this.sub(mTvRecommendQty, bean, true);
                }
            });

            ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PurchaseRecommendListAdapter.ItemHolder.this.add(mTvRecommendQty, bean, true);
                }
            });

            mTvRecommendQty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUpdateSkuDialog(bean);
                }
            });

            // Updates this row's icon at once, brings the supplier header in line through
            // checkSupplierSelect, and then recounts the totals.
            ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bean.isLocalSelect = !bean.isLocalSelect;
                    PurchaseRecommendListAdapter.ItemHolder.this.ivSelect.setImageResource(bean.isLocalSelect ? R.drawable.ico_statusok : R.drawable.ico_status_cancel);
                    checkSupplierSelect(bean);
                    selectChanged();
                }
            });
        }

        /**
         * This stops at the header whose group holds the item. In by-SKU mode there are no
         * header rows, so it does nothing.
         */
        private void checkSupplierSelect(PurchaseRecommendHeaderBean.PurchaseRecommendBean item) {
            for (DataWrapperItem wrapperItem : mList) {
                if (wrapperItem.type == VIEW_TYPE_HEAD) {
                    PurchaseRecommendHeaderBean headerBean = (PurchaseRecommendHeaderBean) wrapperItem.data;
                    if (headerBean.recommendList.contains(item)) {
                        // The header counts as selected only when every item in its group is,
                        // hidden ones included. Example: in a group of 3 with 2 selected,
                        // selecting the third sets the header.
                        boolean isSupplerSelect = true;
                        for (PurchaseRecommendHeaderBean.PurchaseRecommendBean temp : headerBean.recommendList) {
                            if (!temp.isLocalSelect) {
                                isSupplerSelect = false;
                                break;
                            }
                        }

                        // Redraws only when the header flag actually changes, so the header icon
                        // follows.
                        if (headerBean.isLocalIsSelect != isSupplerSelect) {
                            headerBean.isLocalIsSelect = isSupplerSelect;
                            notifyDataSetChanged();
                        }
                        return;
                    }
                }
            }
        }


        /**
         * Subtracts 1 from the shown text and refuses any result of zero or less with an error.
         * Example: "2" becomes "1", but "1" would give "0" and is rejected, so the text stays "1".
         */
        private void sub(TextView etQty, PurchaseRecommendHeaderBean.PurchaseRecommendBean item, boolean isSave) {
            String sQty = etQty.getText().toString();
            String qty = DecimalUtil.getShowBigDecimal(DecimalUtil.subtract(sQty, "1"));

            if (DecimalUtil.smallerAndEqualZero(qty)) {
                DialogJst.showError(PurchaseRecommendListAdapter.this.mContext, "采购数量最少为1", 1);
                return;
            }
            etQty.setText(qty);
            // With isSave false, as used by the dialog, only the field changes, and the bean waits
            // for the confirm button.
            if (isSave) {
                item.qty = qty;
                if (item.isLocalSelect) {
                    PurchaseRecommendListAdapter.this.selectChanged();
                }
            }
        }

        /**
         * Adds 1 to the shown text with no upper bound. With isSave true it stores the result in
         * the bean and recounts totals when the item is selected.
         */
        private void add(TextView etQty, PurchaseRecommendHeaderBean.PurchaseRecommendBean item, boolean isSave) {
            String sQty = etQty.getText().toString();
            String qty = DecimalUtil.getShowBigDecimal(DecimalUtil.add(sQty, "1"));
            etQty.setText(qty);

            if (isSave) {
                item.qty = qty;
                if (item.isLocalSelect) {
                    PurchaseRecommendListAdapter.this.selectChanged();
                }
            }
        }

        /**
         * Opens a dialog with an editable quantity field and its own plus and minus buttons; the
         * price row of that layout is hidden.
         */
        public void showUpdateSkuDialog(final PurchaseRecommendHeaderBean.PurchaseRecommendBean item) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseRecommendListAdapter.this.mContext);
            builder.setTitle("修改打印数量");

            View view = LayoutInflater.from(PurchaseRecommendListAdapter.this.mContext).inflate(R.layout.dialog_update_sku_pq_ex, null);
            final ImageView addButton = view.findViewById(R.id.sku_add_btn);
            final ImageView subButton = view.findViewById(R.id.sku_substr_btn);
            // 采购价格隐藏
            final EditText priceEdit = (EditText) view.findViewById(R.id.item_sku_price);
            final EditText qtyEdit = (EditText) view.findViewById(R.id.item_sku_qty_edit);
            ((View) priceEdit.getParent()).setVisibility(View.GONE);
            qtyEdit.setEnabled(true);
            qtyEdit.setText(item.qty);
            // Puts the cursor after the current quantity so typing continues from it.
            qtyEdit.setSelection(qtyEdit.getText().length());
            builder.setView(view);

            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String qty = qtyEdit.getText().toString();
                    PurchaseRecommendListAdapter.this.mContext.hideInputSoft(qtyEdit);
                    // A value of zero or less shows an error and returns before the bean is
                    // touched.
                    if (DecimalUtil.smallerAndEqualZero(qty)) {
                        DialogJst.showError(PurchaseRecommendListAdapter.this.mContext, "采购数量最少为1", 1);
                        return;
                    }

                    dialog.cancel();

                    item.qty = qty;

                    // The row is not rebound here, so its quantity text is set directly to match
                    // the bean.
                    mTvRecommendQty.setText(qty);

                    if (item.isLocalSelect) {
                        PurchaseRecommendListAdapter.this.selectChanged();
                    }
                    PurchaseRecommendListAdapter.this.mContext.playEnd();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    PurchaseRecommendListAdapter.this.mContext.hideInputSoft(qtyEdit);
                    dialog.cancel();

                }
            });
            builder.setCancelable(true);
            builder.show();

            // The dialog's plus and minus buttons pass isSave false, so they change only the
            // dialog field until the confirm button stores the value.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PurchaseRecommendListAdapter.ItemHolder.this.add(qtyEdit, item, false);
                }
            });
            subButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PurchaseRecommendListAdapter.ItemHolder.this.sub(qtyEdit, item, false);
                }
            });
        }
    }
}
