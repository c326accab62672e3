/*
 * Base list adapter that keeps a context, an inflater and the current item list, and reports a
 * count of zero when no list is set.
 */
package com.tortarel.JustErp.app.mobile.page.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class MBaseAdapter<T> extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected Context mContext;
	protected ArrayList<T> beanList;
	public MBaseAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	public void changeData(ArrayList<T> beanList){
		// Keeps the given list reference itself and redraws the list.
		this.beanList = beanList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {

		if(beanList==null || beanList.isEmpty())
			return 0;
		return beanList.size();
	}

}
