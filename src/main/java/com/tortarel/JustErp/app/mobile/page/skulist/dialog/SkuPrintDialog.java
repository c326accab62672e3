/*
 * Modal dialog that asks for a print quantity from 1 to 999 and, for one print type, a print
 * template, then hands both to the caller's OnConfirmListener. The quantity is kept in range by a
 * text watcher, by the minus and plus buttons, and by a final check in doConfirm. The confirm
 * button, the Enter key and the keyboard's done action all reach doConfirm. Tapping the template
 * row loads the template list from the server, caches it, and opens PrintTemplateDialog with this
 * dialog as its listener. onSelect then records the chosen id for the confirm callback.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.print.PrintTemplate;
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

import java.util.LinkedList;
import java.util.List;

public class SkuPrintDialog extends Dialog implements View.OnClickListener, PrintTemplateDialog.OnActionListener {

    /**
     * Called on confirm without a null check, so a listener must be supplied.
     */
    private final OnConfirmListener mListener;
    private EditText mEtQty;
    private ImageView mIvSub;
    private ImageView mIvAdd;
    private TextView mTvCancel;
    private LinearLayout mLlConfirm;
    private LinearLayout mLlPrintModule;
    private TextView mTvPrintModule;
    private Activity mActivity;
    /**
     * Set only by onSelect, so it stays null when the user confirms without picking a template in
     * this dialog, even if a template id is stored.
     */
    private String mNowTpId;
    /**
     * Filled by the first successful load and reused on later taps; an empty or failed load leaves
     * it unset, so the next tap fetches again.
     */
    private List<PrintTemplate> mPrintTemplateList;

    public SkuPrintDialog(Activity activity, OnConfirmListener listener) {
        super(activity, R.style.CommonDialogStyle);
        setContentView(R.layout.dialog_sku_print);
        setCanceledOnTouchOutside(false);
        LinearLayout llContainer = (LinearLayout) findViewById(R.id.ll_sku_print);
        int screenWidth = ScreenUtil.getInstance(activity).getScreenWidth();
        // The dialog is five sixths of the screen width; for example a 1080 px screen gives 900
        // px.
        llContainer.getLayoutParams().width = screenWidth * 5 / 6;
        mActivity = activity;
        mListener = listener;
        initView();
        initTemplate();
    }

    private void initView() {
        mIvSub = (ImageView) findViewById(R.id.iv_sub);
        mIvAdd = (ImageView) findViewById(R.id.iv_add);
        mEtQty = (EditText) findViewById(R.id.et_qty);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mLlConfirm = (LinearLayout) findViewById(R.id.ll_sure);
        mLlPrintModule = (LinearLayout) findViewById(R.id.ll_print_module);
        mTvPrintModule = (TextView) findViewById(R.id.tv_print_module);
        mIvSub.setOnClickListener(this);
        mIvAdd.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mLlConfirm.setOnClickListener(this);
        mLlPrintModule.setOnClickListener(this);
        // watcher is a field initializer, which Java runs before the constructor body, so it is
        // already set when initView is called from the constructor.
        mEtQty.addTextChangedListener(watcher);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Enter takes the same path as the confirm button, so the quantity is still
                // validated first.
                if (CommonUtil.isKeyEnter(keyCode, event)) {
                    doConfirm();
                    return true;
                }
                return false;
            }
        });
        mEtQty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doConfirm();
                    return true;
                }
                return false;
            }
        });
    }

    public void initTemplate() {
        // The template row appears only when the print type is "2" and a template id, brand id and
        // model id are all stored; otherwise it is hidden and no template can be chosen here.
        if (StringUtil.equals("2", JustSP.get().getPrintType())) {
            String ptId = JustSP.get().getString(QrSettingBean.getKeyTemplateId("\u5546\u54c1\u6761\u7801"));
            String bdId = JustSP.get().getString(QrSettingBean.getKeyBrandId("\u5546\u54c1\u6761\u7801"));
            String prId = JustSP.get().getString(QrSettingBean.getKeyModelId("\u5546\u54c1\u6761\u7801"));
            if (StringUtil.isNotEmpty(ptId)
                    && StringUtil.isNotEmpty(bdId)
                    && StringUtil.isNotEmpty(prId)) {
                String name = JustSP.get().getString(QrSettingBean.getKeyTemplateName("\u5546\u54c1\u6761\u7801"));
                // If no name is stored, the row keeps the text it already has.
                if (StringUtil.isNotEmpty(name)) {
                    mTvPrintModule.setText(name);
                }
                mLlPrintModule.setVisibility(View.VISIBLE);
            } else {
                mLlPrintModule.setVisibility(View.GONE);
            }
        } else {
            mLlPrintModule.setVisibility(View.GONE);
        }
    }

    // Caps the typed quantity at 999
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher removes itself before setText because setting the text would otherwise
            // call afterTextChanged again from inside itself; the cursor is then moved to the end.
            if (DecimalUtil.greaterThan(s, 999)) {
                mEtQty.removeTextChangedListener(watcher);
                mEtQty.setText("999");
                mEtQty.setSelection(mEtQty.getText().length());
                mEtQty.addTextChangedListener(watcher);
                DialogJst.showError(mActivity, "打印数量至多为999", 1);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v == mIvSub) {
            int qty = getQty();
            // The new value is checked before the change. For example, an empty field counts as 1,
            // so minus tests 0, which shows the minimum error and writes "1".
            boolean invalid = checkQtyInvalid(qty - 1);
            if (invalid) {
                return;
            }
            qty--;
            setQtyText(String.valueOf(qty));
        } else if (v == mIvAdd) {
            int qty = getQty();
            // At 999, plus tests 1000, which shows the maximum error and leaves "999" in the
            // field.
            boolean invalid = checkQtyInvalid(qty + 1);
            if (invalid) {
                return;
            }
            qty++;
            setQtyText(String.valueOf(qty));
        } else if (v == mTvCancel) {
            dismiss();
        } else if (v == mLlConfirm) {
            doConfirm();
        } else if (v == mLlPrintModule) {
            // Without a cached list, the tap starts a server load that opens the picker itself on
            // success; with a cached list, the picker opens at once.
            if (CommonUtil.isEmptyList(mPrintTemplateList)) {
                doTemplateLoad();
            } else {
                showPrintTemplateDialog();
            }
        }
    }

    /**
     * Returns true when qty is outside 1..999, after showing an error and writing the nearest
     * bound into the field, so callers only need to return.
     */
    private boolean checkQtyInvalid(int qty) {
        if (qty <= 0) {
            DialogJst.showError(mActivity, "打印数量至少为1", 1);
            setQtyText("1");
            return true;
        } else if (qty > 999) {
            DialogJst.showError(mActivity, "打印数量至多为999", 1);
            setQtyText("999");
            return true;
        }
        return false;
    }

    /**
     * Moves the cursor after the new text so further typing appends to it.
     */
    private void setQtyText(String text) {
        mEtQty.setText(text);
        if (StringUtil.isNotEmpty(text)) {
            mEtQty.setSelection(text.length());
        }
    }

    private void doConfirm() {
        String qtyStr = mEtQty.getText().toString().trim();
        // Unlike getQty, this does not read an empty field as 1; the parsed value goes straight to
        // checkQtyInvalid.
        int qty = StringUtil.toInt(qtyStr);
        boolean invalid = checkQtyInvalid(qty);
        if (invalid) {
            return;
        }
        mListener.onConfirm(qty, mNowTpId);
        dismiss();
    }

    /**
     * Used by the minus and plus buttons; an empty field is read as 1.
     */
    private int getQty() {
        String qtyStr = mEtQty.getText().toString().trim();
        if (StringUtil.isEmpty(qtyStr)) {
            qtyStr = "1";
        }
        return StringUtil.toInt(qtyStr);
    }

    private void doTemplateLoad() {
        LinkedList<Object> param = new LinkedList<>();
        JSONObject jo = new JSONObject();
        // The request sends one JSON string as the only parameter, holding JustSP's getUcoid value
        // as Correlation, a PtId of -1 and the template type.
        jo.put("Correlation", JustSP.get().getUcoid());
        jo.put("PtId", -1);
        jo.put("Stype", "\u5546\u54c1\u6761\u7801");
        param.add(jo.toJSONString());
        JustRequestUtil.post(mActivity, "/app/wms/print/ExpressPrint.aspx", "GetTemplateList", param, new RequestCallBack<List<PrintTemplate>>() {
            @Override
            public void onSuccess(List<PrintTemplate> list, String message) {
                // An empty result shows an error and leaves the cache empty, so the next tap
                // retries the load.
                if (CommonUtil.isEmptyList(list)) {
                    DialogJst.showError(mActivity, "无打印模板", 1);
                    return;
                }
                mPrintTemplateList = list;
                showPrintTemplateDialog();
            }

            @Override
            public void onFailure(int code, String moreInfo) {
                DialogJst.showError(mActivity, moreInfo, 3);
            }
        });
    }

    private void showPrintTemplateDialog() {
        // A new picker is built on each tap, and it reads its starting choice from JustSP, not
        // from mNowTpId.
        PrintTemplateDialog dialog = new PrintTemplateDialog(mActivity, mPrintTemplateList, this);
        dialog.show();
    }

    @Override
    public void onSelect(String ptId, String name) {
        // PrintTemplateDialog has already saved the choice to JustSP before calling this, so here
        // only the id for onConfirm and the row label change.
        mNowTpId = ptId;
        mTvPrintModule.setText(name);
    }

    /**
     * Receives a quantity already checked to be within 1..999 and the template id from onSelect,
     * which may be null.
     */
    public interface OnConfirmListener {
        void onConfirm(int qty, String tpId);
    }
}
