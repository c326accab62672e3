/*
 * Asks for a code to print after picking, and offers routes to seeding or back to the wave list.
 * Both the print button and the Enter/Done key send the trimmed input to
 * OnCodeInputListener.onCodeInput. The dialog stays open afterward, so the caller decides when to
 * dismiss it and can call cleanInput to clear a rejected code. The seed and back buttons only
 * forward to the listener; cancel and close just dismiss.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;

public class PickPrintDialog extends Dialog implements View.OnClickListener {
    private EditText mInput;
    private View mCancelBtn;
    private View mCloseBtn;
    private View mPrintBtn;
    private View mSeedBtn;
    private View mBackBtn;
    private String waveType;
    private boolean isPickSeed;

    /**
     * waveType and isPickSeed are fixed at construction. They are read once in onCreate, only to
     * decide whether the seed button is shown.
     */
    public PickPrintDialog(Context context, String waveType, final boolean isPickSeed, OnCodeInputListener listener) {
        super(context, R.style.Theme_dialog);
        this.codeInputListener = listener;
        this.isPickSeed = isPickSeed;
        this.waveType = waveType;
    }

    /**
     * Optional. Every call site checks it for null, so with a null listener the print, seed, back
     * and Enter actions do nothing.
     */
    private OnCodeInputListener codeInputListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);
        Drawable drawable=new ColorDrawable(getContext().getResources().getColor(R.color.transparent));
        getWindow().setBackgroundDrawable(drawable);

        // Stretches the dialog to the full screen width, sizes it to its content vertically, and
        // centers it.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.width = FrameLayout.LayoutParams.MATCH_PARENT;
        attrs.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attrs);

        getWindow().setGravity(Gravity.CENTER);

        setContentView(R.layout.dialog_printcode_layout);

        mInput = findViewById(R.id.tv_print_code);
        mCancelBtn = findViewById(R.id.btn_cancel);
        mCloseBtn = findViewById(R.id.iv_cancel);
        mPrintBtn = findViewById(R.id.goto_print);
        mSeedBtn = findViewById(R.id.goto_seed);
        // Seeding is only offered for multi-item waves that are not picked with seeding
        mSeedBtn.setVisibility(!StringUtil.equals(waveType, "Multiple") || isPickSeed ?
                View.GONE : View.VISIBLE
        );

        mBackBtn = findViewById(R.id.leave_btn);

        mPrintBtn.setOnClickListener(this);
        mSeedBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        mCancelBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);

        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int loc, KeyEvent event) {
                if (isKeyEnter(loc, event)) {
                    if(codeInputListener != null) {
                        // A blank field is still delivered as an empty string; no emptiness check
                        // happens before the listener is called.
                        codeInputListener.onCodeInput(mInput.getText().toString().trim());
                    }
                }
                return true;
            }
        });
    }

    public void cleanInput(){
        // Does nothing if called before onCreate has bound the view.
        if(mInput != null){
            mInput.setText("");
        }
    }

    public boolean isKeyEnter(int loc, KeyEvent event) {
        // Same rule as in HotPickCountDialog: loc may be a key code or an IME action id. It fires
        // on key up, or when no KeyEvent is supplied.
        if ((loc == KeyEvent.KEYCODE_UNKNOWN || loc == KeyEvent.KEYCODE_ENTER || loc == KeyEvent.KEYCODE_DPAD_CENTER || loc == EditorInfo.IME_ACTION_DONE)
                && (event == null || event.getAction() == KeyEvent.ACTION_UP)) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only cancel and close dismiss. The print, seed and back branches leave the dialog
        // showing.
        if(mCloseBtn == v || mCancelBtn == v){
            dismiss();
        }

        else if(mSeedBtn == v){
            if(codeInputListener != null){
                codeInputListener.gotoSeed();
            }
        }

        else if(mBackBtn == v){
            if(codeInputListener != null){
                codeInputListener.gotoWaveList();
            }
        }

        else if(mPrintBtn == v){
            if(codeInputListener != null){
                codeInputListener.onCodeInput(mInput.getText().toString().trim());
            }
        }
    }

    public interface OnCodeInputListener {
        void onCodeInput(String code);

        void gotoSeed();

        void gotoWaveList();
    }
}
