/*
 * Builds ListView rows for a list of NavInfo menu entries, each with a round text avatar, a label
 * and a selection mark. The constructor casts the context to BaseActivity to get its inflater, so
 * it must be given a BaseActivity. changeListData swaps in a new list and asks the list to redraw.
 * getView inflates a fresh row on every call and styles it in two passes: first the avatar and
 * mark by selection state, then the row background from the isSpt flag and an optional colour
 * string.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.utils.com.AvatarImageView;

import java.util.List;

/**
 * 公用的图标+文本列表适配器
 */

public class CommonIconTextAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private BaseActivity mContext;
    private List<NavInfo> mMenuList;

    public CommonIconTextAdapter(Context context, List<NavInfo> list) {
        mContext = (BaseActivity) context;
        mMenuList = list;
        inflater = mContext.getLayoutInflater();
    }

    /**
     * 数量
     */
    @Override
    public int getCount() {
        return mMenuList.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
     * show the next time rows are drawn.
     */
    public void changeListData(List<NavInfo> list) {
        mMenuList = list;
        notifyDataSetChanged();
    }

    /**
     * 填充数据
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavInfo menuInfo = mMenuList.get(position);
        HoldView holdView = new HoldView();
        // 每次都重新创建条目视图
        convertView = inflater.inflate(R.layout.item_commom_icon_text, null);
        holdView.navImg = convertView.findViewById(R.id.common_icon_text_icon);
        holdView.selectImg = convertView.findViewById(R.id.common_icon_text_select);
        holdView.navText = convertView.findViewById(R.id.common_icon_text_text);

        // The row carries its holder as a tag, but this method never reads it back.
        convertView.setTag(holdView);
        holdView.navText.setText(menuInfo.getText());

        // isSpt rows get a fixed light background. A bgColor set further down is applied
        // afterwards and replaces it.
        if (menuInfo.isSpt()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                convertView.setBackgroundColor(Color.parseColor("#AFEEEE"));
            }
        }
        String text;
        // The avatar shows value when it is non-empty, otherwise the first character of text, so
        // text must then be non-empty or substring throws; e.g. value "" and text "Stock" gives
        // "S".
        if (!menuInfo.getValue().equalsIgnoreCase("")) {
            text = menuInfo.getValue();
        } else {
            text = menuInfo.getText().substring(0, 1);
        }
        if (menuInfo.isSelected()) {
            holdView.selectImg.setVisibility(View.VISIBLE);
            holdView.navImg.setTextAndColor(text, Color.parseColor("#00ADF1"));
            holdView.selectImg.setColorFilter(Color.parseColor("#00ADF1"));
        } else {
            // Unselected rows get a grey avatar and an INVISIBLE mark, which still keeps its space
            // so labels stay aligned with selected rows.
            holdView.navImg.setTextAndColor(text, Color.parseColor("#C9C9C9"));

            holdView.selectImg.setVisibility(View.INVISIBLE);
        }

        //设置背景颜色
        try {
            if (!StringUtil.isEmpty(menuInfo.getBgColor())) {
                String str = menuInfo.getBgColor();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    convertView.setBackgroundColor(Color.parseColor(str));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;

    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the row id.
        return arg0;
    }

    /**
     * 缓存
     */
    class HoldView {
        public AvatarImageView navImg;
        public TextView navText;
        public ImageView selectImg;
    }

}
