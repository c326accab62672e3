/*
 * Lists bin shortage rows for a BaseActivity, each row built from a string map. A row shows a bin
 * label and a shortage text. These come either from parsing a combined text2 value or from
 * explicit binId and idNumber keys, which are applied later and replace the parsed text. The
 * context passed in must be a BaseActivity, because the constructor casts it to get the layout
 * inflater.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 查询库位缺数据adapter
 */
public class LackAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private BaseActivity mContext;
    private List<HashMap<String, String>> mMenuList;

    public LackAdapter(Context context, List<HashMap<String, String>> gift_list) {
        mContext = (BaseActivity) context;
        mMenuList = gift_list;

        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // The list is expected to be non-null here, unlike the null checks in the other adapters.
        return mMenuList.size();
    }


    /**
     * 更新数据
     */
    public void changeListData(List<HashMap<String, String>> gift_list) {
        // Replaces the list reference and redraws all rows.
        this.mMenuList = gift_list;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int index, View view, ViewGroup group) {
        HashMap<String, String> map = mMenuList.get(index);

        HoldView holdview = new HoldView();
        // A new row is inflated on every call, so the recycled view passed in is not reused.
        view = inflater.inflate(R.layout.activity_erp_lack_list_item, null);
        holdview.binId = view.findViewById(R.id.tv_lack_bin_id);
        holdview.idNumber = view.findViewById(R.id.tv_lack_bin_id_number);

        // For text2 "5 缺2", the first space is at index 1, so aim is "5" and the text from 缺
        // onward is "缺2", giving "缺2(应拣:5)". With no space, aim is empty.
        if (map.containsKey("text2") && map.get("text2").contains("缺")) {
            String text2 = map.get("text2");
            int space = text2.indexOf(" ");
            String aim = space < 0 ? "" : text2.substring(0, space);
            String newa = text2.substring(map.get("text2").indexOf("缺"), text2.length());
            holdview.idNumber.setText(newa + "(应拣:" + aim + ")");
            holdview.binId.setText(map.get("text") + "号柜缺货：");
        }

        // Runs after the text2 parse, so binId takes the place of the text-based label.
        if (map.containsKey("binId")) {
            holdview.binId.setText(map.get("binId") + "号柜缺货：");
        }

        // Runs last, so idNumber takes the place of any text parsed from text2.
        if (map.containsKey("idNumber")) {
            holdview.idNumber.setText(map.get("idNumber"));
        }
        return view;
    }

    class HoldView {
        public TextView binId; //库位编号
        public TextView idNumber;
    }
}
