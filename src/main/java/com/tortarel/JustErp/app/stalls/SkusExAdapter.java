/*
 * Backs a list of SKU lines being edited on a bill, where a positive quantity is a sale and a
 * negative one is a return. Each row shows name, code, stock, price and quantity. Row buttons and
 * a combined price and quantity dialog change SkuInfoModel fields in place. They then either hand
 * the model to an OnSkuQtyChangeListener, or refresh the row here and report through
 * OnAdapterDataChanged and OnDelSkuListener. Price edits go through the PricePwdCheckHelper
 * singleton, which setWmsId points at the current warehouse.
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
 * Holds the listeners and mode flags shared by every row. The ViewHolder reads them when a click
 * happens, so setters take effect on the next click; gonePrice is the exception, since it is read
 * only when a holder is built.
 */
@SuppressWarnings("deprecation")
public class SkusExAdapter extends BaseQuickAdapter<SkuInfoModel, SkusExAdapter.ViewHolder> {
    /**
     * Called after a local quantity change or row removal, and through onPriceFixed when a
     * confirmed dialog edit changes the price of a sold line.
     */
    OnAdapterDataChanged onAdapterDataChanged;
    Context context;
    JustSP justSP;
    /**
     * The quantity or price view whose dialog was opened last. The password flows call callOnClick
     * on it to replay that click, so showDialog must have set it before they finish.
     */
    private TextView curClickTextView;
    /**
     * Receives how many units left the line: the full quantity on delete, 1 on a row minus, and
     * old minus new quantity after the dialog.
     */
    OnDelSkuListener onDelSkuListener;
    /**
     * When set, delete, row plus and dialog confirm hand it the updated model instead of
     * refreshing the row here.
     */
    OnSkuQtyChangeListener onSkuQtyChangeListener;
    /**
     * Used only in page mode 2 with packactivated on; there the row plus button changes nothing
     * locally and passes the model here.
     */
    private OnSkuQtyAddListener onSkuQtyAddListener;

    public void setOnSkuQtyAddListener(OnSkuQtyAddListener onSkuQtyAddListener) {
        this.onSkuQtyAddListener = onSkuQtyAddListener;
    }

    /**
     * When on, the dialog's quantity field cannot take focus and its plus button does nothing; in
     * page mode 2 the row plus button is also routed out.
     */
    private boolean packactivated;

    public void setPackactivated(boolean packactivated) {
        this.packactivated = packactivated;
    }

    private boolean checkQty = false;//是否校验库存不足
    /**
     * Compared only with 2, in the row plus button's routing.
     */
    private int mPageMode = 2;//界面模式

    public void setCheckQty(boolean checkQty) {
        this.checkQty = checkQty;
    }

    /**
     * The context is cast to Activity and BaseActivity throughout, so it must be a BaseActivity.
     */
    public SkusExAdapter(Context context, int pageMode) {
        super(R.layout.item_product_edit_ex_layout);
        this.context = context;
        this.mPageMode = pageMode;
    }

    @Override
    protected void convert(ViewHolder helper, SkuInfoModel item) {
        // All binding is done by the holder; the base adapter creates holders from the item layout
        // passed to super.
        helper.bindViewData(item);
    }

    private String wmsId;

    public void setWmsId(String wmsId) {
        this.wmsId = wmsId;
        // Clears the price-password helper, then points it at this warehouse.
        PricePwdCheckHelper.getInstance().clear();
        if (justSP == null) {
            justSP = JustSP.get();
        }
        // The logged-in company id is read from the "ReturnValue" JSON kept in JustSP; if that
        // JSON or its u_co_id key is missing, "0" is used.
        JSONObject returnValue = JSONObject.parseObject(justSP.getString("ReturnValue"));
        String owncoid = (returnValue == null || !returnValue.containsKey("u_co_id") ? "0" : returnValue.getString("u_co_id"));
        // A warehouse equal to the user's own company goes to the helper as "0", and any other id
        // goes as is. wmsId must be non-null, because equals is called on it.
        if (wmsId.equals(owncoid)) {
            PricePwdCheckHelper.getInstance().setCurWmsId("0");
        } else {
            PricePwdCheckHelper.getInstance().setCurWmsId(wmsId);
        }
    }

    private boolean gonePrice = false;

    public void setGonePrice(boolean gonePrice) {
        this.gonePrice = gonePrice;
    }

    public interface OnAdapterDataChanged {
        void onAdapterDataChanged();

        void onPriceFixed();
    }

    public void setOnAdapterDataChanged(OnAdapterDataChanged onAdapterDataChanged) {
        this.onAdapterDataChanged = onAdapterDataChanged;
    }


    public interface OnDelSkuListener {
        void onDelSku(SkuInfoModel skuInfoModel, int delQty);
    }

    public void setOnDelSkuListener(OnDelSkuListener onDelSkuListener) {
        this.onDelSkuListener = onDelSkuListener;
    }

    public interface OnSkuQtyChangeListener {
        void onSkuQtyChangeListener(SkuInfoModel skuInfoModel);
    }

    /**
     * 数量增加的监听
     */
    public interface OnSkuQtyAddListener {
        void onSkuQtyAddListener(SkuInfoModel skuInfoModel);
    }

    public void setOnSkuQtyChangeListener(OnSkuQtyChangeListener onSkuQtyChangeListener) {
        this.onSkuQtyChangeListener = onSkuQtyChangeListener;
    }

    /**
     * Outcome recorded by checkNeedPricePwd: no check needed, a check with a password already set,
     * or no password configured yet.
     */
    enum NeedCheckPwdStatu {
        noNeedCheckPwd,
        needCheckPwd,//需要检查
        gotoPcAndSetPwd//去pc端设置密码
    }

    NeedCheckPwdStatu needCheckPwdStatuEnum = NeedCheckPwdStatu.noNeedCheckPwd;

    /**
     * Set true once the server has answered whether this warehouse needs a price password.
     */
    private boolean hasCheckCurWmsNeedPwd;

    /**
     * Clearing this flag also clears hasCheckChangePricePwd, so the two reset together; setting it
     * true leaves that flag alone.
     */
    public void setHasCheckCurWmsNeedPwd(boolean hasCheckCurWmsNeedPwd) {
        this.hasCheckCurWmsNeedPwd = hasCheckCurWmsNeedPwd;
        if (!hasCheckCurWmsNeedPwd) {
            hasCheckChangePricePwd = false;
        }
    }

    /**
     * Set true once checkPricePwd is accepted by the server.
     */
    private boolean hasCheckChangePricePwd = false;

    /**
     * Asks the server whether changing prices in this warehouse needs a password; both owner and
     * warehouse ids in the URL are wmsId.
     */
    private void checkNeedPricePwd() {
        String url = "/app/storefront/bill/sale_new.aspx?isscan=1&owner_co_id=" + wmsId + "&wms_co_id=" + wmsId;
        JustRequestUtil.post((Activity) context, url, "checkNeedPricePwd", new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject, String msg) {
                // A reply without needCheckPricePwd changes nothing. A reply that needs a check
                // but has no ruleEnabled key only sets hasCheckCurWmsNeedPwd.
                if (jsonObject.containsKey("needCheckPricePwd")) {
                    hasCheckCurWmsNeedPwd = true;
                    if (!jsonObject.getBoolean("needCheckPricePwd")) {//不需要验证密码
                        needCheckPwdStatuEnum = NeedCheckPwdStatu.noNeedCheckPwd;
                        // No password is needed, so the click that started the check is replayed
                        // and its dialog opens now.
                        curClickTextView.callOnClick();
                    } else { //需要验证密码,确定改价密码是否设置
                        if (jsonObject.containsKey("ruleEnabled")) {
                            if (jsonObject.getBoolean("ruleEnabled")) {//改价密码已设置，弹框输入密码校验
                                needCheckPwdStatuEnum = NeedCheckPwdStatu.needCheckPwd;
                                // A password rule exists: the user types it in the window, and
                                // that window's callback sends it through checkPricePwd.
                                showCheckPwd();
                            } else {//改价密码没设置，提示其去pc端设置密码
                                needCheckPwdStatuEnum = NeedCheckPwdStatu.gotoPcAndSetPwd;
                                DialogJst.showError(((Activity) context), "请去电脑端配置改价密码", 1);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError((Activity) context, msg, 1);
            }
        });
    }

    /**
     * Sends the typed password as the only request parameter. On acceptance it marks the check
     * passed, replays the original click and then closes the window. On failure the window stays
     * open and the server message is shown, so the user can try again.
     */
    private void checkPricePwd(String pwd) {
        List<Object> params = new ArrayList<>();
        params.add(pwd);
        String url = "/app/storefront/bill/sale_new.aspx?isscan=1&owner_co_id=" + wmsId + "&wms_co_id=" + wmsId;
        JustRequestUtil.post((Activity) context, url, "checkPricePwd", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                hasCheckChangePricePwd = true;
                curClickTextView.callOnClick();
                checkPwdWidow.dismiss();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError((Activity) context, msg, 1);
            }
        });
    }

    InputWindow checkPwdWidow;

    /**
     * The window is built once and reused on later calls. Its confirm callback reads the entry
     * from the view it is given and refuses an empty one with a toast, without calling the server.
     */
    private void showCheckPwd() {
        if (checkPwdWidow == null) {

            checkPwdWidow = new InputWindow(context, "验证改价密码", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pwd = ((TextView) v).getText().toString();
                    if (StringUtil.isEmpty(pwd)) {
                        ((BaseActivity) context).showToast("请输入密码！");
                    } else {
                        checkPricePwd(pwd);
                    }
                }
            });
        }
        checkPwdWidow.show();
    }

    /**
     * One holder per recycled row; views are looked up and listeners attached once, in the
     * constructor. bindViewData tags each clickable view with the current SkuInfoModel, and the
     * shared listener reads the model back from whichever view was clicked.
     */
    public class ViewHolder extends BaseViewHolder {
        private TextView tvDelete;//删除
        private ImageView imageSkuImage;//sku图片
        private TextView tvSkuName;//名称
        private TextView tvSkuProperties;//属性
        private TextView tvSkuPrice;//价格
        private ImageView skuSubtractBtn;//减号按钮
        private TextView tvSkuQty;//数量显示
        private ImageView skuAddBtn;//加号按钮
        private AlertDialog.Builder adb;
        private TextView tvIId;
        private TextView skuId;
        private TextView tvStockNum;
        /**
         * When true, showDialog focuses the price field; a quantity click sets it false, and
         * showDialog clears it whenever it opens on the price field.
         */
        private boolean isPriceEditClick = false;

        public ViewHolder(View itemView) {
            super(itemView);
            findView(itemView);
            initEvent();
        }

        private void findView(View itemView) {
            tvDelete = (TextView) itemView.findViewById(R.id.tv_delete);
            imageSkuImage = (ImageView) itemView.findViewById(R.id.image_skuImage);
            tvSkuName = (TextView) itemView.findViewById(R.id.tv_sku_name);
            tvSkuProperties = (TextView) itemView.findViewById(R.id.tv_sku_properties);
            tvSkuPrice = (TextView) itemView.findViewById(R.id.tv_sku_price);
            skuSubtractBtn = (ImageView) itemView.findViewById(R.id.sku_subtract_btn);
            tvSkuQty = (TextView) itemView.findViewById(R.id.tv_sku_qty);
            skuAddBtn = (ImageView) itemView.findViewById(R.id.sku_add_btn);
            tvIId = (TextView) itemView.findViewById(R.id.tv_i_id);
            skuId = (TextView) itemView.findViewById(R.id.tv_sku_id);
            tvStockNum = (TextView) itemView.findViewById(R.id.tv_stock_qty);
            // Reached only from the constructor, so setGonePrice must be called before rows are
            // created; holders already built keep their old visibility.
            tvSkuPrice.setVisibility(gonePrice ? View.GONE : View.VISIBLE);
            itemView.findViewById(R.id.tv_rmb).setVisibility(!gonePrice ? View.VISIBLE : View.GONE);

        }

        private void notifyActivityPageDataChange() {
            if (onAdapterDataChanged != null) {
                onAdapterDataChanged.onAdapterDataChanged();
            }
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v == tvDelete) {
                    // Nothing is deleted until the user confirms; the Handler runs on
                    // confirmation.
                    DialogJst.sendConfrimMessage(((Activity) context), "确认删除此商品？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            // With a change listener, delete becomes "set quantity to 0" and the
                            // listener decides what happens to the line; the row is not removed
                            // here.
                            if (onSkuQtyChangeListener != null) {
                                SkuInfoModel info = (SkuInfoModel) tvDelete.getTag();
                                info.checked_qty = 0;
                                onSkuQtyChangeListener.onSkuQtyChangeListener(info);

                            } else {
                                if (onDelSkuListener != null) {
                                    SkuInfoModel info = (SkuInfoModel) tvDelete.getTag();
                                    onDelSkuListener.onDelSku(info, info.checked_qty);
                                }
                                // Subtracting the header count turns the holder position into a
                                // data index. A holder no longer in the list gives a negative
                                // index, and the removal is skipped.
                                if (getAdapterPosition() - getHeaderLayoutCount() > -1) {
                                    remove(getAdapterPosition() - getHeaderLayoutCount());
                                }
                                notifyActivityPageDataChange();
                            }
                        }
                    });
                } else if (v == skuSubtractBtn) {
                    SkuInfoModel info = (SkuInfoModel) v.getTag();
                    // Quantities 1 and 0 are left alone, so minus never takes a sale below 1 or
                    // turns 0 into a return. For example, 3 becomes 2, and a return of -2 becomes
                    // -3, since returns count downward.
                    if (info.checked_qty < 0 || info.checked_qty > 1) {
                        info.checked_qty--;

                        // The change listener takes over only when the line has bins; otherwise
                        // the row is refreshed here even if that listener is set.
                        if (onSkuQtyChangeListener != null && info.bins != null && info.bins.size() > 0) {

                            onSkuQtyChangeListener.onSkuQtyChangeListener(info);

                        } else {
                            notifyItemChanged(getAdapterPosition());
                            notifyActivityPageDataChange();

                            if (onDelSkuListener != null) {
                                onDelSkuListener.onDelSku(info, 1);
                            }
                            // Keeps oldCheckedQty equal to checked_qty after a local change; on
                            // the listener path it is left to the listener.
                            info.oldCheckedQty = info.checked_qty;
                        }
                    }
                } else if (v == skuAddBtn) {
                    SkuInfoModel info = (SkuInfoModel) v.getTag();
                    if (checkQty) {//检查库存不足：（商品数量>=商品库存数量时，给出错误提示）
                        // With the stock check on, plus is refused once the quantity has reached
                        // stock: with stock 5, a quantity of 5 stops here.
                        if (info.checked_qty >= info.stock_qty) {
                            DialogJst.showError((Activity) context, "商品库存不足", 1);
                            return;
                        }
                    }
                    //小包裹模式下，数量增加交给外部监听处理
                    if (mPageMode == 2 && packactivated) {
                        if (onSkuQtyAddListener != null) {
                            onSkuQtyAddListener.onSkuQtyAddListener(info);
                        }
                    } else {

                        // Quantities 0 and -1 are left alone. For example, 3 becomes 4, and a
                        // return of -3 becomes -2, moving toward -1 but never reaching 0.
                        if (info.checked_qty > 0 || info.checked_qty < -1) {//正价进入 或者退货进入

                            info.checked_qty++;
                            // Unlike minus, this hands off to the change listener whether or not
                            // the line has bins.
                            if (onSkuQtyChangeListener != null) {
                                onSkuQtyChangeListener.onSkuQtyChangeListener(info);
                            } else {
                                notifyItemChanged(getAdapterPosition());
                                notifyActivityPageDataChange();
                            }
                        }
                    }

                } else if (v == tvSkuQty || v == tvSkuPrice) {//显示自定义dilog编辑数量和单价
                    if (v == tvSkuQty) {
                        isPriceEditClick = false;
                        showDialog((TextView) v);
                    } else {
                        // Price clicks run the password helper first and open the dialog only on
                        // success; a failed check leaves the row as it was.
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

        private void initEvent() {
            tvDelete.setOnClickListener(listener);
            skuSubtractBtn.setOnClickListener(listener);
            skuAddBtn.setOnClickListener(listener);
            tvSkuQty.setOnClickListener(listener);
            tvSkuPrice.setOnClickListener(listener);

        }

        /**
         * The name shows text when text is non-empty, and name otherwise. The stock line joins
         * actual and available stock and is hidden when both are empty. If only the available
         * figure exists, the line starts with its separator.
         */
        public void bindViewData(SkuInfoModel Item) {
            if (!StringUtil.isEmpty(Item.name)) {
                tvSkuName.setText(StringUtil.isEmpty(Item.name) ? "" : Item.name);
            }
            if (!StringUtil.isEmpty(Item.text)) {
                tvSkuName.setText(Item.text);
            }

            tvSkuProperties.setText((!StringUtil.isEmpty(Item.properties_value) ? "颜色规格：" + Item.properties_value : "颜色规格："));
            tvIId.setText((!StringUtil.isEmpty(Item.i_id) ? "商品款号：" + Item.i_id : "商品款号："));
            skuId.setText(String.format("商品编码：%s", StringUtil.isEmpty(Item.sku_id) ? "" : Item.sku_id));
            tvSkuPrice.setText(String.valueOf(Item.sale_price));
            tvSkuQty.setText(String.valueOf(Item.checked_qty));
            tvSkuQty.setTag(Item);
            StringBuilder stockNumStr = new StringBuilder();
            //增加库存信息显示
            if (!StringUtil.isEmpty(Item.stock_actualqty)) {
                stockNumStr.append("实际库存:");
                stockNumStr.append(Item.stock_actualqty);

            }
            if (!StringUtil.isEmpty(Item.stock_availableqty)) {
                stockNumStr.append("； 总可用库存:");
                stockNumStr.append(Item.stock_availableqty);
            }

            if (!StringUtil.isEmpty(stockNumStr.toString())) {
                tvStockNum.setText(stockNumStr);
                tvStockNum.setVisibility(View.VISIBLE);
            } else {
                tvStockNum.setVisibility(View.GONE);
            }

            ImageLoaderManager.loadImage(context, Item.pic, imageSkuImage);
            // Every clickable view carries the model, so the listener and showDialog recover it
            // from the clicked view without looking up a position.
            skuSubtractBtn.setTag(Item);
            skuAddBtn.setTag(Item);
            tvDelete.setTag(Item);
            tvSkuPrice.setTag(Item);

        }

        /**
         * Opens a dialog that edits both the price and the quantity of the tagged model. A price
         * click, or isPriceEditClick, focuses the price field; otherwise the quantity field gets
         * focus.
         */
        private void showDialog(final TextView v) {
            int isPrice = 0;
            if (v.getId() == R.id.tv_sku_price) {
                isPrice = 1;
            }
            // Stored so that checkNeedPricePwd and checkPricePwd can replay this click.
            curClickTextView = v;
            final SkuInfoModel info = (SkuInfoModel) v.getTag();//从所在的条目控件里转tag

            // A new builder for each opening; it is set back to null when confirm is pressed.
            adb = new AlertDialog.Builder(context);

            adb.setTitle("修改价格和数量");
            final View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_sku_pq_stall, null);
            ImageView skuAddBtn = (ImageView) view.findViewById(R.id.sku_add_btn);
            ImageView skuSubstrBtn = (ImageView) view.findViewById(R.id.sku_substr_btn);

            final EditText itemSkuPrice = (EditText) view.findViewById(R.id.item_sku_price);
            final EditText itemSkuQtyEdit = (EditText) view.findViewById(R.id.item_sku_qty_edit);

            final InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
            final EditText editText;
            if (isPrice == 0 && !isPriceEditClick) {
                itemSkuQtyEdit.requestFocus(); //给edittext拿焦点
                editText = itemSkuQtyEdit;
            } else {
                isPriceEditClick = false;
                itemSkuPrice.requestFocus();
                editText = itemSkuPrice;
            }

            // In pack mode the typed quantity and the dialog plus button are disabled, but the
            // dialog minus button still works.
            if (packactivated) {
                //小包裹下的视图设置
                itemSkuQtyEdit.setFocusable(false);
                skuAddBtn.setClickable(false);
                skuAddBtn.setFocusable(false);
            }

            itemSkuQtyEdit.addTextChangedListener(new FloatTextWatcher(8, 2) {
                @Override
                public void afterTextChanged(Editable s) {
                    // FloatTextWatcher's own handling runs first.
                    super.afterTextChanged(s);
                    //原数量有负数
                    if (info.checked_qty < 0) {
                        if (!StringUtil.isEmpty(s.toString())) {
                            if ((s.toString().indexOf("-") != 0)) {
                                s.insert(0, "-");//只允许第一个首位加负号
                                return;
                            } else {
                                if (s.toString().equals("") || s.toString().equals("-")) {
                                    s.append("0");//s为空或者是‘-’号时，默认给一个0的末尾
                                }

                                if (s.toString().indexOf("0") == 1 && s.toString().length() > 2) {
                                    s.delete(1, 2);//删除负号后多余的零
                                }
                            }

                        }
                    }
                    // Puts the cursor back at the end after these rewrites.
                    itemSkuQtyEdit.setSelection(itemSkuQtyEdit.getText().toString().length());
                }
            });

            if (StringUtil.isEmpty(info.sale_price)) {
                // An empty price is written back to the model as "0", so the hint and the later
                // float comparison always have a value.
                info.sale_price = "0";
            }
            itemSkuPrice.setText("");//防止hint和text不兼容，上来就显示text
            // The current values become hints. Confirm and the dialog's plus and minus buttons
            // fall back to the hint when a field is left empty, so an untouched field keeps its
            // value.
            itemSkuPrice.setHint(info.sale_price);
            itemSkuQtyEdit.setText("");//防止hint和text不兼容，上来就显示text
            itemSkuQtyEdit.setHint("" + info.checked_qty);

            adb.setView(view);
            // The price and quantity from before the edit, captured before confirm overwrites the
            // model; they are used for the price-change test and for the quantity delta sent to
            // onDelSku.
            final float OriginPrice = StringUtil.toFloat(info.sale_price);
            final int checked_qty = info.checked_qty;
            final boolean needUseNegativeSymbol = itemSkuQtyEdit.getText().toString().contains("-");
            // As with any AlertDialog button, the dialog closes after this handler whatever the
            // outcome, so a refused entry only shows an error and must be entered again.
            adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    adb = null;
                    String s = itemSkuPrice.getText().toString();
                    String q = itemSkuQtyEdit.getText().toString();
                    if (StringUtil.isEmpty(s)) {
                        s = itemSkuPrice.getHint().toString();
                    }
                    if (StringUtil.isEmpty(q)) {
                        q = itemSkuQtyEdit.getHint().toString();
                    }

                    if (StringUtil.isEmpty(s)) {
                        DialogJst.showError((Activity) context, "请输入价格", 1);
                    } else {
                        if (StringUtil.isEmpty(q)) {
                            DialogJst.showError((Activity) context, "请输入数量", 1);
                        } else {
                            // The stock check applies only to lines that were sales: stock 5,
                            // entered 6 and original 2 are rejected. An original of 0 is bound by
                            // none of these rules.
                            // Text that is no whole number, such as a lone "-", is refused.
                            int qInt;
                            try {
                                qInt = Integer.parseInt(q);
                            } catch (NumberFormatException e) {
                                DialogJst.showError((Activity) context, "请输入正确的数量", 1);
                                return;
                            }
                            //当库存不足检测开启并且库存数量<商品数量时
                            if (checkQty && info.stock_qty < qInt && info.checked_qty > 0) {
                                DialogJst.showError((Activity) context, "抱歉，该商品库存不足", 1);
                            } else if (info.checked_qty < 0 && qInt >= 0) {
                                DialogJst.showError((Activity) context, "退货数量最少为-1", 1);
                            } else if (info.checked_qty > 0 && qInt < 1) { //正价数量最少为1
                                DialogJst.showError((Activity) context, "开单商品数量最少为1", 1);
                            } else {
                                info.checked_qty = Integer.parseInt(q);
                                // The price is stored as the typed text.
                                info.sale_price = s;

                                // onPriceFixed fires only when a sold line's price value changed:
                                // 10 to 9.5 with quantity 2 fires it, while the same change on a
                                // return line does not.
                                if (OriginPrice != StringUtil.toFloat(info.sale_price) && info.checked_qty > 0) {
                                    if (onAdapterDataChanged != null) {
                                        onAdapterDataChanged.onPriceFixed();
                                    }
                                }
                                int position = getAdapterPosition();
                                notifyItemChanged(position);
                                notifyActivityPageDataChange();


                                if (onDelSkuListener != null) {
                                    // The delta is old minus new: 5 to 3 sends 2, and 2 to 4 sends
                                    // -2.
                                    onDelSkuListener.onDelSku(info, checked_qty - info.checked_qty);
                                }
                                // As with the row buttons, the listener owns the rest; without
                                // one, oldCheckedQty is synced here.
                                if (onSkuQtyChangeListener != null) {
                                    onSkuQtyChangeListener.onSkuQtyChangeListener(info);
                                } else {
                                    info.oldCheckedQty = info.checked_qty;
                                    ((BaseActivity) context).playEnd();
                                }

                            }
                        }

                    }


                }
            });
            adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });
            // Back presses and outside taps do not close the dialog; only its two buttons do.
            adb.setCancelable(false);
            final AlertDialog alertDialog = adb.create();
            // The keyboard opens for the focused field when the dialog shows, and is hidden on
            // every dismiss, including confirm.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘
                }
            });
            alertDialog.show();
            // Enter, center or down, on key-up, moves focus to the confirm button instead of
            // confirming, and consumes the event; the null check covers a dialog whose buttons are
            // not set up yet.
            itemSkuPrice.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                            && event.getAction() == KeyEvent.ACTION_UP) {//回车键

                        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                        if (b != null) {
                            b.requestFocus();
                            return true;
                        }
                    }
                    return false;
                }
            });
            // Focusing the price field before the password check has passed sends focus back to
            // quantity and starts the check. On success focus moves back to price; on failure it
            // stays on quantity.
            itemSkuPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (PricePwdCheckHelper.getInstance().checkPwdEnum != PricePwdCheckHelper.CheckPwdEnum.hasChecked) {
                            itemSkuQtyEdit.requestFocus();
                            PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) mContext, null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                                @Override
                                public void onCheckPwdSuccess() {
                                    itemSkuPrice.requestFocus();
                                }

                                @Override
                                public void onCheckFailed() {
                                    itemSkuQtyEdit.requestFocus();
                                }
                            });
                        }
                    }
                }
            });

            // Same key handling as the price field: the keys move focus to confirm and do not
            // submit.
            itemSkuQtyEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                            && event.getAction() == KeyEvent.ACTION_UP) {//回车键

                        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        if (b != null) {
                            b.requestFocus();
                            return true;
                        }
                    }
                    return false;
                }
            });
            // The dialog plus button starts from the field text, then the hint, then "0"; in pack
            // mode it does nothing.
            skuAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //小包裹模式下不做任何处理
                    if (packactivated) {
                        return;
                    }
                    String qty = itemSkuQtyEdit.getText().toString();
                    if (qty.equals("")) {
                        qty = itemSkuQtyEdit.getHint().toString();
                    }
                    if (qty.equals("")) {//如果数量hint也是空，那么数量赋值为0
                        qty = "0";
                    }
                    // -1 plus one would be 0, so a return line cannot be raised past -1 here.
                    // Text that is no whole number, such as a lone "-", is refused.
                    int num;
                    try {
                        if (Integer.parseInt(qty) == -1) {
                            ((BaseActivity) context).showToast("退货商品数量最少为1！");
                            return;
                        }
                        num = StringUtil.isEmpty(qty) ? 1 : Integer.parseInt(qty) + 1;
                    } catch (NumberFormatException e) {
                        ((BaseActivity) context).showToast("请输入正确的数量");
                        return;
                    }
                    //当库存不足检测开启并且库存数量<商品数量时
                    if (checkQty && info.stock_qty < num && num > 0) {
                        ((BaseActivity) context).showToast("抱歉，该商品库存不足！");
                        return;
                    }
                    // Writing the field runs the text watcher again, so on a return line the sign
                    // rules above still apply.
                    itemSkuQtyEdit.setText(String.valueOf(num));
                    itemSkuQtyEdit.setSelection(itemSkuQtyEdit.getText().toString().length());
                }
            });
            // The dialog minus button takes its starting value the same way as plus; unlike plus,
            // it is not blocked in pack mode.
            skuSubstrBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String qty = itemSkuQtyEdit.getText().toString();
                    if (qty.equals("")) {
                        qty = itemSkuQtyEdit.getHint().toString();
                    }
                    if (qty.equals("")) {//如果数量hint也是空，那么数量赋值为0
                        qty = "0";
                    }
                    // A positive 1 clamps back to 1. From 0 the result is -1, so a quantity can
                    // move from zero into a return, and -1 becomes -2. Text that is no whole
                    // number is refused.
                    int num = 1;
                    if (!StringUtil.isEmpty(qty)) {
                        try {
                            num = Integer.parseInt(qty) - 1;
                        } catch (NumberFormatException e) {
                            ((BaseActivity) context).showToast("请输入正确的数量");
                            return;
                        }
                        // This second parse cannot fail, because the same text parsed just above.
                        if (num == 0 && Integer.parseInt(qty) > 0) {
                            ((BaseActivity) context).showToast("开单商品数量最少为1");
                            num = 1;
                        }
                    }
                    itemSkuQtyEdit.setText(String.valueOf(num));
                    itemSkuQtyEdit.setSelection(itemSkuQtyEdit.getText().toString().length());
                }
            });


        }
    }


}
