/*
 * Binds each bill line's name, properties, SKU id, price, quantity and picture into a reusable row
 * view, and opens a dialog from the quantity field to change both price and quantity of that item
 * in place. A confirm rounds the price to two decimals, checks the quantity against stock and the
 * 9999 cap, and redraws the list. It then sends the handler a Message whose what is 1 when the
 * price changed, and calls the activity's playEnd. The activity's packActivated flag locks the
 * quantity field, turns off the plus button and skips the stock check. check_qty set to "true"
 * turns stock checking on.
 */
package com.tortarel.JustErp.app.stalls.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.stalls.ErpStoreFrontBillSaleActivity;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.BillSkuInfo;

import java.math.BigDecimal;
import java.util.List;

public class SkuSaleAdapter extends BaseAdapter {


    /**
     * Builder of the dialog now open; it is replaced on each showDialog call and cleared after
     * confirm.
     */
    private AlertDialog.Builder adb;

    /**
     * Held as the concrete sale activity for its packActivated and check_qty flags and its image,
     * toast, keyboard and playEnd helpers.
     */
    private ErpStoreFrontBillSaleActivity mContext;

    /**
     * Items are edited in place by the dialog, so changes show in the caller's list.
     */
    private List<BillSkuInfo> mMenuList;

    /**
     * Gets one Message per confirm; what is 1 when the price changed and 0 otherwise.
     */
    private Handler mHandle;

    private LayoutInflater inflater;

    public SkuSaleAdapter(Context context, List<BillSkuInfo> menuList, Handler handle) {
        // The cast throws ClassCastException for any other context type.
        this.mContext = (ErpStoreFrontBillSaleActivity) context;
        this.mMenuList = menuList;
        this.inflater = mContext.getLayoutInflater();
        mHandle = handle;
    }

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    /**
     * The dialog passes the same list back just to trigger a redraw.
     */
    public void changeListData(List<BillSkuInfo> menuList) {
        this.mMenuList = menuList;
        this.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final BillSkuInfo info = mMenuList.get(position);

        // The new holder is discarded when a recycled row already carries one in its tag.
        HoldView holdView = new HoldView();
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = this.inflater.inflate(R.layout.layout_sku_sale_item, null);
            holdView.nameText = (TextView) convertView.findViewById(R.id.item_sku_name);
            holdView.infoText = (TextView) convertView.findViewById(R.id.item_sku_properties);
            holdView.skuText = (TextView) convertView.findViewById(R.id.item_sku_id);
            holdView.closeBtn = (Button) convertView.findViewById(R.id.close_btn);
            holdView.skuImg = (ImageView) convertView.findViewById(R.id.item_sku_img);

            holdView.addBtn = (ImageView) convertView.findViewById(R.id.sku_add_btn);
            holdView.subBtn = (ImageView) convertView.findViewById(R.id.sku_substr_btn);
            holdView.priceEdit = (TextView) convertView.findViewById(R.id.item_sku_price);
            holdView.qtyEdit = (TextView) convertView.findViewById(R.id.item_sku_qty_edit);
            convertView.setTag(holdView);
        }

        // Positions are refreshed on each bind because a recycled row may now show another item.
        holdView.closeBtn.setTag(position);
        holdView.addBtn.setTag(position);
        holdView.subBtn.setTag(position);
        holdView.nameText.setText(info.Name);
        holdView.infoText.setText("颜色规格：" + info.PropertiesValue);
        holdView.skuText.setText("商品款号：" + info.SkuId);
        holdView.priceEdit.setText(String.valueOf(info.sale_price));
        holdView.qtyEdit.setText(String.valueOf(info.checked_qty));
        // showDialog reads this tag to pick the item.
        holdView.qtyEdit.setTag(position);

        String picUrl = info.pic;

        // The placeholder is set first so a recycled row does not keep the previous item's
        // picture; it stays when both pic and SkuId are empty.
        holdView.skuImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sku_no_img));
        // A stored picture URL takes precedence; otherwise the image is looked up by SkuId.
        if (StringUtil.isEmpty(picUrl)) {
            if (!StringUtil.isEmpty(info.SkuId)) {
                mContext.gotoShowImgAct(info.SkuId, holdView.skuImg, false);
            }
        } else {
            mContext.gotoShowImgActUrl(picUrl, holdView.skuImg, false);
        }

        // Replaces any listener left from an earlier bind; the item is found from the tag at click
        // time.
        holdView.qtyEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(view);
            }
        });

        return convertView;
    }

    /**
     * View holder stored as the row tag so views are looked up only once per inflated row.
     */
    class HoldView {
        public TextView nameText;
        public TextView infoText;
        public TextView skuText;
        public Button closeBtn;
        public ImageView skuImg;

        public ImageView addBtn;
        public ImageView subBtn;
        public TextView priceEdit;
        public TextView qtyEdit;
    }

    private void showDialog(View view) {
        // Unboxes the Integer tag set in getView.
        final int position = (int) view.getTag();
        final BillSkuInfo info = mMenuList.get(position);
        adb = new AlertDialog.Builder(mContext);
        adb.setTitle("修改价格和数量");

        View priceView = inflater.inflate(R.layout.dialog_update_sku_pq_stall, null);
        ImageView addBtn = (ImageView) priceView.findViewById(R.id.sku_add_btn);
        ImageView subBtn = (ImageView) priceView.findViewById(R.id.sku_substr_btn);
        final EditText priceEdit = (EditText) priceView.findViewById(R.id.item_sku_price);
        final EditText qtyEdit = (EditText) priceView.findViewById(R.id.item_sku_qty_edit);

        // In pack mode the quantity field is read-only and the plus button does nothing, but the
        // minus button still changes the field.
        if (mContext.packActivated) {
            qtyEdit.setEnabled(false);
        } else {
            qtyEdit.setEnabled(true);
        }

        String temp = String.valueOf(info.sale_price);
        priceEdit.setText(temp);
        qtyEdit.setText(String.valueOf(info.checked_qty));
        try {
            // Puts the cursor before the last character, e.g. "12.5" has length 4, so the cursor
            // sits after "12.".
            priceEdit.setSelection(temp.length() - 1);
        } catch (Exception ex) {
            // selection position is only a convenience
        }
        // Kept to detect a price change for msg.what and to restore the price when parsing fails.
        final float oldPrice = info.sale_price;

        adb.setView(priceView);
        adb.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The keyboard is hidden for both fields before the dialog closes.
                        mContext.hideInputSoft(priceEdit);
                        mContext.hideInputSoft(qtyEdit);
                        dialog.cancel();
                        // The dialog is already closed here. A refused quantity below is discarded,
                        // though a new price stays stored.
                        adb = null;

                        try {
                            String tempPrice = priceEdit.getText().toString();
                            if (com.tortarel.JustErp.common.util.StringUtil.isEmpty(tempPrice)) {
                                info.sale_price = 0;
                            } else {
                                // Example: "12.345" rounds half-up to 12.35. An item whose old
                                // price was 12.345 therefore counts as changed even if the text
                                // was not edited.
                                BigDecimal wrapper = new BigDecimal(tempPrice).setScale(2, BigDecimal.ROUND_HALF_UP);
                                info.sale_price = wrapper.floatValue();
                            }
                            String tempQty = qtyEdit.getText().toString();
                            // An empty quantity is stored as 1.
                            if (com.tortarel.JustErp.common.util.StringUtil.isEmpty(tempQty)) {
                                info.checked_qty = 1;
                            } else {
                                int qty = Integer.parseInt(tempQty);
                                // A refused quantity is not stored, but the redraw, the handler
                                // message and playEnd still follow. The price set above is kept on
                                // the item.
                                if (!mContext.packActivated && mContext.check_qty.equals("true") && info.stock_qty < qty) {
                                    mContext.showToast("抱歉，该商品库存不足！");
                                } else if (qty > 9999) {
                                    mContext.showToast("开单商品数量最大9999");
                                } else {
                                    info.checked_qty = Integer.parseInt(tempQty);
                                }
                            }
                            // Same list passed back only to redraw the rows.
                            changeListData(mMenuList);
                            Message msg = new Message();
                            // what = 1 tells the handler that the price was changed
                            if (oldPrice != info.sale_price) {
                                msg.what = 1;
                            }
                            mHandle.sendMessage(msg);
                        } catch (NumberFormatException e) {
                            // A non-numeric or out-of-int-range price or quantity ends up here.
                            // The previous price is restored and the quantity is not stored.
                            e.printStackTrace();
                            info.sale_price = oldPrice;
                            mContext.showToast("数量格式不正确");
                        }


                        // Runs after every confirm, including one that hit a format error or a
                        // refused quantity.
                        mContext.playEnd();
                    }
                });
        adb.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.hideInputSoft(priceEdit);
                        mContext.hideInputSoft(qtyEdit);
                        dialog.cancel();
                    }
                });
        // Only the two buttons can close the dialog.
        adb.setCancelable(false);
        adb.show();


        // Steps change only the dialog field, and nothing reaches the item until confirm.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContext.packActivated) {
                    return;
                }
                String tempQty = qtyEdit.getText().toString();
                int curQty;
                try {
                    // Empty text becomes 1; otherwise the current value plus one, e.g. "4" gives
                    // 5.
                    curQty = com.tortarel.JustErp.common.util.StringUtil.isEmpty(tempQty) ? 1 : Integer.parseInt(tempQty) + 1;
                } catch (NumberFormatException e) {
                    mContext.showToast("数量格式不正确");
                    return;
                }

                // Pack mode has already returned above, so only check_qty and stock_qty decide
                // this branch; a refused step leaves the field unchanged.
                if (!mContext.packActivated && mContext.check_qty.equals("true") && info.stock_qty < curQty) {
                    mContext.showToast("抱歉，该商品库存不足！");
                } else if (curQty > 9999) {
                    mContext.showToast("开单商品数量最大9999");
                } else {
                    qtyEdit.setText(String.valueOf(curQty));
                }
            }
        });

        // Empty text becomes 1; otherwise the value minus one.
        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tempQty = qtyEdit.getText().toString();
                int curQty;
                try {
                    curQty = com.tortarel.JustErp.common.util.StringUtil.isEmpty(tempQty) ? 1 : Integer.parseInt(tempQty) - 1;
                } catch (NumberFormatException e) {
                    mContext.showToast("数量格式不正确");
                    return;
                }
                // Results below 0 are clamped to 0, so 0 can be reached here and is accepted on
                // confirm.
                if (curQty < 0) {
                    curQty = 0;
                    mContext.showToast("开单商品数量不能为负数");
                }
                qtyEdit.setText(String.valueOf(curQty));
            }
        });
    }

}
