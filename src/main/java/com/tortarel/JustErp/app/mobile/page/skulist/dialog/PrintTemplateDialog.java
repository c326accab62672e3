/*
 * Bottom sheet that lists print templates and lets the user pick one. The working choice starts
 * from the template id, name and page size stored in JustSP under keys built by QrSettingBean. Row
 * taps change it, and it is written back to JustSP only when the confirm text is tapped; cancel
 * drops it. On confirm the caller's OnActionListener, if any, receives the chosen id and name.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.print.PrintTemplate;
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;

import java.util.List;

public class PrintTemplateDialog extends Dialog implements View.OnClickListener {

    /**
     * May be null; onClick checks it before calling back.
     */
    private final OnActionListener mListener;
    private RecyclerView mRvTemplate;
    private BaseRecyclerAdapter<PrintTemplate> mAdapter;
    private TextView mTvSure;
    private TextView mTvCancel;
    private Activity mContext;
    /**
     * Working selection: row taps overwrite these three fields, and only the confirm tap saves
     * them.
     */
    private String mNowPtId;
    private String mNowPtName;
    private String mNowPageSize;

    public PrintTemplateDialog(Activity context, List<PrintTemplate> list, OnActionListener listener) {
        super(context, R.style.bottom_dialog);
        setContentView(R.layout.dialog_print_module);
        mContext = context;
        mListener = listener;
        // Full width, content height and bottom gravity make the dialog sit along the lower edge
        // of the screen.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.BOTTOM);
        }
        initView();
        initData(list);
    }

    private void initView() {
        mRvTemplate = (RecyclerView) findViewById(R.id.rv_template);
        mTvSure = (TextView) findViewById(R.id.tv_sure);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvSure.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mRvTemplate.setLayoutManager(new LinearLayoutManager(mContext));
    }

    private void initData(List<PrintTemplate> list) {
        // Seeds the selection from stored values so the row that was saved earlier shows its check
        // mark when the list first binds.
        mNowPtId = JustSP.get().getString(QrSettingBean.getKeyTemplateId("\u5546\u54c1\u6761\u7801"));
        mNowPtName = JustSP.get().getString(QrSettingBean.getKeyTemplateName("\u5546\u54c1\u6761\u7801"));
        mNowPageSize = JustSP.get().getString(QrSettingBean.getKeyPageSize("\u5546\u54c1\u6761\u7801"));
        mAdapter = new BaseRecyclerAdapter<PrintTemplate>(mContext, R.layout.item_print_template) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, PrintTemplate info) {
                holder.setText(R.id.tv_name, info.Name);
                // Each bind compares against the current working id, so the mark follows the
                // latest tap rather than the stored value.
                boolean selected = StringUtil.equals(info.PtId, mNowPtId);
                holder.setVisibility(R.id.iv_select, selected ? View.VISIBLE : View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNowPtId = info.PtId;
                        mNowPtName = info.Name;
                        // Page size is kept as width, "x", height; for example a width of 60 and a
                        // height of 40 give "60x40".
                        mNowPageSize = info.PageWidth + "x" + info.PageHeight;
                        // Rebinds every row so the old check mark hides and the new one shows.
                        notifyDataSetChanged();
                    }
                });
            }
        };
        mAdapter.clearAndAddList(list);
        mRvTemplate.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v == mTvCancel) {
            dismiss();
        } else if (v == mTvSure) {
            // Page size is saved here but is not passed to the listener, which gets only the id
            // and name.
            JustSP.get().putString(QrSettingBean.getKeyTemplateId("\u5546\u54c1\u6761\u7801"), mNowPtId);
            JustSP.get().putString(QrSettingBean.getKeyTemplateName("\u5546\u54c1\u6761\u7801"), mNowPtName);
            JustSP.get().putString(QrSettingBean.getKeyPageSize("\u5546\u54c1\u6761\u7801"), mNowPageSize);
            if (mListener != null) {
                mListener.onSelect(mNowPtId, mNowPtName);
            }
            dismiss();
        }
    }

    public interface OnActionListener {
        void onSelect(String ptId, String name);
    }
}
