/*
 * Shows one list row per worker bean: a 1-based serial number, the worker's name, and a
 * collapsible panel that lists the bean's data entries two per sub-row. getView builds a new row
 * on every call without reusing convertView. It records that row's panel in mHashMap under its
 * position and wires the row's checkbox to show or hide the panel and a separator line.
 * notifyByData swaps in a new list and triggers a redraw. The view fields are shared scratch slots
 * that each getView or fillLinearLayout call overwrites, so they only ever point at the row or
 * sub-row bound most recently.
 */
package com.tortarel.JustErp.app.mobile.page.report.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportWorkerReceptionBean;

import java.util.HashMap;
import java.util.List;

/**
 * 报表工人
 */
public class ReportFormWorkerAdapter extends BaseAdapter {

    private TextView mItem_worker_name, mItem_worker_serial_number;
    private Context mContext;
    private List<ReportWorkerReceptionBean> mData;
    private CheckBox mCheckBox;
    private LayoutInflater inflater;
    private TextView mView_reportform_worker_name1, mView_reportform_worker_num1;
    private TextView mView_reportform_worker_name2, mView_reportform_worker_num2;
    private LinearLayout mLinearLayout;
    /**
     * Maps a list position to the panel of the row most recently built for it. The checkbox
     * listener reads it when the box is toggled, so a later getView for the same position replaces
     * the entry the listener will act on.
     */
    private HashMap<Integer, View> mHashMap = new HashMap<Integer, View>();
    private Resources mResources;
    private View expandView;
    private LinearLayout linearLayout;

    /**
     * Replaces the list reference rather than copying it; passing null is accepted and makes
     * getCount report zero rows.
     */
    public void notifyByData(List<ReportWorkerReceptionBean> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public ReportFormWorkerAdapter(Context content, List<ReportWorkerReceptionBean> data) {
        mContext = content;
        mData = data;
        mResources = content.getResources();
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list and an empty list are both shown as zero rows.
        if (mData == null || mData.size() <= 0) {
            return 0;
        }
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when there is no data at all; a position outside a non-empty list is
        // passed straight to List.get.
        if (mData == null || mData.size() <= 0) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        final ReportWorkerReceptionBean bean = mData.get(position);
        // A fresh row is inflated on every call, so the checkbox starts from the layout's default
        // state and any open panel is not carried over when rows scroll back into view.
        convertView = inflater.inflate(R.layout.item_reportform_worker_update, null);

        mItem_worker_serial_number = (TextView) convertView
                .findViewById(R.id.item_worker_serial_number);
        mItem_worker_name = (TextView) convertView
                .findViewById(R.id.item_worker_name);
        mLinearLayout = (LinearLayout) convertView
                .findViewById(R.id.item_reportform_worker_progect);
        mCheckBox = (CheckBox) convertView.findViewById(R.id.item_worker_open);
        // The panel is hidden before it is filled, so an unchecked row never flashes its contents.
        mLinearLayout.setVisibility(View.GONE);
        final View lineView = convertView.findViewById(R.id.item_reportform_worker_line);
        expandView = convertView.findViewById(R.id.layout_expand);
        // The panel must be registered before the visibility check below, because that check and
        // the listener both look it up through the map rather than the local field.
        mHashMap.put(position, mLinearLayout);
        fillLinearLayout(bean, mLinearLayout);
        // This only sets the panel from the new checkbox's starting state; the separator line is
        // changed only inside the listener.
        if (mCheckBox.isChecked()) {
            mHashMap.get(position).setVisibility(View.VISIBLE);
        } else {
            mHashMap.get(position).setVisibility(View.GONE);
        }
        mCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Checking shows both the separator and the panel, and unchecking hides
                        // both, so the two always change visibility together.
                        if (isChecked) {
                            lineView.setVisibility(View.VISIBLE);
                            mHashMap.get(position).setVisibility(View.VISIBLE);
                        } else {
                            lineView.setVisibility(View.GONE);
                            mHashMap.get(position).setVisibility(View.GONE);
                        }
                    }
                });
        // String concatenation turns a null name into the text "null" rather than leaving it
        // blank.
        mItem_worker_name.setText(bean.userName + "");
        mItem_worker_serial_number.setText((position + 1) + "");
        return convertView;
    }

    /**
     * Lays out bean.data two entries per inflated sub-row and appends each sub-row to lin without
     * clearing it first. With 4 entries it adds 2 full sub-rows, (0,1) and (2,3). With 5 entries
     * it adds 3 sub-rows, (0,1), (2,3) and (4, blank).
     */
    private void fillLinearLayout(ReportWorkerReceptionBean bean, LinearLayout lin) {

        // A null or empty data list leaves the panel with no sub-rows.
        if (bean.data == null || bean.data.size() == 0) {
            return;
        }
        int count = bean.data.size();
        // Even counts fill every sub-row completely, so no bounds check is needed on i * 2 + 1.
        if (count % 2 == 0) {//为双数

            for (int i = 0; i < count / 2; i++) {

                View viewItem = inflater.inflate(R.layout.view_reportform_worker_adapter,
                        null);
                mView_reportform_worker_name1 = (TextView) viewItem
                        .findViewById(R.id.view_reportform_worker_name1);
                mView_reportform_worker_num1 = (TextView) viewItem
                        .findViewById(R.id.view_reportform_worker_num1);
                mView_reportform_worker_name2 = (TextView) viewItem
                        .findViewById(R.id.view_reportform_worker_name2);
                mView_reportform_worker_num2 = (TextView) viewItem
                        .findViewById(R.id.view_reportform_worker_num2);

                // The two trailing spaces keep a visible gap between each name and the count
                // beside it.
                mView_reportform_worker_name1.setText(bean.data.get(i * 2).name + "  ");
                mView_reportform_worker_num1.setText(bean.data.get(i * 2).count + "");
                mView_reportform_worker_name2.setText(bean.data.get(i * 2 + 1).name + "  ");
                mView_reportform_worker_num2.setText(bean.data.get(i * 2 + 1).count + "");

                lin.addView(viewItem);
            }
        } else {//不为双数
            // Rounds up so the unpaired last entry gets its own sub-row; count 5 gives 5 / 2 + 1 =
            // 3.
            int maxCount = count / 2 + 1;
            for (int i = 0; i < maxCount; i++) {

                View viewItem = inflater.inflate(R.layout.view_reportform_worker_adapter,
                        null);
                mView_reportform_worker_name1 = (TextView) viewItem
                        .findViewById(R.id.view_reportform_worker_name1);
                mView_reportform_worker_num1 = (TextView) viewItem
                        .findViewById(R.id.view_reportform_worker_num1);
                mView_reportform_worker_name2 = (TextView) viewItem
                        .findViewById(R.id.view_reportform_worker_name2);
                mView_reportform_worker_num2 = (TextView) viewItem
                        .findViewById(R.id.view_reportform_worker_num2);

                // True only on the final pass of an odd count, for example count 5 with i = 2,
                // where index 5 would be past the end.
                if (i * 2 + 1 == count) {
                    mView_reportform_worker_name1.setText(bean.data.get(i * 2).name + "  ");
                    mView_reportform_worker_num1.setText(bean.data.get(i * 2).count + "");

                    // Clearing the second pair leaves the right half of the last sub-row blank
                    // instead of showing the layout's placeholder text.
                    mView_reportform_worker_name2.setText("");
                    mView_reportform_worker_num2.setText("");
                } else {

                    mView_reportform_worker_name1.setText(bean.data.get(i * 2).name + "  ");
                    mView_reportform_worker_num1.setText(bean.data.get(i * 2).count + "");
                    mView_reportform_worker_name2.setText(bean.data.get(i * 2 + 1).name + "  ");
                    mView_reportform_worker_num2.setText(bean.data.get(i * 2 + 1).count + "");
                }

                lin.addView(viewItem);
            }
        }
    }
}
