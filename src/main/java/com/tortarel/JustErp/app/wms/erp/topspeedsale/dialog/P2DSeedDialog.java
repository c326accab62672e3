/*
 * Modal quantity dialog for one SKU with two modes. Seed mode starts at waitSeedQty and allows
 * 1..waitSeedQty; modify mode starts at seededQty and allows 0..totalQty. The minus and plus
 * buttons change the field by one and refuse any step that checkQtyInvalid rejects. The confirm
 * button or the Enter key runs the same check on the typed value, calls OnConfirmListener and then
 * dismisses. The dialog width is fixed at three quarters of the screen width.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.response.P2DSeedListSkuBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

public class P2DSeedDialog extends Dialog implements View.OnClickListener {

    /**
     * Any type other than TYPE_SEED is handled as modify mode by both initData and
     * checkQtyInvalid.
     */
    public static int TYPE_SEED = 0; //立即播种
    public static int TYPE_MODIFY = 1; //修改播种

    private final OnConfirmListener mListener;
    private final P2DSeedListSkuBean mSkuBean;
    private final int mType;

    private Activity mActivity;
    private TextView mTvSeedTitle;
    private TextView mTvSeedStatus;
    private TextView mTvSeedEditTitle;
    private ImageView mIvSub;
    private EditText mEtQty;
    private ImageView mIvAdd;
    private TextView mTvCancel;
    private LinearLayout mLlConfirm;

    /**
     * 生成播种对话框 TYPE_SEED, 修改播种结果对话框 TYPE_MODIFY
     */
    public P2DSeedDialog(Activity activity, int type, P2DSeedListSkuBean skuBean, OnConfirmListener listener) {
        super(activity, R.style.CommonDialogStyle);
        // The layout must be set before the findViewById calls below, which would find nothing
        // without it.
        setContentView(R.layout.dialog_p2d_seed);
        setCanceledOnTouchOutside(false);

        final LinearLayout llPPSeed = (LinearLayout)findViewById(R.id.ll_p2d_seed);
        final ScreenUtil screenUtil = ScreenUtil.getInstance(activity);
        final int width = screenUtil.getScreenWidth();
        // Example: a 1080 px wide screen gives 1080*3/4 = 810 px; the integer division drops any
        // fraction.
        llPPSeed.getLayoutParams().width = (width * 3 / 4);

        this.mType = type;
        this.mSkuBean = skuBean;
        this.mActivity = activity;
        this.mListener = listener;

        // initView must run first because initData writes into the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        mTvSeedTitle = (TextView)findViewById(R.id.tv_seed_title);
        mTvSeedStatus = (TextView)findViewById(R.id.tv_seed_status);
        mTvSeedEditTitle = (TextView)findViewById(R.id.tv_seed_edit_title);
        mIvSub = (ImageView)findViewById(R.id.iv_sub);
        mIvAdd = (ImageView)findViewById(R.id.iv_add);
        mEtQty = (EditText)findViewById(R.id.et_qty);
        mTvCancel = (TextView)findViewById(R.id.tv_cancel);
        mLlConfirm = (LinearLayout)findViewById(R.id.ll_sure);

        mIvSub.setOnClickListener(this);
        mIvAdd.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mLlConfirm.setOnClickListener(this);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Enter confirms just like the confirm button; returning true consumes the key, so
                // it goes no further.
                if (CommonUtil.isKeyEnter(keyCode, event)) {
                    doConfirm();
                    return true;
                }
                return false;
            }
        });
    }

    private void initData() {
        if (mType == TYPE_SEED) { //立即播种
            mTvSeedTitle.setText(getContext().getString(R.string.seed_immediately));
            mTvSeedStatus.setText(getContext().getString(R.string.wait_seed_qty, mSkuBean.waitSeedQty));
            mTvSeedEditTitle.setText(getContext().getString(R.string.this_time_seed_qty));

            // Seed mode prefills the largest allowed amount, so the user can confirm at once to
            // seed everything left.
            setQtyText(String.valueOf(mSkuBean.waitSeedQty));
        } else { //修改播种
            mTvSeedTitle.setText(getContext().getString(R.string.modify_seeded));
            mTvSeedStatus.setText(getContext().getString(R.string.modify_seed_qty, mSkuBean.seededQty, mSkuBean.totalQty));
            mTvSeedEditTitle.setText(getContext().getString(R.string.seeded_qty));

            setQtyText(String.valueOf(mSkuBean.seededQty));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mIvSub) { //减法
            // Example: the field shows 5 and waitSeedQty is 5; minus gives 4, which is valid and
            // is written back, whereas plus gives 6, which shows an error and leaves 5.
            final int editQtyInt = StringUtil.toInt(mEtQty.getText().toString().trim());
            final int newQty = editQtyInt - 1;
            if (checkQtyInvalid(newQty)) {
                return;
            }

            setQtyText(String.valueOf(newQty));
        } else if (v == mIvAdd) { //加法
            final int editQtyInt = StringUtil.toInt(mEtQty.getText().toString().trim());
            final int newQty = editQtyInt + 1;
            if (checkQtyInvalid(newQty)) {
                return;
            }

            setQtyText(String.valueOf(newQty));
        } else if (v == mTvCancel) {
            dismiss();
        } else if (v == mLlConfirm) {
            doConfirm();
        }
    }

    /**
     * 检测数量是否有效
     *
     * @return true无效，false有效
     */
    private boolean checkQtyInvalid(int newQty) {
        // Seed mode accepts 1..waitSeedQty and gives an error message for each bound.
        if (mType == TYPE_SEED) {
            if (newQty <= 0) {
                DialogJst.showError(mActivity, "播种数量至少为1", 1);
                return true;
            } else if (newQty > mSkuBean.waitSeedQty) {
                DialogJst.showError(mActivity, "数量不能超过待播种数", 1);
                return true;
            }
        } else {
            // A negative value in modify mode is rejected without any message, so pressing minus
            // at 0 does nothing.
            if (newQty < 0) {
                return true;
            } else if (newQty > mSkuBean.totalQty) {
                DialogJst.showError(mActivity, "数量不能超过播种数", 1);
                return true;
            }
        }
        return false;
    }

    private void setQtyText(String qty) {
        mEtQty.setText(qty);
        // Moving the cursor to the end makes further typing append to the number.
        if (StringUtil.isNotEmpty(qty)) {
            mEtQty.setSelection(qty.length());
        }
    }

    private void doConfirm() {
        final int outNewQty = StringUtil.toInt(mEtQty.getText().toString().trim());
        if (checkQtyInvalid(outNewQty)) {
            return;
        }

        // mListener is called without a null check, so a listener must be passed to the
        // constructor.
        mListener.onConfirm(mType, mSkuBean, outNewQty);
        // The dialog closes only after valid input; invalid input leaves it open with the error
        // shown.
        dismiss();
    }

    /**
     * newQty means this round's amount in seed mode and the total seeded count in modify mode.
     */
    public interface OnConfirmListener {
        void onConfirm(int type, P2DSeedListSkuBean skuBean, int newQty);
    }
}
