/*
 * Base list adapter that holds a replaceable list, a context and a layout inflater; subclasses
 * supply the item, id and view methods. changeData stores the given list by reference and
 * refreshes the list view. getCount reports 0 for a null or empty list.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 自定义适配器
 */
public abstract class MBaseAdapter<T> extends BaseAdapter {
	/** 数据源 */
	protected ArrayList<T> beanList;

	/** 上下文 */
	protected Context mContext;

	/** 加载布局 */
	protected LayoutInflater mInflater;

	public MBaseAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void changeData(ArrayList<T> beanList){
		this.beanList=beanList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return ( beanList == null || beanList.isEmpty() )?0: beanList.size();
	}
}
