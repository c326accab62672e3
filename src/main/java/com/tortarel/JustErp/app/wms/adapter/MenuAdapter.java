/*
 * Feeds a ListView with NavInfo menu entries and reuses each row's views through a HoldView stored
 * in the row's tag. A separator entry shows only its divider line. Any other entry shows its text,
 * an arrow when isNav is set, and an info icon with a button when isInfo is set. The isShow flag
 * keeps every entry visible. Without it, entries whose status is the waiting-for-picking text are
 * hidden. changeListData swaps the whole list and redraws.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private List<NavInfo> mMenuList;
	private LayoutInflater inflater;
	/**
	 * Read on each getView. setShow does not call notifyDataSetChanged, so a change shows only
	 * once rows are bound again.
	 */
	private boolean isShow=false;

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean show) {
		this.isShow = show;
	}

	/**
	 * Caches a row's child views so a recycled row skips the findViewById calls.
	 */
	class HoldView {
		public View lineView;
		public TextView navText;
		public View lineViewOne;
		public View navImg;
		public View navView;
		public View infoImg;
		public Button navBtn;
	}

	public MenuAdapter(Context context, List<NavInfo> list) {
		this.mContext = (BaseActivity) context;
		this.mMenuList = list;
		inflater = mContext.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mMenuList.size();
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		// The id is the position itself.
		return index;
	}
	public void changeListData(List<NavInfo> menuList) {
		// Keeps the given list reference rather than copying it.
		mMenuList = menuList;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int index, View view, ViewGroup parent) {
		NavInfo nav = mMenuList.get(index);
		HoldView holdView = new HoldView();
		// A recycled row already carries the holder set in its tag when it was inflated below.
		if(null != view) {
			holdView = (HoldView) view.getTag();
		}else{
			view = inflater.inflate(R.layout.layout_menu_item_wms, null);
			holdView.lineView = view.findViewById(R.id.menu_item_line);
			holdView.lineViewOne = view.findViewById(R.id.line_view_one);
			holdView.navImg = view.findViewById(R.id.floor_right_more);
			holdView.navText = (TextView) view.findViewById(R.id.menu_item_name);
			holdView.navView = view.findViewById(R.id.menu_item_txt);
			holdView.infoImg = view.findViewById(R.id.floor_right_info);
			holdView.navBtn = (Button) view.findViewById(R.id.menu_item_name_btn);
			view.setTag(holdView);
		}
		
		if(nav.isSpt()) {
			holdView.lineView.setVisibility(View.VISIBLE);
			holdView.navView.setVisibility(View.GONE);
		}else {
			holdView.navText.setText(nav.getText());
			// Tags hold the position as a String, for example "3" for the fourth entry, on the
			// text, info icon and button.
			holdView.navText.setTag(String.valueOf(index));
			if(nav.isNav()) {
				holdView.navImg.setVisibility(View.VISIBLE);
			}else {
				holdView.navImg.setVisibility(View.INVISIBLE);
			}
			if(nav.isInfo()) {
				holdView.infoImg.setVisibility(View.VISIBLE);
				holdView.infoImg.setTag(String.valueOf(index));
				holdView.navBtn.setText(nav.getText());
				holdView.navBtn.setTag(String.valueOf(index));
			}else {
				holdView.infoImg.setVisibility(View.GONE);
			}
			// The divider is hidden again here because a recycled row may last have shown a
			// separator.
			holdView.lineView.setVisibility(View.GONE);
			if (isShow) {
				holdView.navView.setVisibility(View.VISIBLE);
				holdView.lineViewOne.setVisibility(View.VISIBLE);
			}else {
				// A null status counts as not waiting, and the status is trimmed before the
				// comparison.
				if(nav.getStatus()!=null&&nav.getStatus().trim().equals("等待拣货")){
					holdView.navView.setVisibility(View.GONE);
					holdView.lineViewOne.setVisibility(View.GONE);
				}else {
					holdView.navView.setVisibility(View.VISIBLE);
					holdView.lineViewOne.setVisibility(View.VISIBLE);
				}
			}
		}
		return view;
	}
}
