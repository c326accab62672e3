/*
 * Lists SeedInfo records in a ListView, each row showing the record's id and status over a
 * background colour taken from the record. changeListData swaps the list and redraws. Rows are
 * inflated fresh on every getView call. The context must be a BaseActivity, which supplies the
 * inflater.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.SeedInfo;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

public class ErpSeedIsseedAdapter extends BaseAdapter {
    private LayoutInflater inflater; // 视图容器
    private BaseActivity mContext;

    // 功能数据
    private List<SeedInfo> mMenuList = null;

    public ErpSeedIsseedAdapter(Context context, List<SeedInfo> list) {
        mContext = (BaseActivity) context;
        mMenuList = list;
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // The list passed in must not be null, because the count is read from it directly.
        return mMenuList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public void changeListData(List<SeedInfo> list) {
        mMenuList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SeedInfo seedInfo = mMenuList.get(position);
        HoldView holdView = new HoldView();
        convertView = inflater.inflate(R.layout.layout_erp_isseed_item, null);
        holdView.binIdText = (TextView) convertView.findViewById(R.id.menu_item_skusn);
        holdView.isQiTxt = (TextView) convertView.findViewById(R.id.menu_item_isqi_txt);
        holdView.weidaoTxt = (TextView) convertView.findViewById(R.id.menu_item_weidao_txt);
        holdView.yiboTxt = (TextView) convertView.findViewById(R.id.menu_item_yibo_txt);
        holdView.weijianTxt = (TextView) convertView.findViewById(R.id.menu_item_weijian_txt);
        holdView.isNotQiView = convertView.findViewById(R.id.menu_item_isqi_view);

        holdView.binIdText.setText(seedInfo.getId());
        holdView.isQiTxt.setText(seedInfo.getStatus());
        // The isqi view is hidden on every row but still takes its layout space, since INVISIBLE
        // keeps the view's size.
        holdView.isNotQiView.setVisibility(View.INVISIBLE);

        // bgcolor must be a string Color.parseColor can read, such as #RRGGBB, or parseColor
        // throws IllegalArgumentException. A null or empty value falls back to white, and no
        // colour is set below JELLY_BEAN.
        String bgcolor = seedInfo.getBgcolor();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!StringUtil.isEmpty(bgcolor)) {
                convertView.setBackgroundColor(Color.parseColor(bgcolor));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            }

        }

        // Tags the row with its HoldView; getView itself never reads the tag back, because it
        // inflates a new row each time.
        convertView.setTag(holdView);

        return convertView;
    }

    class HoldView {
        public TextView binIdText;
        public TextView isQiTxt;
        public TextView weidaoTxt;
        public TextView yiboTxt;
        public TextView weijianTxt;
        public View isNotQiView;
    }
}
