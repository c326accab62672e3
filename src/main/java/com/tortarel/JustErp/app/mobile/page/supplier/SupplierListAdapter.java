/*
 * Binds a list of supplier rows, each a map of strings, to list items showing a 1-based row
 * number, name, code and an enabled or disabled status. changeListData swaps in the whole list and
 * triggers a redraw; getView then reads the row at the requested position and reuses each item's
 * view lookups through a Holder stored in the view's tag. Only the last row reveals the extra room
 * view.
 */
package com.tortarel.JustErp.app.mobile.page.supplier;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;

import java.util.ArrayList;
import java.util.Map;

public class SupplierListAdapter extends BaseAdapter {
    /**
     * Rows keyed by name, supplier_code and enabled; null until changeListData is first called,
     * while getCount reports 0 so no row is requested.
     */
    private ArrayList<Map<String, String>> beanList;
    private LayoutInflater inflater;
    private Context context;

    public SupplierListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }


    /**
     * Keeps the given list reference rather than a copy, then notifies so the attached list view
     * rebuilds its rows from it.
     */
    public void changeListData(ArrayList<Map<String, String>> beanList) {
        this.beanList = beanList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return beanList != null ? beanList.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {

        return null;
    }

    @Override
    public long getItemId(int i) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Map<String, String> bean = beanList.get(position);
        // A recycled view already carries its Holder in its tag, so findViewById runs only when a
        // new item is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_supplier_list, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Positions start at 0, so the first row displays 1.
        holder.numText.setText("" + (position + 1));
        holder.nameText.setText(bean.get("name"));
        // An empty or missing code still shows the label, followed by nothing.
        holder.codeText.setText("供应商编码：" + (!TextUtils.isEmpty(bean.get("supplier_code")) ? bean.get("supplier_code") : ""));
        // Each row must carry an enabled entry; the match is exact, so only the string true
        // selects the enabled text, icon and blue colour.
        boolean usestatu = bean.get("enabled").equals("true");

        if (usestatu) {
            holder.statuText.setText("已启用");
            holder.statuImg.setImageResource(R.drawable.yqy);
            holder.statuText.setTextColor(context.getResources().getColor(R.color.blue_text));
        } else {
            holder.statuText.setText("未启用");
            holder.statuImg.setImageResource(R.drawable.wqy);
            holder.statuText.setTextColor(context.getResources().getColor(R.color.gray_text));
        }

        // Only the last row shows the room view
        if (position == beanList.size() - 1) {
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

        public Holder(View v) {

            nameText = (TextView) v.findViewById(R.id.tv_name);
            numText = (TextView) v.findViewById(R.id.tv_num);
            codeText = (TextView) v.findViewById(R.id.tv_code);
            statuText = (TextView) v.findViewById(R.id.tv_stuta);
            roomView = v.findViewById(R.id.room);

            statuImg = (ImageView) v.findViewById(R.id.iv_statu);
        }
    }

}
