/*
 * Lists setting names, each with a slide switch backed by a JustSP setting whose key is the name
 * itself. Each bind reads the switch state from that key, and sliding the switch writes "true" or
 * "false" back under the same key. Three listed names count as on when their stored value, read
 * with a "true" default, equals "true"; any other name is on only when its stored value equals
 * "true", ignoring case.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;

public class WorkAddSettingListAdapter extends BaseAdapter {
	private ErpBaseActivity mContext;
	private ArrayList<String> mMenuList;
	private LayoutInflater inflater;

	private JustSP mSp;
	private SkuInfo mSkuInfo;

	public WorkAddSettingListAdapter(ErpBaseActivity context, ArrayList<String> menuList,
									 final SkuInfo mSkuInfo) {
		this.mContext = context;
		this.mSp = new JustSP(context);
        this.mSkuInfo = mSkuInfo;
		this.mMenuList = menuList;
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

	public void changeListData(ArrayList<String> list) {
		mMenuList = list;
		notifyDataSetChanged();

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Relies on position being below getCount, which is the list size.
		final String bean = mMenuList.get(position);
		HoldView holdView;
		// A new row is inflated only when no recycled view is given; recycled views carry their
		// HoldView in the tag.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_work_add_setting, null);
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
		public SlideSwitch mSwitchName;
		public LinearLayout ll_enddate;

		public HoldView(View view) {
			mTvName = (TextView) view.findViewById(R.id.tv_name);
			mSwitchName = (SlideSwitch) view.findViewById(R.id.switch_name);
		}

		public void bindView(final String bean) {
			mTvName.setText(bean);

			// these settings are on by default
			if (bean.equalsIgnoreCase("拣货补入") || bean.equalsIgnoreCase("验货补入") || bean.equalsIgnoreCase("打包登记") ) {
				// The two-argument read passes "true" as the default, so these three settings show
				// as on until they are switched off.
				mSwitchName.setState(mSp.getJustSetting(bean, "true").equalsIgnoreCase("true"));
			} else {
				mSwitchName.setState(mSp.getJustSetting(bean).equalsIgnoreCase("true"));
			}
			// The listener is replaced on every bind, so a recycled switch writes under the name
			// of the row it now shows.
			mSwitchName.setSlideListener(new SlideSwitch.SlideListener() {
				@Override
				public void open() {
					mSp.addJustSetting(bean, "true");
				}

				@Override
				public void close() {
					mSp.addJustSetting(bean, "false");
				}
			});
		}
	}
}
