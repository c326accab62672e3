/*
 * Grid adapter that turns each SeedInfo into a cell showing its id and status. The cell background
 * comes from the bgcolor string, or is white when that string is empty. Every call to getView
 * inflates a new cell instead of reusing convertView, and changeListData swaps in a new list
 * reference and redraws.
 */
package com.tortarel.JustErp.app.wms.erp.seed.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.SeedInfo;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.List;

public class ErpSeedIsseedAdapter extends BaseAdapter {
	private BaseActivity mContext;
	private List<SeedInfo> mMenuList;
	private LayoutInflater inflater;

	/**
	 * The context must be a BaseActivity, because it is cast and its layout inflater is kept for
	 * getView.
	 */
	public ErpSeedIsseedAdapter(Context context, List<SeedInfo> list) {
		mContext = (BaseActivity) context;
		mMenuList = list;
        inflater=mContext.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mMenuList.size();
	}

	public void changeListData(List<SeedInfo> list) {
		// The list is stored by reference, not copied, so later changes to it show up on the next
		// redraw.
		mMenuList = list;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// Lookups by position through the adapter return nothing; the row id is simply the
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final SeedInfo info = mMenuList.get(position);
		HoldView holdView = new HoldView();
		View layoutView = inflater.inflate(R.layout.layout_erp_isseed_item,null);
		holdView.binIdText = ((TextView) layoutView.findViewById(R.id.menu_item_skusn));
		holdView.isQiTxt = ((TextView) layoutView.findViewById(R.id.menu_item_isqi_txt));
		holdView.weidaoTxt = ((TextView) layoutView.findViewById(R.id.menu_item_weidao_txt));
		holdView.yiboTxt = ((TextView) layoutView.findViewById(R.id.menu_item_yibo_txt));
		holdView.weijianTxt = ((TextView) layoutView.findViewById(R.id.menu_item_weijian_txt));
		holdView.isNotQiView = layoutView.findViewById(R.id.menu_item_isqi_view);

		holdView.binIdText.setText(info.getId());
		holdView.isQiTxt.setText(info.getStatus());
		// The marker view is hidden in every cell.
		holdView.isNotQiView.setVisibility(View.INVISIBLE);
		// 按状态设置背景色，无颜色时用白色
		String bgcolor = info.getBgcolor();
        // Below this platform level the background keeps the layout's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {  
    		if (!StringUtil.isEmpty(bgcolor)) {
    			// Color.parseColor throws IllegalArgumentException for strings it cannot read, so
    			// a non-empty bgcolor must be a form such as "#RRGGBB".
    			layoutView.setBackgroundColor(Color.parseColor(bgcolor));
            } else {
            	layoutView.setBackgroundColor(Color.parseColor("#ffffff"));
    		}
        }
		// The tag is set, but getView never reads convertView back.
		layoutView.setTag(holdView);

		return layoutView;
	}

	/**
	 * Only binIdText, isQiTxt and isNotQiView receive content in getView.
	 */
	class HoldView {
		public TextView binIdText;
		public TextView isQiTxt;
		public TextView weidaoTxt;
		public TextView yiboTxt;
		public TextView weijianTxt;
		public View isNotQiView;
	}

}
