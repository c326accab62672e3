/*
 * Inline consent panel. It shows a lead-in sentence followed by two tappable links, the user
 * agreement and the privacy policy, each opening a web page through RouterUtil, plus cancel and
 * confirm buttons. All three constructors call init, which inflates the layout into this view and
 * builds the linked text. Either button hides the panel first and then calls onConfirm or onCancel
 * on the listener, if one is set.
 */
package com.tortarel.JustErp.app.main.view;

import android.content.Context;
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

import com.tortarel.JustErp.app.main.R;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;

public class ProtocolTipsView extends LinearLayout implements View.OnClickListener{

    private TextView mCancelBtn;
    private TextView mCommitBtn;
    private TextView mContentText;
    private TextView mTitleText;

    /**
     * Optional listener; when it is null, the buttons only hide the panel.
     */
    private DialogJst.OnActionListener onActionListener;
    public void setOnActionListener(DialogJst.OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }
    public ProtocolTipsView(Context context) {
        super(context);
        init(context);
    }

    public ProtocolTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProtocolTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_protocol_tip_layout, this);
        mCancelBtn = (TextView) rootView.findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(this);
        mCommitBtn = (TextView) rootView.findViewById(R.id.btn_commit);
        mCommitBtn.setOnClickListener(this);
        mContentText = (TextView) findViewById(R.id.tv_content);
        initLink();
    }

    private void initLink() {
        // The text is built in this order: lead-in, agreement link, a joining word, privacy link.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String startText = "为了更好的保护您的合法权益，请阅读并同意以下协议";
        builder.append(startText);
        String agreement = "《用户协议》";
        SpannableString spannableString = new SpannableString(agreement);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_text));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                RouterUtil.gotoLightWeb(getContext(),"https://protocol.example/regUserAgreement");
            }
        };

        // The span covers the whole bracketed title, and exclusive ends keep text appended next to
        // it out of the link.
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString);

        builder.append("和");

        String privacy = "《隐私政策》";
        SpannableString privacySpan = new SpannableString(privacy);
        privacySpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                RouterUtil.gotoLightWeb(getContext(),"https://protocol.example/regPrivacy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_text));
                ds.setUnderlineText(false);
            }
        }, 0, privacySpan.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(privacySpan);
        mContentText.setText(builder);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, and
        // the links would not open.
        mContentText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public void onClick(View v) {
        if(v == mCommitBtn) {
            // The panel is hidden before the callback, so the listener already sees it gone.
            this.setVisibility(View.GONE);
            if (onActionListener != null)
                onActionListener.onConfirm();
        } else if(v == mCancelBtn) {
            this.setVisibility(View.GONE);
            if (onActionListener != null)
                onActionListener.onCancel();
        }
    }
}
