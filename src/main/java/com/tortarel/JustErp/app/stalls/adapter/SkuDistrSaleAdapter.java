/*
 * Binds each bill line's name, properties, SKU id, sale price and quantity into a reusable row
 * view, and lets the user change the quantity through a dialog opened by tapping the row's
 * quantity field. The dialog edits the BillSkuInfo objects in the list in place. On an accepted
 * change it redraws the list, sends an empty Message to the handler passed in and calls the
 * activity's playEnd. Stock limits apply only when the activity's check_qty flag is the string
 * "true", and quantities run from 1 to 9999.
 */
package com.tortarel.JustErp.app.stalls.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.stalls.ErpStoreFrontBillDistributionActivity;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.BillSkuInfo;

import java.math.BigDecimal;
import java.util.List;

public class SkuDistrSaleAdapter extends BaseAdapter {


    /**
     * Builder of the dialog now being built; it is replaced on every showDialog call and cleared
     * after confirm but not after cancel.
     */
    private AlertDialog.Builder adb;

    /**
     * Held as the concrete distribution activity because the adapter calls its image, toast,
     * keyboard and playEnd helpers and reads its check_qty flag.
     */
    private ErpStoreFrontBillDistributionActivity mContext;

    /**
     * Row data indexed by list position; the dialog edits these items in place, so the caller's
     * list sees every stored change.
     */
    private List<BillSkuInfo> mMenuList;

    private Handler mHandle;

    private LayoutInflater inflater;

    public SkuDistrSaleAdapter(Context context, List<BillSkuInfo> menuList, Handler handle) {
        // The cast throws ClassCastException if the adapter is created with any other kind of
        // context.
        this.mContext = (ErpStoreFrontBillDistributionActivity) context;
        this.mMenuList = menuList;
        this.inflater = mContext.getLayoutInflater();
        mHandle = handle;
    }

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    /**
     * Swaps in a list and redraws; the dialog passes the same list back only to trigger
     * notifyDataSetChanged.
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

        // A fresh holder is made on each call but is replaced by the tagged one when a recycled
        // row comes in.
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

        // Positions go into tags on every bind, because a recycled row can now stand for a
        // different item.
        holdView.closeBtn.setTag(position);
        holdView.addBtn.setTag(position);
        holdView.subBtn.setTag(position);
        holdView.nameText.setText(info.Name);
        holdView.infoText.setText("颜色规格：" + (TextUtils.isEmpty(info.PropertiesValue) ? "" : info.PropertiesValue));
        holdView.skuText.setText("商品款号：" + info.SkuId);
        holdView.priceEdit.setText(String.valueOf(info.sale_price));
        holdView.qtyEdit.setText(String.valueOf(info.checked_qty));
        // showDialog reads this tag to find the item to edit.
        holdView.qtyEdit.setTag(position);
        try {
            mContext.gotoShowImgAct(info.SkuId, holdView.skuImg, false);
        } catch (Exception ex) {
            // image loading failures are ignored
        }

        // A new listener is attached on each bind and replaces the old one; the item is looked up
        // from the tag at click time.
        holdView.qtyEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(view);
            }
        });

        return convertView;
    }

    /**
     * View holder kept as the row tag, so findViewById runs only when a row is first inflated.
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
        adb.setTitle("修改数量");

        View priceView = inflater.inflate(R.layout.dialog_update_sku_pq_distr, null);
        ImageView addBtn = (ImageView) priceView.findViewById(R.id.sku_add_btn);
        ImageView subBtn = (ImageView) priceView.findViewById(R.id.sku_substr_btn);
        final TextView priceEdit = (TextView) priceView.findViewById(R.id.item_sku_price);
        final EditText qtyEdit = (EditText) priceView.findViewById(R.id.item_sku_qty_edit);


        priceEdit.setText(String.valueOf(info.sale_price));
        // The price is shown but cannot be edited, so confirm re-parses the current sale_price and
        // rounds it to two decimals.
        priceEdit.setFocusable(false);

        qtyEdit.setText(String.valueOf(info.checked_qty));

        adb.setView(priceView);
        adb.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The keyboard is hidden and the dialog closed before validation, so a
                        // refused value cannot be fixed in the same dialog.
                        mContext.hideInputSoft(qtyEdit);
                        dialog.cancel();
                        adb = null;

                        try {
                            String tempPrice = priceEdit.getText().toString();
                            if (com.tortarel.JustErp.common.util.StringUtil.isEmpty(tempPrice)) {
                                info.sale_price = 0;
                            } else {
                                // Example: "12.345" becomes 12.35 with half-up rounding and is
                                // then stored as a float.
                                BigDecimal wrapper = new BigDecimal(tempPrice).setScale(2, BigDecimal.ROUND_HALF_UP);
                                info.sale_price = wrapper.floatValue();
                            }
                            String tempQty = qtyEdit.getText().toString();
                            if (com.tortarel.JustErp.common.util.StringUtil.isEmpty(tempQty)) {
                                // An empty quantity is stored as 1.
                                info.checked_qty = 1;
                            } else {
                                int qty = Integer.parseInt(tempQty);
                                try {
                                    // When stock is checked and too low, the handler returns
                                    // before storing the quantity, redrawing, messaging or calling
                                    // playEnd, but the price set above stays on the item. Any
                                    // exception from the check is only printed, and validation
                                    // goes on.
                                    if (mContext.check_qty.equals("true") && info.stock_qty < qty) {
                                        mContext.showToast("抱歉，该商品库存不足！");
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Example: typing 0 or -3 rewrites the field to "1", which is read
                                // back and stored as 1. A value above 9999 returns without being
                                // stored.
                                if (qty < 1) {
                                    qtyEdit.setText("1");
                                    mContext.showToast("开单商品数量最少为1");
                                } else if (qty > 9999) {
                                    mContext.showToast("开单商品数量最大9999");
                                    return;
                                }
                                // Reads the field again because the branch above may have replaced
                                // it with "1".
                                tempQty = qtyEdit.getText().toString();
                                info.checked_qty = Integer.parseInt(tempQty);
                            }
                            changeListData(mMenuList);
                            // An empty Message (what is 0) tells the handler that a quantity
                            // changed.
                            Message msg = new Message();
                            mHandle.sendMessage(msg);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            mContext.showToast("请输入正确的数量");
                            return;
                        }

                        mContext.playEnd();
                    }
                });
        adb.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.hideInputSoft(qtyEdit);
                        dialog.cancel();
                    }
                });
        // Only the two buttons can close the dialog.
        adb.setCancelable(false);
        adb.show();


        // Steps change only the dialog field, and nothing reaches the item until confirm. Empty
        // text steps to 1. A step past stock, when stock is checked, or past 9999 is refused with
        // a toast.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tempQty = qtyEdit.getText().toString();
                int curQty;
                try {
                    curQty = com.tortarel.JustErp.common.util.StringUtil.isEmpty(tempQty) ? 1 : Integer.parseInt(tempQty) + 1;
                } catch (NumberFormatException e) {
                    mContext.showToast("请输入正确的数量");
                    return;
                }

                if (mContext.check_qty.equals("true") && info.stock_qty < curQty) {
                    mContext.showToast("抱歉，该商品库存不足！");
                } else if (curQty > 9999) {
                    mContext.showToast("开单商品数量最大9999");
                } else {
                    qtyEdit.setText(String.valueOf(curQty));
                }
            }
        });

        // Empty text becomes 1, and a result of exactly 0 is raised back to 1 with a toast.
        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tempQty = qtyEdit.getText().toString();
                int curQty;
                try {
                    curQty = com.tortarel.JustErp.common.util.StringUtil.isEmpty(tempQty) ? 1 : Integer.parseInt(tempQty) - 1;
                } catch (NumberFormatException e) {
                    mContext.showToast("请输入正确的数量");
                    return;
                }
                if (curQty == 0) {
                    mContext.showToast("开单商品数量最少为1");
                    curQty = 1;
                }
                qtyEdit.setText(String.valueOf(curQty));
            }
        });
    }

}
