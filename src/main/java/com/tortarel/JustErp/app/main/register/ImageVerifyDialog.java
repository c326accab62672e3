/*
 * Shows a dialog where the user types an image captcha tied to a key passed in by the caller. The
 * image reloads each time the dialog starts and whenever the image or the change button is tapped.
 * Confirm trims the input, refuses it with a toast when empty, and otherwise hands it to the
 * registered callback; the dialog does not dismiss itself on confirm, so closing it is left to the
 * caller.
 */
package com.tortarel.JustErp.app.main.register;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tortarel.JustErp.app.main.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

public class ImageVerifyDialog extends Dialog implements View.OnClickListener {

    private View mChangeBtn = null;
    private EditText mCodeEt = null;
    private ImageView mImgCode = null;
    private View mCancelBtn = null;
    private View mConfirmBtn = null;

    /**
     * Key placed in the captcha URL's id parameter; AppRegisterActivity passes the phone number.
     */
    private String keyCode ;

    /**
     * Receives the typed code on confirm; when unset, confirm does nothing after validation.
     */
    private OnCallback onCallback ;

    public ImageVerifyDialog(Context context , String keyCode) {
        super(context);
        this.keyCode = keyCode ;
    }


    public interface OnCallback{
        void onCallback(String code);
    }

    public void setOnCallback(OnCallback onCallback){
        this.onCallback = onCallback ;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_verify_layout);

        mChangeBtn = findViewById(R.id.change_btn);
        mCodeEt = (EditText) findViewById(R.id.code_edit);
        mImgCode = (ImageView) findViewById(R.id.img_code);
        mCancelBtn = findViewById(R.id.btn_cancel);
        mConfirmBtn = findViewById(R.id.btn_confirm);

        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        mImgCode.setOnClickListener(this);
        mChangeBtn.setOnClickListener(this);
    }


    /**
     * Clears the input and loads a fresh image; the null checks make it do nothing before onCreate
     * has found the views.
     */
    public void reset(){
        if(mCodeEt != null){
            mCodeEt.setText("");
        }
        if(mImgCode != null){
            // The current-time parameter gives each load a different URL, so a new image is
            // fetched on every load.
            ImageLoaderManager.loadImage(getContext()
                    ,MapiConfig.getErpRoot() + "/ValidCode.aspx?channel=login&id="+ keyCode + "&t=" + System.currentTimeMillis()
                    ,mImgCode);
        }
    }



    /**
     * onStart runs on each show, so every showing begins with an empty field and a new image.
     */
    @Override
    protected void onStart() {
        super.onStart();
        reset();
    }


    @Override
    public void onClick(View view) {
        if(view == mChangeBtn || view == mImgCode){
            reset();
        }else if (view == mCancelBtn){
            this.cancel();
        }else if (view == mConfirmBtn){
            // Surrounding spaces are trimmed, so an input made only of spaces counts as empty.
            String strImgCode = mCodeEt.getText().toString().trim();
            if (StringUtil.isEmpty(strImgCode)){
                ToastUtil.getInstance().showToast("请输入验证码");
                return;
            }
            if(this.onCallback != null){
                this.onCallback.onCallback(strImgCode);
            }
        }
    }
}
