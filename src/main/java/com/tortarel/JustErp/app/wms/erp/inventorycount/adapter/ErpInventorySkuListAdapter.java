/*
 * Adapter for the counted SKU list. Each SkuInfo row shows an image, id, name, properties,
 * optional batch text, and a counted quantity coloured against the pre-count quantity, either as
 * read-only text or with plus/minus buttons. Whether the buttons show is recomputed on each bind
 * from the SkuSnActivated config and a preference chosen by the from code. The plus and minus
 * buttons change data.Qty in place and report through SkuEditListener.onSkuQtyEdit, leaving any
 * refresh to the caller, and delete reports onSkuRemove. Swipe-open state is kept per data index
 * in stateList and shifted by headerCount when locating holders, and all open rows are collapsed
 * on refresh or scroll.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;
import com.slidecontainer.SlideContainer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 盘点商品列表Adapter
 */
public class ErpInventorySkuListAdapter extends RecyclerView.Adapter {

	private List<SkuInfo> mData = null;
	//监听侧滑与删除点击
	private SkuEditListener mSkuRemoveListener;
	private RecyclerView mRecyclerView;
	/**
	 * Rows in the RecyclerView that come before the data, e.g. with 1 header, data index 0 sits at
	 * adapter position 1.
	 */
	private int headerCount;
	private Context mCtx;
	private LayoutInflater mInflater;
	/**
	 * When true, the quantity is shown as plain text and the plus/minus buttons are hidden and
	 * ignore taps.
	 */
	boolean hideQtyEdit;
	/**
	 * Entry code that picks the preference in initQtyEdit: 1, 2, 3 or 4; any other value keeps the
	 * constructor's setting.
	 */
	private int from;
	private boolean[] stateList;

	public ErpInventorySkuListAdapter(Context cx, int from) {
		// Until the first bind, the buttons are hidden only when serial numbers are activated.
		this.hideQtyEdit = WmsConfig.getInstance().getConfig().SkuSnActivated;
		this.from = 0;
		this.mCtx = cx;
		this.mInflater = LayoutInflater.from(this.mCtx);
		this.from = from;
	}
	
	public void setSkuRemoveListener(SkuEditListener listener) {
		mSkuRemoveListener = listener;
	}
	
	public void setHeaderCount(int count) {
		headerCount = count;
	}

	private void initQtyEdit(){
		if (this.from == 1){ //从库位盘点进入
			// Buttons show only when serial numbers are off and the matching preference is on,
			// e.g. SkuSnActivated false with pandian_qty_edit_binsku true shows them.
			this.hideQtyEdit = (WmsConfig.getInstance().getConfig().SkuSnActivated || !JustSP.get().getBoolean("pandian_qty_edit_binsku"));
		} else if (this.from == 2) { //从商品盘点进入
			this.hideQtyEdit = (WmsConfig.getInstance().getConfig().SkuSnActivated || !JustSP.get().getBoolean("pandian_qty_edit_single_sku"));
		} else if (this.from == 3) { //从巡检进入
			this.hideQtyEdit = (WmsConfig.getInstance().getConfig().SkuSnActivated || !JustSP.get().getBoolean(SpConstant.PANDIAN_QTY_EDIT_TOUR));
		} else if (this.from == 4) { //从盘点任务进入
			this.hideQtyEdit = (WmsConfig.getInstance().getConfig().SkuSnActivated || !JustSP.get().getBoolean("pandian_qty_edit_task"));
		}
	}
	
	public void refreshData(List<SkuInfo> data) {
		mData = data;
		if (mData == null) {
			mData = new ArrayList<>();
		}
		notifyDataSetChanged();
		collapseAll();
		// The flags are rebuilt after collapseAll has used the old ones, so every row starts
		// closed.
		stateList = new boolean[mData.size()];
	}
	
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		mRecyclerView = recyclerView;
		mRecyclerView.addOnScrollListener(mScrollListener);
	}

	private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			collapseAll();
		}
	};

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		recyclerView.removeOnScrollListener(mScrollListener);
	}
	
	public void collapsedItem(int position) {
		stateList[position] = false;
		// Holders are looked up at the data index plus headerCount, e.g. index 2 with one header
		// looks at adapter position 3.
		RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(position + headerCount);
		if (vh instanceof ViewHolder) {
			((ViewHolder) vh).collapsed();
		}
	}
	
	private void collapseAll() {
		if (stateList == null) {
			// Before the first getItemCount or refreshData there are no flags to clear.
			return;
		}
		for (int i=0; i<stateList.length; i++) {
			if (stateList[i]) {
				collapsedItem(i);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		return new ViewHolder(mInflater.inflate(R.layout.layout_erp_inventory_sku_item, arg0, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder arg0, int arg1) {
		if (arg0 instanceof ViewHolder) {
			((ViewHolder)arg0).bindData(arg1, mData.get(arg1));
		}
	}

	@Override
	public int getItemCount() {
		int count = (mData == null) ? 0 : mData.size();
		// A changed item count replaces the array, so all open flags reset to false.
		if (stateList == null || stateList.length != count) {
			stateList = new boolean[count];
		}
		return count;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		SlideContainer slideContainer;
		ImageView ivSkuImg;
		TextView tvSkuId;
		TextView tvSkuNum;
		TextView tvSkuNumEx;
		TextView tvSkuInfo;
		TextView tvSkuName;
		TextView tvSkuBatchInfo;
		TextView tvDelete;
		TextView tvMQty;
		View qtyLayout;
		View addBtn;
		View minusBtn;

		public ViewHolder(View itemView) {
			super(itemView);
			
			slideContainer = (SlideContainer) itemView;
			ivSkuImg = (ImageView) itemView.findViewById(R.id.sku_item_img);
			tvSkuId = (TextView) itemView.findViewById(R.id.menu_item_sku);
			tvSkuNum = (TextView) itemView.findViewById(R.id.menu_item_num);
			tvSkuNumEx = (TextView) itemView.findViewById(R.id.menu_item_num_ex);
			tvSkuInfo = (TextView) itemView.findViewById(R.id.menu_item_info);
			tvSkuName = (TextView) itemView.findViewById(R.id.tv_sku_name);
			tvSkuBatchInfo = (TextView) itemView.findViewById(R.id.tv_batch_info);
			tvDelete = (TextView) itemView.findViewById(R.id.tv_delete);
			qtyLayout = itemView.findViewById(R.id.qty_layout);
			addBtn = itemView.findViewById(R.id.sku_add_btn);
			minusBtn = itemView.findViewById(R.id.sku_subtract_btn);
			tvMQty = (TextView) itemView.findViewById(R.id.tv_qty);
		}
		
		public void collapsed() {
			slideContainer.collapse(); //收起划开项
		}

		public void bindData(final int position, final SkuInfo data) {
			if (data == null) {
				return;
			}
			// A recycled holder is collapsed unless its position is flagged open.
			if (!stateList[position]) {
				slideContainer.collapse();
			}
			// Runs on every bind, so a changed preference takes effect the next time rows are
			// bound.
			initQtyEdit();
			SkuImageLoader.gotoShowImgActUrl(mCtx, SkuImageLoader.getImageUrl(data.pic), ivSkuImg, false);
			tvSkuId.setText(data.SkuId);

			//按盘点所得数量与盘点前数量的大小设置数量颜色
			SpannableString ss = new SpannableString(" x "+DecimalUtil.getShowBigDecimal(data.Qty));
			int color;
			// Counted above the pre-count quantity uses color_rate_100, below it uses red, and
			// equal uses black_text; the same colour is applied to tvMQty.
			if (DecimalUtil.greaterThan(data.Qty, data.InQty)) {
				color = mCtx.getResources().getColor(R.color.color_rate_100);
			} else if (DecimalUtil.smallerThan(data.Qty, data.InQty)) {
				color = Color.RED;
			} else {
				color = mCtx.getResources().getColor(R.color.black_text);
			}
			ss.setSpan(new ForegroundColorSpan(color), 3, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvSkuNum.setText(ss);
			// Exactly one of the two quantity views is visible: the text when editing is hidden,
			// the plus/minus layout otherwise.
			tvSkuNum.setVisibility(hideQtyEdit ? View.VISIBLE : View.GONE);
			qtyLayout.setVisibility(hideQtyEdit ? View.GONE : View.VISIBLE);
			tvMQty.setText(DecimalUtil.getShowBigDecimal(data.Qty));
			tvMQty.setTextColor(color);
			tvSkuNumEx.setText("盘点前库存："+DecimalUtil.getShowBigDecimal(data.InQty));
			tvSkuInfo.setText(data.PropertiesValue);
			tvSkuName.setText(data.getName());
			// Batch text is "BatchId / producedDate", with " / expirationDate" added when an
			// expiration date exists and the key_expiration_date preference is on.
			String batchId = "";
			if (!StringUtil.isEmpty(data.BatchId)) {
				batchId = data.BatchId + " / " + data.producedDate;
				if (!StringUtil.isEmpty(data.expirationDate) && JustSP.get().getBoolean("key_expiration_date", false)){
					batchId += " / " + data.expirationDate;
				}
			}
			// Rows without a batch id hide the batch line so recycled rows do not show stale text.
			if (StringUtil.isEmpty(batchId)) {
				tvSkuBatchInfo.setVisibility(View.GONE);
			} else {
				tvSkuBatchInfo.setText(batchId);
				tvSkuBatchInfo.setVisibility(View.VISIBLE);				
			}
			//监听侧滑
			slideContainer.setOnSlideLeftListener(new SlideContainer.OnSlideListener() {
				@Override
				public void onSlided(boolean isSlide) {
					// The position captured at bind may be past the end after the data shrinks, so
					// the write is bounds-checked.
					if (stateList != null && position < stateList.length) {
						stateList[position] = isSlide;
					}
				}
			});
			//删除事件
			tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSkuRemoveListener != null) {
						// Passes the SkuInfo at the bind-time position, which must still be in
						// range when delete is tapped.
						mSkuRemoveListener.onSkuRemove(position, mData.get(position));
					}
				}
			});
			//加数量
			addBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// hideQtyEdit is checked again at tap time, because initQtyEdit can change it
					// on any later bind.
					if (hideQtyEdit) {
						return;
					}
					if (mSkuRemoveListener == null) {
						return;
					}
					// Qty on the bound SkuInfo is changed before the listener is told; nothing
					// here rebinds the row.
					data.Qty = DecimalUtil.add(data.Qty, BigDecimal.ONE);
					mSkuRemoveListener.onSkuQtyEdit(position, mData.get(position));
				}
			});
			//减数量
			minusBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (hideQtyEdit) {
						return;
					}
					if (mSkuRemoveListener == null) {
						return;
					}
					// Subtracting one and then clamping keeps Qty from going negative, e.g. 0.5
					// gives -0.5 and is set to 0, and 3 gives 2.
					data.Qty = DecimalUtil.subtract(data.Qty, BigDecimal.ONE);
					if (DecimalUtil.smallerAndEqualZero(data.Qty)) {
						data.Qty = BigDecimal.ZERO;
					}
					mSkuRemoveListener.onSkuQtyEdit(position, mData.get(position));
				}
			});
		}
	}

	/**
	 * 单据List条目商品删除监听
	 */
	public interface SkuEditListener {
		/**
		 * 单品删除
		 * @param cfmSku
		 */
		void onSkuRemove(int index, SkuInfo cfmSku);
		
		/**
		 * Called after Qty has already been changed by one in place, with the bind-time index.
		 */
		void onSkuQtyEdit(int index, SkuInfo mData);

	}
	
}
