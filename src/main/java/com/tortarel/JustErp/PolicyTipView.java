/*
 * Policy consent overlay: it inflates the policy layout, builds a line with two tappable agreement
 * titles that each open a web page through RouterUtil, and runs a two-step decline. Confirm hides
 * the view and calls the listener's onConfirm, if one has been set. The first cancel swaps the
 * title, content and button labels for a retention prompt, and a second cancel finishes the
 * hosting activity. The content text itself is the state that tells the two cancels apart.
 */
package com.tortarel.JustErp;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;

public class PolicyTipView extends LinearLayout implements View.OnClickListener {
    private TextView mCommitBtn;
    private TextView mCancelBtn;
    private TextView mTitleText;
    private TextView mContentText;
    private DialogJst.OnActionListener onActionListener;
    /**
     * Serves as the state marker: onClick compares the content text with this string to tell a
     * first decline from a second.
     */
    String tipText = "您的信息仅用于为您提供服务，示例云会坚决保障您的隐私信息安全。\n" +
            "如果您仍不同意本隐私协议，很遗憾我们将无法继续为您提供服务。";
    public void setOnActionListener(DialogJst.OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }
    public PolicyTipView(Context context) {
        super(context);
        init(context);
    }

    public PolicyTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public PolicyTipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // the later lookups on this and on view find the same children.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_policy_layout, this);
        //取消
        mCancelBtn = view.findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(this);
        //确定
        this.mCommitBtn = view.findViewById(R.id.btn_commit);
        this.mCommitBtn.setOnClickListener(this);

        mTitleText =  findViewById(R.id.tv_title);
        mContentText =  findViewById(R.id.tv_content);
        initLink(view.findViewById(R.id.link_tv));

    }

    private void initLink(TextView ts){
        SpannableStringBuilder sb2 = new SpannableStringBuilder();
        sb2.append("详情可查看");
        SpannableString spannableString = new SpannableString("《示例云-SaaS ERP用户协议》");
        // The span covers the whole bracketed title, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // appended after it from being absorbed into the link.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                RouterUtil.gotoLightWeb(PolicyTipView.this.getContext(),"https://protocol.example/regUserAgreement");

            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the blue_text color with no underline, overriding the default
                // link look set by super.
                ds.setColor(getResources().getColor(R.color.blue_text));
                ds.setUnderlineText(false);
            }
        },0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        sb2.append(spannableString);
        sb2.append("和");
        spannableString = new SpannableString("《示例云-隐私政策》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                RouterUtil.gotoLightWeb(PolicyTipView.this.getContext(),"https://protocol.example/regPrivacy");
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_text));
                ds.setUnderlineText(false);
            }
        },0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        sb2.append(spannableString);
        ts.setText(sb2);
        // Without LinkMovementMethod, taps would not reach the ClickableSpans and the links would
        // do nothing.
        ts.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        if (v == this.mCommitBtn) {
            // The view is only hidden and stays in the content root, so onConfirm runs with the
            // overlay gone but still attached.
            this.setVisibility(GONE);
            if (this.onActionListener != null) {
                this.onActionListener.onConfirm();
            }
        } else if (v == this.mCancelBtn) {
            // First cancel: the content is not yet tipText, so the else branch rewrites the texts.
            // Second cancel: the content now matches, so the activity is finished.
            if(mContentText.getText().toString().equals(tipText)){
                scanForActivity(PolicyTipView.this.getContext()).finish();
            }else{
                mContentText.setText(tipText);
                mTitleText.setText("隐私协议提示");
                mCancelBtn.setText("不同意并退出");
                mCommitBtn.setText("同意并继续");
            }


        }


    }
    /**
     * Unwraps ContextWrapper base contexts recursively until an Activity turns up; returns null
     * for a null context or for a context that is neither.
     */
    private static Activity scanForActivity(Context cont) {
        if(cont == null)
            return null;
        else if(cont instanceof Activity)
            return (Activity)cont;
        else if(cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper)cont).getBaseContext());

        return null;
    }
}
