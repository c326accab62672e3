/*
 * Shows a dialog where the user enters a new stock quantity for one SKU item, as either a
 * purchase-in or an inventory check, and passes the parsed BigDecimal back through
 * OnConfirmListener. The constructor sizes the dialog, then initView wires the views, limits what
 * can be typed and focuses the field, and initData fills in the current quantity and the labels
 * for the chosen type. While the user types, the TextWatcher tidies the text (a lone dot, extra
 * dots, a value above the maximum) and shows the difference from the current quantity. Confirm
 * rejects empty input; otherwise it calls the listener, hides the keyboard and dismisses.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.skulist.model.resp.SkuConfigRespBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

import java.math.BigDecimal;

/**
 * 实际库存修改弹框
 */
public class ActualInventoryModifyDialog extends Dialog implements View.OnClickListener {
    /**
     * Type codes returned unchanged to the listener. Any type other than TYPE_INVENTORY_CHECK,
     * compared ignoring case, gets the purchase-in labels.
     */
    public static final String TYPE_PURCHASE_IN = "pi";
    public static final String TYPE_INVENTORY_CHECK = "ic";
    private Activity mActivity;
    private ImageView mIvTitle;
    private TextView mTvTitle;
    private TextView mTvNowQty;
    private ImageView mIvModifyType;
    private TextView mTvModifyType;
    private EditText mEtAfterQty;
    private TextView mTvQtySub;
    private TextView mTvCancel;
    private TextView mTvConfirm;

    /**
     * Called once on each accepted confirm and never null-checked, so callers must pass a
     * listener.
     */
    private final ActualInventoryModifyDialog.OnConfirmListener mListener;
    private String type;
    private SkuConfigRespBean.Item mItem;

    public ActualInventoryModifyDialog(Activity activity, String type,
                                       SkuConfigRespBean.Item item,
                                       ActualInventoryModifyDialog.OnConfirmListener listener) {
        super(activity, R.style.CommonDialogStyle);
        setContentView(R.layout.dialog_actual_inventory_modify);
        setCanceledOnTouchOutside(false);
        LinearLayout contianerLlSkuPrint = findViewById(R.id.ll_sku_print);
        //设置弹窗大小
        int screenWidth = ScreenUtil.getInstance(activity).getScreenWidth();
        // Multiplies before dividing, so the content is 5/6 of the screen width. For example, 1080
        // * 5 / 6 = 900 px.
        contianerLlSkuPrint.getLayoutParams().width = screenWidth * 5 / 6;

        this.mActivity = activity;
        this.type = type;
        this.mItem = item;
        this.mListener = listener;

        // initView must run first, because initData writes into the views that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        mIvTitle = findViewById(R.id.iv_title);
        mTvTitle = findViewById(R.id.tv_title);
        mTvNowQty = findViewById(R.id.tv_inventory);
        mIvModifyType = findViewById(R.id.iv_modify_type);
        mTvModifyType = findViewById(R.id.tv_modify_type);
        mEtAfterQty = findViewById(R.id.et_modify_after_qty);
        mTvQtySub = findViewById(R.id.tv_qty_sub);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvConfirm = findViewById(R.id.tv_sure);

        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
        mEtAfterQty.addTextChangedListener(watcher);
        // The config is read once, when the dialog is built. Decimal mode allows digits and '.',
        // while integer mode allows digits only.
        if (WmsConfig.getInstance().getConfig().IsInventoryQtyUseDecimal) {
            mEtAfterQty.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            InputFilter filter = new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (TextUtils.isEmpty(source)) {
                        return null;
                    }

                    // 限制小数位数，超出部分截掉
                    String newText = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                            + dest.subSequence(dend, dest.length());
                    // split drops trailing empty strings, so "12." gives ["12"] and counts as
                    // having no decimals yet.
                    String[] list = newText.split("\\.");
                    // Caps input at 4 decimal places, counted on the text as it would be after the
                    // edit. With "1.2345", a typed "6" gives 5 decimals, so it becomes an empty
                    // string and is dropped; a digit typed into the integer part is kept.
                    int excess = list.length > 1 ? list[1].length() - 4 : 0;
                    if (excess > 0) {
                        // Trims the inserted text from its end. For example, pasting "678" into
                        // "1.23" gives "1.23678", which has one decimal too many, so only "67" is
                        // kept. Math.max stops the end from falling below start, so at worst
                        // nothing is inserted.
                        return source.subSequence(start, Math.max(start, end - excess));
                    }

                    // Returning null accepts the inserted text unchanged.
                    return null;
                }
            };
            // setFilters replaces the field's filter array, so this cap is the only filter on the
            // field.
            mEtAfterQty.setFilters(new InputFilter[]{filter});
        } else {
            mEtAfterQty.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }

        mEtAfterQty.requestFocus();


        // Shows the keyboard 100 ms later from the view's message queue, after the constructor has
        // returned, rather than calling it directly.
        mEtAfterQty.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        }, 100);
    }

    private void initData() {
        // localTemp is both the displayed current quantity and the base that the watcher subtracts
        // from.
        mTvNowQty.setText(mItem.localTemp);

        if (StringUtil.equalsIgnoreCase(TYPE_INVENTORY_CHECK, type)) {
            mIvTitle.setImageResource(R.drawable.ic_inventory_check_large);
            mTvTitle.setText("盘点");
            mIvModifyType.setImageResource(R.drawable.ic_inventory_after_check);
            mTvModifyType.setText("盘点后库存");
        } else {
            mIvTitle.setImageResource(R.drawable.ic_purchase_in_large);
            mTvTitle.setText("入库");
            mIvModifyType.setImageResource(R.drawable.ic_inventory_after_in);
            mTvModifyType.setText("入库后库存");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTvCancel) {
            hideSoftInput();
            dismiss();
        } else if (v == mTvConfirm) {
            doConfirm();
        }
    }

    @Override
    public void onBackPressed() {
        hideSoftInput();
        super.onBackPressed();
    }

    /**
     * Empty input, after trimming, shows an error and keeps the dialog open. The listener runs
     * before the keyboard is hidden and the dialog closes.
     */
    private void doConfirm() {
        String value = mEtAfterQty.getText().toString().trim();
        if (StringUtil.isEmpty(value)) {
            DialogJst.showError(mActivity, "输入库存不能为空", 1);
            return;
        }

        BigDecimal qty = DecimalUtil.toBigDecimal(value);
        mListener.onConfirm(qty, type);
        hideSoftInput();
        dismiss();
    }

    /**
     * Each setText inside afterTextChanged runs this watcher again with the corrected text, and
     * that second pass updates the difference label.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
            //1.控制差异
            if (TextUtils.isEmpty(value)) {
                mTvQtySub.setText(null);
                return;
            }

            //只输入了一个点
            if (s.length() == 1 && s.toString().equals(".")) {
                mEtAfterQty.setText("");
                return;
            }

            //控制只能输入一个点
            if (ViewUtil.counter(s.toString(), '.') > 1) {
                // Keeps the text up to and including the first dot. For example, "1.2.3" becomes
                // "1.".
                int dotLast = s.toString().indexOf('.');
                mEtAfterQty.setText(s.subSequence(0, dotLast + 1));
                return;
            }

            //超过最大库存
            if (DecimalUtil.greaterThanZero(mItem.valueMax)
                    && DecimalUtil.greaterThan(s, mItem.valueMax)) {
                String remark = DecimalUtil.getShowBigDecimal(mItem.valueMax);
                mEtAfterQty.setText(remark);
                mEtAfterQty.setSelection(mEtAfterQty.getText().length());

                DialogJst.showError(mActivity, mItem.name + "不能超过最大值：" + remark, 1);
                return;
            }

            //2.控制差异
            BigDecimal subQty = DecimalUtil.subtract(s.toString(), mItem.localTemp);
            if (DecimalUtil.equalToZero(subQty)) {
                mTvQtySub.setText(null);
            } else if (DecimalUtil.greaterThanZero(subQty)) {
                //增加库存颜色为绿色
                mTvQtySub.setText("库存+" + subQty);
                mTvQtySub.setTextColor(mActivity.getResources().getColor(R.color.color_34C759));
            } else {
                //减少库存颜色为红色
                mTvQtySub.setText("库存" + subQty);
                mTvQtySub.setTextColor(mActivity.getResources().getColor(R.color.color_FF3B30));
            }
        }
    };


    /**
     * Receives the entered quantity and the type code the dialog was opened with.
     */
    public interface OnConfirmListener {
        void onConfirm(BigDecimal value, String type);
    }

    private void showSoftInput() {
        // The null check skips the keyboard request when no input method service is returned.
        // hideSoftInput does the same.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEtAfterQty, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEtAfterQty.getWindowToken(), 0);
        }
    }

}
