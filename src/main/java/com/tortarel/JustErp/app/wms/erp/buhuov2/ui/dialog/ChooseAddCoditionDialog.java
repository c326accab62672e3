/*
 * Shows the caller's strategies as a single-choice list in a dialog and reports the chosen one
 * when the confirm view is tapped. The constructor adds a search key to each item. onCreate sizes
 * the dialog from the screen, binds the list to the adapter, and wires the row, clear, confirm and
 * search handlers. The selected flag is written directly onto the caller's beans, so a choice made
 * here stays on those objects after the dialog closes. A listener must be set before confirm is
 * tapped for the choice to be delivered.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.StrategyItemBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索策略弹窗
 */
public class ChooseAddCoditionDialog extends Dialog {

    /**
     * Caller's list, held by reference. The constructor iterates it, so it cannot be null, and
     * every filter and selection pass walks this full list rather than the rows on screen.
     */
    private List<StrategyItemBean> ownerNames;

    private EditText searchEt;
    private View mCleanBtn;
    private View mConfirmBtn;

    private Context mContext;
    private RecyclerView mRecyclerView;
    private BaseRecyclerAdapter<StrategyItemBean> mAdapter;
    private OnItemAcitonListener onItemAcitonListener;
    /**
     * Pixel height of the list: first 35% of the screen height, then replaced by the laid-out
     * height once the list has been measured.
     */
    int reHeight;
    /**
     * Above this many items, the dialog grows to 75% of the screen height and shows the search
     * box. At exactly 10 items it does neither.
     */
    private static final int LIMIT = 10;

    public void setOnItemAcitonListener(OnItemAcitonListener onItemAcitonListener) {
        this.onItemAcitonListener = onItemAcitonListener;
    }

    public ChooseAddCoditionDialog(Context context, List<StrategyItemBean> owner) {
        super(context);

        this.ownerNames = owner;
        mContext = context;
        // Each search key joins the full pinyin, the pinyin initials and the raw name with
        // semicolons, so a single substring test in the filter can match any of the three forms.
        for (StrategyItemBean item : ownerNames) {
            item.pinyin = PinYinCodeUtil.getPinYin(item.strategyName) + ";" + PinYinCodeUtil.getPinYinHeadChar(item.strategyName) + ";" + item.strategyName;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int width = ScreenUtil.getInstance(mContext).getScreenWidth();
        int height = ScreenUtil.getInstance(mContext).getScreenHeight();
        setContentView(R.layout.dialog_choose_add_condition_layout);

        RelativeLayout ll_lack_content = findViewById(R.id.ll_lack_content);

        ViewGroup.LayoutParams layoutParams = ll_lack_content.getLayoutParams();
        // Width is 90% of the screen, e.g. 972 px on a screen 1080 px wide.
        layoutParams.width = (int) (width * 0.9);

        // Only long lists get a fixed height; shorter lists keep the height given by the layout.
        if (ownerNames != null && !ownerNames.isEmpty() && ownerNames.size() > LIMIT) {
            ViewGroup.LayoutParams lp = ll_lack_content.getLayoutParams();
            lp.height = (int) (height * 0.75);
        }

        reHeight = (int) (height * 0.35);
        searchEt = findViewById(R.id.search_edit);
        mCleanBtn = findViewById(R.id.clear_btn);
        mCleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEt.setText("");
            }
        });
        // Uses the same threshold as the height rule, so the search box appears only in the taller
        // dialog.
        if (ownerNames.size() > LIMIT) {
            searchEt.setVisibility(View.VISIBLE);
        } else {
            searchEt.setVisibility(View.GONE);
        }
        mConfirmBtn = findViewById(R.id.tv_close);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new BaseRecyclerAdapter<StrategyItemBean>(mContext, R.layout.adapter_choose_add_condition_layout) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, StrategyItemBean item) {
                if (item == null) {
                    return;
                }
                // The check box state is read from the bean, so the rebind after
                // notifyDataSetChanged shows any toggle.
                holder.setSelected(R.id.check_box, item.selected);
                holder.setText(R.id.tv_name, item.strategyName);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Walks the full list, not just the filtered rows, so choosing an item
                        // clears every other selection, even on hidden items. Tapping the selected
                        // item again unselects it, leaving nothing selected. Items are matched by
                        // strategyID ignoring case, so items that share an ID toggle together.
                        for (StrategyItemBean i : ownerNames) {
                            if (StringUtil.equalsIgnoreCase(item.strategyID, i.strategyID)) {
                                i.selected = !i.selected;
                            } else {
                                i.selected = false;
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.clearAndAddList(ownerNames);

        // Runs after the first layout pass, when getHeight returns the measured size, and writes
        // that size into the layout params as a fixed height.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                reHeight = mRecyclerView.getHeight();// 在这里获取recyclerview的高度
                mRecyclerView.getLayoutParams().height = reHeight;
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemAcitonListener != null) {
                    StrategyItemBean target = null;
                    // Takes the first selected bean. With nothing selected, the listener receives
                    // null. The dialog is dismissed whether or not a listener is set.
                    for (StrategyItemBean item : ownerNames) {
                        if (item.selected) {
                            target = item;
                            break;
                        }
                    }
                    onItemAcitonListener.onConfirm(target);
                }
                dismiss();
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty or whitespace-only text restores the full list. Otherwise the list keeps
                // only items whose search key contains the trimmed text, compared
                // case-sensitively.
                if (StringUtil.isEmpty(searchEt.getText().toString().trim())) {
                    mAdapter.clearAndAddList(ownerNames);
                } else {
                    final String key = searchEt.getText().toString().trim();
                    if (StringUtil.isEmpty(key)) {
                        return;
                    }
                    List<StrategyItemBean> tempList = new ArrayList<>();
                    for (StrategyItemBean item : ownerNames) {
                        if (item.pinyin.contains(key)) {
                            tempList.add(item);
                        }
                    }
                    mAdapter.clearAndAddList(tempList);
                }

                // The clear button is visible only while there is non-blank text to clear.
                mCleanBtn.setVisibility(StringUtil.isEmpty(searchEt.getText().toString().trim()) ? View.GONE : View.VISIBLE);
            }
        });
    }

    public interface OnItemAcitonListener {
        void onConfirm(StrategyItemBean bean);
    }
}
