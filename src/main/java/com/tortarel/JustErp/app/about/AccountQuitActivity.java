/*
 * Shows the account cancellation screen: an agreement line whose bracketed title opens the
 * agreement page, a tick control and a submit button. onCreate builds the spannable agreement text
 * and sends clicks on both the tick row and the submit button to onClick. The tick state is kept
 * only in the selected flag of mCheckIv. Submitting needs that flag set and then a confirmation
 * dialog, and only a confirm reaches gotoQuit, which posts the request. On success the result
 * screen opens and this one finishes; on failure the server message is shown and the user stays
 * here.
 */
package com.tortarel.JustErp.app.about;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

/**
 * 账号注销
 */
public class AccountQuitActivity extends AboutBaseActivity implements View.OnClickListener {

    private TextView mTvPrivacy;
    /**
     * The tappable row around the tick; clicks on it toggle mCheckIv.
     */
    private View mCheckBtn;
    /**
     * Holds the agreement tick state through its selected flag; no separate boolean field is kept.
     */
    private View mCheckIv;
    private View mQuitBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountdestory_layout);
        setTitle("账号注销");

        mTvPrivacy = findViewById(R.id.privacy_tv);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("我已阅读并同意");
        SpannableString clickSS = new SpannableString("《注销协议》");
        // The span covers the whole bracketed title, from 0 to its length, so only that part is
        // clickable and the leading prompt text is not.
        clickSS.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                RouterUtil.startActivity(AccountQuitActivity.this,"https://app.vendor.example/注销协议.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the default link look, so the agreement title is drawn in blue without
                // an underline.
                ds.setColor(getResources().getColor(R.color.blue_text));
                ds.setUnderlineText(false);
            }
        }, 0, clickSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(clickSS);
        mTvPrivacy.setText(sb);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
        mTvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        mCheckBtn = findViewById(R.id.privacy_layout);
        mCheckIv = findViewById(R.id.privacy_cb);
        mCheckBtn.setOnClickListener(this);

        mQuitBtn = findViewById(R.id.quit_btn);
        mQuitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mCheckBtn) {
            mCheckIv.setSelected(!mCheckIv.isSelected());
        } else if (v == mQuitBtn) {
            // Blocks submission until the agreement is ticked; the dialog is never shown in that
            // case.
            if (!mCheckIv.isSelected()) {
                showToast("请阅读并同意注销协议");
                return;
            }
            DialogJst.sendConfrimMessage(this, "注销确认", "注销账号后会清空所有信息和数据，并且无法再进行使用，您是否确认注销", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    gotoQuit();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    private void gotoQuit() {
        // Starts the cancellation on the server; the result screen opened on success still offers
        // to revert it.
        JustRequestUtil.postWebapi(this, "/usercenterapi/Passport/ApplyLogout", new DataListener<String>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<String> tHttpResponse) {
                Intent intent = new Intent(AccountQuitActivity.this, AccountQuitResultActivity.class);
                startActivity(intent);
                // Finishing removes this form from the back stack, so going back from the result
                // screen does not return here.
                finish();
            }

            @Override
            public void onFailure(int eventId, BaseResponse<String> tHttpResponse) {
                DialogJst.showError(AccountQuitActivity.this,tHttpResponse.msg,2);
            }
        });
    }
}
