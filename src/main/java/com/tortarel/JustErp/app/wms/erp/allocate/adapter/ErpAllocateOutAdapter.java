/*
 * Feeds a ListView with a mixed list of DataWrapperItem rows: SKU rows that wrap a Bins record and
 * item-id rows that wrap an IIdBean, chosen by each item's type. SKU rows show id, bin, quantity,
 * item and property values, name, picture and any batch details; item-id rows show an item id and
 * a red quantity. Each type has its own layout and a holder kept in the view tag, and
 * getViewTypeCount lets the ListView recycle views only within a type. The list is held by
 * reference and can be swapped with changeListData.
 */
package com.tortarel.JustErp.app.wms.erp.allocate.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IIdBean;
import com.tortarel.JustErp.app.wms.model.Bins;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;

import java.util.List;

public class ErpAllocateOutAdapter extends BaseAdapter {
	private List<DataWrapperItem> mBinList;
	private BaseActivity mContext;
	private LayoutInflater inflater;
	public static final int TYPE_SKU = 0;
	public static final int TYPE_IID = 1;
	/**
	 * When true, SKU rows hide their bin; the setter does not redraw, so the change shows at the
	 * next getView.
	 */
	private boolean isNotShowBin;//是否不显示货位

	public ErpAllocateOutAdapter(BaseActivity context, List<DataWrapperItem> binList) {
		mContext = context;
		mBinList = binList;
		inflater = mContext.getLayoutInflater();
	}

	public void setIsNotShowBin(boolean isChooseOutBin) {
		this.isNotShowBin = isChooseOutBin;
	}

	@Override
	public int getCount() {
		return mBinList.size();
	}

	@Override
	public DataWrapperItem getItem(int position) {
		return mBinList.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// The type comes from the item itself and must be TYPE_SKU or TYPE_IID, since the ListView
		// expects values below getViewTypeCount.
		return getItem(position).type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		public TextView skuInfo;
		public TextView skuId;
		public TextView skuName;
		public TextView skuNum;
		public ImageView skuImg;
		public TextView skuBin;
		public TextView mTvBatchInfo;

		public ViewHolder(View item) {
			skuInfo = (TextView)item.findViewById(R.id.sku_info);
			skuId = (TextView)item.findViewById(R.id.sku_id);
			skuName = (TextView)item.findViewById(R.id.sku_name);
			skuNum = (TextView)item.findViewById(R.id.sku_num);
			skuImg = (ImageView)item.findViewById(R.id.sku_img);
			skuBin = (TextView)item.findViewById(R.id.tv_bin);
			mTvBatchInfo=(TextView)item.findViewById(R.id.tv_batch_info);
		}
	}

	public class IIdViewHolder {
		TextView tvIId;
		TextView tvINum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataWrapperItem item = mBinList.get(position);
		// Any type other than TYPE_SKU is drawn as an item-id row.
		if (item.type == TYPE_SKU) {
			// The cast fails if a TYPE_SKU item does not carry a Bins record.
			Bins data = Bins.class.cast(item.data);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.erp_to_pach_sku_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.skuId.setText(data.Skuid);
			holder.skuBin.setText(data.Bin);
			holder.skuNum.setText(data.Qty + "");
			// A missing item id or property value becomes an empty string, so the text is at least
			// a lone slash.
			holder.skuInfo.setText(StringUtil.getDefaultString(data.IId, "") + "/"
				+ StringUtil.getDefaultString(data.PropertiesValue, ""));
			holder.skuName.setText(StringUtil.getDefaultString(data.Name, ""));
			holder.mTvBatchInfo=(TextView)convertView.findViewById(R.id.tv_batch_info);

			// 加载商品图片
			mContext.gotoShowImgAct(data.Skuid, holder.skuImg, true);

			//是否有批次信息
			if(StringUtil.isNotEmpty(data.BatchId)){
				// Batch text is shown in red as BatchId/ProducedDate, with /ExpirationDate
				// appended only when an expiration date is present.
				holder.mTvBatchInfo.setVisibility(View.VISIBLE);
				if(StringUtil.isNotEmpty(data.ExpirationDate)){
					holder.mTvBatchInfo.setText(data.BatchId+"/"+data.ProducedDate+"/"+data.ExpirationDate);

				}else{
					holder.mTvBatchInfo.setText(data.BatchId+"/"+data.ProducedDate);
				}
				holder.mTvBatchInfo.setTextColor(mContext.getResources().getColor(R.color.red_text));
			}else{
				// Text is cleared as well as hidden so a recycled view does not keep the batch of
				// another row.
				holder.mTvBatchInfo.setText("");
				holder.mTvBatchInfo.setVisibility(View.GONE);
			}

			if (!isNotShowBin) {
				holder.skuBin.setVisibility(View.VISIBLE);
			} else {
				holder.skuBin.setVisibility(View.GONE);
			}
		} else {
			IIdViewHolder holder = new IIdViewHolder();
			// A recycled view here comes from an item-id row, because the ListView reuses views
			// only within the same type, so its tag is an IIdViewHolder.
			if (convertView != null) {
				holder = (IIdViewHolder)convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.layout_erp_iid_list_item, null);
				holder.tvIId = (TextView)convertView.findViewById(R.id.menu_item_iid);
				holder.tvINum = (TextView)convertView.findViewById(R.id.menu_item_num);
				convertView.setTag(holder);
			}
			// The cast fails if the item does not carry an IIdBean.
			IIdBean data = IIdBean.class.cast(item.data);
			holder.tvIId.setText(data.iid);
			SpannableString spannableString = new SpannableString(" x " + data.qty);
			// The span starts at index 3, just past the " x " prefix, so only the quantity is red;
			// for qty 12 the text " x 12" colors indexes 3 to 4.
			spannableString.setSpan(new ForegroundColorSpan(Color.RED),
				3,
				spannableString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvINum.setText(spannableString);
		}
		return convertView;
	}

	public List<DataWrapperItem> getData() {
		return mBinList;
	}

	public void changeListData(List<DataWrapperItem> list) {
		// Keeps the new list by reference and redraws all rows.
		mBinList = list;
		notifyDataSetChanged();
	}

}
