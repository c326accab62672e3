/*
 * Supplies tag views for a TagFlowLayout, one per string in the list given to the constructor;
 * each call inflates a fresh view and shows the string at that position.
 */
package com.tortarel.JustErp.app.mobile.page.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.common.ui.FlowLayout.FlowLayout;
import com.tortarel.JustErp.common.ui.FlowLayout.TagAdapter;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;

import java.util.List;

public class HeaderTagFlowAdapter extends TagAdapter{

	private List<String> mData;
	private Context mContext;
	private TextView tv;
	private TagFlowLayout flowLayout;
	
	public HeaderTagFlowAdapter(Context context,TagFlowLayout fl,List<String> datas) {
		super(datas);
		mData = datas;
		mContext = context;
		flowLayout = fl;
	}

	@Override
	public View getView(FlowLayout parent, int position, Object o) {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		// Inflated against the flow layout to get its layout params, but not attached, which
		// leaves adding the view to the caller.
		View view = mInflater.inflate(R.layout.view_taglayout_selected_condition, flowLayout,false);
		tv = (TextView) view.findViewById(R.id.allorder_selected_condition);
		// The concatenation turns a null entry into the text "null".
		tv.setText(""+mData.get(position));
		return view;
	}

}
