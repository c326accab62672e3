/*
 * Lists batch records, one row per BatchIdListModel, showing produced date, batch id, supplier
 * code and supplier name. An end-date row appears only while the ENDDATE_PRODUCTDATE setting is
 * true. getView inflates item_batch_id_list only when no recycled view is passed and keeps its
 * child views in a HoldView stored as the view's tag. bindView then fills those views for each
 * position. changeListData swaps in a new list and asks for a redraw.
 */
package com.tortarel.JustErp.app.wms.adapter;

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
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BatchIdListAdapter extends BaseAdapter {
	private ErpBaseActivity mContext;
	private ArrayList<BatchIdListModel> mMenuList;
	private LayoutInflater inflater;
	private JustSP mSp;
	private SkuInfo mSkuInfo;
	public BatchIdListAdapter(ErpBaseActivity context, ArrayList<BatchIdListModel> menuList,SkuInfo skuinfo) {
		mContext = context;
		this.mSp = JustSP.getInstance();
		this.mSkuInfo = skuinfo;
		mMenuList = menuList;
		this.notifyDataSetChanged();
		inflater = mContext.getLayoutInflater();
	}

	/**
	 * A null list and an empty list both count as zero rows, so getView is never asked for a
	 * position in either case.
	 */
	public int getCount() {
		if (mMenuList != null && mMenuList.size() > 0)
			return mMenuList.size();
		else
			return 0;
	}

	public Object getItem(int position) {
		if (mMenuList != null && mMenuList.size() > 0)
			return mMenuList.get(position);
		else
			return null;
	}

	public long getItemId(int position) {
		return position;
	}



	/**
	 * Only the reference is replaced, so the adapter shows whatever list object was passed last.
	 */
	public void changeListData(ArrayList<BatchIdListModel> menuList) {
		mMenuList = menuList;
		this.notifyDataSetChanged();
	}

	/**
	 * Reusing the tagged HoldView on recycled rows avoids repeating the findViewById lookups for
	 * every bind.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		BatchIdListModel navinfo = mMenuList.get(position);
		HoldView holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_batch_id_list, null);
			holder = new HoldView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (HoldView) convertView.getTag();
		}
		holder.bindView(navinfo);
		return convertView;
	}

	class HoldView {
		public TextView tv_created;
		public TextView tv_enddate;
		public TextView tv_batch_id;
		public TextView tv_supplier_name;
		public TextView tv_supplier_id;
		public RelativeLayout layout_qty;
		public LinearLayout ll_enddate;

		public HoldView(View view) {
			tv_created = (TextView) view.findViewById(R.id.tv_created);
			tv_enddate = (TextView) view.findViewById(R.id.tv_enddate);
			tv_batch_id = (TextView) view.findViewById(R.id.tv_batch_id);
			tv_supplier_name = (TextView) view.findViewById(R.id.tv_supplier_name);
			tv_supplier_id = (TextView) view.findViewById(R.id.tv_supplier_id);
			layout_qty = (RelativeLayout) view.findViewById(R.id.layout_skulist_qty);
			ll_enddate = (LinearLayout) view.findViewById(R.id.ll_enddate);
		}
		public void bindView(final BatchIdListModel navinfo) {
			SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-M-dd");
			// The setting is read on every bind, so a change shows up at the next redraw without
			// rebuilding the adapter.
			boolean showBatchIdEnddata  = mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE",false);
			if(showBatchIdEnddata){
				ll_enddate.setVisibility(View.VISIBLE);
				tv_enddate.setText(navinfo.end_date);
			}else{
				ll_enddate.setVisibility(View.GONE);
				tv_enddate.setText("");
			}
			// Parsing with "yyyy-M-dd" and formatting with "yyyy-MM-dd" zero-pads a one-digit
			// month, for example 5 becomes 05. If parsing throws, including on a null date, the
			// exception is swallowed and the text is shown unchanged. The padded text is written
			// back into the model, and the one-letter M pattern still parses it on later binds.
			Date date = null;
			try {
				date = inFormat.parse(navinfo.produced_date);
			}catch(Exception e) {}
			if(date!=null){
				navinfo.produced_date=outFormat.format(date);
			}
			tv_created.setText(navinfo.produced_date);
			tv_batch_id.setText(navinfo.batch_id);
			// An empty supplier_code clears the field's text.
			if(!StringUtil.isEmpty(navinfo.supplier_code)){
				tv_supplier_id.setText(navinfo.supplier_code);
			}else{
				tv_supplier_id.setText("");
			}

			tv_supplier_name.setText(navinfo.supplier_name);
		}
	}
}
