/*
 * Shows a numbered list of purchaser names, each read from the "name" key of a map. An extra
 * "room" view is visible only on the last row. getItem returns null and getItemId returns 0, so
 * callers must use the position to look up their own list.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 采购员列表
 */
public class PurchaserListAdapter extends BaseAdapter{

    private LayoutInflater inflater;
	/**
	 * Null until changeListData is first called; getCount reports 0 until then.
	 */
	ArrayList<Map<String,String>> beanList;
	public PurchaserListAdapter(Context context) {
		inflater=LayoutInflater.from(context);
    }
    public void changeListData(ArrayList<Map<String,String>> beanList){
    	this.beanList=beanList;
    	this.notifyDataSetChanged();
    }
	@Override
	public int getCount() {
		if(beanList!=null){
			return beanList.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position,  View convertView,final ViewGroup parent) {
		final Map<String,String> map=beanList.get(position);
		Holder holder=null;
		if (convertView == null) {
			convertView=inflater.inflate(R.layout.item_purchaser_list, null);
			holder=new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		// Row numbers start at 1, so position 0 shows "1".
		holder.numTxt.setText(""+(position+1));
		holder.nameTxt.setText(map.get("name"));
		// Only the final position shows the room view; with three names, only position 2 shows it.
		if(position==(beanList.size()-1)){
			holder.room.setVisibility(View.VISIBLE);
		}else{
			holder.room.setVisibility(View.GONE);
		}

		return convertView;
	}

	class Holder{
		public TextView numTxt;
		 public View room;
		public TextView nameTxt;
		/**
		 * Looks the child views up once when the row is inflated; the holder is then reused
		 * through the view tag.
		 */
		public Holder(View v){
			 room = v.findViewById(R.id.room);
			 numTxt = (TextView) v.findViewById(R.id.tv_num);
			 nameTxt = (TextView) v.findViewById(R.id.tv_name);

		}
	} 
}
