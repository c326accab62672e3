/*
 * Dialog listing sn strings, each with a delete button. A delete first asks for confirmation
 * through DialogJst, then removes the string from the shared list, refreshes the adapter and
 * reports it through OnActionListener.onSnDelete. When the last string goes, the close button is
 * clicked in code, which cancels the dialog and calls onDismiss. After the first layout the list
 * height is pinned, so removing rows does not shrink the dialog.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoto.view.NormalItemDecoration;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.common.util.ScreenUtils;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;

import java.util.ArrayList;

public class SnModifyDialog extends Dialog {

    private RecyclerView mRecyclerView = null;
    private View mBtnClose = null;
    /**
     * Replaced by the list passed to the two-argument constructor; deletes then remove from that
     * same list object, so the caller sees them too.
     */
    private ArrayList<String> data = new ArrayList<>();
    private BaseRecyclerAdapter<String> mAdapter;
    private Activity mAct;

    public interface OnActionListener {
        void onSnDelete(String sn);

        void onDismiss();
    }

    private OnActionListener onActionListener;

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public SnModifyDialog(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets mAct, which is handed to DialogJst as the host for the delete
     * confirmation.
     */
    public SnModifyDialog(Activity context, ArrayList<String> data) {
        super(context);
        this.mAct = context;
        this.data = data;
    }

    public SnModifyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SnModifyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sn_modify_layout);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // Integer math divides before multiplying: a 1080 px screen gives 1080 / 7 * 6 = 924
            // px.
            lp.width = ScreenUtils.getScreenWidth(getContext()) / 7 * 6;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        mBtnClose = findViewById(R.id.icon);
        mRecyclerView = findViewById(R.id.content_tv);

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the dialog first, then tells the listener it was dismissed.
                cancel();
                if (onActionListener != null) {
                    onActionListener.onDismiss();
                }
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new NormalItemDecoration(ContextCompat.getColor(getContext(), R.color.gray_light), 1));
        mAdapter = new BaseRecyclerAdapter<String>(getContext(), R.layout.adapter_sn_show_delete) {

            @Override
            public void bindData(RecyclerViewHolder viewHolder, int position, final String item) {
                viewHolder.setText(R.id.sn_tv, item);
                viewHolder.setOnClickListener(R.id.delete_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete is not applied until the user confirms; cancelling the prompt
                        // leaves the list unchanged.
                        DialogJst.sendConfrimMessage(mAct, "是否删除 " + item, new DialogJst.OnActionListener() {
                            @Override
                            public void onConfirm() {
                                // ArrayList.remove with an object drops only the first equal
                                // string, so with duplicate sn values one tap removes just one
                                // row.
                                data.remove(item);
                                mAdapter.clearAndAddList(data);
                                mAdapter.notifyDataSetChanged();
                                // On the last delete the close button is clicked in code, so the
                                // listener gets onDismiss before the onSnDelete below.
                                if (data.isEmpty()) {
                                    //没有sn时关闭窗口
                                    mBtnClose.performClick();
                                }
                                // Reports the deleted string after the list and adapter are
                                // already updated.
                                if (onActionListener != null) {
                                    onActionListener.onSnDelete(item);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                });
            }
        };

        // Fills the adapter before it is attached, so the first layout already has every row.
        mAdapter.clearAndAddList(data);
        mRecyclerView.setAdapter(mAdapter);
        // Posted so it runs after layout, when getHeight returns the real measured height instead
        // of 0.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The cast needs the RecyclerView's parent in the layout to be a LinearLayout; the
                // current height is written back as a fixed height, so later row removals leave
                // the dialog the same size.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
                layoutParams.height = mRecyclerView.getHeight();
                mRecyclerView.setLayoutParams(layoutParams);
            }
        });
    }
}
