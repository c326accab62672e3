/*
 * Backs a ListView of purchase order SKU lines, each a string map keyed by fields such as name,
 * price, qty and remark. A read-only layout is used only when not editing and the order status is
 * Cancelled. Every other case uses an edit layout with select and edit icons, and getView
 * re-evaluates the mode from isEdit and statusStr on each call. Some bound views exist in only one
 * layout, so binding null-checks them. Tapping a remark opens an edit dialog or a read-only view,
 * depending on status and the purchase-edit permission, and edits are written back into the row's
 * map.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.dialog.RemarkEditDialog;
import com.tortarel.JustErp.app.mobile.page.ordercenter.dialog.RemarkTextDialog;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseInfoActivity;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.RoleUtil;

import java.util.List;
import java.util.Map;

public class PurchaseItemReadAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private MobileBaseActivity mContext;
    /**
     * Held by reference, so remark edits change these maps in place.
     */
    private List<Map<String, String>> mMenuList = null;
    /**
     * isEdit and statusStr together pick the row layout. The default empty status selects the edit
     * layout.
     */
    private boolean isEdit = false;
    private String statusStr = "";
    /**
     * When false, the price line shows the quantity only and the last/cost price line is hidden.
     */
    private boolean showPrice = true;
    private boolean hasEditRole = false;
    /**
     * The same object as mContext, kept as an Activity for the PurchaseInfoActivity checks.
     */
    private Activity activity;

    public PurchaseItemReadAdapter(Activity context, List<Map<String, String>> menuList) {
        // Read once here, so a permission change after construction is not seen by this adapter.
        hasEditRole = RoleUtil.isHasPurchaseAction("新增或编辑采购订单");
        activity = context;
        mContext = (MobileBaseActivity) context;
        mMenuList = menuList;
        this.notifyDataSetChanged();
        inflater = mContext.getLayoutInflater();
    }

    /**
     * A null list and an empty list both give zero rows.
     */
    public int getCount() {
        if (null != mMenuList && mMenuList.size() > 0) {
            return mMenuList.size();
        } else {
            return 0;
        }

    }

    public Object getItem(int arg0) {
        if (null != mMenuList && mMenuList.size() > 0) {
            return mMenuList.get(arg0);
        } else {
            return null;
        }

    }

    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * None of these setters redraws anything. The caller must refresh the list for the layout
     * choice to apply.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    /**
     * Compared against status codes such as Cancelled, WaitConfirm, Creating and NEW. It must not
     * be null, since getView and the remark click call equals on it.
     */
    public void setStatus(String status) {
        this.statusStr = status;
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    /**
     * 改变List数据
     */
    public void changeListData(List<Map<String, String>> menuList) {
        mMenuList = menuList;
        this.notifyDataSetChanged();
    }

    class HoldView {
        private TextView nameTxt;
        private TextView skunoTxt;
        private TextView styleTxt;
        private TextView priceDescTxt;
        private TextView priceTxt;
        private TextView amoutTxt;
        private ImageView skuImg;
        private ImageView editImg;
        private ImageView selectImg;
        private View itemView;
        private TextView countTxt;
        private TextView planArriveDateTxt;
        private TextView planArriveQtyTxt;
        private TextView lastPriceCostPriceTex;
        private TextView specsTxt;
        private TextView tvSkuRemark;
    }

    public View getView(final int position, View convertView, ViewGroup arg2) {

        HoldView view = new HoldView();

        final Map<String, String> bean = mMenuList.get(position);

        // A row is reused only when the recycled row's layout matches the current mode. amoutTxt
        // is looked up only in the read layout, so its presence marks a read row. Example: isEdit
        // false with status Cancelled means read mode (true). A recycled edit row has a null
        // amoutTxt (false), so the two sides differ and a read row is inflated instead.
        if (null != convertView && (((HoldView) convertView.getTag()).amoutTxt != null)
                == (!isEdit && statusStr.equals("Cancelled"))) {
            view = (HoldView) convertView.getTag();
        } else {
            // This is the exact negation of the read-mode test above.
            if (isEdit || !statusStr.equals("Cancelled")) {
                convertView = inflater.inflate(R.layout.item_purchase_sku_edit,
                        null);
                view.editImg = (ImageView) convertView
                        .findViewById(R.id.item_purchase_sku_edit_btn);

                view.selectImg = (ImageView) convertView
                        .findViewById(R.id.item_sku_select_btn);

                view.itemView = convertView
                        .findViewById(R.id.item_purchase_sku_select);

                // The edit icon shows only for WaitConfirm, Creating and NEW. Inside
                // PurchaseInfoActivity it also needs the edit role. Its visibility is decided only
                // at inflation.
                if ((statusStr.equals("WaitConfirm") || statusStr.equals("Creating") || statusStr.equals("NEW"))) {
                    view.editImg.setVisibility(View.VISIBLE);
                } else {
                    view.editImg.setVisibility(View.GONE);
                }

                if (activity instanceof PurchaseInfoActivity) {
                    if (!hasEditRole) {
                        view.editImg.setVisibility(View.GONE);
                    }
                }
            } else {
                convertView = inflater.inflate(R.layout.item_purchase_sku_read,
                        null);

                view.amoutTxt = (TextView) convertView
                        .findViewById(R.id.item_purchase_sku_amout);
            }

            // These ids are looked up in whichever layout was inflated. findViewById returns null
            // for any id that layout lacks, which is why later steps null-check several of these
            // fields.
            view.nameTxt = (TextView) convertView
                    .findViewById(R.id.item_purchase_sku_name);

            view.skunoTxt = (TextView) convertView
                    .findViewById(R.id.item_sku_no);

            view.specsTxt = (TextView) convertView
                    .findViewById(R.id.item_sku_spec);

            view.styleTxt = (TextView) convertView
                    .findViewById(R.id.item_sku_style_id);
            view.priceDescTxt = (TextView) convertView
                    .findViewById(R.id.item_purchase_sku_title);
            view.priceTxt = (TextView) convertView
                    .findViewById(R.id.item_purchase_sku_price);
            view.countTxt = (TextView) convertView
                    .findViewById(R.id.tv_count);
            view.skuImg = (ImageView) convertView
                    .findViewById(R.id.item_sku_imgview);
            view.planArriveDateTxt = (TextView) convertView
                    .findViewById(R.id.tv_plan_arrive_date);
            view.planArriveQtyTxt = (TextView) convertView
                    .findViewById(R.id.tv_plan_arrive_qty);
            view.lastPriceCostPriceTex = (TextView) convertView
                    .findViewById(R.id.tv_last_price_cost_price);
            view.tvSkuRemark = convertView.findViewById(R.id.tv_sku_remark);
            convertView.setTag(view);
        }

        view.nameTxt.setText(bean.get("name"));
        view.skunoTxt.setText("款式编码：" + bean.get("i_id"));
        view.specsTxt.setText("颜色规格：" + bean.get("properties_value"));
        // Example: a price of "12" and a qty of "3" give "¥ 12 x " followed by the qty as
        // formatted by DecimalUtil.
        view.priceTxt.setText("¥ " + bean.get("price") + " x "
                + DecimalUtil.getShowBigDecimal(bean.get("qty")));
        // Inside PurchaseInfoActivity the count row is shown and the last/cost price row follows
        // showPrice. In any other activity both rows are hidden.
        if (null != view.lastPriceCostPriceTex) {
            if (activity instanceof PurchaseInfoActivity) {
                if (showPrice) {
                    view.lastPriceCostPriceTex.setVisibility(View.VISIBLE);
                    view.lastPriceCostPriceTex.setText("上次单价/成本价：¥ " + bean.get("last_price") + " / " + bean.get("cost_price"));
                } else {
                    view.lastPriceCostPriceTex.setVisibility(View.GONE);
                }
                view.countTxt.setVisibility(View.VISIBLE);
            } else {
                view.countTxt.setVisibility(View.GONE);
                view.lastPriceCostPriceTex.setVisibility(View.GONE);
            }
        }

        // Replaces the price text set above with the bare quantity and relabels it, so hiding
        // prices leaves no amount on the row.
        if (!showPrice) {
            view.priceTxt.setText(DecimalUtil.getShowBigDecimal(bean.get("qty")));
            view.priceDescTxt.setText("数量：");
        }
        if (null != view.styleTxt) {
            view.styleTxt.setText("商品编码：" + bean.get("sku_id"));
        }
        if (null != view.countTxt) {
            view.countTxt.setText("入库数量：" + "0");
        }
        // Hides the parent container rather than the text view, so the whole label row collapses
        // when delivery_date is empty or missing.
        if (null != view.planArriveDateTxt) {
            if (!StringUtil.isEmpty(bean.get("delivery_date"))) {
                ((View) view.planArriveDateTxt.getParent()).setVisibility(View.VISIBLE);
                view.planArriveDateTxt.setText("预计到货时间：" + bean.get("delivery_date"));
            } else {
                ((View) view.planArriveDateTxt.getParent()).setVisibility(View.GONE);
            }
        }

        if (null != view.planArriveQtyTxt) {
            if (!StringUtil.isEmpty(bean.get("plan_arrive_qty"))) {
                ((View) view.planArriveQtyTxt.getParent()).setVisibility(View.VISIBLE);
                view.planArriveQtyTxt.setText("预计到货数量：" + DecimalUtil.getShowBigDecimal(bean.get("plan_arrive_qty")));
            } else {
                ((View) view.planArriveQtyTxt.getParent()).setVisibility(View.GONE);
            }
        }
        // Overwrites the zero placeholder written above with the ioQty value.
        if (null != view.countTxt) {
            view.countTxt.setText("入库数量：" + DecimalUtil.getShowBigDecimal(bean.get("ioQty")));
        }

        // amoutTxt exists only in read mode. In every other mode the edit layout's select, edit
        // and row views are tagged with this row's map again on each bind, so a recycled row's
        // tags always match its current position.
        if (!isEdit && statusStr.equals("Cancelled")) {
            view.amoutTxt.setText(bean.get("amount"));
        } else {
            view.selectImg.setTag(bean);
            view.editImg.setTag(bean);
            view.itemView.setTag(bean);

            // The select icon is first reset to the unselected image, which clears a recycled row
            // that showed the selected icon. It switches to ico_statusok only when is_select is
            // exactly "true".
            try {
                view.selectImg.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.ico_status_cancel));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bean.containsKey("is_select")) {
                if (bean.get("is_select").equals("true")) {
                    try {
                        view.selectImg.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.ico_statusok));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // NEW status always means the edit layout, so selectImg exists here. The delete icon
        // overrides any selection icon set above.
        if (statusStr.equals("NEW")) {
            try {
                view.selectImg.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.ico_status_del));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The pic URL is tried first, then a lookup by sku_id. When both are empty the image view
        // shows the no-image placeholder.
        String path = bean.get("pic");

        if (StringUtil.isEmpty(path)) {
            if (!StringUtil.isEmpty(bean.get("sku_id"))) {
                mContext.gotoShowImgAct(bean.get("sku_id"), view.skuImg, false);
            } else {
                view.skuImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sku_no_img));
            }
        } else {
            mContext.gotoShowImgActUrl(path, view.skuImg, false);
        }

        view.tvSkuRemark.setText(bean.get("remark"));
        // An anonymous class may capture only effectively final locals, and view is reassigned
        // above, so the listener holds this copy instead.
        HoldView finalHoldView = view;
        // A fresh listener replaces the old one on each bind, so a tap acts on this position's
        // map.
        view.tvSkuRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // statusStr and hasEditRole are read at tap time, not bind time, so a later
                // setStatus changes what a tap does even without a redraw.
                boolean isCan = statusStr.equals("WaitConfirm") || statusStr.equals("Creating") || statusStr.equals("NEW");
                isCan = hasEditRole && isCan;
                if (isCan) {
                    RemarkEditDialog remarkEditDialog = new RemarkEditDialog(mContext);
                    remarkEditDialog.setText(bean.get("remark"));
                    remarkEditDialog.setCallBack(new RemarkEditDialog.CallBack() {
                        @Override
                        public void onCommit(String text) {
                            finalHoldView.tvSkuRemark.setText(text);
                            // Writes into the map held in mMenuList, so the new remark survives
                            // rebinding and is visible to whoever owns the list.
                            bean.put("remark", text);
                        }
                    });
                    remarkEditDialog.show();
                } else {
                    // With no remark there is nothing to view, so an error explains why editing is
                    // blocked. With the role present the reason is the status; without it, the
                    // missing permission.
                    if (StringUtil.isEmpty(bean.get("remark"))) {
                        DialogJst.showError(mContext, hasEditRole ? "非待审核状态不可编辑" : "无新增或编辑采购订单权限", Toast.LENGTH_LONG);
                        return;
                    }
                    new RemarkTextDialog(mContext, bean.get("remark")).show();
                }
            }
        });
        return convertView;
    }
}
