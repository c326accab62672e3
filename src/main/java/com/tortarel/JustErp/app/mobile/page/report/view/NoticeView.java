/*
 * Notice strip that shows a message title and opens a notice dialog with the full message when
 * tapped anywhere on the view. The title must be set through updateNoticeData before the entity is
 * of use; a tap before that hands the dialog a null entity.
 */
package com.tortarel.JustErp.app.mobile.page.report.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.ReportNoticeDialog;
import com.tortarel.JustErp.app.mobile.page.report.bean.OperateEntity;

public class NoticeView extends RelativeLayout {
    private TextView noticeTv = null;
    private OperateEntity noticeEntity;

    public NoticeView(Context context) {
        this(context, null);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.report_notice_view_layout, this);
        noticeTv = findViewById(R.id.notice_tv);
        // Selected state lets a marquee ellipsize set on this TextView scroll; unselected text
        // would stay still.
        noticeTv.setSelected(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportNoticeDialog dialog = new ReportNoticeDialog(getContext());
                // The dialog is shown first and then filled with the stored entity.
                dialog.show();
                dialog.update(noticeEntity);
            }
        });

    }

    /**
     * The entity must not be null, since refreshUI reads its title directly.
     */
    public void updateNoticeData(OperateEntity entity) {
        this.noticeEntity = entity;
        refreshUI();

    }

    private void refreshUI() {
        noticeTv.setText(noticeEntity.msgTitle);
    }
}
