/*
 * A full-screen filter dialog that edits a working SortBean and reports it only when the filter
 * has changed. show takes the caller's bean and area names, and refreshUI pushes the bean into the
 * number fields, text fields and tag lists. Commit and reset write the inputs back into the bean,
 * then callbackFilter compares the bean's filter string with the one captured at show. Area and
 * ignore ticks live in node lists shared with the tag adapters, so callbackFilter reads them
 * through the adapters. When no area names are known, the names are fetched from the server and
 * the tag lists are rebuilt.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.AreaNode;
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.IgnoreNode;
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.SortBean;
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.adapter.AreaTagAdapter;
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.adapter.IgnoreTagAdapter;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.style.view.MButton;

import java.util.ArrayList;
import java.util.List;

public class AddStockFilterV2Dialog extends Dialog implements View.OnClickListener {

    private OnFilterChangedListener onFilterChangedListener;

    public void setOnFilterChangedListener(OnFilterChangedListener onFilterChangedListener) {
        this.onFilterChangedListener = onFilterChangedListener;
    }

    private ImageView mTopBackBtn;
    private EditText mBinMin;
    private EditText mBinMax;
    private EditText mPackMin;
    private EditText mPackMax;
    private EditText mOrderMin;
    private EditText mOrderMax;
    private EditText mPlanMin;
    private EditText mPlanMax;
    private MButton mBtnReset;
    private MButton mBtnCommit;
    private EditText mStockBin;
    /**
     * This is the working copy that the inputs edit. show replaces it, and the update methods and
     * callbackFilter read it.
     */
    private SortBean mSortBean = new SortBean();

    private TagFlowLayout mPickAreaContainer;
    private TagFlowLayout mPackAreaContainer;
    /**
     * These node lists are owned here and handed to the adapters. Clearing or refilling them
     * changes what the adapters show after refreshData or notifyDataChanged.
     */
    private List<AreaNode> mPickList = new ArrayList<>();
    private List<AreaNode> mPackList = new ArrayList<>();
    private AreaTagAdapter mPickAreaAdapter;
    private AreaTagAdapter mPackAreaAdapter;

    private TagFlowLayout mIgnoreContainer;
    private List<IgnoreNode> mIgnoreList = new ArrayList<>();
    private IgnoreTagAdapter mIgnoreAdapter;
    private EditText mPickBin;
    private EditText mPackBin;

    /**
     * Both tag lists are built from these area names. When the list is empty, refreshUI asks the
     * server for it.
     */
    private List<String> mSourceAreaList = new ArrayList<>();
    /**
     * Holds the filter string of the bean passed to show. It stays null if show was never called.
     */
    private String mSortMark;

    public AddStockFilterV2Dialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById call there needs the
        // inflated views.
        setContentView(R.layout.dialog_buhuo_filter_v2_layout);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.gray)));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.b2t_dialog_Animation;
        initView();
    }

    private void initView() {
        mTopBackBtn = findViewById(R.id.top_back_btn);

        mBinMin = findViewById(R.id.bin_stock_min);
        mBinMax = findViewById(R.id.bin_stock_max);
        mPackMin = findViewById(R.id.pack_stock_min);
        mPackMax = findViewById(R.id.pack_stock_max);
        mOrderMin = findViewById(R.id.order_min);
        mOrderMax = findViewById(R.id.order_max);
        mPlanMin = findViewById(R.id.plan_num_min);
        mPlanMax = findViewById(R.id.plan_num_max);
        mBtnReset = findViewById(R.id.btn_reset);
        mBtnCommit = findViewById(R.id.btn_commit);
        mStockBin = findViewById(R.id.stock_bin);

        mPickAreaContainer = findViewById(R.id.pick_flow_layout);
        mPackAreaContainer = findViewById(R.id.pack_flow_layout);
        mIgnoreContainer = findViewById(R.id.ignore_temp_stock);
        mPickBin = findViewById(R.id.limit_pick_bin);
        mPackBin = findViewById(R.id.limit_stock_bin);


        mTopBackBtn.setOnClickListener(this);
        mBtnReset.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);


        // Only the eight range fields get the upper-limit watcher. The three bin fields take free
        // text.
        bindTextWatcher(mBinMin, mBinMax, mPackMin, mPackMax, mOrderMin, mOrderMax, mPlanMin, mPlanMax);

        //捡货限制区域
        mPickAreaAdapter = new AreaTagAdapter(getContext(), mPickAreaContainer, mPickList);
        mPickAreaContainer.setAdapter(mPickAreaAdapter);
        //补货限制区域
        mPackAreaAdapter = new AreaTagAdapter(getContext(), mPackAreaContainer, mPackList);
        mPackAreaContainer.setAdapter(mPackAreaAdapter);


        //忽略暂存位库存
        mIgnoreList.add(new IgnoreNode(1, "忽略拣货暂存位库存"));
        mIgnoreList.add(new IgnoreNode(2, "忽略通用暂存位库存"));
        mIgnoreList.add(new IgnoreNode(3, "忽略补货暂存位库存"));
        mIgnoreAdapter = new IgnoreTagAdapter(getContext(), mIgnoreContainer, mIgnoreList);
        mIgnoreContainer.setAdapter(mIgnoreAdapter);
        // On the first show this runs after show has already set the bean, so it fills the newly
        // created views from that bean.
        refreshUI();
    }

    /**
     * This also runs from show before onCreate has built the views. The update methods catch
     * failures and fillFilterData checks the adapters for null, so the early call does no harm and
     * initView repeats it.
     */
    private void refreshUI() {
        updateIgnore();
        updateMinAndMax();
        updateBin();
        fillFilterData();
        // It fetches only when no names are known, for example when show was given an empty area
        // list.
        if (mSourceAreaList == null || mSourceAreaList.isEmpty())
            loadAreaList();
    }

    private void updateBin() {
        try {
            mStockBin.setText(mSortBean.bin);
            // A null bin makes length() throw after setText has run, and the catch absorbs the
            // exception.
            mStockBin.setSelection(mSortBean.bin.length());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void updateMinAndMax() {
        try {
            // Zero or negative values show as an empty field, and an empty field reads back as 0
            // in getInputNum. For example, binMin 0 shows "" and commits again as 0.
            mBinMin.setText(mSortBean.binMin <= 0 ? "" : String.valueOf(mSortBean.binMin));
            mBinMax.setText(mSortBean.binMax <= 0 ? "" : String.valueOf(mSortBean.binMax));

            mPackMin.setText(mSortBean.packMin <= 0 ? "" : String.valueOf(mSortBean.packMin));
            mPackMax.setText(mSortBean.packMax <= 0 ? "" : String.valueOf(mSortBean.packMax));

            mOrderMin.setText(mSortBean.orderMin <= 0 ? "" : String.valueOf(mSortBean.orderMin));
            mOrderMax.setText(mSortBean.orderMax <= 0 ? "" : String.valueOf(mSortBean.orderMax));

            mPlanMin.setText(mSortBean.planMin <= 0 ? "" : String.valueOf(mSortBean.planMin));
            mPlanMax.setText(mSortBean.planMax <= 0 ? "" : String.valueOf(mSortBean.planMax));

            mStockBin.setText(mSortBean.bin);
            mPickBin.setText(mSortBean.limitPick);
            mPackBin.setText(mSortBean.limitPack);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * A null bean or null area list leaves the dialog hidden. Otherwise refreshUI runs before
     * super.show. On the very first show the views do not exist yet, so onCreate's initView runs
     * refreshUI again.
     */
    public void show(SortBean sortBean, List<String> areaList) {
        if (sortBean == null || areaList == null) {
            return;
        }
        if (mSourceAreaList == null) {
            mSourceAreaList = new ArrayList<>();
        }
        // The area names are copied into the dialog's own list, so later changes to the caller's
        // list do not reach the dialog.
        mSourceAreaList.clear();
        mSourceAreaList.addAll(areaList);
        mPickList.clear();
        mPackList.clear();
        mSortBean = new SortBean(sortBean);
        mSortMark = sortBean.toFilterString();
        refreshUI();
        super.show();
    }

    private void updateIgnore() {
        try {
            for (IgnoreNode node : mIgnoreList) {
                // An option is ticked exactly when its id is in ignoreStock, and a null list
                // unticks all three.
                node.isChecked = (mSortBean.ignoreStock != null && mSortBean.ignoreStock.contains(node.id));
            }
            if (mIgnoreAdapter != null)
                mIgnoreAdapter.notifyDataChanged();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void fillFilterData() {
        // The lists are rebuilt from scratch each time, so uncommitted ticks are lost and replaced
        // by the bean's limit lists.
        mPickList.clear();
        mPackList.clear();
        if (mSourceAreaList != null) {
            for (String area : mSourceAreaList) {
                // Each area gets separate pick and pack nodes, so the two groups tick
                // independently. For example, areas A and B with limitPickArea [B] give pick ticks
                // A off and B on, while the pack ticks come from limitPackArea.
                AreaNode pickNode = new AreaNode();
                pickNode.name = area;
                pickNode.isChecked = (mSortBean.limitPickArea != null && mSortBean.limitPickArea.contains(area));
                mPickList.add(pickNode);

                AreaNode packNode = new AreaNode();
                packNode.name = area;
                packNode.isChecked = (mSortBean.limitPackArea != null && mSortBean.limitPackArea.contains(area));
                mPackList.add(packNode);
            }
        }
        if (mPickAreaAdapter != null)
            mPickAreaAdapter.refreshData(mPickList);
        if (mPackAreaAdapter != null)
            mPackAreaAdapter.refreshData(mPackList);
    }

    public void loadAreaList() {
        // The call is asynchronous, so the tag lists may be rebuilt while the dialog is showing.
        // The reply is parsed as a JSON array of strings. If parsing throws, the current lists
        // stay unchanged because parsing happens before the clear.
        JustRequestUtil.post(getContext(), "/app/wms/wave/pickwave.aspx", "GetBinGroups", new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String httpCode) {
                try {
                    List<String> sList = JSON.parseArray(result.toString(), String.class);
                    if (mSourceAreaList == null) {
                        mSourceAreaList = new ArrayList<>();
                    }
                    mSourceAreaList.clear();
                    mSourceAreaList.addAll(sList);
                    fillFilterData();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // On failure only a toast appears, and the tag lists stay as they were built.
                ToastUtil.getInstance().showToast("暂无分组信息");
            }
        });
    }

    private void bindTextWatcher(final EditText... editTexts) {
        if (editTexts == null) return;
        for (final EditText editText : editTexts) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String numStr = editable.toString().trim();
                    try {
                        // Input above the local maximum is replaced by the maximum. That setText
                        // re-enters this watcher, but the new value is no longer above the
                        // maximum, so it stops after one round.
                        if (StringUtil.toInt(numStr) > QtyUtil.getLocalQtyMax()) {
                            editText.setText(String.valueOf(QtyUtil.getLocalQtyMax()));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Reads a field as an int capped at the local maximum. Blank or non-numeric text fails to
     * parse and gives 0: "" gives 0, and a value above the maximum gives the maximum.
     */
    private int getInputNum(EditText editText) {
        int num = 0;
        String numStr = editText.getText().toString().trim();

        try {
            num = Integer.parseInt(numStr);
            if (num > QtyUtil.getLocalQtyMax()) {
                num = QtyUtil.getLocalQtyMax();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            num = 0;
        }
        return num;
    }


    /**
     * Clears the text fields and redraws the area tags. resetArea clears the node ticks themselves
     * before this runs.
     */
    private void resetUI() {
        mBinMin.setText("");
        mBinMax.setText("");
        mPackMin.setText("");
        mPackMax.setText("");
        mOrderMin.setText("");
        mOrderMax.setText("");
        mPlanMin.setText("");
        mPlanMax.setText("");
        mStockBin.setText("");
        mPickBin.setText("");
        mPackBin.setText("");
        mPickAreaAdapter.notifyDataChanged();
        mPackAreaAdapter.notifyDataChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == mTopBackBtn) {
            dismiss();
        } else if (v == mBtnReset) {
            // The bean and the ticks must be cleared first. callbackFilter rebuilds the bean's
            // area and ignore lists from the adapters, so it then reads empty selections and
            // reports the reset only if it differs from the filter at show.
            mSortBean.resetFilter();
            resetArea();
            resetIgnore();
            resetUI();
            callbackFilter();
            dismiss();
        } else if (v == mBtnCommit) {
            // getInputNum caps each number and turns a blank field into 0. callbackFilter then
            // copies in the area and ignore ticks.
            mSortBean.binMin = getInputNum(mBinMin);
            mSortBean.binMax = getInputNum(mBinMax);
            mSortBean.packMin = getInputNum(mPackMin);
            mSortBean.packMax = getInputNum(mPackMax);
            mSortBean.orderMin = getInputNum(mOrderMin);
            mSortBean.orderMax = getInputNum(mOrderMax);
            mSortBean.planMin = getInputNum(mPlanMin);
            mSortBean.planMax = getInputNum(mPlanMax);
            mSortBean.bin = mStockBin.getText().toString().trim();
            mSortBean.limitPick = mPickBin.getText().toString().trim();
            mSortBean.limitPack = mPackBin.getText().toString().trim();

            callbackFilter();
            dismiss();
        }
    }

    /**
     * Refills the bean's pick, pack and ignore lists from the current ticks, reusing the list
     * objects or creating them when null. The listener fires only when the filter string differs
     * from mSortMark. If show was never called, mSortMark is null, so any non-null filter string
     * counts as changed.
     */
    private void callbackFilter() {
        if (mSortBean.limitPickArea != null) {
            mSortBean.limitPickArea.clear();
        } else {
            mSortBean.limitPickArea = new ArrayList<>();
        }

        mSortBean.limitPickArea.addAll(mPickAreaAdapter.getAreas());

        if (mSortBean.limitPackArea != null) {
            mSortBean.limitPackArea.clear();
        } else {
            mSortBean.limitPackArea = new ArrayList<>();
        }

        mSortBean.limitPackArea.addAll(mPackAreaAdapter.getAreas());

        if (mSortBean.ignoreStock != null) {
            mSortBean.ignoreStock.clear();
        } else {
            mSortBean.ignoreStock = new ArrayList<>();
        }
        mSortBean.ignoreStock.addAll(mIgnoreAdapter.getIgnoreId());

        if (!TextUtils.equals(mSortMark, mSortBean.toFilterString())) {
            //相同的筛选条件，不需要触发回调
            if (onFilterChangedListener != null)
                onFilterChangedListener.onFilterChanged(mSortBean);
        }
    }

    /**
     * Unticks every node in both area groups and redraws them, so callbackFilter collects empty
     * area limits.
     */
    private void resetArea() {
        for (AreaNode node : mPickList) {
            node.isChecked = false;
        }
        mPickAreaAdapter.notifyDataChanged();

        for (AreaNode node : mPackList) {
            node.isChecked = false;
        }
        mPackAreaAdapter.notifyDataChanged();
    }

    /**
     * Unticks all ignore options so callbackFilter collects an empty ignoreStock.
     */
    private void resetIgnore() {
        for (IgnoreNode node : mIgnoreList) {
            node.isChecked = false;
        }
        mIgnoreAdapter.notifyDataChanged();
    }

    /**
     * The listener receives the dialog's own working bean, not a separate copy.
     */
    public interface OnFilterChangedListener {
        void onFilterChanged(SortBean sortBean);
    }

}
