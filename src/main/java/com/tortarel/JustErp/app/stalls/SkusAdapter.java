/*
 * Lists the SKUs picked for a sale bill, one row per SkuInfoModel, and lets the user delete a row,
 * step its quantity, or open a dialog to edit both price and quantity. Each row's views carry the
 * model as their tag, so one shared click listener can find the item it acts on. Changes go to
 * OnSkuQtyChangeListener when one is set; otherwise the adapter refreshes the row itself and
 * reports through OnDelSkuListener and OnAdapterDataChanged. A negative quantity marks a return
 * line, and the steppers and dialog checks stop sale lines from dropping below 1 and return lines
 * from rising above -1. Price edits are gated by PricePwdCheckHelper, whose current warehouse is
 * reset by setWmsId; a second path asks the server whether the warehouse needs a price password
 * and then verifies it.
 */
package com.tortarel.JustErp.app.stalls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuInfoModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.InputWindow;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品选中界面适配器
 */
public class SkusAdapter extends BaseQuickAdapter<SkuInfoModel, SkusAdapter.ViewHolder> {

    /**
     * Cast to Activity for dialogs and to BaseActivity for toasts and playEnd, so the adapter must
     * be built with a BaseActivity.
     */
    Context context;
    /**
     * Fetched lazily on the first setWmsId call.
     */
    JustSP justSP;
    private boolean packactivated;//是否是打包激活状态
    /**
     * Sent as both owner_co_id and wms_co_id in the price-password requests.
     */
    private String wmsId;
    /**
     * When true, quantities raised by the add buttons or confirmed in the dialog are capped at the
     * item's stock_qty.
     */
    private boolean checkQty = false;
    /**
     * Read only when a ViewHolder is created, so it must be set before rows are built to take
     * effect.
     */
    private boolean gonePrice = false;
    OnSkuQtyChangeListener onSkuQtyChangeListener;
    OnDelSkuListener onDelSkuListener;
    /**
     * The quantity or price view whose dialog was opened last; the server callbacks call its click
     * again to resume the edit after the password steps.
     */
    private TextView curClickTextView;
    /**
     * Result of the warehouse price-password query, set only in checkNeedPricePwd from the
     * server's flags.
     */
    enum NeedCheckPwdStatu{noNeedCheckPwd,needCheckPwd,gotoPcAndSetPwd};

    NeedCheckPwdStatu needCheckPwdStatuEnum=NeedCheckPwdStatu.noNeedCheckPwd;

    private boolean hasCheckCurWmsNeedPwd;//当前仓库为新仓库，尚未检查此仓库是否需要改密码，
    private boolean hasCheckChangePricePwd=false;//是否已经检查改密码，此仓库下，没有修改过任何价格
    /**
     * Created on first use in showCheckPwd and reused afterwards; dismissed once a password is
     * accepted.
     */
    InputWindow checkPwdWidow;
    /**
     * While true, quantity cannot be raised: the row add button is made unclickable on bind, and
     * the dialog's quantity field and add button are locked.
     */
    public void setPackactivated(boolean packactivated) {
        this.packactivated = packactivated;
    }

    public void setCheckQty(boolean checkQty) {
        this.checkQty = checkQty;
    }

    public SkusAdapter(Context context) {
        // Every row is inflated from item_product_edit_layout.
        super(R.layout.item_product_edit_layout);
        this.context = context;
    }


    /**
     * onAdapterDataChanged fires after the adapter changes a row itself, as in a local delete, a
     * locally handled step, or a confirmed dialog.
     */
    public interface OnAdapterDataChanged {
        void onAdapterDataChanged();

        //价格被修改时回调
        void onPriceFixed();
    }

    OnAdapterDataChanged onAdapterDataChanged;


    @Override
    protected void convert(ViewHolder helper, SkuInfoModel item) {
        // All binding is done by the holder, which also retags its views with this item.
        helper.bindViewData(item);
    }

    /**
     * wmsId must not be null, since equals is called on it. If it matches the logged-in company's
     * u_co_id, the helper is given "0", e.g. wmsId "123" with u_co_id "123" becomes "0", while
     * "456" is passed through.
     */
    public void setWmsId(String wmsId) {
        this.wmsId = wmsId;

        PricePwdCheckHelper.getInstance().clear();
        if (justSP==null){
            justSP= JustSP.get();
        }
        // ReturnValue must hold a JSON object; when it lacks u_co_id the comparison is made
        // against "0".
        JSONObject jsonObject=JSONObject.parseObject(justSP.getString("ReturnValue"));
        String userCoId=jsonObject.containsKey("u_co_id")?jsonObject.getString("u_co_id"):"0";
        if (wmsId.equals( userCoId)){//切换到自己
            //自己的仓库以"0"作为当前仓库
            PricePwdCheckHelper.getInstance().setCurWmsId("0");
        }else {
            PricePwdCheckHelper.getInstance().setCurWmsId(wmsId);
        }
    }

    public void setGonePrice(boolean gonePrice) {
        this.gonePrice = gonePrice;
    }

    public void setOnAdapterDataChanged(OnAdapterDataChanged onAdapterDataChanged) {
        this.onAdapterDataChanged = onAdapterDataChanged;

    }

    public void setOnDelSkuListener(OnDelSkuListener onDelSkuListener) {
        this.onDelSkuListener = onDelSkuListener;

    }

    public void setOnSkuQtyChangeListener(OnSkuQtyChangeListener onSkuQtyChangeListener) {
        this.onSkuQtyChangeListener = onSkuQtyChangeListener;

    }

    /**
     * Passing false also clears hasCheckChangePricePwd, so the next warehouse's password must be
     * verified again.
     */
    public void setHasCheckCurWmsNeedPwd(boolean hasCheckCurWmsNeedPwd) {
        this.hasCheckCurWmsNeedPwd = hasCheckCurWmsNeedPwd;
        if(!hasCheckCurWmsNeedPwd){
            hasCheckChangePricePwd=false;
        }
    }

    /**
     * Finds the row's views once and wires them all to one listener; bindViewData later refreshes
     * text and tags for whichever item the row shows after recycling.
     */
    public class ViewHolder extends BaseViewHolder {
        private TextView tvDelete;

        private ImageView imageSkuImage;

        private TextView tvSkuName;

        private TextView tvSkuProperties;

        private TextView tvSkuPrice;

        private ImageView skuSubtractBtn;

        private TextView tvSkuQty;

        private ImageView skuAddBtn;

        private TextView tvIId;

        private TextView skuId;
        private AlertDialog.Builder adb;


        public ViewHolder(View view) {
            super(view);
            findView(view);
            initEvent();
        }

        private void findView(View view) {
            tvDelete = view.findViewById(R.id.tv_delete);
            imageSkuImage = view.findViewById(R.id.image_skuImage);
            tvSkuName = view.findViewById(R.id.tv_sku_name);
            tvSkuProperties = view.findViewById(R.id.tv_sku_properties);
            tvSkuPrice = view.findViewById(R.id.tv_sku_price);
            skuSubtractBtn = view.findViewById(R.id.sku_subtract_btn);
            tvSkuQty = view.findViewById(R.id.tv_sku_qty);
            skuAddBtn = view.findViewById(R.id.sku_add_btn);
            tvIId = view.findViewById(R.id.tv_i_id);
            skuId = view.findViewById(R.id.tv_sku_id);
            // Price and currency sign are hidden or shown only here, at holder creation.
            tvSkuPrice.setVisibility(gonePrice ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.tv_rmb).setVisibility(gonePrice? View.GONE : View.VISIBLE);

        }

        /**
         * Lets the page recompute totals after a local change.
         */
        private void notifyActivityPageDataChange() {
            if (onAdapterDataChanged != null) {
                onAdapterDataChanged.onAdapterDataChanged();
            }
        }

        private void initEvent() {
            tvDelete.setOnClickListener(listener);
            skuSubtractBtn.setOnClickListener(listener);
            skuAddBtn.setOnClickListener(listener);
            tvSkuQty.setOnClickListener(listener);
            tvSkuPrice.setOnClickListener(listener);
        }


        public void bindViewData(SkuInfoModel item) {

            // When text is non-empty it overwrites name, so text wins over name.
            if (!StringUtil.isEmpty(item.name)) {
                tvSkuName.setText(StringUtil.isEmpty(item.name) ? "" : item.name);
            }

            if (!StringUtil.isEmpty(item.text)) {
                tvSkuName.setText(item.text);
            }
            // Empty fields still show their label, with nothing after it.
            tvSkuProperties.setText(!StringUtil.isEmpty(item.properties_value) ? "颜色规格：" +item.properties_value : "颜色规格：");
            tvIId.setText(!StringUtil.isEmpty(item.i_id) ? "商品款号：" +item.i_id : "商品款号：");
            String sku_id = !StringUtil.isEmpty(item.sku_id) ?item.sku_id : "" ;
            skuId.setText(String.format("商品编码：%s",sku_id));


            tvSkuPrice.setText(String.valueOf(item.sale_price));
            tvSkuQty.setText(String.valueOf(item.checked_qty));
            // Each clickable view is tagged with the current item, because the listener reads the
            // model from the tag rather than from the position.
            tvSkuQty.setTag(item);
            ImageLoaderManager.loadImage(context, item.pic, imageSkuImage);

            skuSubtractBtn.setTag(item);
            skuAddBtn.setTag(item);
            tvDelete.setTag(item);
            tvSkuPrice.setTag(item);

            // Pack mode blocks only adding here; subtract and delete stay active.
            skuAddBtn.setClickable(!packactivated);
        }


        /**
         * A single listener for all five views, branching on which view was clicked.
         */
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v == tvDelete) {
                    // The deletion runs in the handler, which DialogJst invokes for the
                    // confirmation.
                    DialogJst.sendConfrimMessage((Activity) context, "确认删除此商品？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // With a qty listener, deletion is expressed as quantity 0 and left to
                            // that listener; the row is not removed here.
                            if (onSkuQtyChangeListener != null) {


                                SkuInfoModel skuInfoModel = (SkuInfoModel) tvDelete.getTag();

                                skuInfoModel.checked_qty = 0;

                                onSkuQtyChangeListener.onSkuQtyChangeListener(skuInfoModel);
                            } else {
                                if (onDelSkuListener != null) {
                                    SkuInfoModel skuInfoModel = (SkuInfoModel) tvDelete.getTag();
                                    onDelSkuListener.onDelSku(skuInfoModel, skuInfoModel.checked_qty);
                                }
                                // The adapter position counts header views, so they are subtracted
                                // to index the data list; -1 means the row is already gone.
                                int position = getAdapterPosition() - getHeaderLayoutCount();
                                if (position >-1) {
                                    remove(position);
                                }
                                notifyActivityPageDataChange();
                            }

                        }
                    });


                } else if (v == skuSubtractBtn) {
                    SkuInfoModel checked_qty_text = (SkuInfoModel) v.getTag();
                    // Steps only when the quantity is below 0 or above 1: 3 becomes 2, -1 becomes
                    // -2, while 1 and 0 are left as they are, so a sale line never reaches 0 this
                    // way.
                    if (checked_qty_text.checked_qty < 0 || checked_qty_text.checked_qty > 1) {
                        checked_qty_text.checked_qty--;
                        // The qty listener handles the step only for items with bins; otherwise
                        // the row is refreshed locally.
                        if (onSkuQtyChangeListener != null && checked_qty_text.bins!=null&&checked_qty_text.bins.size()>0) {
                            onSkuQtyChangeListener.onSkuQtyChangeListener(checked_qty_text);
                        } else {
                            notifyItemChanged(ViewHolder.this.getAdapterPosition());
                            notifyActivityPageDataChange();
                            if (onDelSkuListener != null) {
                                // One unit was taken off this line.
                                onDelSkuListener.onDelSku(checked_qty_text, 1);
                            }
                            // Records the new quantity as the baseline once it has been applied
                            // locally.
                            checked_qty_text.oldCheckedQty=checked_qty_text.checked_qty;
                        }
                    }
                } else if (v == skuAddBtn) {

                    SkuInfoModel skuInfoModel = (SkuInfoModel) v.getTag();
                    // Checked before the increment, e.g. stock 5 and quantity 5 shows the error
                    // and leaves 5.
                    if (checkQty && skuInfoModel.checked_qty >= skuInfoModel.stock_qty) {
                        DialogJst.showError((Activity) context, "商品库存不足", 1);
                        return;
                    }
                    // Steps only above 0 or below -1: 4 becomes 5, -3 becomes -2, while -1 and 0
                    // stay, so a return line never reaches 0.
                    if (skuInfoModel.checked_qty > 0 || skuInfoModel.checked_qty < -1) {
                        skuInfoModel.checked_qty++;

                        if (onSkuQtyChangeListener != null) {
                            onSkuQtyChangeListener.onSkuQtyChangeListener(skuInfoModel);
                        } else {
                            notifyItemChanged(ViewHolder.this.getAdapterPosition());
                            notifyActivityPageDataChange();
                        }
                    }


                } else if (v == tvSkuQty || v == tvSkuPrice) {
                    if(v == tvSkuQty){
                        // Quantity taps open the dialog with focus on the quantity field.
                        isPriceEditClick=false;
                        showDialog((TextView) v);
                    }else {

                        // Price taps open the dialog only after the helper's password check
                        // succeeds; a failure does nothing.
                        PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) mContext, null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                            @Override
                            public void onCheckPwdSuccess() {
                                showDialog((TextView) v);
                            }

                            @Override
                            public void onCheckFailed() {

                            }
                        });

                    }


                }

            }
        };

        private boolean isPriceEditClick=false;
        /**
         * Builds a fresh dialog on every call; the inputs start empty, with the current price and
         * quantity as hints, and confirming writes the values back to the tagged item.
         */
        private void showDialog(final TextView view) {
            boolean isPriceFocus=view.getId() == R.id.tv_sku_price;
            // Kept so the server callbacks can reopen the same editor.
            curClickTextView=view;

            final int tempCheckQty;

            final SkuInfoModel info = (SkuInfoModel) view.getTag();
            adb = new AlertDialog.Builder(context);
            adb.setTitle("修改价格和数量");
            View dia_view;
            dia_view = LayoutInflater.from(context).inflate(R.layout.dialog_update_sku_pq_stall, null);
            ImageView skuAddBtn = dia_view.findViewById(R.id.sku_add_btn);
            ImageView skuSubtractBtn = dia_view.findViewById(R.id.sku_substr_btn);
            final EditText editSkuPrice = dia_view.findViewById(R.id.item_sku_price);
            final EditText editSkuQty = dia_view.findViewById(R.id.item_sku_qty_edit);
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            //点击价格时焦点给价格输入框，否则给数量输入框
            final EditText editText;
            // The chosen field also receives the soft keyboard when the dialog shows.
            if(isPriceFocus||isPriceEditClick){
                isPriceEditClick=false;
                editText = editSkuPrice;
                editText.requestFocus();
            }else {
                editText = editSkuQty;
                editText.requestFocus();
            }

            // In pack mode the quantity can still be changed through the dialog's subtract button,
            // but not typed or raised.
            if (packactivated) {
                editSkuQty.setFocusable(false);
                skuAddBtn.setClickable(false);
                skuAddBtn.setFocusable(false);
            }
            editSkuQty.addTextChangedListener(new FloatTextWatcher(8, 2) {
                @Override
                public void afterTextChanged(Editable s) {

                    super.afterTextChanged(s);
                    // Only return lines (quantity below 0) get their sign enforced as the user
                    // types.
                    if (info.checked_qty < 0) {
                        if (!StringUtil.isEmpty(s.toString())) {

                            // If the text lacks a leading "-", one is inserted, e.g. "5" becomes
                            // "-5"; setText fires this watcher again, so this pass stops.
                            if (s.toString().indexOf("-") != 0) {
                                s.insert(0, "-");
                                editSkuQty.setText(s.toString());
                                return;
                            }
                            // A lone "-" becomes "-0" so it is not left bare.
                            if (s.toString().equals("") || s.toString().equals("-")) {
                                s.append("0");
                            }
                            // Drops a leading zero after the sign, e.g. "-05" becomes "-5", while
                            // "-0" is kept.
                            if (s.toString().indexOf("0") == 1 && s.toString().length() > 2) {
                                s.delete(1, 2);
                            }
                        }
                    }


                    // Keeps the cursor at the end after any of the edits above.
                    editSkuQty.setSelection(editSkuQty.getText().toString().length());


                }
            });

            // An empty price is stored as "0" so the hint and oldPrice have a number.
            if(StringUtil.isEmpty(info.sale_price)){
                info.sale_price = "0";
            }

            // Inputs are left empty with the current values as hints, so confirming without typing
            // keeps those values.
            editSkuPrice.setText("");
            editSkuPrice.setHint(info.sale_price);
            editSkuQty.setText("");
            editSkuQty.setHint(info.checked_qty + "");
            adb.setView(dia_view);

            // Captured before any edit, to tell later whether the price changed.
            final float oldPrice = StringUtil.toFloat(info.sale_price);


            // The quantity before this dialog, used to report the difference on confirm.
            tempCheckQty = info.checked_qty;

            boolean isReturnSku = editSkuQty.getText().toString().contains("-");//是否为退货商品
            adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    adb = null;

                                    String skuPrice = editSkuPrice.getText().toString();//价格
                                    String skuQty = editSkuQty.getText().toString();//数量

                                    // An untouched field falls back to its hint, which is the
                                    // current value.
                                    if (StringUtil.isEmpty(skuPrice)) {
                                        skuPrice = editSkuPrice.getHint().toString();
                                    }
                                    if (StringUtil.isEmpty(skuQty)) {
                                        skuQty = editSkuQty.getHint().toString();
                                    }

                                    // Checks run in order: empty fields, a whole-number
                                    // quantity, stock for sale lines, return lines staying at -1
                                    // or below, sale lines staying at 1 or above. The first
                                    // failure shows an error and keeps the item unchanged.
                                    if (StringUtil.isEmpty(skuPrice)) {
                                        DialogJst.showError((Activity) context, "请输入价格", 1);
                                        return;
                                    } else if (StringUtil.isEmpty(skuQty)) {
                                        DialogJst.showError((Activity) context, "请输入数量", 1);
                                        return;
                                    }
                                    // Text that is no whole number, such as a lone "-", is refused.
                                    try {
                                        Integer.parseInt(skuQty);
                                    } catch (NumberFormatException e) {
                                        DialogJst.showError((Activity) context, "请输入正确的数量", 1);
                                        return;
                                    }
                                    // The stock check applies only to lines that were sales, e.g.
                                    // stock 10 and an entry of 12 is refused.
                                    if (checkQty && info.stock_qty < Integer.parseInt(skuQty) && info.checked_qty > 0) {
                                        DialogJst.showError((Activity) context, "抱歉，该商品库存不足", 1);
                                        return;
                                    } else if (info.checked_qty < 0 && Integer.parseInt(skuQty) >= 0) {
                                        DialogJst.showError((Activity) context, "退货数量最少为-1", 1);
                                        return;
                                    } else if (info.checked_qty > 0 && Integer.parseInt(skuQty) < 1) {
                                        DialogJst.showError((Activity) context, "开单商品数量最少为1", 1);
                                        return;
                                    }
                                    // Both values are written only after every check has passed.
                                    info.checked_qty = Integer.parseInt(skuQty);
                                    info.sale_price = skuPrice;
                                    // onPriceFixed fires only for sale lines whose price actually
                                    // changed, e.g. 9.5 to 8.
                                    if (oldPrice != StringUtil.toFloat(info.sale_price) && info.checked_qty > 0) {
                                        if (onAdapterDataChanged != null) {
                                            onAdapterDataChanged.onPriceFixed();
                                        }
                                    }
                                    int position = getAdapterPosition() ;

                                    notifyItemChanged(position);

                                    notifyActivityPageDataChange();


                                    if (onDelSkuListener != null) {
                                        // Reports old minus new quantity, e.g. 5 to 3 reports 2,
                                        // and 3 to 5 reports -2.
                                        onDelSkuListener.onDelSku(info, tempCheckQty - info.checked_qty);
                                    }


                                    // With a qty listener the update is left to it; otherwise the
                                    // new quantity becomes the baseline locally.
                                    if (onSkuQtyChangeListener != null) {
                                        onSkuQtyChangeListener.onSkuQtyChangeListener(info);
                                    } else {
                                        info.oldCheckedQty=info.checked_qty;
                                        ((BaseActivity) context).playEnd();
                                    }
                                }
                            }
            );

            adb.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            // Back presses and outside taps do not close the dialog; only the two buttons do.
            adb.setCancelable(false);


            final AlertDialog alertDialog = adb.create();
            // Keyboard shown on open for the focused field and hidden on dismiss, whichever button
            // closes the dialog.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            });

            alertDialog.show();


            editSkuPrice.setOnKeyListener(new View.OnKeyListener() {//回车、确认或下键抬起时，焦点移到确认按钮
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && event.getAction() == KeyEvent.ACTION_UP) {
                        // The positive button exists once the dialog has been shown, which is why
                        // these listeners are attached after show.
                        Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        if(btn != null) {
                            btn.requestFocus();
                            return true;
                        }
                    }
                    return false;
            }
        });
            editSkuPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        // Until the helper reports the password as checked, focus is bounced to
                        // quantity and returns to the price only after the check succeeds.
                        if(PricePwdCheckHelper.getInstance().checkPwdEnum!=PricePwdCheckHelper.CheckPwdEnum.hasChecked){

                            editSkuQty.requestFocus();

                            PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) mContext, null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                                @Override
                                public void onCheckPwdSuccess() {
                                    editSkuPrice.requestFocus();
                                }

                                @Override
                                public void onCheckFailed() {
                                    editSkuQty.requestFocus();
                                }
                            });
                        }
                    }
                }
            });
            editSkuQty.setOnKeyListener(new View.OnKeyListener() {//回车、确认或下键抬起时，焦点移到确认按钮
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && event.getAction() == KeyEvent.ACTION_UP) {
                        Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        if(btn != null) {
                            btn.requestFocus();
                            return true;
                        }
                    }
                    return false;
                }
            });

            skuAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored in pack mode, even though the button is also made unclickable.
                    if (packactivated) return;
                    String comment = editSkuQty.getText().toString();
                    if (comment.equals("")) {
                        comment = editSkuQty.getHint().toString();
                    }
                    // Empty text and an empty hint count as 0.
                    if (comment.equals("")) {
                        comment = "0";
                    }

                    // A return quantity of -1 cannot be raised to 0. Text that is no whole
                    // number, such as a lone "-", is refused.
                    try {
                        // A return line at -1 cannot step up to 0, e.g. "-1" shows a toast, while
                        // "-3" becomes "-2".
                        if (Integer.parseInt(comment)==-1) {
                            ((BaseActivity) context).showToast("退货商品数量最少为1！");
                            return;
                        }

                        if (!StringUtil.isEmpty(comment) ) {
                            comment = (Integer.parseInt(comment)) + 1 + "";
                        } else {
                            comment = 1 + "";
                        }
                    } catch (NumberFormatException e) {
                        ((BaseActivity) context).showToast("请输入正确的数量");
                        return;
                    }
                    // Only positive results are held to stock, e.g. stock 4 and text "4" refuses
                    // 5, while "-2" stepping to "-1" is allowed.
                    if (checkQty && info.stock_qty < Integer.parseInt(comment)  && Integer.parseInt(comment)>0) {
                        ((BaseActivity) context).showToast("抱歉，该商品库存不足！");
                        return;
                    }
                    editSkuQty.setText(String.valueOf(comment));

                    editSkuQty.setSelection(editSkuQty.getText().toString().length());
                }
            });
            skuSubtractBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String comment = editSkuQty.getText().toString();
                    if (comment.equals("")) {
                        comment = editSkuQty.getHint().toString();
                    }
                    if (comment.equals("")) {
                        comment = "0";
                    }

                    int currentQty;
                    try {
                        currentQty = Integer.parseInt(comment);
                    } catch (NumberFormatException e) {
                        ((BaseActivity) context).showToast("请输入正确的数量");
                        return;
                    }
                    comment = currentQty - 1 + "";
                    // Stepping down from 1 keeps 1 with a toast, while 0 steps to -1 and becomes a
                    // return quantity.
                    if(comment.equals("0")&&currentQty>0){
                        ((BaseActivity) context).showToast("开单商品数量最少为1");
                        comment = 1 + "";
                    }
                    editSkuQty.setText(String.valueOf(comment));
                    editSkuQty.setSelection(editSkuQty.getText().toString().length());
                }
            });

        }
    }

    /**
     * When set, it takes over applying quantity changes from the row steppers, deletes and the
     * dialog.
     */
    public interface OnSkuQtyChangeListener {
        void onSkuQtyChangeListener(SkuInfoModel skuInfo);
    }



    /**
     * count is the number of units removed: the full quantity on delete, 1 on a local subtract,
     * and old minus new after the dialog.
     */
    public interface OnDelSkuListener {
        void onDelSku(SkuInfoModel skuInfo, int count);

    }

    /**
     * 检查原商品所属仓库是否需要改密码
     */
    private void checkNeedPricePwd(){



            // Owner and warehouse are both the current wmsId.
            String urlString = "/app/storefront/bill/sale_new.aspx?isscan=1&owner_co_id="+wmsId+"&wms_co_id="+wmsId;

            JustRequestUtil.post((Activity) context, urlString, "checkNeedPricePwd", new RequestCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject object, String msg) {
                    // A response without needCheckPricePwd changes nothing.
                    if(object.containsKey("needCheckPricePwd")){
                        hasCheckCurWmsNeedPwd=true;
                        if(!object.getBoolean("needCheckPricePwd")){//不需要检查
                            needCheckPwdStatuEnum=NeedCheckPwdStatu.noNeedCheckPwd;
                            // No password needed, so the last tapped view is clicked again to go
                            // on with the edit.
                            curClickTextView.callOnClick();
                        }else {//需要检查是否需要修改密码
                            // With the check on, ruleEnabled chooses between asking for the
                            // password and telling the user to configure one on the desktop
                            // client.
                            if(object.containsKey("ruleEnabled")){
                                if(object.getBoolean("ruleEnabled")){//需要输入相应仓库修改密码
                                    needCheckPwdStatuEnum=NeedCheckPwdStatu.needCheckPwd;
                                    showCheckPwd();
                                }else {

                                    needCheckPwdStatuEnum=NeedCheckPwdStatu.gotoPcAndSetPwd;
                                    DialogJst.showError((Activity) context, "请去电脑端配置改价密码", 1);

                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int stateCode, String errorMessage) {

                    // Request failures are shown to the user, and no state changes.
                    DialogJst.showError((Activity) context, errorMessage, 1);


                }
            });



    }

    /**
     * 验证改价密码
     */
    private void checkPricePwd(String pwd) {
        // The password is sent as the only parameter of the checkPricePwd call.
        List<Object> parameter = new ArrayList<>();
        parameter.add(pwd);
        String className = "checkPricePwd";
        String urlString = "/app/storefront/bill/sale_new.aspx?isscan=1&owner_co_id="+wmsId+"&wms_co_id="+wmsId;
        JustRequestUtil.post((Activity) context, urlString, className, parameter, new RequestCallBack() {
            @Override
            public void onSuccess(Object object, String msg) {
                // On success, marks the password as verified, reruns the last tap, and closes the
                // input window.
                hasCheckChangePricePwd=true;
                curClickTextView.callOnClick();
                checkPwdWidow.dismiss();

            }

            @Override
            public void onFailure(int stateCode, String errorMessage) {
                // A rejected password leaves the window open for another try.
                DialogJst.showError((Activity) context, errorMessage, 1);


            }
        });
    }

    private void showCheckPwd(){
        // Built once; later calls reuse the same window.
        if(checkPwdWidow==null){
            checkPwdWidow = new InputWindow(context, "验证改价密码", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view is cast to a TextView and its text is taken as the
                    // password; empty text only shows a toast.
                    TextView tv=(TextView) v;
                    String  pwd=tv.getText().toString();
                    if(StringUtil.isEmpty(pwd)){
                        ((BaseActivity) context).showToast("请输入密码！");
                    }else {
                        checkPricePwd(pwd);

                    }
                }
            });
        }

        checkPwdWidow.show();
    }
}
