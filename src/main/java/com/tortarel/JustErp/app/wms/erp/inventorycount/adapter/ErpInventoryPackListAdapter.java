/*
 * A RecyclerView adapter listing pack identifiers from a JSONArray, one string per swipe-to-reveal
 * row whose delete text reports the position and string to a PackRemoveListener. The boolean array
 * stateList records which rows are swiped open, indexed by adapter position. getItemCount resizes
 * it whenever its length no longer matches the data, and refreshData and any scroll collapse every
 * open row. The adapter keeps the attached RecyclerView so that collapsedItem can find the visible
 * holder for a position.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.app.wms.R;
import com.slidecontainer.SlideContainer;

/**
 * @Description 多件扫描列表Adapter
 */
public class ErpInventoryPackListAdapter extends RecyclerView.Adapter {

	/**
	 * Null until refreshData is called; getItemCount treats null as zero rows.
	 */
	private JSONArray mData = null;
	private Context mCtx;
	private LayoutInflater mInflater;
	private PackRemoveListener mSkuRemoveListener;
	private RecyclerView mRecyclerView;
	
	/**
	 * Open flags per row; the listener sets them as rows slide, and collapsedItem and resizing
	 * clear them.
	 */
	private boolean[] stateList;

	public ErpInventoryPackListAdapter(Context cx) {
		mCtx = cx;
		mInflater = LayoutInflater.from(mCtx);
	}
	
	public void setSkuRemoveListener(PackRemoveListener listener) {
		mSkuRemoveListener = listener;
	}
	
	public void refreshData(JSONArray data) {
		mData = data;
		if (mData == null) {
			mData = new JSONArray();
		}
		// collapseAll runs with the old flags before they are replaced by an all-false array sized
		// to the new data.
		notifyDataSetChanged();
		collapseAll();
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
			// Any scroll, even by one pixel, closes all open rows.
			collapseAll();
		}
	};

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		// Removing the listener stops scrolls of this list from collapsing rows once the adapter
		// is detached.
		recyclerView.removeOnScrollListener(mScrollListener);
	}
	
	public void collapsedItem(int position) {
		// The flag is cleared even when the row is off screen; such a row is collapsed later by
		// bindData, which checks the flag.
		stateList[position] = false;
		// Depends on mRecyclerView, which is set only in onAttachedToRecyclerView.
		RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(position);
		if (vh instanceof ErpInventoryPackListAdapter.ViewHolder) {
			((ViewHolder) vh).collapsed();
		}
	}
	
	private void collapseAll() {
		if (stateList == null) {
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
		return new ViewHolder(mInflater.inflate(R.layout.item_erp_inverntory_pack, arg0, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder arg0, int arg1) {
		if (arg0 instanceof ViewHolder) {
			((ViewHolder)arg0).bindData(arg1, mData.get(arg1).toString());
		}
	}

	@Override
	public int getItemCount() {
		int count = (mData == null) ? 0 : mData.size();
		// A size change yields a fresh all-false array, so every open flag is dropped, e.g. going
		// from 5 to 4 packs.
		if (stateList == null || stateList.length != count) {
			stateList = new boolean[count];
		}
		return count;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		SlideContainer slideContainer;
		TextView tvPackId;
		TextView tvDelete;

		public ViewHolder(View itemView) {
			super(itemView);

			slideContainer = (SlideContainer) itemView;
			tvPackId = (TextView) itemView.findViewById(R.id.tv_pack_value);
			tvDelete = (TextView) itemView.findViewById(R.id.tv_delete);
		}
		
		public void collapsed() {
			slideContainer.collapse(); //收起划开项
		}

		public void bindData(final int position, final String data) {
			// A recycled holder may still be slid open from an earlier row, so it is closed unless
			// this position is flagged open.
			if (!stateList[position]) {
				slideContainer.collapse();
			}
			tvPackId.setText(data);
			//监听侧滑
			slideContainer.setOnSlideLeftListener(new SlideContainer.OnSlideListener() {
				@Override
				public void onSlided(boolean isSlide) {
					// The position was captured at bind time, so it is checked against the current
					// array length before writing.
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
						// Reads the string from mData at the bind-time position, which must still
						// be in range when delete is tapped.
						mSkuRemoveListener.onPackRemove(position, mData.get(position).toString());
					}
				}
			});
		}
	}
	
	/**
	 * 多件扫描编号删除监听
	 */
	public interface PackRemoveListener {
		/**
		 * 多件扫描编号删除
		 * @param position
		 * @param packId
		 */
		void onPackRemove(int position, String packId);
	}
	
}
