/*
 * Shows a two-level list in which group rows carry a header string and child rows carry one stock
 * item. Each child row shows the SKU with its quantity, the batch details, an image and a seed
 * button. convert reads the row's view type and hands the item to the matching holder's bindView.
 * Child rows use the shared activity to load images. Their button reports the row's data through
 * the OnSeed callback stored by setOnSeed. The button is shown only while the row's quantity is
 * still above its seeded quantity.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.ChildItem;
import com.tortarel.JustErp.app.wms.model.GroupItem;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.erp.InoutItemModel;

import java.math.BigDecimal;
import java.util.List;

public class LookSkuNoSeededExpandAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Set by casting the constructor's context, so the adapter needs a BaseActivity; any other
     * context fails the cast with a ClassCastException. Child rows use it to load SKU images.
     */
    private BaseActivity mContext;
    /**
     * Stored by setOnSeed and called from a child row's seed button; the shown code never sets it
     * anywhere else.
     */
    private OnSeed mOnBtnOpen;
    /**
     * View type for header rows, whose GroupItem data is read as a String; TYPE_LEVEL_1 rows hold
     * a ChildItem wrapping an InoutItemModel.
     */
    final static public int TYPE_LEVEL_0 = 0;
    final static public int TYPE_LEVEL_1 = 1;

    public LookSkuNoSeededExpandAdapter(Context context) {
        // Passing null starts the adapter with no items.
        super(null);
        // Each view type is paired with a layout and a holder class, and convert's casts rely on
        // the holder created for that type.
        addItemType(TYPE_LEVEL_0, R.layout.item_textview_0,GroupHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_textview_1,ChildHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_textview_1,ChildHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_textview_1,ChildHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_textview_1,ChildHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_textview_1,ChildHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_textview_1,ChildHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_textview_1,ChildHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_textview_1,ChildHolder.class);
        mContext = (BaseActivity) context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final MultiItemEntity item) {
        // A holder created for type 0 is cast to GroupHolder and one created for type 1 to
        // ChildHolder, so the registration in the constructor must match these casts.
        switch (holder.getItemViewType()) {
            case TYPE_LEVEL_0:
                GroupHolder groupHolder = (GroupHolder) holder;
                groupHolder.bindView((GroupItem) item);
                break;
            case TYPE_LEVEL_1:
                 ChildHolder childHolder = (ChildHolder) holder;
                childHolder.bindView((ChildItem) item);

                break;}

        }

    public class ChildHolder extends BaseViewHolder {
        TextView mTvInfo, mTvBatchInfo;
        RelativeLayout layout_sku;
        ImageView iv_sku;
        Button btn_seed;    //播种

        public ChildHolder(View itemView) {
            super(itemView);
            mTvInfo = (TextView) itemView.findViewById(R.id.tv_info);
            mTvBatchInfo = (TextView) itemView.findViewById(R.id.tv_batch_info);
            iv_sku = itemView.findViewById(R.id.iv_sku);
            btn_seed = itemView.findViewById(R.id.btn_seed);
            layout_sku = itemView.findViewById(R.id.layout_sku);
        }

        public void bindView(final ChildItem item) {
            // The child's data must be an InoutItemModel, or this cast throws.
            final InoutItemModel data = (InoutItemModel) item.getData();
            layout_sku.setVisibility(View.VISIBLE);
            // For example, sku_id "A1", qty 2, name "Cup" and properties_value "Red" produce
            // "A1*2,Cup,Red".
            String text = data.sku_id + "*" + data.qty  + "," +  data.name + "," + data.properties_value ;


            // The batch line is cleared when there is no batch_id, so a recycled row does not keep
            // another item's batch text.
            if (StringUtil.isNotEmpty(data.batch_id) ){
                String batchInfo;
                // The expiration date is added only when present. Each date that contains a space
                // keeps only the text before its first space, and a null produced_date is appended
                // as the text "null".
                if(StringUtil.isNotEmpty(data.expiration_date)){
                    batchInfo = data.batch_id + "/"
                            + (data.produced_date != null && data.produced_date.contains(" ") ? data.produced_date.substring(0, data.produced_date.indexOf(" ")) : data.produced_date) + "/"
                            + (data.expiration_date != null && data.expiration_date.contains(" ") ? data.expiration_date.substring(0, data.expiration_date.indexOf(" ")) : data.expiration_date);
                }else{
                    batchInfo = data.batch_id + "/"
                            + (data.produced_date != null && data.produced_date.contains(" ") ? data.produced_date.substring(0, data.produced_date.indexOf(" ")) : data.produced_date);
                }
                mTvBatchInfo.setText(batchInfo);
                // Batches flagged isLimitProducedBatch are drawn in red and others in gray.
                mTvBatchInfo.setTextColor(Color.parseColor(data.isLimitProducedBatch ? "#FF0000" : "#535353"));
            } else {
                mTvBatchInfo.setText("");
            }


            mTvInfo.setText(text);
            if (!StringUtil.isEmpty(data.sku_id)) {
                mContext.gotoShowImgAct(data.sku_id, iv_sku, false);
            }
            //最后一行需要单独修改样式
            List<MultiItemEntity> childList = (List<MultiItemEntity>) ((GroupItem)item.getParent()).getSubItems();
            // The last child is found by comparing references against the parent's final sub-item.
            // It gets the rounded-bottom background on its text, while every other child gets the
            // underlined background on its whole row.
            if (childList.get(childList.size()-1) == item) {
                mTvInfo.setBackgroundResource(R.drawable.shape_bottomroundconer_whitebg_4px);
            }else {
                layout_sku.setBackgroundResource(R.drawable.layer_underline_grayline_whitebg);
            }
            // Padding is given in raw pixels rather than dp and is applied after the background
            // call.
            mTvInfo.setPadding(16,16,16,16);

            /** 判断未播种数量  大于0 才可播种 */
            if (DecimalUtil.greaterThan(data.qty, data.seed_qty)) {
                btn_seed.setVisibility(View.VISIBLE);
                btn_seed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the full qty, not the unseeded remainder, along with the batch,
                        // the ioi_id and the seedSkuSn.
                        mOnBtnOpen.seed(data.sku_id, data.qty, data.batch_id,data.ioi_id,data.seedSkuSn);
                    }
                });
            }else{
                btn_seed.setVisibility(View.GONE);
            }

            /** 拼接数量 变色 */
            StringUtil.setSignedTxtSpan(mTvInfo, 0, Color.parseColor("#FF3600"),
                    0, "*"+ data.qty);
        }
    }

    public class GroupHolder extends BaseViewHolder {
        TextView textView;
        LinearLayout layout_bin;

        public GroupHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_text);
            layout_bin = itemView.findViewById(R.id.layout_bin);
        }

        public void bindView(final GroupItem item) {
            String text = (String) item.getData();
            // An empty or missing header hides the whole bin layout without clearing the old text,
            // and a non-empty one makes it visible again.
            if (!StringUtil.isEmpty(text)) {
                textView.setText(text);
                layout_bin.setVisibility(View.VISIBLE);
            } else {
                layout_bin.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives the SKU id, quantity, batch id, ioi_id and seedSkuSn of the child row whose seed
     * button was tapped.
     */
    public interface OnSeed {
        void seed(String skuId, BigDecimal qty, String batchNo,long ioiId,String seedSkuSn);
    }

    public void setOnSeed(OnSeed onSeed) {
        mOnBtnOpen = onSeed;
    }

}
