/*
 * Prompts for a hot-pick quantity. It shows the current stock count and lets the user type how
 * many to pick, up to maxQty. A TextWatcher lowers oversized entries while typing. Confirm, or the
 * Enter/Done key, runs checkNum and then hands getPickNum's result to the OnCountInputListener
 * before dismissing. An empty field is accepted and means maxQty, which the hint displays. Cancel
 * and close only dismiss, without calling the listener.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;

public class HotPickCountDialog extends Dialog implements View.OnClickListener {
    private TextView mStockTV;
    private EditText mInput;

    private View mCancelBtn;
    private View mConfirmBtn;
    private View mCloseBtn;

    /**
     * Only displayed. Validation and the default below use maxQty, not this value.
     */
    private int stockQty = 0;
    /**
     * Upper bound for an entry, and the quantity returned when the field is left empty.
     */
    private int maxQty = 0;

    private OnCountInputListener countInputListener;

    public HotPickCountDialog(Context context, int stockQty, int maxQty, OnCountInputListener listener){
        super(context, R.style.Theme_dialog);
        this.stockQty = stockQty;
        this.maxQty = maxQty;
        this.countInputListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);
        Drawable drawable=new ColorDrawable(getContext().getResources().getColor(R.color.transparent));
        getWindow().setBackgroundDrawable(drawable);

        getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_hotpick_count_layout);

        mStockTV = findViewById(R.id.tv_stock);

        mInput = findViewById(R.id.tv_lack_number);

        mCancelBtn = findViewById(R.id.btn_cancel);
        mConfirmBtn = findViewById(R.id.btn_commit);
        mCloseBtn = findViewById(R.id.iv_cancel);

        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);

        mStockTV.setText(String.valueOf(stockQty));
        mInput.setHint(String.valueOf(maxQty));

        mInput.addTextChangedListener(mWatcher);

        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int loc, KeyEvent event) {
                // Enter on a hardware key and the IME's Done action both go through performClick,
                // so they get the same validation as tapping confirm. Returning true consumes
                // every editor action, including ones that are not Enter.
                if (isKeyEnter(loc, event)) {
                    mConfirmBtn.performClick();
                }
                return true;
            }
        });
    }

    // Caps the entered quantity at maxQty
    TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            String text = mInput.getText().toString().trim();
            if (StringUtil.isEmpty(text)) {
                return;
            }
            int num = StringUtil.toInt(text);
            // With maxQty 5, typing 8 makes the field read 5. Zero or lower values are not raised
            // here; checkNum rejects them later.
            num = num > maxQty ? maxQty : num;
            // The watcher is detached while it rewrites the text, because setText would otherwise
            // re-enter afterTextChanged. It is then reattached, and the cursor is moved to the end
            // so further typing appends.
            mInput.removeTextChangedListener(mWatcher);
            mInput.setText(String.valueOf(num));
            mInput.setSelection(mInput.getText().toString().length());
            mInput.addTextChangedListener(mWatcher);
        }
    };

    public boolean isKeyEnter(int loc, KeyEvent event) {
        // Accepts a loc that is either a key code or an IME action id. When an event is present it
        // must be an up event, so a physical key fires once per press rather than on both down and
        // up. A null event, as sent by a soft-keyboard action, qualifies whenever loc matches.
        if ((loc == KeyEvent.KEYCODE_UNKNOWN || loc == KeyEvent.KEYCODE_ENTER || loc == KeyEvent.KEYCODE_DPAD_CENTER || loc == EditorInfo.IME_ACTION_DONE)
                && (event == null || event.getAction() == KeyEvent.ACTION_UP)) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if(mCloseBtn == v || mCancelBtn == v){
            dismiss();
        } else if(mConfirmBtn == v){
            if(!checkNum()){
                return;
            }

            countInputListener.onCountInput(getPickNum());

            dismiss();
        }
    }

    private int getPickNum(){
        String num = mInput.getText().toString().trim();
        if(!StringUtil.isEmpty(num)){
            return StringUtil.toInt(num);
        }

        return maxQty;
    }

    private boolean checkNum(){
        String num = mInput.getText().toString().trim();
        if(!StringUtil.isEmpty(num)) {
            int lackNum = StringUtil.toInt(num);

            // The accepted range is 1 to maxQty inclusive. With maxQty 5, entering 0 or 6 shows
            // the error toast and keeps the dialog open, while an empty field skips this check
            // entirely.
            if (lackNum <= 0 || lackNum > maxQty) {
                ToastUtil.getInstance().showToast("请输入正确的数量");
                return false;
            }
        }

        return true;
    }

    public interface OnCountInputListener{
        void onCountInput(int qty);
    }
}
