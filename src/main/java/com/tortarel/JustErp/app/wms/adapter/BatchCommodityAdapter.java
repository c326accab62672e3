/*
 * Shows batch pick lines in a RecyclerView, one row per PickInfoBean, with a single layout for the
 * whole list. That layout is either a pick-seed row holding a three-column BatchCounterAdapter
 * grid of counter cells, or a plain row with picked and unpicked counts. Each bind fills the
 * image, bin and SKU texts. It then picks a background from the bin, the selected skuId and
 * lastIndex, and finally searchIndex, which overrides the rest. Row clicks are forwarded by
 * position to an optional OnItemClickListener.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.picksku.PickInfoBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;

import java.util.List;

public class BatchCommodityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PickInfoBean> mData;
    private boolean isPickSeed, isDoublePickSeed;
    private Context mContext;
    private BatchCommodityAdapter.OnItemClickListener listener;
    /**
     * Row to paint yellow, -1 for none; it is read on each bind, so a change shows when the row is
     * next bound.
     */
    public int searchIndex = -1;
    private String skuId;
    /**
     * With -1, any matching row with a bin can turn green; otherwise only this position can.
     */
    private int lastIndex = -1;

    /**
     * Leaves isDoublePickSeed false, so nested counter grids use the non-double colors.
     */
    public BatchCommodityAdapter(Context mContext, List<PickInfoBean> list, boolean IsPickSeed, String skuId, int lastIndex) {
        this.mContext = mContext;
        this.mData = list;
        this.isPickSeed = IsPickSeed;
        this.skuId = skuId;
        this.lastIndex = lastIndex;
    }

    public BatchCommodityAdapter(Context mContext, List<PickInfoBean> list, boolean IsPickSeed, boolean isDoublePickSeed, String skuId, int lastIndex) {
        this.mContext = mContext;
        this.mData = list;
        this.isPickSeed = IsPickSeed;
        this.skuId = skuId;
        this.lastIndex = lastIndex;
        this.isDoublePickSeed = isDoublePickSeed;

    }


    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type, set by isPickSeed: 0 for the pick-seed layout, 1 for the
        // plain one.
        return isPickSeed ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new PickSeedViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pick_info_look_pick_seed, parent, false));
        }
        return new LaterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pick_info, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            // BaseViewHolder here resolves to the nested class below, which shadows the
            // package-level class of that name; both row holders extend it.
            if (!(viewHolder instanceof BaseViewHolder)) return;
            BaseViewHolder holder = (BaseViewHolder) viewHolder;
            PickInfoBean data = mData.get(position);
            if (holder instanceof PickSeedViewHolder) {
                PickSeedViewHolder pickSeedViewHolder = (PickSeedViewHolder) holder;

                ((BaseActivity) mContext).gotoShowImgActUrl(data.url, pickSeedViewHolder.mIvPic, true);
                // With PackActivated off the row shows BindBin, otherwise bin.
                pickSeedViewHolder.mTvBin.setText(!WmsConfig.getInstance().getConfig().PackActivated ? data.BindBin : data.bin);
                pickSeedViewHolder.mTvSkuIdQty.setText(Html.fromHtml(String.format(mContext.getResources().getString(R.string.batch_txt), data.sku_id, data.qty)));
                pickSeedViewHolder.mTvSkuInfo.setText(Html.fromHtml(String.format(mContext.getResources().getString(R.string.sku_iid_txt), data.IId, "(" + data.name + ")/" + data.properties)));
                pickSeedViewHolder.mRv.setLayoutManager(new GridLayoutManager(mContext, 3));
                // A new grid adapter is built on every bind. Counter cells use seed coloring only
                // when this line has a bin.
                BatchCounterAdapter adapter = new BatchCounterAdapter(mContext, data.itemInfos, !TextUtils.isEmpty(data.bin), isDoublePickSeed);
                pickSeedViewHolder.mRv.setAdapter(adapter);

            } else if (holder instanceof LaterViewHolder) {
                LaterViewHolder laterViewHolder = (LaterViewHolder) holder;
                ((BaseActivity) mContext).gotoShowImgActUrl(data.url, laterViewHolder.mIvPic, true);
                laterViewHolder.mTvBin.setText(!WmsConfig.getInstance().getConfig().PackActivated ? data.BindBin : data.bin);
                laterViewHolder.mTvSkuIdQty.setText(Html.fromHtml(String.format(mContext.getResources().getString(R.string.sku_qty_txt), data.sku_id, String.valueOf(data.qty))));
                laterViewHolder.mTvSkuInfo.setText(Html.fromHtml(String.format(mContext.getResources().getString(R.string.sku_iid_txt), data.IId, "(" + data.name + ")/" + data.properties)));
                laterViewHolder.mTvPickedQty.setText("已拣数：" + data.pickedQty);
                // The unpicked count is qty minus pickedQty via DecimalUtil, e.g. qty 5 with 2
                // picked shows 3.
                laterViewHolder.mTvQty.setText(Html.fromHtml(String.format(mContext.getResources().getString(R.string.unpick_txt), "未拣数：", String.valueOf(DecimalUtil.subtract(data.qty, data.pickedQty)))));
            }

            // Without a bin, a row is blue if its SKU is skuId and gray otherwise. With a bin, it
            // is green only when the SKU matches and lastIndex is -1 or this position. E.g. skuId
            // 'A', lastIndex 2: row 2 with SKU 'A' is green, row 4 with SKU 'A' is white.
            if (TextUtils.isEmpty(data.bin)) {
                if (data.sku_id.equals(skuId)) {
                    holder.mRlBg.setBackgroundColor(mContext.getResources().getColor(R.color.fluorescent_blue));
                } else {
                    holder.mRlBg.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f2f2f2));
                }
            } else if ((lastIndex != -1 && lastIndex != position) || !data.sku_id.equals(skuId)) {
                holder.mRlBg.setBackgroundColor(Color.WHITE);
            } else {
                holder.mRlBg.setBackgroundColor(mContext.getResources().getColor(R.color.fluorescent_green));
            }

            // Applied last so a search hit overrides every other background.
            if (searchIndex > -1 && position == searchIndex)
                holder.mRlBg.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_99));

            // The listener is read at click time, so one set after binding still works; the
            // position is the one captured at this bind.
            viewHolder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
        } catch (Throwable th) {
            // Any exception while binding is printed and swallowed, so the row keeps whatever was
            // set before the failure.
            th.printStackTrace();
        }
    }


    public void setOnItemClickListener(BatchCommodityAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mData == null ? 0 : mData.size();
    }


    /**
     * Looks up the views both layouts share, using the same ids in each.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvPic;
        TextView mTvBin, mTvSkuIdQty, mTvSkuInfo;
        RelativeLayout mRlBg;

        BaseViewHolder(View itemView) {
            super(itemView);
            mRlBg = itemView.findViewById(R.id.rl_bg);
            mIvPic = itemView.findViewById(R.id.iv_pic);
            mTvSkuIdQty = itemView.findViewById(R.id.tv_sku_id_qty);
            mTvSkuInfo = itemView.findViewById(R.id.tv_sku_info);
            mTvBin = itemView.findViewById(R.id.tv_bin);
        }
    }

    class PickSeedViewHolder extends BaseViewHolder {
        private RecyclerView mRv;

        PickSeedViewHolder(View itemView) {
            super(itemView);
            mRv =  itemView.findViewById(R.id.rv);
        }
    }

    class LaterViewHolder extends BaseViewHolder {
        private TextView mTvPickedQty;
        private TextView mTvQty;

        LaterViewHolder(View itemView) {
            super(itemView);
            mTvPickedQty =  itemView.findViewById(R.id.tv_picked_qty);
            mTvQty =  itemView.findViewById(R.id.tv_qty);

        }
    }
}
