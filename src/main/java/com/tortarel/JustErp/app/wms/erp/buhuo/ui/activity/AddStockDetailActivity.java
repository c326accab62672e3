/*
 * Shows one stock item's details, passed in through the intent extra "detail", and lists its pack
 * bins in a four-column grid where at most one bin can be checked. The off button starts
 * AddStockOffActivity with the same detail and the chosen bin. The move-pack button opens
 * ErpMoveBoxActivity. The activity registers with EventBus on creation, finishes itself when an
 * OffSuccessEvent arrives, and unregisters in onDestroy.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.buhuo.model.AddStockBean;
import com.tortarel.JustErp.app.wms.erp.buhuo.model.OffSuccessEvent;
import com.tortarel.JustErp.app.wms.erp.buhuo.ui.view.BinItemDecoration;
import com.tortarel.JustErp.app.wms.erp.movebox.ErpMoveBoxActivity;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddStockDetailActivity extends ErpBaseActivity implements View.OnClickListener {
    private ImageView mSkuImg;
    private MButton mMovePackBtn;
    private MButton mOffBtn;
    /**
     * Null until initData reads the intent; it is passed on unchanged to the off screen.
     */
    private AddStockBean mDetail = null;

    private RecyclerView mBinRecyclerView;
    BinAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addstock_detail_layout);
        // Registering comes before initData, which may finish the activity at once; onDestroy
        // still runs after that finish, so the unregister there always pairs with this call.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView() {
        setTitle("详情");
        this.mSkuImg = findViewById(R.id.sku_img);
        this.mMovePackBtn = findViewById(R.id.btn_move_pack);
        this.mOffBtn = findViewById(R.id.btn_off);
        this.mBinRecyclerView = findViewById(R.id.bin_rv);

        this.mMovePackBtn.setOnClickListener(this);
        this.mOffBtn.setOnClickListener(this);

        mBinRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mBinRecyclerView.setNestedScrollingEnabled(false);
        mBinRecyclerView.addItemDecoration(new BinItemDecoration());
        mAdapter = new BinAdapter(this, R.layout.adapter_bin_select_layout);
        mBinRecyclerView.setAdapter(mAdapter);
    }

    private void initData() {
        // The result is null when the extra is missing, which the check below handles.
        mDetail = (AddStockBean) getIntent().getSerializableExtra("detail");
        if (mDetail == null) {
            showToast("数据异常，请稍候再试");
            // Returning here keeps the rest of the method from reading a null mDetail.
            finish();
            return;
        }
        ImageLoaderManager.loadImage(this, mDetail.pic, mSkuImg);
        setText(R.id.sku_name, mDetail.name);
        setText(R.id.iid_tv, mDetail.i_id);
        setText(R.id.id_tv, mDetail.sku_id);
        setText(R.id.color_tv, mDetail.properties_value);
        setText(R.id.stock_bin_tv, mDetail.pack_bin);
        setText(R.id.order_tv, String.valueOf(mDetail.qty));
        setText(R.id.plan_tv, String.valueOf(mDetail.calc_qty));
        setText(R.id.lack_tv, String.valueOf(mDetail.bin_lack_qty));
        setText(R.id.excute_tv, String.valueOf(mDetail.wave_qty));
        setText(R.id.min_limit_tv, String.valueOf(mDetail.min_qty));
        setText(R.id.max_limit_tv, String.valueOf(mDetail.max_qty));
        setText(R.id.stand_pack_num_tv, String.valueOf(mDetail.standard_pack_qty));

        // Drops repeated bins and keeps the first-seen order. For example, ["A1","B2","A1"]
        // becomes ["A1","B2"]. Each contains call scans the list, so the cost grows with the
        // square of the bin count.
        if (mDetail.pack_bins != null) {
            // Show each bin only once
            List<String> list = new ArrayList<>();
            for (int i = 0; i < mDetail.pack_bins.size(); i++) {
                if (!list.contains(mDetail.pack_bins.get(i))) {
                    list.add(mDetail.pack_bins.get(i));
                }
            }
            mAdapter.clearAndAddList(list);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mMovePackBtn) {
            startActivity(new Intent(this, ErpMoveBoxActivity.class));
        } else if (view == mOffBtn) {
            // getSelectedBin returns "" when no box is checked, so this check covers both "nothing
            // chosen" and an out-of-range index.
            if (StringUtil.isEmpty(mAdapter.getSelectedBin())) {
                showToast("请选择仓位");
                return;
            }
            Intent intent = new Intent(this, AddStockOffActivity.class);
            intent.putExtra("detail", mDetail);
            intent.putExtra("bin", mAdapter.getSelectedBin());
            startActivity(intent);
        }
    }

    /**
     * Runs on the main thread, so finish is safe to call here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handeMenuEvent(OffSuccessEvent event) {
        finish();
    }

    public static class BinAdapter extends BaseRecyclerAdapter<String> {

        /**
         * Adapter position of the checked bin, or -1 when none is checked. Holding a single index
         * is what limits the grid to one selection.
         */
        private int mSelId = -1;

        public BinAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        public String getSelectedBin() {
            // The range check stops a stale index from reaching getDataByPosition. For example,
            // mSelId 3 with only two items returns "".
            if (0 <= mSelId && mSelId < getItemCount())
                return getDataByPosition(mSelId);
            return "";
        }

        @Override
        public void bindData(RecyclerViewHolder holder, final int initPos, final String item) {
            final CheckBox cb = (CheckBox) holder.getView(R.id.content_tv);
            // Holders are recycled, so each bind resets the checked state from mSelId instead of
            // trusting the box's previous state.
            cb.setChecked(initPos == mSelId);
            cb.setText(item);
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time this listener runs, the CheckBox has already toggled itself, so
                    // isChecked gives the new state. Checking a box takes over the selection, and
                    // unchecking it clears the selection.
                    if (cb.isChecked()) {
                        mSelId = initPos;
                    } else {
                        mSelId = -1;
                    }
                    // Rebinding every item unchecks the box that was selected before.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected String pageName() {
        return "补货详情";
    }
}
