/*
 * Shows purchase SKUs waiting to be checked in a RecyclerView, grouped under one header row per
 * run of consecutive SKUs from the same supplier. mSourceDate keeps the groups in display order,
 * and mList is the flat row list the view actually draws: each header is followed by its SKU rows
 * unless the group is collapsed. Selection flags and check quantities live on the beans
 * themselves, so a header, its skuList and the rows in mList all share the same objects.
 * refreshData replaces everything and appendData merges the next page. Every selection or quantity
 * change ends in selectChanged, which rebuilds the selected-SKU list and reports the totals to the
 * listener.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supply.bean.P2DPurchaseHeaderBean;
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchaseListBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.adapter.DataWrapperViewHolder;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jaltador.small.Small;

public class P2DPurchaseListCheckAdapter extends RecyclerView.Adapter<DataWrapperViewHolder> {
    /**
     * Row types stored in each DataWrapperItem and returned by getItemViewType; onCreateViewHolder
     * builds an item row for any value other than VIEW_TYPE_HEAD.
     */
    public static final int VIEW_TYPE_HEAD = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    private final MobileBaseActivity mContext;
    /**
     * Supplier groups in display order, including collapsed ones; appendData reads its last entry
     * to decide whether a new page continues that supplier.
     */
    private final List<P2DPurchaseHeaderBean> mSourceDate = new ArrayList<>();
    /**
     * Rows currently laid out, in display order; the SKUs of a collapsed group are absent here and
     * only reachable through their header's skuList.
     */
    private final List<DataWrapperItem> mList = new ArrayList<>();
    /**
     * Rebuilt from scratch by every selectChanged call, so it only reflects the state at the last
     * recompute.
     */
    private final List<P2DPurchaseListBean.P2DSkuInfo> mSelectSku = new ArrayList<>();
    private OnItemClickListener mListener;
    /**
     * Recomputed by selectChanged and flipped by selectAll, so selectAll toggles relative to the
     * last computed state rather than a separate user setting.
     */
    private boolean isAllSelect;
    /**
     * Collapse state given to groups as they are created; groups already shown keep their own
     * localIsShrink.
     */
    private boolean isShrink;
    private boolean isHasPriceRole;

    public P2DPurchaseListCheckAdapter(MobileBaseActivity context, OnItemClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Only affects groups built afterwards; shrinkChanged is the call that also re-lays out the
     * existing rows.
     */
    public void setShrink(boolean shrink) {
        isShrink = shrink;
    }

    public void setHasPriceRole(boolean isHasPriceRole) {
        this.isHasPriceRole = isHasPriceRole;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }


    /**
     * Returns the live list, which the next selectChanged clears and refills.
     */
    public List<P2DPurchaseListBean.P2DSkuInfo> getSelectData() {
        return mSelectSku;
    }

    /**
     * Regroups the page, replaces both lists, and gives every group the current default collapse
     * state before its rows are emitted.
     */
    public void refreshData(List<P2DPurchaseListBean.P2DSkuInfo> data) {
        List<P2DPurchaseHeaderBean> list = transformData(data);

        mSourceDate.clear();
        mSourceDate.addAll(list);

        mList.clear();
        for (P2DPurchaseHeaderBean headerBean : list) {
            headerBean.localIsShrink = isShrink;
            mList.add(new DataWrapperItem(P2DPurchaseListCheckAdapter.VIEW_TYPE_HEAD, headerBean));
            // A collapsed group contributes only its header row; its SKUs stay reachable through
            // skuList.
            if (!headerBean.localIsShrink && !CommonUtil.isEmptyList(headerBean.skuList)) {
                for (P2DPurchaseListBean.P2DSkuInfo skuInfo : headerBean.skuList) {
                    mList.add(new DataWrapperItem(P2DPurchaseListCheckAdapter.VIEW_TYPE_ITEM, skuInfo));
                }
            }
        }
        // Totals are recomputed after the rows are rebuilt, because selectChanged walks mList.
        notifyDataSetChanged();
        selectChanged();
    }

    /**
     * Adds a further page; an empty page returns before any notification or recompute.
     */
    public void appendData(List<P2DPurchaseListBean.P2DSkuInfo> data) {
        List<P2DPurchaseHeaderBean> list = transformData(data);
        if (CommonUtil.isEmptyList(list)) {
            return;
        }

        // the first appended group may continue the last supplier already shown
        P2DPurchaseHeaderBean lastBean = mSourceDate.isEmpty() ? null : mSourceDate.get(mSourceDate.size() - 1);
        for (int i = 0; i < list.size(); i++) {
            P2DPurchaseHeaderBean headerBean = list.get(i);
            // Only the first new group can merge, and only when its supplierId matches the last
            // shown group; for example, a shown list ending with supplier 7 and a page starting 7,
            // 7, 9 adds two SKUs to the existing 7 group and a new header for 9.
            if (i == 0 && lastBean != null && headerBean.supplierId == lastBean.supplierId) {
                lastBean.skuList.addAll(headerBean.skuList);
                lastBean.waitCheckNum += headerBean.waitCheckNum;
                // The merged group is the last one, so appending its new rows at the end of mList
                // keeps them directly after its existing rows.
                if (!lastBean.localIsShrink) {
                    for (P2DPurchaseListBean.P2DSkuInfo skuInfo : headerBean.skuList) {
                        mList.add(new DataWrapperItem(P2DPurchaseListCheckAdapter.VIEW_TYPE_ITEM, skuInfo));
                    }
                }
                // A fully selected supplier stays fully selected: the incoming SKUs are marked
                // selected to match the header.
                if (lastBean.localIsSelect) {
                    for (P2DPurchaseListBean.P2DSkuInfo skuInfo : headerBean.skuList) {
                        skuInfo.localIsSelect = true;
                    }
                    mSelectSku.addAll(headerBean.skuList);
                }
            } else {
                // A non-merged group is added as a new group, with its collapse state and rows
                // handled the same way as in refreshData.
                mSourceDate.add(headerBean);
                headerBean.localIsShrink = isShrink;
                mList.add(new DataWrapperItem(P2DPurchaseListCheckAdapter.VIEW_TYPE_HEAD, headerBean));
                if (!headerBean.localIsShrink && !CommonUtil.isEmptyList(headerBean.skuList)) {
                    for (P2DPurchaseListBean.P2DSkuInfo skuInfo : headerBean.skuList) {
                        mList.add(new DataWrapperItem(P2DPurchaseListCheckAdapter.VIEW_TYPE_ITEM, skuInfo));
                    }
                }
            }
        }
        notifyDataSetChanged();
        selectChanged();
    }

    /**
     * Groups runs of consecutive SKUs by supplierId, so a repeated supplier that is not adjacent
     * gets separate groups; for example, suppliers A, A, B, A give three headers: A with two SKUs,
     * then B, then A with one.
     */
    private ArrayList<P2DPurchaseHeaderBean> transformData(List<P2DPurchaseListBean.P2DSkuInfo> data) {
        ArrayList<P2DPurchaseHeaderBean> list = new ArrayList<>();
        P2DPurchaseHeaderBean current = null;
        for (P2DPurchaseListBean.P2DSkuInfo bean : data) {
            if (current == null || current.supplierId != bean.supplierId) {
                current = new P2DPurchaseHeaderBean();
                current.skuList = new ArrayList<>();
                current.supplierId = bean.supplierId;
                current.supplierName = bean.supplierName;
                list.add(current);
            }
            // The header count is the sum of each SKU's waitCount; for example, waitCounts 3 and 5
            // give a header showing 8.
            current.waitCheckNum += bean.waitCount;
            current.skuList.add(bean);
        }
        return list;
    }

    /**
     * Clears selection on every row in mList and sets check quantities back to zero, then reports
     * the emptied totals.
     */
    public void reset() {
        for (DataWrapperItem dataWrapperItem : mList) {
            if (dataWrapperItem.type == P2DPurchaseListCheckAdapter.VIEW_TYPE_HEAD) {
                P2DPurchaseHeaderBean headerBean = (P2DPurchaseHeaderBean) dataWrapperItem.data;
                headerBean.localIsSelect = false;
            } else {
                P2DPurchaseListBean.P2DSkuInfo skuInfo = (P2DPurchaseListBean.P2DSkuInfo) dataWrapperItem.data;
                skuInfo.localIsSelect = false;
                skuInfo.localCheckNum = 0;
            }
        }
        notifyDataSetChanged();
        selectChanged();
    }

    /**
     * Applies server results after a check: all selections and entered quantities in mList are
     * cleared, then matching SKUs take the new waiting and waiting-to-print counts. Null or empty
     * input returns early and leaves selection untouched.
     */
    public void updateCheckData(List<P2DPurchaseListBean.P2DSkuInfo> data) {
        if (CommonUtil.isEmptyList(data)) {
            return;
        }

        for (DataWrapperItem dataWrapperItem : mList) {
            if (dataWrapperItem.type == P2DPurchaseListCheckAdapter.VIEW_TYPE_HEAD) {
                P2DPurchaseHeaderBean headerBean = (P2DPurchaseHeaderBean) dataWrapperItem.data;
                headerBean.localIsSelect = false;
            } else {
                P2DPurchaseListBean.P2DSkuInfo skuInfo = (P2DPurchaseListBean.P2DSkuInfo) dataWrapperItem.data;
                skuInfo.localCheckNum = 0;
                skuInfo.localIsSelect = false;
            }
        }

        for (P2DPurchaseListBean.P2DSkuInfo originSkuInfo : data) {
            // Every group is searched, since the same supplierId can appear in more than one group
            // when its SKUs were not adjacent.
            for (P2DPurchaseHeaderBean headerBean : mSourceDate) {
                if (headerBean.supplierId == originSkuInfo.supplierId) {
                    for (P2DPurchaseListBean.P2DSkuInfo skuInfo : headerBean.skuList) {
                        // SKUs are matched by skuId ignoring case, within groups of the same
                        // supplier.
                        if (StringUtil.equalsIgnoreCase(skuInfo.skuId, originSkuInfo.skuId)) {
                            // The header count moves by the difference, which keeps it equal to
                            // the sum of its SKUs' waitCount; for example, header 10 with a SKU
                            // going from 4 to 1 becomes 10 - (4 - 1) = 7.
                            headerBean.waitCheckNum -= (skuInfo.waitCount - originSkuInfo.waitCount);
                            skuInfo.waitCount = originSkuInfo.waitCount;
                            skuInfo.waitPrintCount = originSkuInfo.waitPrintCount;
                            // Leaves only this group's SKU loop; other groups of the same supplier
                            // are still searched.
                            break;
                        }
                    }
                }
            }
        }

        notifyDataSetChanged();
        selectChanged();
    }

    /**
     * Selects everything or clears everything, depending on the previous computed state.
     */
    public void selectAll() {
        isAllSelect = !isAllSelect;
        for (DataWrapperItem dataWrapperItem : mList) {
            if (dataWrapperItem.type == P2DPurchaseListCheckAdapter.VIEW_TYPE_HEAD) {
                P2DPurchaseHeaderBean headerBean = (P2DPurchaseHeaderBean) dataWrapperItem.data;
                headerBean.localIsSelect = isAllSelect;
                // A header's whole skuList is set, so SKUs hidden in a collapsed group follow the
                // header even though they have no row.
                for (P2DPurchaseListBean.P2DSkuInfo skuInfo : headerBean.skuList) {
                    skuInfo.localIsSelect = isAllSelect;
                }
            } else {
                P2DPurchaseListBean.P2DSkuInfo skuInfo = (P2DPurchaseListBean.P2DSkuInfo) dataWrapperItem.data;
                skuInfo.localIsSelect = isAllSelect;
            }
        }
        notifyDataSetChanged();
        selectChanged();
    }

    /**
     * Recomputes the selected SKUs, the total quantity, the total price and whether everything is
     * selected, then notifies the listener.
     */
    private void selectChanged() {
        boolean allSelected = true;
        int checkedNum = 0;
        String checkedPrice = "0";

        // An empty list never counts as all selected, so the select-all state is off when there is
        // nothing to show.
        if (mList.isEmpty()) {
            allSelected = false;
        }

        mSelectSku.clear();
        for (DataWrapperItem item : mList) {
            if (item.type == P2DPurchaseListCheckAdapter.VIEW_TYPE_ITEM) {
                P2DPurchaseListBean.P2DSkuInfo skuInfo = (P2DPurchaseListBean.P2DSkuInfo) item.data;
                if (skuInfo.localIsSelect) {
                    checkedNum += skuInfo.localCheckNum;
                    // Each selected SKU adds costPrice times localCheckNum through CurrencyUtil's
                    // string helpers; for example, 2.5 × 3 and 1 × 2 give checkedNum 5 and a price
                    // total of 9.5.
                    checkedPrice = CurrencyUtil.addBigDecimal(checkedPrice, CurrencyUtil.multiplyBigDecimal(skuInfo.costPrice, String.valueOf(skuInfo.localCheckNum)));
                    mSelectSku.add(skuInfo);
                } else {
                    allSelected = false;
                }
            } else {
                P2DPurchaseHeaderBean headerBean = (P2DPurchaseHeaderBean) item.data;
                if (!headerBean.localIsSelect) {
                    allSelected = false;
                }
                // A collapsed group has no SKU rows in mList, so a selected collapsed header adds
                // all of its SKUs here instead.
                if (headerBean.localIsShrink && headerBean.localIsSelect) {
                    for (P2DPurchaseListBean.P2DSkuInfo skuInfo : headerBean.skuList) {
                        checkedNum += skuInfo.localCheckNum;
                        checkedPrice = CurrencyUtil.addBigDecimal(checkedPrice, CurrencyUtil.multiplyBigDecimal(skuInfo.costPrice, String.valueOf(skuInfo.localCheckNum)));
                        mSelectSku.add(skuInfo);
                    }
                }
            }
        }
        // Stored so that the next selectAll call toggles from what is actually selected.
        isAllSelect = allSelected;
        if (mListener != null) {
            mListener.onSelectChanged(checkedNum, checkedPrice, allSelected);
        }
    }

    /**
     * Collapses or expands every group at once and sets the default for groups created later.
     */
    public void shrinkChanged(boolean isShrink) {
        this.isShrink = isShrink;
        if (isShrink) {
            Iterator<DataWrapperItem> iterator = mList.iterator();
            while (iterator.hasNext()) {
                DataWrapperItem item = iterator.next();
                if (item.type == P2DPurchaseListCheckAdapter.VIEW_TYPE_HEAD) {
                    P2DPurchaseHeaderBean headerBean = (P2DPurchaseHeaderBean) item.data;
                    headerBean.localIsShrink = true;
                } else {
                    // Collapsing removes every SKU row through the iterator; modifying mList
                    // directly inside the loop would fail the iteration.
                    iterator.remove();
                }
            }
        } else {
            // Expanding walks by index because rows are inserted while walking; groups already
            // expanded are left alone.
            int index = 0;
            while (index < mList.size()) {
                DataWrapperItem item = mList.get(index);
                if (item.type == P2DPurchaseListCheckAdapter.VIEW_TYPE_HEAD) {
                    P2DPurchaseHeaderBean headerBean = (P2DPurchaseHeaderBean) item.data;
                    if (headerBean.localIsShrink) {
                        headerBean.localIsShrink = false;
                        // Inserting from the last SKU to the first, each at index + 1, leaves them
                        // in their original order after the header.
                        for (int i = headerBean.skuList.size() - 1; i >= 0; i--) {
                            mList.add(index + 1, new DataWrapperItem(P2DPurchaseListCheckAdapter.VIEW_TYPE_ITEM, headerBean.skuList.get(i)));
                        }
                    }
                }
                // The index then steps through the newly inserted SKU rows, which are not headers
                // and are skipped.
                index++;
            }
        }
        // Totals are not recomputed here; only the layout changes.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DataWrapperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == P2DPurchaseListCheckAdapter.VIEW_TYPE_HEAD) {
            return new HeadHolder(LayoutInflater.from(mContext).inflate(R.layout.item_p2d_purchase_check_header, parent, false));
        } else {
            return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_p2d_purchase_check_content, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DataWrapperViewHolder holder, int position) {
        // Each holder casts the wrapped data itself and ignores data of the wrong type.
        holder.bindData(mList.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Receives the total quantity, the price total as a decimal string and whether every row is
     * selected.
     */
    public interface OnItemClickListener {
        void onSelectChanged(int checkedNum, @NonNull String checkedPrice, boolean isSelectAll);
    }

    /**
     * Header row: shows the supplier and its waiting count, toggles selection for the whole group
     * and collapses or expands it.
     */
    public class HeadHolder extends DataWrapperViewHolder {
        private ImageView ivSupplierSelect;
        private TextView tvSupplierName;
        private TextView tvUnCheckNum;
        private ImageView ivExpend;
        private LinearLayout llExpend;

        public HeadHolder(@NonNull View itemView) {
            super(itemView);
            this.tvSupplierName = itemView.findViewById(R.id.tv_supplier_name);
            this.tvUnCheckNum = itemView.findViewById(R.id.tv_un_check_num);
            this.ivSupplierSelect = itemView.findViewById(R.id.iv_supplier_select);
            this.ivExpend = itemView.findViewById(R.id.iv_supplier_expend);
            this.llExpend = itemView.findViewById(R.id.ll_supplier_expend);
        }

        @Override
        public void bindData(DataWrapperItem data, int position) {
            super.bindData(data);
            if (data.data instanceof P2DPurchaseHeaderBean) {
                P2DPurchaseHeaderBean headerBean = (P2DPurchaseHeaderBean) data.data;
                tvSupplierName.setText(headerBean.supplierName);
                tvUnCheckNum.setText(String.valueOf(headerBean.waitCheckNum));
                ivSupplierSelect.setImageResource(headerBean.localIsSelect ? R.drawable.ico_statusok
                        : R.drawable.ico_status_cancel);
                // The arrow points sideways (-90 degrees) when the group is collapsed and down
                // when expanded.
                ivExpend.setRotation(headerBean.localIsShrink ? -90 : 0);

                ivSupplierSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling a header sets every SKU in its group, hidden ones included.
                        headerBean.localIsSelect = !headerBean.localIsSelect;
                        for (P2DPurchaseListBean.P2DSkuInfo skuInfo : headerBean.skuList) {
                            skuInfo.localIsSelect = headerBean.localIsSelect;
                        }
                        ivSupplierSelect.setImageResource(headerBean.localIsSelect ? R.drawable.ico_statusok
                                : R.drawable.ico_status_cancel);
                        // A full redraw is needed so the SKU rows of this group show their new
                        // selection icons.
                        notifyDataSetChanged();
                        selectChanged();
                    }
                });

                llExpend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured at bind time is only valid because every change to
                        // mList is followed by notifyDataSetChanged, which rebinds all rows.
                        headerBean.localIsShrink = !headerBean.localIsShrink;
                        if (headerBean.localIsShrink) {
                            Iterator<DataWrapperItem> wrapperItemIterator = mList.iterator();
                            while (wrapperItemIterator.hasNext()) {
                                DataWrapperItem dataWrapperItem = wrapperItemIterator.next();
                                // SKU rows are matched by supplierId rather than by position.
                                if (dataWrapperItem.type == P2DPurchaseListCheckAdapter.VIEW_TYPE_ITEM
                                        && ((P2DPurchaseListBean.P2DSkuInfo) dataWrapperItem.data).supplierId == headerBean.supplierId) {
                                    wrapperItemIterator.remove();
                                }
                            }
                        } else {
                            // Same reverse insertion as in shrinkChanged, so the rows appear after
                            // this header in skuList order.
                            for (int i = headerBean.skuList.size() - 1; i >= 0; i--) {
                                mList.add(position + 1, new DataWrapperItem(P2DPurchaseListCheckAdapter.VIEW_TYPE_ITEM, headerBean.skuList.get(i)));
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * SKU row: shows stock and price details, edits the check quantity and toggles selection for
     * the SKU.
     */
    public class ItemHolder extends DataWrapperViewHolder {
        private ImageView ivSelect;
        private ImageView ivIcon;
        private TextView tvIid;
        private TextView tvSkuId;
        private TextView tvPropertiesValue;
        private TextView tvUnCheckNum;
        private TextView tvCheckedNotPrintNum;
        private TextView tvCheckNum;
        private ImageView ivSub;
        private ImageView ivAdd;
        private LinearLayout llPurchasePrice;
        private TextView tvPurchasePrice;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            this.tvIid = itemView.findViewById(R.id.tv_iid);
            this.ivSelect = itemView.findViewById(R.id.iv_sku_select);
            this.ivIcon = itemView.findViewById(R.id.iv_sku_icon);
            this.tvSkuId = itemView.findViewById(R.id.tv_sku_id);
            this.tvPropertiesValue = itemView.findViewById(R.id.tv_properties_value);
            this.tvCheckedNotPrintNum = itemView.findViewById(R.id.tv_checked_not_print);
            this.tvUnCheckNum = itemView.findViewById(R.id.tv_un_check_num);
            this.tvCheckNum = itemView.findViewById(R.id.tv_edit_num);
            this.ivSub = itemView.findViewById(R.id.iv_sub);
            this.ivAdd = itemView.findViewById(R.id.iv_add);
            this.tvPurchasePrice = itemView.findViewById(R.id.tv_purchase_price);
            this.llPurchasePrice = itemView.findViewById(R.id.ll_cost_price);

        }

        @Override
        public void bindData(DataWrapperItem data, int position) {
            super.bindData(data);
            if (data.data instanceof P2DPurchaseListBean.P2DSkuInfo) {
                P2DPurchaseListBean.P2DSkuInfo bean = (P2DPurchaseListBean.P2DSkuInfo) data.data;
                ivSelect.setImageResource(bean.localIsSelect ? R.drawable.ico_statusok : R.drawable.ico_status_cancel);

                tvIid.setText(bean.iId);
                tvSkuId.setText(bean.skuId);
                tvPropertiesValue.setText(bean.propertiesValue);
                tvCheckedNotPrintNum.setText(String.valueOf(bean.waitPrintCount));
                // The cost price row is shown only when setHasPriceRole was given true.
                llPurchasePrice.setVisibility(isHasPriceRole ? View.VISIBLE : View.GONE);
                tvPurchasePrice.setText(CurrencyUtil.getCurrencyFormat(bean.costPrice));
                tvUnCheckNum.setText(String.valueOf(bean.waitCount));
                SkuImageLoader.gotoShowImgActUrl(Small.getContext(), bean.pic, ivIcon, false);
                // The quantity shown is the locally entered check count, which starts at zero
                // after reset or updateCheckData.
                tvCheckNum.setText(String.valueOf(bean.localCheckNum));

                ivSub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sub(tvCheckNum, bean, true);
                    }
                });

                ivAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        add(tvCheckNum, bean, true);
                    }
                });

                tvCheckNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUpdateSkuDialog(bean);
                    }
                });

                ivSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon is updated in place, so no full redraw is needed for this row
                        // itself.
                        bean.localIsSelect = !bean.localIsSelect;
                        ivSelect.setImageResource(bean.localIsSelect ? R.drawable.ico_statusok
                                : R.drawable.ico_status_cancel);
                        // The header is synced before totals are recomputed, since selectChanged
                        // reads the header flags.
                        checkSupplierSelect(bean);
                        selectChanged();
                    }
                });
            }
        }

        /**
         * Marks the SKU's header selected exactly when every SKU in its group is selected; for
         * example, deselecting one of three SKUs clears the header flag.
         */
        private void checkSupplierSelect(P2DPurchaseListBean.P2DSkuInfo skuInfo) {
            for (DataWrapperItem item : mList) {
                if (item.type == P2DPurchaseListCheckAdapter.VIEW_TYPE_HEAD) {
                    P2DPurchaseHeaderBean headerBean = (P2DPurchaseHeaderBean) item.data;
                    if (headerBean.supplierId == skuInfo.supplierId) {
                        boolean hasAll = true;
                        for (P2DPurchaseListBean.P2DSkuInfo checkSkuInfo : headerBean.skuList) {
                            if (!checkSkuInfo.localIsSelect) {
                                hasAll = false;
                                break;
                            }
                        }
                        // Redraws only when the header flag actually changed.
                        if (headerBean.localIsSelect != hasAll) {
                            headerBean.localIsSelect = hasAll;
                            notifyDataSetChanged();
                        }
                        // Stops at the first header with this supplierId; other groups of the same
                        // supplier are not updated.
                        break;
                    }
                }
            }
        }

        /**
         * Decrements the number shown in the given TextView, reading it from the text rather than
         * from the bean.
         */
        private void sub(TextView qtyNum, P2DPurchaseListBean.P2DSkuInfo skuInfo, boolean isSave) {
            int num = StringUtil.toInt(qtyNum.getText().toString()) - 1;
            qtyNum.setText(String.valueOf(num));
            // isSave is false when called from the dialog, so the bean changes only when the
            // dialog is confirmed.
            if (isSave) {
                skuInfo.localCheckNum = num;
                // Totals include only selected SKUs, so an unselected SKU needs no recompute.
                if (skuInfo.localIsSelect) {
                    selectChanged();
                }
            }
        }

        /**
         * Same as sub, in the other direction: increments the number shown and stores it only when
         * isSave is true.
         */
        private void add(TextView qtyNum, P2DPurchaseListBean.P2DSkuInfo skuInfo, boolean isSave) {
            int num = StringUtil.toInt(qtyNum.getText().toString()) + 1;
            qtyNum.setText(String.valueOf(num));
            if (isSave) {
                skuInfo.localCheckNum = num;
                if (skuInfo.localIsSelect) {
                    selectChanged();
                }
            }
        }

        /**
         * Opens a dialog to type the check quantity; its plus and minus buttons change only the
         * edit field until the confirm button stores the value.
         */
        @SuppressLint("NewApi")
        public void showUpdateSkuDialog(final P2DPurchaseListBean.P2DSkuInfo bean) {
            AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
            ad.setTitle("修改打印数量");

            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update_sku_pq_ex, null);
            ImageView skuAddBtn = (ImageView) view.findViewById(R.id.sku_add_btn);
            ImageView skuSubString = (ImageView) view.findViewById(R.id.sku_substr_btn);

            EditText priceEdit = view.findViewById(R.id.item_sku_price);
            final EditText qtyEdit = view.findViewById(R.id.item_sku_qty_edit);
            ((View) priceEdit.getParent()).setVisibility(View.GONE);
            qtyEdit.setEnabled(true);
            // The cursor is placed after the current value so the user can edit it directly.
            qtyEdit.setText(String.valueOf(bean.localCheckNum));
            qtyEdit.setSelection(qtyEdit.getText().length());

            ad.setView(view);
            ad.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The typed text is parsed with StringUtil.toInt, then stored on the bean and
                    // shown on this row.
                    int num = StringUtil.toInt(qtyEdit.getText().toString());
                    mContext.hideInputSoft(qtyEdit);
                    dialog.cancel();

                    bean.localCheckNum = num;
                    tvCheckNum.setText(String.valueOf(num));
                    if (bean.localIsSelect) {
                        selectChanged();
                    }
                    mContext.playEnd();
                }
            });

            ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mContext.hideInputSoft(qtyEdit);
                    dialog.cancel();
                }
            });
            ad.setCancelable(true);
            ad.show();

            // The buttons are wired after show(); they act on the dialog's edit field with isSave
            // false.
            skuAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    add(qtyEdit, bean, false);
                }
            });

            skuSubString.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sub(qtyEdit, bean, false);
                }
            });

        }
    }

}
