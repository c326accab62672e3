/*
 * List adapter that places attached name/value rows from the Ups list ahead of the property rows
 * handled by AbsPropertyAdapter. Positions below mData.size() use the attach layout and its
 * ViewHolder, and later positions fall through to the superclass. For that reason getLayoutId,
 * getItem and showItem must agree on the same split.
 */
package com.tortarel.JustErp.app.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.skulist.SkuInfoReponsedBean;
import com.tortarel.JustErp.app.mobile.page.skulist.SkuInfoReponsedBean.Ups;
import com.tortarel.JustErp.lib.utils.adapter.AbsBaseAdapter.AbsViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AttachPropertyAdapter extends AbsPropertyAdapter {
    private List<Ups> mData;

    public AttachPropertyAdapter(Context context, List<Ups> data,
                                 List<String> properties) {
        super(context, properties);
        mData = data;
        // A null list is replaced with an empty one so the size checks and getCount work on it
        // directly.
        if (mData == null) {
            mData = new ArrayList<SkuInfoReponsedBean.Ups>();
        }
    }

    @Override
    protected AbsViewHolder createViewHolder(int resId, final ViewGroup parent) {
        if (resId == R.layout.list_item_attach_spec) {
            View view = LayoutInflater.from(getContext()).inflate(resId, parent, false);
            return new ViewHolder(view, resId);
        }
        return super.createViewHolder(resId, parent);
    }

    @Override
    public int getLayoutId(int position) {
        if (mData != null && position < mData.size())
            return R.layout.list_item_attach_spec;
        return super.getLayoutId(position);
    }

    @Override
    public int getCount() {
        return super.getCount() + (mData == null ? 0 : mData.size());
    }

    @Override
    public Object getItem(int position) {
        if (mData != null && position < mData.size())
            return mData.get(position);
        // Counts back from the end of the list: with 2 attach rows and a count of 5, position 4
        // maps to getData().size() - 1, the last property. When super.getCount() equals
        // getData().size(), the index is simply position minus mData.size().
        return super.getItem(getData().size() - (getCount() - position));
    }

    @Override
    protected void showItem(int position, AbsViewHolder base) {
        if (base instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) base;
            // Only reached for positions below mData.size(), because getLayoutId returns the
            // attach layout only there.
            Ups item = mData.get(position);
            holder.mTVItemTitle.setText(item.name + "：");
            holder.mTVItemProperty.setText(item.value);
        } else {
            super.showItem(position, base);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder extends AbsViewHolder {
        TextView mTVItemTitle;
        TextView mTVItemProperty;

        public ViewHolder(View itemView, int resId) {
            super(itemView, resId);
            mTVItemTitle = (TextView) itemView.findViewById(R.id.item_title);
            mTVItemProperty = (TextView) itemView.findViewById(R.id.item_property);
        }
    }
}
