/*
 * Shows batch records in a ListView, one row per BatchIdListModel, using the view-holder pattern.
 * getView inflates item_batch_id_list for a new row, caches its views in a HoldView stored as the
 * row's tag, and bindView fills them. Which optional sections appear depends on stored preferences
 * (expiry), the WMS config (bin) and each record's own flag (PO). The list is held by reference
 * and swapped through changeListData, which triggers a redraw.
 */
package com.tortarel.JustErp.app.wms.erp.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 批次号列表
 */
public class BatchIdListAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so changes the caller makes to this list show after the next
	 * notifyDataSetChanged.
	 */
	private ArrayList<BatchIdListModel> mMenuList;
	private LayoutInflater inflater;
	private ErpBaseActivity mContext;
	
	/**
	 * Preference store, read on every bind to decide whether the expiry row shows.
	 */
	private JustSP mSp;

	public BatchIdListAdapter(ErpBaseActivity mContext, ArrayList<BatchIdListModel> list) {
		this.mContext = mContext;
		this.mSp = JustSP.get();
		this.mMenuList = list;
		notifyDataSetChanged();
		inflater = this.mContext.getLayoutInflater();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows, so the ListView requests no rows in
		// either case.
		if (mMenuList != null && mMenuList.size() > 0) {
			return mMenuList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when no list is held; an out-of-range position on a non-empty list
		// still throws.
		if (mMenuList != null && mMenuList.size() > 0) {
			return mMenuList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void changeListData(ArrayList<BatchIdListModel> lists) {
		this.mMenuList = lists;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reads the list directly and relies on getCount being above zero, which implies the list
		// is non-null.
		BatchIdListModel earningsListModel = mMenuList.get(position);
		HoldView holdView = null;
		// A new row is inflated and its HoldView stored as the tag, while a recycled row reuses
		// that tag. Every field bindView shows must therefore be set in both branches, or values
		// from earlier rows stay visible.
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.item_batch_id_list, null);
			holdView = new HoldView(convertView);
			convertView.setTag(holdView);
		} else
			holdView = (HoldView) convertView.getTag();

		holdView.bindView(earningsListModel);
		return convertView;
	}

	class HoldView {

		public LinearLayout mLayoutBin;
		public TextView mTvPo;
		public TextView mTvCreated;
		public TextView mTvEndDate;
		public TextView mTvBatchId;
		public TextView mTvSupplierName;
		public TextView mTvSupplierId;
		public TextView mTvBin;
		public RelativeLayout layout_qty;
		public LinearLayout ll_enddate;

		public HoldView(View convertView) {
			mTvPo = (TextView) convertView.findViewById(R.id.tv_po);
			mTvCreated = (TextView) convertView.findViewById(R.id.tv_created);
			mTvEndDate = (TextView) convertView.findViewById(R.id.tv_enddate);
			mTvBatchId = (TextView) convertView.findViewById(R.id.tv_batch_id);
			mTvSupplierName = (TextView) convertView.findViewById(R.id.tv_supplier_name);
			mTvSupplierId = (TextView) convertView.findViewById(R.id.tv_supplier_id);
			mTvBin = (TextView) convertView.findViewById(R.id.tv_bin);
			mLayoutBin = (LinearLayout) convertView.findViewById(R.id.layout_bin);
			layout_qty = (RelativeLayout) convertView.findViewById(R.id.layout_skulist_qty);
			ll_enddate = (LinearLayout) convertView.findViewById(R.id.ll_enddate);
		}

		public void bindView(BatchIdListModel bean) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdfml = new SimpleDateFormat("yyyy-M-dd");
			// 过期时间
			if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false) || JustSP.get().getBoolean("key_expiration_date", false)) {
				ll_enddate.setVisibility(View.VISIBLE);
				mTvEndDate.setText(!StringUtil.isEmpty(bean.expiration_date) ? bean.expiration_date : bean.end_date);
			} else {
				ll_enddate.setVisibility(View.GONE);
				mTvEndDate.setText("");
			}
			// 生产日期
			Date date;
			// Normalises the production date to zero-padded months, so a value whose month is 3 is
			// rewritten with month 03. A null or unparsable value throws and leaves date null, and
			// the string is then shown unchanged. The rewritten value is stored back into the
			// model, so it persists beyond this row.
			try {
				date = sdfml.parse(bean.produced_date);
			} catch (Exception e) {
				date = null;
			}
			if (date != null) {
				bean.produced_date = sdf.format(date);
			}
			mTvCreated.setText(bean.produced_date);
			// 批次号
			mTvBatchId.setText(bean.batch_id);
			// 供应商
			if (!StringUtil.isEmpty(bean.supplier_code))
				mTvSupplierId.setText(bean.supplier_code);
			else
				mTvSupplierId.setText("");
			mTvSupplierName.setText(bean.supplier_name);
			// 库位
			if (!StringUtil.isEmpty(bean.bin) && WmsConfig.getInstance().getConfig().IsAppPro) {
				mLayoutBin.setVisibility(View.VISIBLE);
				mTvBin.setText(bean.bin);
			} else
				mLayoutBin.setVisibility(View.GONE);

			// The PO label is toggled only by the record's isByPo flag.
			mTvPo.setVisibility(bean.isByPo ? View.VISIBLE : View.GONE);
		}
	}
	

}
