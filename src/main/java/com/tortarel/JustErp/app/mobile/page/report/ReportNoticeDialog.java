/*
 * Dialog that shows a report notice, made of a title and a body given as HTML. Every link in it is
 * routed inside the app through RouterUtil instead of the default link handling. update writes
 * into the text view found in onCreate, so it works only after the dialog has been created, for
 * example after show().
 */
package com.tortarel.JustErp.app.mobile.page.report;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.bean.OperateEntity;
import com.tortarel.JustErp.common.util.ScreenUtils;
import com.tortarel.JustErp.lib.small.RouterUtil;

public class ReportNoticeDialog extends Dialog {

    private TextView contentTv = null;
    private View closeBtn = null;

    public ReportNoticeDialog(Context context) {
        super(context);
    }

    public ReportNoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ReportNoticeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report_notice);
        // Only the close button dismisses the dialog on purpose; a touch outside does nothing.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();

        if(window != null){
            // A fully transparent background lets the layout's own shape show.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            WindowManager.LayoutParams mParams = window.getAttributes();
            // Integer division comes first: a 1080 px wide screen gives 1080/7 = 154, times 6 =
            // 924 px.
            mParams.width = ScreenUtils.getScreenWidth(getContext()) / 7 * 6 ;
            mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        contentTv = (TextView) findViewById(R.id.content_tv);
        closeBtn = findViewById(R.id.close_btn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportNoticeDialog.this.dismiss();
            }
        });
    }

    public void update(OperateEntity entity){
        if(entity == null){
            return;
        }

        // Title and body are joined by a line break; a null field shows as the text "null" through
        // string concatenation.
        Spanned spanned = Html.fromHtml(entity.msgTitle +"<br>"+ entity.msgContext);
        SpannableStringBuilder spannable = replaceUrlSpans(spanned);

        //超链接不可点击的解决方法
        contentTv.setText(spannable);
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        // Zero is a transparent color, so a tapped link gets no highlight box.
        contentTv.setHighlightColor(0);
        contentTv.setLinkTextColor(getContext().getResources().getColor(R.color.blue_text));
    }

    public SpannableStringBuilder replaceUrlSpans(Spanned text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // Each URLSpan is removed and replaced over the same range by an InnerClickableSpan that
        // keeps its URL.
        URLSpan spans[] = ssb.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan us : spans) {
            int start = ssb.getSpanStart(us);
            int end = ssb.getSpanEnd(us);
            ssb.removeSpan(us);
            ssb.setSpan(new InnerClickableSpan(us.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    public class InnerClickableSpan extends ClickableSpan {
        private String mUrl;

        InnerClickableSpan(String url) {
            this.mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            if (widget instanceof TextView) {
                // Double quotes are removed from the stored URL before it is handed to the router.
                mUrl = mUrl.replace("\"","");
                RouterUtil.startActivity(widget.getContext(),mUrl);
            }
        }


    }
}
