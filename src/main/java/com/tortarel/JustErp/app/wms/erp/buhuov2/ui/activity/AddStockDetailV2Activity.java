/*
 * Shows the details of one replenishment SKU passed in the intent and lets the user pick a pack
 * bin to take stock off from. onCreate registers for events, builds the views, then fills them
 * from the "detail" extra, closing at once if it is missing. A four-column bin grid keeps a single
 * selection, which the off button forwards with the detail to the off screen; the move-pack button
 * opens the box move screen. Any refresh event closes this screen, and onDestroy unregisters it
 * from the event bus.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.AddStockRefreshEvent;
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.AddStockSkuBean;
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.Node;
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.view.BinItemDecoration;
import com.tortarel.JustErp.app.wms.erp.movebox.ErpMoveBoxActivity;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddStockDetailV2Activity extends ErpBaseActivity implements View.OnClickListener {

    private ImageView mSkuImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addstockv2_detail_layout);
        // Registered before initData, so even an early finish is matched by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private MButton mMovePackBtn;
    private MButton mOffBtn;
    private AddStockSkuBean mDetail;
    private RecyclerView mBinRecyclerView;
    BinAdapter mAdapter;

    private void initView() {
        // Cleared before initData reads the intent extra.
        mDetail = null;
        setTitle("详情");
        mSkuImg = findViewById(R.id.sku_img);
        mMovePackBtn = findViewById(R.id.btn_move_pack);
        mOffBtn = findViewById(R.id.btn_off);
        mBinRecyclerView = findViewById(R.id.bin_rv);
        mMovePackBtn.setOnClickListener(this);
        mOffBtn.setOnClickListener(this);

        mBinRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mBinRecyclerView.setNestedScrollingEnabled(false);
        mBinRecyclerView.addItemDecoration(new BinItemDecoration());
        mAdapter = new BinAdapter(this, R.layout.adapter_bin_select_layout);
        mBinRecyclerView.setAdapter(mAdapter);
    }

    private void initData() {
        // The detail arrives serialized under the "detail" key, the same key onClick uses when
        // forwarding it.
        mDetail = (AddStockSkuBean) getIntent().getSerializableExtra("detail");
        if (mDetail == null) {
            showToast("数据异常，请稍候再试");
            finish();
            return;
        }
        ImageLoaderManager.loadImage(this, mDetail.pic, mSkuImg);
        setText(R.id.sku_name_tv, mDetail.name);
        setText(R.id.iid_tv, mDetail.iId);
        setText(R.id.id_tv, mDetail.skuId);
        setText(R.id.color_tv, mDetail.propertiesValue);

        setText(R.id.pick_bin_tv, mDetail.bin);
        // Plain quantity first; it is overwritten below with the styled pick-stock text.
        setText(R.id.bin_stock_tv, String.valueOf(mDetail.binQty));

        setText(R.id.stock_bin_tv, mDetail.packBin);
        setText(R.id.stock_qty_tv, String.valueOf(mDetail.packBinQty));
        setText(R.id.plan_tv, String.valueOf(mDetail.planQty));

        SpannableStringBuilder sb = new SpannableStringBuilder();
        SpannableString pickkc = new SpannableString("拣货库存");
        // The label and quantity are bold, and the quantity is drawn 7.7% larger; the bracketed
        // note is grey and 10% smaller.
        pickkc.setSpan(new StyleSpan(Typeface.BOLD), 0, pickkc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append(pickkc);
        SpannableString pickqty = new SpannableString(mDetail.binQty + "");
        pickqty.setSpan(new StyleSpan(Typeface.BOLD), 0, pickqty.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        pickqty.setSpan(new RelativeSizeSpan(1.077f), 0, pickqty.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append(pickqty).append("(");
        // DateUtil builds the bracketed availability note from orderCoverQty.
        SpannableString orderStr = new SpannableString("可用" + DateUtil.getAddStockTime(mDetail.orderCoverQty));
        orderStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text_1)), 0, orderStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        orderStr.setSpan(new RelativeSizeSpan(0.9f), 0, orderStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        sb.append(orderStr).append(")");
        setText(R.id.bin_stock_tv, sb);

        sb = new SpannableStringBuilder("缺货数");
        SpannableString lackQty = new SpannableString((mDetail.stockoutQty + ""));
        lackQty.setSpan(new StyleSpan(Typeface.BOLD), 0, lackQty.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        lackQty.setSpan(new RelativeSizeSpan(1.077f), 0, lackQty.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append(lackQty).append("(");
        // The shortage note reuses orderCoverQty as its order count.
        SpannableString lackOrderStr = new SpannableString("缺货" + mDetail.orderCoverQty + "单");
        lackOrderStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text_1)), 0, lackOrderStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append(lackOrderStr).append(")");
        setText(R.id.lack_label, sb);


        // Bin choices start with the main pack bin, followed by list bins not already present. For
        // example, packBin A1 with the list [A1, B2] gives [A1, B2]. An empty packBin is left out.
        List<String> binlist = new ArrayList<>();
        if (StringUtil.isNotEmpty(mDetail.packBin)) {
            binlist.add(mDetail.packBin);
        }
        if (mDetail.getPackBinList() != null) {
            for (String i : mDetail.getPackBinList()) {
                if (!binlist.contains(i)) {
                    binlist.add(i);
                }
            }
        }
        mAdapter.clearAndAddList(binlist);


        // Quantity tiles are shown two per row; the last two appear only when their warehouse
        // config flag is on.
        List<Node> nodes = new ArrayList<>();
        nodes.add(new Node("待执行数", String.valueOf(mDetail.waitQty)));
        nodes.add(new Node("预补数量", String.valueOf(mDetail.preAddQty)));
        nodes.add(new Node("可用库容", String.valueOf(mDetail.availableCapacity)));
        nodes.add(new Node("库容上/下限", mDetail.storageMaxCapacity + "/" + mDetail.storageMinCapacity));
        nodes.add(new Node("溢出仓位", mDetail.overflowBin));
        nodes.add(new Node("溢出库存", String.valueOf(mDetail.overflowBinQty)));
        if (WmsConfig.getInstance().getConfig().IsWavePreReduceStock) {
            nodes.add(new Node("预占缺货", String.valueOf(mDetail.stockWaveQty)));
        }
        if (WmsConfig.getInstance().getConfig().IsOpenWmsPackFreeze) {
            nodes.add(new Node("冻结库存", String.valueOf(mDetail.freezeQty)));
        }

        // Each Node fills one tile with its label and value.
        BaseRecyclerAdapter<Node> adapter = new BaseRecyclerAdapter<Node>(this, R.layout.adapter_addstock_item_qty_layout) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, Node item) {
                holder.setText(R.id.desc_tv, item.desc);
                holder.setText(R.id.value_tv, item.value);
            }
        };
        RecyclerView recyclerView = findViewById(R.id.qty_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
        adapter.clearAndAddList(nodes);

    }

    @Override
    public void onClick(View view) {
        if (view == mMovePackBtn) {
            startActivity(new Intent(this, ErpMoveBoxActivity.class));
        } else if (view == mOffBtn) {
            // Taking stock off needs a chosen bin; getSelectedBin returns an empty string when
            // none is selected.
            if (StringUtil.isEmpty(mAdapter.getSelectedBin())) {
                showToast("请选择仓位");
                return;
            }
            Intent it = new Intent(this, AddStockOffActivity.class);
            it.putExtra("detail", mDetail);
            it.putExtra("bin", mAdapter.getSelectedBin());
            startActivity(it);
        }
    }

    /**
     * Any refresh event, delivered on the main thread, closes the detail screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handeMenuEvent(AddStockRefreshEvent event) {
        finish();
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

    /**
     * Single-choice list of bin names whose selection is stored by position.
     */
    public static class BinAdapter extends BaseRecyclerAdapter<String> {

        /**
         * Selected position, or -1 when nothing is selected.
         */
        private int mSelId = -1;

        public BinAdapter(Context context, int layout) {
            super(context, layout);
        }

        public String getSelectedBin() {
            // Out-of-range positions, including -1, yield an empty string.
            if (mSelId >= 0 && mSelId < getItemCount()) {
                return getDataByPosition(mSelId);
            }
            return "";
        }

        @Override
        public void bindData(RecyclerViewHolder holder, final int position, final String item) {
            final CheckBox cb = (CheckBox) holder.getView(R.id.content_tv);
            cb.setChecked(position == mSelId);
            cb.setText(item);
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The CheckBox has already toggled when this runs: checked selects this row
                    // and unchecked clears the choice. Rebinding every row then unchecks the
                    // others. For example, with row 2 selected, tapping row 0 sets mSelId to 0 and
                    // row 2 redraws unchecked.
                    if (cb.isChecked()) {
                        mSelId = position;
                    } else {
                        mSelId = -1;
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }


}
