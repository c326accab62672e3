/*
 * A full-screen dialog for editing a stock filter held in a SortBean: eight numeric min/max
 * inputs, a bin text, pick and pack area tags and three ignore-stock options. show builds
 * mSortBean from the caller's bean, snapshots its filter string and area names, then refreshUI
 * pushes the bean into the inputs; area names are fetched from the server when none are held.
 * Commit reads the inputs back into mSortBean, reset clears everything, and both end in
 * callbackFilter, which gathers the ticked tags and notifies the listener.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.ui.dialog;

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
import com.tortarel.JustErp.app.wms.erp.buhuo.model.AreaNode;
import com.tortarel.JustErp.app.wms.erp.buhuo.model.IgnoreNode;
import com.tortarel.JustErp.app.wms.erp.buhuo.model.SortBean;
import com.tortarel.JustErp.app.wms.erp.buhuo.ui.adapter.AreaTagAdapter;
import com.tortarel.JustErp.app.wms.erp.buhuo.ui.adapter.IgnoreTagAdapter;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.style.view.MButton;

import java.util.ArrayList;
import java.util.List;

public class AddStockFilterDialog extends Dialog implements View.OnClickListener {

    private ImageView mTopBackBtn;
    private EditText mBinMin, mBinMax, mPackMin, mPackMax, mOrderMin, mOrderMax;
    private EditText mStockBin;
    private EditText mPlanMin, mPlanMax;
    private MButton mBtnReset, mBtnCommit;
    private TagFlowLayout mPickAreaContainer, mPackAreaContainer;
    private AreaTagAdapter mPickAreaAdapter, mPackAreaAdapter;


    private List<AreaNode> mPickList = new ArrayList<>(); //拣货区
    private List<AreaNode> mPackList = new ArrayList<>(); //打包区

    private OnFilterChangedListener onFilterChangedListener;
    public void setOnFilterChangedListener(OnFilterChangedListener listener) {
        this.onFilterChangedListener = listener;
    }
    /**
     * The bean the dialog edits; show replaces it with a new SortBean built from its argument.
     */
    private SortBean mSortBean = new SortBean();
    /**
     * Filter string of the bean passed to show, used in callbackFilter to detect a change.
     */
    private String mSortMark;

    public AddStockFilterDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buhuo_filter_layout);
        setCanceledOnTouchOutside(true);

        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.gray)));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.b2t_dialog_Animation;
        // On the first show, onCreate runs inside super.show(), after show has already called
        // refreshUI with no views. This second refreshUI is what actually fills the inputs.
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

        mTopBackBtn.setOnClickListener(this);
        mBtnReset.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);

        bindTextWatcher(mBinMin, mBinMax, mPackMin, mPackMax, mOrderMin, mOrderMax, mPlanMin, mPlanMax);

        // Both area adapters wrap the dialog's own lists, which fillFilterData clears and refills
        // in place, so the adapters always see the current nodes.
        mPickAreaAdapter = new AreaTagAdapter(getContext(), mPickAreaContainer, mPickList);
        mPickAreaContainer.setAdapter(mPickAreaAdapter);
        mPackAreaAdapter = new AreaTagAdapter(getContext(), mPackAreaContainer, mPackList);
        mPackAreaContainer.setAdapter(mPackAreaAdapter);

        // Fixed options with ids 1 to 3; updateIgnore ticks a node when its id is in ignoreStock,
        // and getIgnoreId returns the ticked ids on commit.
        mIgnoreList.add(new IgnoreNode(1, "忽略拣货暂存位库存"));
        mIgnoreList.add(new IgnoreNode(2, "忽略通用暂存位库存"));
        mIgnoreList.add(new IgnoreNode(3, "忽略补货暂存位库存"));
        mIgnoreAdapter = new IgnoreTagAdapter(getContext(), mIgnoreContainer, mIgnoreList);
        mIgnoreContainer.setAdapter(mIgnoreAdapter);
        
        refreshUI();
    }

    /**
     * Pushes mSortBean into every input and rebuilds the area tags from mSourceAreaList. The
     * server is asked for area names only when none are held, for example when show received an
     * empty list.
     */
    private void refreshUI() {
        updateIgnore();
        updateMinAndMax();
        updateBin();
        fillFilterData();

        if(mSourceAreaList == null || mSourceAreaList.isEmpty()) {
            loadAreaList();
        }
    }

    private void updateBin() {
        // A null bin throws at length() after the text is set, and on the first show mStockBin is
        // still null; the catch swallows both.
        try {
            mStockBin.setText(mSortBean.bin);
            mStockBin.setSelection(mSortBean.bin.length());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void updateMinAndMax() {
        try {
            // Zero or negative values show as an empty field, so binMin 0 becomes "" and binMin 12
            // becomes "12". getInputNum reads an empty field as 0, so unset ranges round-trip as
            // 0.
            mBinMin.setText(mSortBean.binMin <= 0 ? "" : String.valueOf(mSortBean.binMin));
            mBinMax.setText(mSortBean.binMax <= 0 ? "" : String.valueOf(mSortBean.binMax));
            mPackMin.setText(mSortBean.packMin <= 0 ? "" : String.valueOf(mSortBean.packMin));
            mPackMax.setText(mSortBean.packMax <= 0 ? "" : String.valueOf(mSortBean.packMax));
            mOrderMin.setText(mSortBean.orderMin <= 0 ? "" : String.valueOf(mSortBean.orderMin));
            mOrderMax.setText(mSortBean.orderMax <= 0 ? "" : String.valueOf(mSortBean.orderMax));
            mPlanMin.setText(mSortBean.planMin <= 0 ? "" : String.valueOf(mSortBean.planMin));
            mPlanMax.setText(mSortBean.planMax <= 0 ? "" : String.valueOf(mSortBean.planMax));
            mStockBin.setText(mSortBean.bin);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without showing when either argument is null. mSortMark comes from the argument
     * itself, so the change check compares against exactly what the caller passed in.
     */
    public void show(SortBean sortBean, List<String> sourceAreaList) {
        if (sortBean == null || sourceAreaList == null) {
            return;
        }
        if (mSourceAreaList == null) {
            mSourceAreaList = new ArrayList<>();
        }
        mSourceAreaList.clear();
        mSourceAreaList.addAll(sourceAreaList);

        mPickList.clear();
        mPackList.clear();
        mSortBean = new SortBean(sortBean);
        mSortMark = sortBean.toFilterString();

        refreshUI();
        super.show();
    }

    private void updateIgnore() {
        try{
            for(IgnoreNode node : mIgnoreList) {
                // A node is ticked only when the bean lists its id, so ignoreStock [2] ticks only
                // node 2. A null ignoreStock unticks all three.
                node.isChecked = mSortBean.ignoreStock != null && mSortBean.ignoreStock.contains(node.id);
            }
            if(mIgnoreAdapter != null) {
                mIgnoreAdapter.notifyDataChanged();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Area names shared by both tag groups, filled by show or by loadAreaList; the field is only
     * ever assigned non-null lists.
     */
    private List<String> mSourceAreaList = new ArrayList<>();

    /**
     * Builds two separate node lists from the same names, so one name can be ticked as a pick area
     * but not as a pack area. For names [A, B] with limitPickArea [B], pick A is unticked and pick
     * B is ticked; the pack nodes follow limitPackArea.
     */
    private void fillFilterData() {
        mPickList.clear();
        mPackList.clear();

        if (mSourceAreaList != null) {
            for (String s : mSourceAreaList) {

                AreaNode pickArea = new AreaNode();
                pickArea.name = s;
                pickArea.isChecked = mSortBean.limitPickArea != null && mSortBean.limitPickArea.contains(s);
                mPickList.add(pickArea);

                AreaNode packArea = new AreaNode();
                packArea.name = s;
                packArea.isChecked = mSortBean.limitPackArea != null && mSortBean.limitPackArea.contains(s);
                mPackList.add(packArea);
            }
        }

        // The adapters are null before initView, whose own refreshUI repeats this step once they
        // exist.
        if (mPickAreaAdapter != null) {
            mPickAreaAdapter.refreshData(mPickList);
        }
        if (mPackAreaAdapter != null) {
            mPackAreaAdapter.refreshData(mPackList);
        }
    }

    /**
     * Posts the GetBinGroups action and parses the response text as a JSON string array, which
     * replaces mSourceAreaList and rebuilds both tag groups with the ticks from mSortBean. If
     * parsing fails, the exception is caught and the old names stay; if the request fails, a toast
     * is shown.
     */
    public void loadAreaList() {
        JustRequestUtil.post(getContext(), "/app/wms/wave/pickwave.aspx", "GetBinGroups", new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String s) {

                try {
                    List<String> list = JSON.parseArray(o.toString(), String.class);
                    if (mSourceAreaList == null) {
                        mSourceAreaList = new ArrayList<>();
                    }
                    mSourceAreaList.clear();
                    mSourceAreaList.addAll(list);
                    fillFilterData();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                ToastUtil.getInstance().showToast("暂无分组信息");
            }
        });
    }

    private void bindTextWatcher(final EditText... editTexts){
        if(editTexts == null) {
            return;
        }
        for(final EditText editText : editTexts ) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    String inputString = s.toString().trim();
                    try{
                        // Empty or non-numeric text, and values outside int range, throw here and
                        // are left as typed; getInputNum later reads them as 0.
                        int inputInt = Integer.parseInt(inputString);
                        if(inputInt > QtyUtil.getLocalQtyMax()){
                            // Replacing the text fires afterTextChanged again, but the new value
                            // equals the maximum rather than exceeding it, so this stops after one
                            // pass. If the maximum were 9999, typing 12000 would become 9999.
                            editText.setText(String.valueOf(QtyUtil.getLocalQtyMax()));
                        }
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Yields 0 for empty or unparsable text and clamps anything above the local maximum down to
     * it.
     */
    private int getInputNum(EditText editText) {
        int result = 0;
        String inputString = editText.getText().toString().trim();
        try{
            result = Integer.parseInt(inputString);
            if(result > QtyUtil.getLocalQtyMax()){
                result = QtyUtil.getLocalQtyMax();
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only clears the text inputs and redraws the tags; onClick has already unticked the tags in
     * resetArea and resetIgnore before calling this.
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

        mPickAreaAdapter.notifyDataChanged();
        mPackAreaAdapter.notifyDataChanged();
    }

    @Override
    public void onClick(View view) {
        if (view == mTopBackBtn) {
            dismiss();
        } else if(view == mBtnReset) {
            // Clears the bean, then the ticks, then the inputs, so that callbackFilter collects
            // empty selections before the dialog closes.
            mSortBean.resetFilter();
            resetArea();
            resetIgnore();
            resetUI();
            callbackFilter();
            dismiss();
        }else if(view == mBtnCommit){
            mSortBean.binMin = getInputNum(mBinMin);
            mSortBean.binMax = getInputNum(mBinMax);
            mSortBean.packMin = getInputNum(mPackMin);
            mSortBean.packMax = getInputNum(mPackMax);
            mSortBean.orderMin = getInputNum(mOrderMin);
            mSortBean.orderMax = getInputNum(mOrderMax);
            mSortBean.planMin = getInputNum(mPlanMin);
            mSortBean.planMax = getInputNum(mPlanMax);
            mSortBean.bin = mStockBin.getText().toString().trim();
            callbackFilter();
            dismiss();
        }
    }

    /**
     * Rebuilds the bean's three selection lists from the adapters. Existing list objects are
     * reused and null ones are created, so all three are non-null afterwards.
     */
    private void callbackFilter() {

        if(mSortBean.limitPickArea != null) {
            mSortBean.limitPickArea.clear();
        }else{
            mSortBean.limitPickArea = new ArrayList<>();
        }

        mSortBean.limitPickArea.addAll(mPickAreaAdapter.getAreas());

        if(mSortBean.limitPackArea != null) {
            mSortBean.limitPackArea.clear();
        }else{
            mSortBean.limitPackArea = new ArrayList<>();
        }
        mSortBean.limitPackArea.addAll(mPackAreaAdapter.getAreas());

        if(mSortBean.ignoreStock != null) {
            mSortBean.ignoreStock.clear();
        }else{
            mSortBean.ignoreStock = new ArrayList<>();
        }

        mSortBean.ignoreStock.addAll(mIgnoreAdapter.getIgnoreId());

        // only notify when the filter differs from the one the dialog was opened with
        if(!TextUtils.equals(mSortMark,mSortBean.toFilterString()) && onFilterChangedListener != null){
            // The listener receives the dialog's own mSortBean instance, which the next show
            // replaces with a new one.
            onFilterChangedListener.onFilterChanged(mSortBean);
        }
    }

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
     * Declared here but created in initView, which adds the three fixed options once, when the
     * dialog is first created.
     */
    private IgnoreTagAdapter mIgnoreAdapter;
    private TagFlowLayout mIgnoreContainer;
    private List<IgnoreNode> mIgnoreList = new ArrayList<>();
    private void resetIgnore(){
        for (IgnoreNode node : mIgnoreList) {
            node.isChecked = false;
        }
        mIgnoreAdapter.notifyDataChanged();
    }

    public interface OnFilterChangedListener {
        void onFilterChanged(SortBean sortBean);
    }
}
