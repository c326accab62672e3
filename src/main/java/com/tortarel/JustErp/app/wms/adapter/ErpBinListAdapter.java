/*
 * Shows a plain list of strings in a ListView, one TextView per row from item_bin. Rows are
 * recycled through a holder stored as the view's tag. The constructor casts the context to
 * BaseActivity to get its inflater.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ErpBinListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private BaseActivity mContext;
    /**
     * The constructor replaces this initial list with the one it is given.
     */
    private List<String> mMenuList = new ArrayList<>();

    public ErpBinListAdapter(Context context, List<String> list) {
        mContext = (BaseActivity) context;
        mMenuList = list;
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    /**
     * Copies the new entries into the list given to the constructor, so that list is changed for
     * the caller too.
     */
    public void changeListData(List<String> list) {
        mMenuList.clear();
        mMenuList.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Two view types are declared, but every row reports type 1, so any recycled view comes from
     * item_bin and its tag is a HoldView.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String menuInfo = mMenuList.get(position);
        HoldView holdView = new HoldView();
        // A recycled row reuses its holder from the tag; a new row is inflated and gets a holder
        // once.
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_bin, null);
            holdView.mTvBin = convertView.findViewById(R.id.tv_bin);
            convertView.setTag(holdView);
        }
        // An empty entry clears the text, so a recycled row does not keep its previous text.
        if (!StringUtil.isEmpty(menuInfo)) {
            holdView.mTvBin.setText(menuInfo);
        } else {
            holdView.mTvBin.setText("");
        }
        return convertView;
    }
    public interface OnItemDeleteClickListener {
        void onDeleteClick(int position);
    }

    public void setOnDeleteClickListener(OnItemDeleteClickListener listener) {

    }
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    class HoldView {
        public TextView mTvBin;
    }

}
