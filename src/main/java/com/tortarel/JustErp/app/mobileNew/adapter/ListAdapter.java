/*
 * Shows records held as string maps, read through the name, supplier_code and enabled keys, in a
 * ListView. changeListData swaps in a new list and calls notifyDataSetChanged; until then the list
 * is null and getCount reports no rows, so getView is not reached. getView fills a new or recycled
 * row through a Holder kept in the view's tag.
 */
package com.tortarel.JustErp.app.mobileNew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;

import java.util.ArrayList;
import java.util.Map;

public class ListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Map<String, String>> beanList;
    private LayoutInflater inflater;

    public ListAdapter(Context contex) {
        inflater = LayoutInflater.from(contex);
        context = contex;
    }

    /**
     * The list is stored by reference and redrawn at once.
     */
    public void changeListData(ArrayList<Map<String, String>> beanList) {
        this.beanList = beanList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (beanList != null) {
            return beanList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        // Each map needs an enabled entry, since equals is called on its value.
        final Map<String, String> itemData = beanList.get(i);
        Holder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_supplier_list, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Numbers are 1-based: position 0 shows 1. Adding "" makes a String, so setText does not
        // treat the int as a resource id.
        holder.numText.setText(i + 1 + "");
        holder.nameText.setText(itemData.get("name"));
        holder.codeText.setText("供应商编码：" + itemData.get("supplier_code"));
        // Text and color are set on both branches so a recycled row keeps nothing from its last
        // item; any value other than the string true counts as not enabled.
        if (itemData.get("enabled").equals("true")) {
            holder.statuText.setText("已启用");
            holder.statuText.setTextColor(context.getResources().getColor(R.color.blue_text));
        } else {
            holder.statuText.setTextColor(context.getResources().getColor(R.color.gray_text));
            holder.statuText.setText("未启用");

        }

        // Only the last row shows roomView: with 5 items, position 4 is VISIBLE and 0 to 3 are
        // GONE.
        if (i == beanList.size() - 1) {
            holder.roomView.setVisibility(View.VISIBLE);
        } else {
            holder.roomView.setVisibility(View.GONE);

        }

        return convertView;
    }

    class Holder {
        public TextView nameText, numText, codeText, statuText;
        public ImageView statuImg;
        public View roomView;

        /**
         * Looks up each child once so getView only sets values.
         */
        public Holder(View view) {
            nameText = (TextView) view.findViewById(R.id.tv_name);
            numText = (TextView) view.findViewById(R.id.tv_num);
            codeText = (TextView) view.findViewById(R.id.tv_code);
            statuText = (TextView) view.findViewById(R.id.tv_stuta);
            roomView = view.findViewById(R.id.room);
            statuImg = (ImageView) view.findViewById(R.id.iv_statu);
        }
    }
}
