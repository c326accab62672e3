/*
 * Adapter that shows purchase suppliers and their SKUs as one flat RecyclerView list of header
 * rows, each followed by its SKU rows while it is expanded, and lets the user pick rows and set
 * how many of each SKU to print. refreshData flattens the response beans into mList. The header
 * and SKU beans are shared objects that the selection, collapse and quantity actions change in
 * place. After each selection or quantity change, selectChanged rebuilds the selected-SKU list,
 * the total quantity and the total cost, and reports them through OnItemClickListener.
 * removeIfNeed is run after printing: it subtracts the printed quantities and drops rows that have
 * nothing left to print.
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
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.adapter.DataWrapperViewHolder;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jaltador.small.Small;

public class P2DPurchaseListAdapter extends RecyclerView.Adapter<DataWrapperViewHolder> {

    /**
     * View-type values are stored in DataWrapperItem.type and returned by getItemViewType, which
     * lets onCreateViewHolder choose between HeadHolder and ItemHolder.
     */
    public final static int VIEW_TYPE_HEAD = 0;
    public final static int VIEW_TYPE_ITEM = 1;

    private final MobileBaseActivity mContext;
    /**
     * This is the display order. Each header is directly followed by its SKU rows unless that
     * header is collapsed, and adapter positions index straight into this list.
     */
    private final List<DataWrapperItem> mList = new ArrayList<>();
    /**
     * Rebuilt from scratch by every selectChanged call, so its contents always match the totals
     * last sent to the listener.
     */
    private final List<P2DPurchaseListBean.P2DSkuInfo> mSelectSku = new ArrayList<>();

    /**
     * Read only when an ItemHolder binds, so a change shows after the next notify.
     */
    private boolean isHasPriceRole;
    /**
     * Only sets the collapse state for headers built by the next transformData. shrinkChanged is
     * the call that rebuilds the current list.
     */
    private boolean isShrink;
    /**
     * selectChanged overwrites this flag with the real computed state, so the next selectAll flips
     * from what the user actually sees.
     */
    private boolean isAllSelect;
    private OnItemClickListener mListener;

    public P2DPurchaseListAdapter(MobileBaseActivity context, OnItemClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setShrink(boolean shrink) {
        isShrink = shrink;
    }

    public void setHasPriceRole(boolean hasPriceRole) {
        isHasPriceRole = hasPriceRole;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Returns the live list itself, which the next selectChanged clears and refills.
     */
    public List<P2DPurchaseListBean.P2DSkuInfo> getSelectData() {
        return mSelectSku;
    }

    /**
     * selectChanged runs after the list is replaced so the listener gets totals for the new data
     * at once.
     */
    public void refreshData(List<P2DPurchaseListBean> list) {
        mList.clear();
        mList.addAll(transformData(list));
        notifyDataSetChanged();
        selectChanged();
    }

    /**
     * Turns each supplier into a HEAD entry followed by one ITEM per SKU, or the HEAD alone when
     * collapsed. For example, a supplier with SKUs a and b gives [HEAD, a, b], or just [HEAD] when
     * isShrink is set. The header keeps the same skuList objects that the rows show.
     */
    private ArrayList<DataWrapperItem> transformData(List<P2DPurchaseListBean> list) {
        ArrayList<DataWrapperItem> temp = new ArrayList<>();
        P2DPurchaseHeaderBean headerBean;
        for (P2DPurchaseListBean bean : list) {
            headerBean = new P2DPurchaseHeaderBean(bean.supplierId, bean.supplierName, bean.notPrintedNum, bean.skuList);
            headerBean.localIsShrink = isShrink;
            temp.add(new DataWrapperItem(P2DPurchaseListAdapter.VIEW_TYPE_HEAD, headerBean));
            // A supplier with a null or empty SKU list still gets its header row.
            if (!CommonUtil.isEmptyList(bean.skuList)) {
                for (P2DPurchaseListBean.P2DSkuInfo skuInfo : bean.skuList) {
                    // supplierId is copied onto each SKU because later matching of a row to its
                    // header relies on this field.
                    skuInfo.supplierId = bean.supplierId;//赋上当前供应商ID
                    skuInfo.localPrintNum = skuInfo.notPrintedNum;//默认全部打印，可更改
                    // A header is highlighted when any of its SKUs has isPrintToday set.
                    if (skuInfo.isPrintToday) headerBean.isPrintToday = true;
                    if (!isShrink) temp.add(new DataWrapperItem(P2DPurchaseListAdapter.VIEW_TYPE_ITEM, skuInfo));
                }
            }
        }
        return temp;
    }

    /**
     * Clears selection on every header and SKU row in mList and sets each row's print quantity to
     * 0. SKUs under a collapsed header have no entry in mList and so are not visited.
     */
    public void reset() {
        for (DataWrapperItem item : mList) {
            if (item.type == VIEW_TYPE_HEAD) {
                ((P2DPurchaseHeaderBean) item.data).localIsSelect = false;
            } else {
                ((P2DPurchaseListBean.P2DSkuInfo) item.data).localIsSelect = false;
                ((P2DPurchaseListBean.P2DSkuInfo) item.data).localPrintNum = 0;
            }
        }
        notifyDataSetChanged();
        selectChanged();
    }

    /**
     * After printing, each selected SKU's localPrintNum is taken off its header's unPrintNum and
     * off its own notPrintedNum, and rows that reach zero are removed. Example: header 5, SKU
     * notPrintedNum 3, printed 2 gives header 3, SKU notPrintedNum 1, localPrintNum reset to 1,
     * and the SKU marked printed today.
     */
    public void removeIfNeed() {
        List<P2DPurchaseHeaderBean> needCheck = new ArrayList<>();
        for (P2DPurchaseListBean.P2DSkuInfo skuInfo : mSelectSku) {
            skuInfo.localIsSelect = false;
            P2DPurchaseHeaderBean target = null;
            // The scan restarts from the top for each selected SKU and uses the iterator so rows
            // can be removed while walking the list.
            Iterator<DataWrapperItem> iterator = mList.iterator();
            while (iterator.hasNext()) {
                DataWrapperItem item = iterator.next();
                if (item.type == VIEW_TYPE_HEAD) {
                    P2DPurchaseHeaderBean chooseHeader = (P2DPurchaseHeaderBean) item.data;
                    // Every header the scan passes is deselected, so after printing no header
                    // stays selected.
                    chooseHeader.localIsSelect = false;
                    if (chooseHeader.supplierId == skuInfo.supplierId) {
                        chooseHeader.unPrintNum -= skuInfo.localPrintNum;
                        if (chooseHeader.unPrintNum <= 0) {
                            iterator.remove();
                            // A header removed from the list needs no later printed-today check.
                            needCheck.remove(chooseHeader);
                        } else {
                            if (!needCheck.contains(chooseHeader)) {
                                needCheck.add(chooseHeader);
                            }
                            // A header always comes before its SKU rows, so target holds this
                            // SKU's header by the time its row is reached. If the row is removed,
                            // target is used to also drop the SKU from the header's skuList.
                            target = chooseHeader;
                        }
                    }
                } else if (item.data == skuInfo) {
                    skuInfo.notPrintedNum -= skuInfo.localPrintNum;
                    skuInfo.localPrintNum = skuInfo.notPrintedNum;
                    if (skuInfo.notPrintedNum <= 0) {
                        iterator.remove();
                        if (target != null && target.skuList != null) target.skuList.remove(skuInfo);
                        // Stop scanning for this SKU once its own row has been handled.
                        break;
                    }
                    skuInfo.isPrintToday = true;
                    break;
                }
            }
        }
        //打印后供应商没数量删除，打印后还有剩余的：都置打印，检查供应下的商品是否有需要再次置为false
        for (P2DPurchaseHeaderBean header : needCheck) {
            // The highlight is cleared and then set again only if a remaining SKU of this header
            // was printed today.
            header.isPrintToday = false;//打印后有剩余置为false
            for (P2DPurchaseListBean.P2DSkuInfo skuInfo : header.skuList) {
                if (skuInfo.isPrintToday) {
                    header.isPrintToday = true;
                    break;
                }
            }
        }
        notifyDataSetChanged();
        selectChanged();
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Flips the stored state and applies it to headers, their full skuList (including SKUs
        // hidden by collapse), and the visible rows.
        isAllSelect = !isAllSelect;
        for (DataWrapperItem item : mList) {
            if (item.type == VIEW_TYPE_HEAD) {
                P2DPurchaseHeaderBean chooseHeader = (P2DPurchaseHeaderBean) item.data;
                chooseHeader.localIsSelect = isAllSelect;
                for (P2DPurchaseListBean.P2DSkuInfo skuInfo : chooseHeader.skuList) {
                    skuInfo.localIsSelect = isAllSelect;
                }
            } else ((P2DPurchaseListBean.P2DSkuInfo) item.data).localIsSelect = isAllSelect;
        }
        notifyDataSetChanged();
        selectChanged();
    }

    /**
     * Totals come from selected visible SKU rows plus every SKU of a selected collapsed header,
     * because a collapsed header's SKUs have no rows. allSelect starts true only for a non-empty
     * list, and any unselected header or row clears it. Example: costPrice 2.5 with localPrintNum
     * 4 adds 4 to printNum and 10 to the amount.
     */
    private void selectChanged() {
        boolean allSelect = !mList.isEmpty();
        mSelectSku.clear();
        int printNum = 0;
        // The amount is kept as a decimal string and summed with CurrencyUtil's BigDecimal
        // helpers, starting from zero.
        String printAmount = "0";
        for (DataWrapperItem item : mList) {
            if (item.type == VIEW_TYPE_ITEM) {
                P2DPurchaseListBean.P2DSkuInfo skuInfo = (P2DPurchaseListBean.P2DSkuInfo) item.data;
                if (skuInfo.localIsSelect) {
                    printNum += skuInfo.localPrintNum;
                    String price = CurrencyUtil.multiplyBigDecimal(skuInfo.costPrice, String.valueOf(skuInfo.localPrintNum));
                    printAmount = CurrencyUtil.addBigDecimal(printAmount, price);
                    mSelectSku.add(skuInfo);
                } else allSelect = false;
            } else {
                P2DPurchaseHeaderBean chooseHeader = (P2DPurchaseHeaderBean) item.data;
                if (!chooseHeader.localIsSelect) allSelect = false;
                // A selected collapsed header counts all of its SKUs, whatever each SKU's own flag
                // is.
                if (chooseHeader.localIsShrink && chooseHeader.localIsSelect) {//折叠时才算
                    for (P2DPurchaseListBean.P2DSkuInfo skuInfo : chooseHeader.skuList) {
                        printNum += skuInfo.localPrintNum;
                        String price = CurrencyUtil.multiplyBigDecimal(skuInfo.costPrice, String.valueOf(skuInfo.localPrintNum));
                        printAmount = CurrencyUtil.addBigDecimal(printAmount, price);
                        mSelectSku.add(skuInfo);
                    }
                }
            }
        }
        // This keeps selectAll's next toggle in step with the computed state.
        isAllSelect = allSelect;
        if (mListener != null) mListener.onSelectChanged(printNum, printAmount, allSelect);
    }

    /**
     * 折叠
     */
    public void shrinkChanged(boolean toShrink) {
        // Collapsing drops every SKU row and marks each header collapsed. Expanding puts each
        // collapsed header's SKUs back right after it. Inserting from the last SKU to the first at
        // i + 1 keeps their order: for [a, b], b goes in first and then a, giving header, a, b.
        isShrink = toShrink;
        if (toShrink) {
            Iterator<DataWrapperItem> iterator = mList.iterator();
            while (iterator.hasNext()) {
                DataWrapperItem item = iterator.next();
                if (item.type == VIEW_TYPE_HEAD) ((P2DPurchaseHeaderBean) item.data).localIsShrink = true;
                else iterator.remove();
            }
        } else {
            // mList.size() is re-read on each pass, so rows just inserted are walked too. They are
            // ITEM entries and are skipped.
            for (int i = 0; i < mList.size(); i++) {
                DataWrapperItem item = mList.get(i);
                if (item.type == VIEW_TYPE_HEAD && ((P2DPurchaseHeaderBean) item.data).localIsShrink) {
                    P2DPurchaseHeaderBean chooseHeader = (P2DPurchaseHeaderBean) item.data;
                    chooseHeader.localIsShrink = false;
                    for (int j = chooseHeader.skuList.size() - 1; j >= 0; j--) {
                        mList.add(i + 1, new DataWrapperItem(VIEW_TYPE_ITEM, chooseHeader.skuList.get(j)));
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DataWrapperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEAD) {
            return new HeadHolder(LayoutInflater.from(mContext).inflate(R.layout.item_p2d_purchase_header, parent, false));
        }
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_p2d_purchase_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DataWrapperViewHolder holder, int position) {
        // The position is handed to the holder because HeadHolder's expand listener inserts SKU
        // rows right after it.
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

    public class HeadHolder extends DataWrapperViewHolder {

        private TextView tvSupplierName;
        private TextView tvUnPrintNum;
        private ImageView ivSupplierSelect;
        private ImageView ivExpend;
        private LinearLayout llExpend;
        private LinearLayout llContent;

        public HeadHolder(@NonNull View itemView) {
            super(itemView);
            tvSupplierName = itemView.findViewById(R.id.tv_supplier_name);
            tvUnPrintNum = itemView.findViewById(R.id.tv_un_print_num);
            ivSupplierSelect = itemView.findViewById(R.id.iv_supplier_select);
            ivExpend = itemView.findViewById(R.id.iv_supplier_expend);
            llExpend = itemView.findViewById(R.id.ll_supplier_expend);
            llContent = itemView.findViewById(R.id.ll_content);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bindData(DataWrapperItem item, int position) {
            super.bindData(item);
            if (item.data instanceof P2DPurchaseHeaderBean) {
                P2DPurchaseHeaderBean header = (P2DPurchaseHeaderBean) item.data;
                tvSupplierName.setText(header.supplierName);
                tvUnPrintNum.setText(String.valueOf(header.unPrintNum));
                ivSupplierSelect.setImageResource(header.localIsSelect ? R.drawable.ico_statusok : R.drawable.ico_status_cancel);
                // The arrow is turned -90 degrees while the header is collapsed and left at 0
                // while it is expanded.
                ivExpend.setRotation(header.localIsShrink ? -90f : 0f);
                llContent.setBackgroundResource(header.isPrintToday ? R.color.color_45FFDFAE : R.color.white);
                // Listeners are set again on every bind so they capture this bind's header and
                // position.
                ivSupplierSelect.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onClick(View v) {
                        // Toggling a header applies the same state to every SKU in its skuList.
                        // notifyDataSetChanged then redraws the visible SKU rows before the totals
                        // are recomputed.
                        header.localIsSelect = !header.localIsSelect;
                        for (P2DPurchaseListBean.P2DSkuInfo sku : header.skuList) {
                            sku.localIsSelect = header.localIsSelect;
                        }
                        ivSupplierSelect.setImageResource(header.localIsSelect ? R.drawable.ico_statusok : R.drawable.ico_status_cancel);
                        notifyDataSetChanged();
                        selectChanged();
                    }
                });
                // Expands or collapses this header alone. It uses the position captured at bind
                // time, which stays current because every list change here calls
                // notifyDataSetChanged and so rebinds the rows.
                llExpend.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onClick(View v) {
                        header.localIsShrink = !header.localIsShrink;
                        if (header.localIsShrink) {
                            Iterator<DataWrapperItem> iterator = mList.iterator();
                            while (iterator.hasNext()) {
                                DataWrapperItem item = iterator.next();
                                // A row belongs to this header through the supplierId that
                                // transformData copied onto it.
                                if (item.type == VIEW_TYPE_ITEM && ((P2DPurchaseListBean.P2DSkuInfo) item.data).supplierId == header.supplierId) {
                                    iterator.remove();
                                }
                            }
                        } else {
                            // Inserting in reverse at position + 1 keeps the SKUs in their list
                            // order below the header.
                            for (int i = header.skuList.size() - 1; i >= 0; i--) {
                                mList.add(position + 1, new DataWrapperItem(VIEW_TYPE_ITEM, header.skuList.get(i)));
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    //商品列表
    public class ItemHolder extends DataWrapperViewHolder {

        private TextView tvIid;
        private ImageView ivSelect;
        private ImageView ivIcon;
        private TextView tvSkuId;
        private TextView tvPropertiesValue;
        private TextView tvPurchasePrice;
        private LinearLayout llPurchasePrice;
        private TextView tvUnPrintNum;
        private TextView tvPrintNum;
        private ImageView ivSub;
        private ImageView ivAdd;
        private LinearLayout llContent;

        public ItemHolder(View itemView) {
            super(itemView);
            tvIid = itemView.findViewById(R.id.tv_iid);
            ivSelect = itemView.findViewById(R.id.iv_sku_select);
            ivIcon = itemView.findViewById(R.id.iv_sku_icon);
            tvSkuId = itemView.findViewById(R.id.tv_sku_id);
            tvPropertiesValue = itemView.findViewById(R.id.tv_properties_value);
            tvPurchasePrice = itemView.findViewById(R.id.tv_purchase_price);
            llPurchasePrice = itemView.findViewById(R.id.ll_cost_price);
            tvUnPrintNum = itemView.findViewById(R.id.tv_un_print_num);
            tvPrintNum = itemView.findViewById(R.id.tv_edit_num);
            ivSub = itemView.findViewById(R.id.iv_sub);
            ivAdd = itemView.findViewById(R.id.iv_add);
            llContent = itemView.findViewById(R.id.ll_content);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bindData(DataWrapperItem item, int position) {
            super.bindData(item);
            if (item.data instanceof P2DPurchaseListBean.P2DSkuInfo) {
                P2DPurchaseListBean.P2DSkuInfo bean = (P2DPurchaseListBean.P2DSkuInfo) item.data;
                tvIid.setText(bean.iId);
                tvSkuId.setText(bean.skuId);
                tvPropertiesValue.setText(bean.propertiesValue);
                // The purchase-price row is shown only when the price role is set.
                llPurchasePrice.setVisibility(isHasPriceRole ? View.VISIBLE : View.GONE);
                tvPurchasePrice.setText(CurrencyUtil.getCurrencyFormat(bean.costPrice));
                llContent.setBackgroundResource(bean.isPrintToday ? R.color.color_45FFDFAE : R.color.white);
                ivSelect.setImageResource(bean.localIsSelect ? R.drawable.ico_statusok : R.drawable.ico_status_cancel);
                SkuImageLoader.gotoShowImgActUrl(Small.getContext(), bean.pic, ivIcon, false);
                tvUnPrintNum.setText(String.valueOf(bean.notPrintedNum));
                tvPrintNum.setText(String.valueOf(bean.localPrintNum));
                // Each click listener captures this bind's bean. sub and add read the displayed
                // count and, when they accept it, store it on the bean.
                ivSub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sub(tvPrintNum, bean, true);
                    }
                });
                ivAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        add(tvPrintNum, bean, true);
                    }
                });
                tvPrintNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUpdateSkuDialog(bean);
                    }
                });
                // The header's select state is synced before selectChanged runs, so the
                // all-selected flag it reports already reflects the header.
                ivSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bean.localIsSelect = !bean.localIsSelect;
                        ivSelect.setImageResource(bean.localIsSelect ? R.drawable.ico_statusok : R.drawable.ico_status_cancel);
                        checkSupplierSelect(bean);
                        selectChanged();
                    }
                });
            }
        }

        /**
         * Finds the first header with this SKU's supplierId and selects it only if all its SKUs
         * are selected. It redraws only when that state actually changes.
         */
        @SuppressLint("NotifyDataSetChanged")
        private void checkSupplierSelect(P2DPurchaseListBean.P2DSkuInfo skuInfo) {
            for (DataWrapperItem it : mList) {
                if (it.type == VIEW_TYPE_HEAD) {
                    P2DPurchaseHeaderBean data = (P2DPurchaseHeaderBean) it.data;
                    if (data.supplierId == skuInfo.supplierId) {
                        boolean allSelect = true;
                        for (P2DPurchaseListBean.P2DSkuInfo s : data.skuList) {
                            if (!s.localIsSelect) {
                                allSelect = false;
                                break;
                            }
                        }
                        if (data.localIsSelect != allSelect) {
                            data.localIsSelect = allSelect;
                            notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Works from the field's text rather than the bean, so it also serves the dialog's
         * quantity field. With apply false only the text changes. The value cannot go below 1:
         * text "1" gives 0 and is rejected with a toast.
         */
        private void sub(TextView textView, P2DPurchaseListBean.P2DSkuInfo bean, boolean apply) {
            String value = textView.getText().toString();
            int num = StringUtil.toInt(value) - 1;
            if (num < 1) {
                ToastUtil.getInstance().showToast("打印数量至少为1");
                return;
            }
            textView.setText(String.valueOf(num));
            // Totals only need recomputing when this SKU is selected, because an unselected row
            // adds nothing to them.
            if (apply) {
                bean.localPrintNum = num;
                //重算
                if (bean.localIsSelect) selectChanged();
            }
        }

        /**
         * The value cannot go above notPrintedNum: with notPrintedNum 3, text "3" gives 4 and is
         * rejected with a toast.
         */
        private void add(TextView textView, P2DPurchaseListBean.P2DSkuInfo bean, boolean apply) {
            String value = textView.getText().toString();
            int num = StringUtil.toInt(value) + 1;
            if (num > bean.notPrintedNum) {
                ToastUtil.getInstance().showToast("不能超过未打印数");
                return;
            }
            textView.setText(String.valueOf(num));
            if (apply) {
                bean.localPrintNum = num;
                //重算
                if (bean.localIsSelect) selectChanged();
            }
        }

        /**
         * Reuses a quantity-and-price dialog layout but hides the price field's parent. The
         * quantity starts at the current print count with the cursor at the end.
         */
        public void showUpdateSkuDialog(P2DPurchaseListBean.P2DSkuInfo bean) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("修改打印数量");
            View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_update_sku_pq_ex, null);
            final ImageView addBtn = (ImageView) dialogView.findViewById(R.id.sku_add_btn);
            final ImageView subBtn = (ImageView) dialogView.findViewById(R.id.sku_substr_btn);
            EditText priceEt = dialogView.findViewById(R.id.item_sku_price);
            final EditText qtyEt = (EditText) dialogView.findViewById(R.id.item_sku_qty_edit);
            View llPriceEt = (View) priceEt.getParent();
            llPriceEt.setVisibility(View.GONE);
            qtyEt.setEnabled(true);
            qtyEt.setText(String.valueOf(bean.localPrintNum));
            qtyEt.setSelection(qtyEt.getText().length());
            builder.setView(dialogView);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The same 1 to notPrintedNum range as add and sub is checked here. A value
                    // outside it shows a toast and leaves the bean unchanged.
                    int num = StringUtil.toInt(qtyEt.getText().toString());
                    if (num > bean.notPrintedNum) {
                        ToastUtil.getInstance().showToast("不能超过未打印数");
                        return;
                    }

                    if (num < 1) {
                        ToastUtil.getInstance().showToast("打印数量至少为1");
                        return;
                    }

                    mContext.hideInputSoft(qtyEt);
                    dialog.cancel();
                    // An accepted value goes both to the bean and to this holder's count text,
                    // then the totals are recomputed if the SKU is selected.
                    bean.localPrintNum = num;
                    tvPrintNum.setText(String.valueOf(num));
                    if (bean.localIsSelect) selectChanged();//重算
                    mContext.playEnd();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mContext.hideInputSoft(qtyEt);
                    dialog.cancel();
                }
            });
            builder.setCancelable(true);
            builder.show();
            // The plus and minus buttons live in the dialog's own view, so setting them after show
            // still works. They pass apply false and change only the field until the user
            // confirms.
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    add(qtyEt, bean, false);
                }
            });
            subBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sub(qtyEt, bean, false);
                }
            });
        }
    }

    /**
     * Receives the total print quantity, the total cost as a decimal string, and whether every row
     * is selected, each time the selection or a selected quantity changes.
     */
    public interface OnItemClickListener {

        void onSelectChanged(int printNum, String printAmount, boolean isAllSelect);
    }
}
