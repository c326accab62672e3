/*
 * Shows a mixed list of schedule delivery entries in a RecyclerView, where each DataWrapperItem's
 * type field picks one of three row kinds: a pack row, a SKU row or an IID row. refreshData
 * replaces the whole backing list and redraws it. getItemViewType, onCreateViewHolder and
 * onBindViewHolder then route each position to the matching holder. Each row's delete control
 * reports its position and item to the registered RemoveListener. The Activity given to the
 * constructor is kept for image loading and dialogs.
 */
package com.tortarel.JustErp.app.mobile.crm.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.model.IIdBean;
import com.tortarel.JustErp.app.mobile.crm.model.requestModel.ScheduleSubmitReqBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.lib.logic.adapter.DataWrapperViewHolder;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ScheduleDeliveryListAdapter extends RecyclerView.Adapter<DataWrapperViewHolder> {

    /**
     * These values must match the type stored in each DataWrapperItem; any other value falls into
     * the IID branch of onCreateViewHolder.
     */
    public static final int TYPE_PACK = 0;
    public static final int TYPE_SKU = 1;
    public static final int TYPE_IID = 2;

    /**
     * Owned by the adapter: refreshData copies element references in, so later changes to the
     * caller's list do not alter it, though the items themselves are shared.
     */
    private List<DataWrapperItem> mData = new ArrayList<>();

    private Activity mCtx;
    private LayoutInflater mInflater;

    /**
     * May stay null; every delete click checks it before calling.
     */
    private RemoveListener mRemoveListener;

    public ScheduleDeliveryListAdapter(Activity context) {
        mCtx = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setRemoveListener(RemoveListener removeListener) {
        mRemoveListener = removeListener;
    }

    /**
     * Clears first and then copies, so the new list fully replaces the old one;
     * notifyDataSetChanged rebinds every visible row.
     */
    public void refreshData(List<DataWrapperItem> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        return mData.get(position).type;
    }

    @Override
    public DataWrapperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only pack and SKU types are matched exactly; every other view type gets the IID layout.
        if (viewType == TYPE_PACK) {
            return new PackViewHolder(mInflater
                    .inflate(R.layout.item_schedule_pack, parent, false));
        } else if (viewType == TYPE_SKU) {
            return new SkuViewHolder(mInflater
                    .inflate(R.layout.item_schedule_sku, parent, false));
        } else {
            return new IIdViewHolder(mInflater
                    .inflate(R.layout.item_schedule_iid, parent, false));
        }
    }


    @Override
    public void onBindViewHolder(DataWrapperViewHolder holder, int position) {
        // Dispatches on the holder's class rather than the view type; a holder matching none of
        // the three classes is left unbound.
        if (holder instanceof PackViewHolder) {
            ((PackViewHolder) holder).bindData(mData.get(position), position);
        } else if (holder instanceof SkuViewHolder) {
            ((SkuViewHolder) holder).bindData(mData.get(position), position);
        } else if (holder instanceof IIdViewHolder) {
            ((IIdViewHolder) holder).bindData(mData.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Pack row: shows the pack id and the total quantity of its SKUs; tapping the total opens a
     * dialog listing them.
     */
    public class PackViewHolder extends DataWrapperViewHolder {
        TextView tvPackId;
        TextView tvDelete;
        TextView tvSkuQty;

        public PackViewHolder(View itemView) {
            super(itemView);
            tvPackId = itemView.findViewById(R.id.tv_pack_id);
            tvDelete = itemView.findViewById(R.id.tv_delete);
            tvSkuQty = itemView.findViewById(R.id.tv_pack_sku_qty);
        }

        @Override
        public void bindData(DataWrapperItem type, int position) {
            super.bindData(type, position);
            if (type == null) {
                return;
            }


            // Items whose data is not a PackSkuItem return early, so a recycled row keeps the text
            // from its previous binding.
            ScheduleSubmitReqBean.PackSkuItem packSkuItem = null;
            if (type.data instanceof ScheduleSubmitReqBean.PackSkuItem) {
                packSkuItem = (ScheduleSubmitReqBean.PackSkuItem) type.data;
            }

            if (packSkuItem == null) {
                return;
            }

            tvPackId.setText("箱号  " + packSkuItem.packId);
            // The total adds the qty of every SKU in both item and originSkuList, and the dialog
            // text gets "skuIdxqty" plus two spaces per SKU. For example, item A x2 and origin B
            // x3 give a total of 5 and the text "Ax2  Bx3  ". Both lists must be non-null for the
            // loops to run.
            BigDecimal pack_sku_sum = BigDecimal.ZERO;
            StringBuilder skuBuilder = new StringBuilder();
            for (ScheduleSubmitReqBean.Sku sku : packSkuItem.item) {
                pack_sku_sum = DecimalUtil.add(sku.qty, pack_sku_sum);
                skuBuilder
                        .append(sku.skuId)
                        .append("x")
                        .append(sku.qty)
                        .append("  ");
            }

            for (ScheduleSubmitReqBean.Sku sku : packSkuItem.originSkuList) {
                pack_sku_sum = DecimalUtil.add(sku.qty, pack_sku_sum);
                skuBuilder
                        .append(sku.skuId)
                        .append("x")
                        .append(sku.qty)
                        .append("  ");
            }

            tvSkuQty.setText(DecimalUtil.getShowBigDecimal(pack_sku_sum));
            // The count is hidden when the total is not above zero, so a pack with empty lists
            // shows no count and offers nothing to tap for the dialog.
            tvSkuQty.setVisibility(
                    DecimalUtil.greaterThanZero(pack_sku_sum) ? View.VISIBLE : View.GONE);
            // Uses the position captured at this bind, and reads the item from mData only when the
            // click happens.
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRemoveListener != null) {
                        mRemoveListener.onRemove(position, mData.get(position));
                    }
                }
            });

            tvSkuQty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The builder filled during this bind is captured, so the dialog shows the
                    // SKUs as they were when the row was bound.
                    DialogJst.sendConfrimMessage(mCtx, "箱内商品", skuBuilder.toString());
                }
            });
        }


    }

    /**
     * SKU row: image, id, a red quantity, properties text and name, plus a delete control.
     */
    public class SkuViewHolder extends DataWrapperViewHolder {
        ImageView ivSkuImg;
        TextView tvSkuId;
        TextView tvSkuNum;
        TextView tvSkuInfo;
        TextView tvSkuName;
        TextView tvSkuBatchInfo;
        TextView tvDelete;

        public SkuViewHolder(View itemView) {
            super(itemView);
            ivSkuImg = itemView.findViewById(R.id.sku_item_img);
            tvSkuId = itemView.findViewById(R.id.menu_item_sku);
            tvSkuNum = itemView.findViewById(R.id.menu_item_num);
            tvSkuInfo = itemView.findViewById(R.id.menu_item_info);
            tvSkuName = itemView.findViewById(R.id.tv_sku_name);
            tvSkuBatchInfo = itemView.findViewById(R.id.tv_batch_info);
            tvDelete = itemView.findViewById(R.id.tv_delete);
        }

        @Override
        public void bindData(DataWrapperItem type, int position) {
            super.bindData(type, position);
            if (type == null) {
                return;
            }

            ScheduleSubmitReqBean.Sku sku = null;
            if (type.data instanceof ScheduleSubmitReqBean.Sku) {
                sku = (ScheduleSubmitReqBean.Sku) type.data;
            }

            if (sku == null) {
                return;
            }


            // The image URL is derived from sku.pic before being handed to the loader together
            // with the target ImageView.
            SkuImageLoader.gotoShowImgActUrl(mCtx, SkuImageLoader.getImageUrl(sku.pic), ivSkuImg, false);
            tvSkuId.setText(sku.skuId);

            // The span starts at index 3, just past the " x " prefix, so only the quantity is
            // drawn in opaque red. For example, qty 12 gives " x 12" with "12" coloured at indices
            // 3 to 5.
            SpannableString ss = new SpannableString(" x " + DecimalUtil.getShowBigDecimal(sku.qty));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffff0000);
            ss.setSpan(colorSpan, 3, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvSkuNum.setText(ss);
            tvSkuInfo.setText(sku.propertiesValue);
            tvSkuName.setText(sku.name);

            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRemoveListener != null) {
                        mRemoveListener.onRemove(position, mData.get(position));
                    }
                }
            });
        }
    }

    /**
     * IID row: the iid value with a red quantity and a delete control.
     */
    public class IIdViewHolder extends DataWrapperViewHolder {
        TextView tvIId;
        TextView tvINum;
        TextView tvDelete;

        public IIdViewHolder(View itemView) {
            super(itemView);
            tvIId = itemView.findViewById(R.id.menu_item_iid);
            tvINum = itemView.findViewById(R.id.menu_item_num);
            tvDelete = itemView.findViewById(R.id.tv_delete);
        }

        @Override
        public void bindData(DataWrapperItem type, int position) {
            super.bindData(type, position);
            if (type == null) {
                return;
            }

            IIdBean iidBean = null;
            if (type.data instanceof IIdBean) {
                iidBean = (IIdBean) type.data;
            }

            if (iidBean == null) {
                return;
            }

            tvIId.setText(iidBean.iid);

            // Same colouring as the SKU row, but qty is concatenated as it is rather than
            // formatted through DecimalUtil.
            SpannableString ss = new SpannableString(" x " + iidBean.qty);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffff0000);
            ss.setSpan(colorSpan, 3, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvINum.setText(ss);

            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRemoveListener != null) {
                        mRemoveListener.onRemove(position, mData.get(position));
                    }
                }
            });
        }
    }


    /**
     * Receives the position captured at bind time and the item at that position. The adapter
     * removes nothing itself; a removal only shows once a new list is passed through refreshData.
     */
    public interface RemoveListener {
        void onRemove(int position, DataWrapperItem data);
    }

}
