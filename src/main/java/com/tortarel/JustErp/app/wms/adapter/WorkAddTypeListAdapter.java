/*
 * Lists WorkAddTypeModel entries by name and shows a row only when the JustSP setting stored under
 * that name reads "true". It reads the same keys, and uses the same three default-on names, as the
 * switches in WorkAddSettingListAdapter, so switching a setting there hides or shows the matching
 * row here. Clicking a visible row passes its model to the activity's toNext.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.ErpWorkAddTypeActivity;
import com.tortarel.JustErp.app.wms.model.WorkAddTypeModel;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;

public class WorkAddTypeListAdapter extends BaseAdapter {
	private ErpBaseActivity mContext;
	private ArrayList<WorkAddTypeModel> mMenuList = new ArrayList<>();
	private LayoutInflater inflater;

	private JustSP mSp;
	private SkuInfo mSkuInfo;
	/**
	 * Receives row clicks through toNext; the adapter itself does not act on the chosen type.
	 */
	private ErpWorkAddTypeActivity mActivity;

	public WorkAddTypeListAdapter(ErpBaseActivity context, ArrayList<WorkAddTypeModel> menuList,
                                  final SkuInfo mSkuInfo, ErpWorkAddTypeActivity activity) {
		this.mContext = context;
		this.mSp = new JustSP(context);
        this.mSkuInfo = mSkuInfo;
		this.mMenuList = menuList;
		this.mActivity = activity;
		notifyDataSetChanged();
		inflater = mContext.getLayoutInflater();
	}

	@Override
	public int getCount() {
		if (mMenuList != null && mMenuList.size() > 0) {
			return mMenuList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mMenuList != null && mMenuList.size() > 0) {
			return mMenuList.get(position);
		}
		return null;
	}

	public void changeListData(ArrayList<WorkAddTypeModel> list) {
		mMenuList = list;
		notifyDataSetChanged();

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WorkAddTypeModel bean = mMenuList.get(position);
		HoldView holdView;
		// Inflates only when no recycled view is given; otherwise the HoldView stored in the tag
		// is reused.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_work_add_type, null);
			holdView = new HoldView(convertView);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		holdView.bindView(bean);
		return convertView;
	}

	class HoldView {
		public TextView mTvName;
		public RelativeLayout mLayout;

		public HoldView(View view) {
			mTvName = (TextView) view.findViewById(R.id.tv_name);
			mLayout = (RelativeLayout) view.findViewById(R.id.layout_work_add_type);
		}

		public void bindView(final WorkAddTypeModel workAddTypeModel) {

			// When the name is empty, the text and visibility are not set here, so a reused row
			// keeps what it showed for its previous item.
			if (!StringUtil.isEmpty(workAddTypeModel.name)) {
				mTvName.setText(workAddTypeModel.name);

				// these types are shown by default
				if (workAddTypeModel.name.equalsIgnoreCase("拣货补入") || workAddTypeModel.name.equalsIgnoreCase("验货补入") || workAddTypeModel.name.equalsIgnoreCase("打包登记") ) {
					// GONE takes the row out of the layout entirely, so a disabled type leaves no
					// blank space; the "true" default keeps these three types visible until they
					// are switched off.
					mLayout.setVisibility(mSp.getJustSetting(workAddTypeModel.name, "true").equalsIgnoreCase("true") ? View.VISIBLE : View.GONE );
				} else {
					mLayout.setVisibility(mSp.getJustSetting(workAddTypeModel.name).equalsIgnoreCase("true") ? View.VISIBLE : View.GONE );
				}
			}

			// The click handler is attached even when the name is empty, and it captures this
			// bind's model so a recycled row opens its current type.
			mLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mActivity.toNext(workAddTypeModel);
				}
			});
		}
	}
}
