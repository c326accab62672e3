/*
 * Backs an expandable list for courier analysis. Each group is a shop, shown as "所有店铺" when the
 * shop name is empty. Under each shop it shows a coloured header row and then the shop's items,
 * and the last item is styled as the totals row. The list accumulates data: setDataList and
 * addData append to mDatas and refresh, while clearDataList empties it without refreshing.
 * getChildrenCount adds one slot for the header, and getChildView shifts child positions back by
 * one to reach the item index.
 */
package com.tortarel.JustErp.app.mobile.page.report.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportFormExpressModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;

import java.util.ArrayList;
import java.util.List;

/*
* 快递公司分析的适配器
* */

public class ReportFormsExpressAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    /**
     * Created once and only ever appended to or cleared, never replaced, so callers' lists are
     * copied in rather than shared.
     */
    List<ReportFormExpressModel.ExpressListModel> mDatas = new ArrayList<ReportFormExpressModel.ExpressListModel>();

    public ReportFormsExpressAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Appends rather than replaces; to show a new result set, call clearDataList first.
     */
    public void setDataList(List<ReportFormExpressModel.ExpressListModel> data) {
        mDatas.addAll(data);
        this.notifyDataSetChanged();
    }

    public void addData(ReportFormExpressModel.ExpressListModel data) {
        this.mDatas.add(data);
        this.notifyDataSetChanged();
    }
    /**
     * No notifyDataSetChanged here, so the list keeps showing old rows until a later setDataList
     * or addData refreshes it.
     */
    public void clearDataList(){
        mDatas.clear();
    }

    @Override
    public int getGroupCount() {
        return mDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Adds one child for the header row; a shop with 3 items gets 4 children, and a shop with
        // no items gets none, so it shows no header either.
        return (mDatas.size() == 0 || mDatas.get(groupPosition).Items.size() == 0) ? 0
                : mDatas.get(groupPosition).Items.size() + 1;
    }

    @Override
    public ReportFormExpressModel.ExpressListModel getGroup(int groupPosition) {
        return mDatas.get(groupPosition);
    }

    @Override
    public ReportFormExpressModel.ItemsBean getChild(int groupPosition, int childPosition) {
        // Takes a raw item index; the header offset is applied by getChildView, not here.
        return mDatas.get(groupPosition).Items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, which is consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ReportFormExpressModel.ExpressListModel expressListModel = getGroup(groupPosition);

        // Group rows are recycled, so the text is set on every call rather than only when the row
        // is inflated.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_reportforms_express_group,null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.textView2);

        if (StringUtil.isEmpty(expressListModel.shop_name)){
            textView.setText("所有店铺");
        }else {
            textView.setText(expressListModel.shop_name);
        }
        // Setting a click listener marks the view clickable even when the listener is null, so
        // taps are consumed by the group row itself instead of reaching the list's group-click
        // handling.
        convertView.setOnClickListener(null);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ReportFormExpressModel.ItemsBean itemsBean;
        // Child 0 is the header and fetches item 0 only to fill the shared variable; its fields
        // are not shown. Other positions shift back one, so with 3 items child 1 maps to item 0
        // and child 3 to item 2.
        if (childPosition == 0) {
            itemsBean = getChild(groupPosition, childPosition);
        } else {
            itemsBean = getChild(groupPosition, childPosition - 1);
        }
        ChildHolder childHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_reportforms_express_child, null);
            childHolder = new ChildHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        // Recycled child views move between header, body and totals styling, so every branch sets
        // the text and colour of all three columns.
        if (childPosition == 0) {
            // Below API 16 the background is left unchanged, so a recycled view keeps whatever
            // colour it last had.
            if (Build.VERSION.SDK_INT >= 16)
                childHolder.itemLayout.setBackgroundColor(0xFF00AAEE);
            childHolder.expressNameText.setText("快递公司");
            childHolder.countText.setText("包裹数");
            childHolder.rateText.setText("比例（%）");

            childHolder.expressNameText.setTextColor(0xFFFFFFFF);
            childHolder.countText.setTextColor(0xFFFFFFFF);
            childHolder.rateText.setTextColor(0xFFFFFFFF);
        } else if (childPosition == getChildrenCount(groupPosition) - 1) {
            // 合计部分的处理
            if (Build.VERSION.SDK_INT >= 16)
                childHolder.itemLayout.setBackgroundColor(0xFFFFFFFF);
            // This is the last child, so itemsBean is the group's final item; with 3 items, child
            // 3 shows item 2 in the accent colour as the totals.
            childHolder.expressNameText.setText(itemsBean.lc_name);
            childHolder.countText.setText(String.valueOf(itemsBean.cnt));
            // The rate is converted to a string and passed to CurrencyUtil.div with "0.01" and 2;
            // the header labels this column as a percentage.
            childHolder.rateText.setText(CurrencyUtil.div(String.valueOf(itemsBean.rate),"0.01",2));

            childHolder.expressNameText.setTextColor(0xFF00AAEE);
            childHolder.countText.setTextColor(0xFF00AAEE);
            childHolder.rateText.setTextColor(0xFF00AAEE);
        } else {

            if (Build.VERSION.SDK_INT >= 16)
                childHolder.itemLayout.setBackgroundColor(0xFFFFFFFF);
            childHolder.expressNameText.setText(itemsBean.lc_name);
            childHolder.countText.setText(String.valueOf(itemsBean.cnt));
            childHolder.rateText.setText(CurrencyUtil.div(String.valueOf(itemsBean.rate),"0.01",2));

            childHolder.expressNameText.setTextColor(0xFF464646);
            childHolder.countText.setTextColor(0xFF464646);
            childHolder.rateText.setTextColor(0xFF464646);
        }
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected, so the header and totals rows behave the same as data
        // rows.
        return false;
    }

    /**
     * Caches the four child views looked up once when a child row is inflated; the holder is
     * stored as the view's tag and reused when the view is recycled.
     */
    class ChildHolder{

        TextView expressNameText;
        TextView countText;
        TextView rateText;
        LinearLayout itemLayout;

        public ChildHolder(View v){
            expressNameText = (TextView) v.findViewById(R.id.tv_name_express);
            countText       = (TextView)v.findViewById(R.id.tv_count);
            rateText        = (TextView)v.findViewById(R.id.tv_rate);
            itemLayout      = (LinearLayout) v.findViewById(R.id.layout_item);
        }
    }

}
