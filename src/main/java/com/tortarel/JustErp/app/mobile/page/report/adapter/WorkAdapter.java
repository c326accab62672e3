/*
 * Feeds an Android ExpandableListView with one group row per worker record. Each group's child
 * rows pack that record's named counts two to a row. changeData swaps the list and asks for a
 * redraw, after which the framework calls the count and view methods, which all index into the
 * same mData list by position. Views are recycled through holder objects kept as view tags, so
 * every bind has to reset each visibility and check state it may have changed earlier. Ids are all
 * 0 and getGroup/getChild return null, so rows are identified only by their position.
 */
package com.tortarel.JustErp.app.mobile.page.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.bean.DataBean;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportWorkerReceptionBean;

import java.util.List;

public class WorkAdapter extends BaseExpandableListAdapter {
    /**
     * Shared by every callback and null until changeData is first called; while it is null,
     * getGroupCount reports 0 and the list shows no groups.
     */
    private List<ReportWorkerReceptionBean> mData;
    private LayoutInflater inflater;

    /**
     * Keeps the caller's list reference and then notifies the list, which re-queries counts and
     * rebinds rows; changing that list later without calling this again leaves the views stale.
     */
    public void changeData(List<ReportWorkerReceptionBean> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public WorkAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public int getGroupCount() {
        if (mData != null)
            return mData.size();
        return 0;
    }

    // Each child row shows two entries, so the child count is the entry count halved, rounded up.
    @Override
    public int getChildrenCount(int groupPosition) {
        ReportWorkerReceptionBean workerReceptionBean = mData.get(groupPosition);
        // A null record or a null data list gives the group no children.
        if (null != workerReceptionBean && null != workerReceptionBean.data) {
            int count = workerReceptionBean.data.size();
            // For example, 4 entries give 2 rows and 5 entries give 3 rows, with the last row
            // holding the single fifth entry.
            if (count % 2 == 0) {
                return (count) / 2;
            }
            return (count) / 2 + 1;
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ReportWorkerReceptionBean workerReceptionBean = mData.get(groupPosition);
        GroupHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_reportform_worker_update, null);
            holder = new GroupHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // Both branches set the checkbox so that it mirrors the expanded state, because a recycled
        // view may still carry the state of another group.
        if (isExpanded) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // Concatenating with "" turns a null userName into the text "null" rather than failing.
        holder.mItem_worker_name.setText("" + workerReceptionBean.userName);
        // Serial numbers are 1-based, so group 0 shows "1".
        holder.mItem_worker_serial_number.setText("" + (groupPosition + 1));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ReportWorkerReceptionBean workerReceptionBean = mData.get(groupPosition);
        final ChildHoler holer;
        View view = null;
        if (convertView == null) {
            view = inflater.inflate(
                    R.layout.view_reportform_worker_adapter, null);
            holer = new ChildHoler(view);
            view.setTag(holer);
        } else {
            view = convertView;
            holer = (ChildHoler) convertView.getTag();
        }
        // The divider shows only on a group's first child row, and it is set in both branches
        // because rows are recycled.
        if (childPosition == 0) {
            holer.line.setVisibility(View.VISIBLE);
        } else {
            holer.line.setVisibility(View.INVISIBLE);
        }
        // Reset to GONE first so that a recycled row which used to be a last row loses its spacer.
        holer.room.setVisibility(View.GONE);
        // Show the spacer only on the last child row of the group
        if (workerReceptionBean.data.size() % 2 == 0) {
            // With 4 entries, child 1 gives (1+1)*2 = 4, which matches, so the second row is the
            // last one.
            if ((childPosition + 1) * 2 == workerReceptionBean.data.size()) {
                holer.room.setVisibility(View.VISIBLE);
            }
        }
        if (workerReceptionBean.data.size() % 2 != 0) {
            // With 5 entries, child 2 gives 3*2-1 = 5, which matches; that is the row holding the
            // lone fifth entry.
            if (((childPosition + 1) * 2 - 1) == workerReceptionBean.data.size()){
                holer.room.setVisibility(View.VISIBLE);
            }

        }
        // Child row n shows entries 2n and 2n+1; the first entry always exists because
        // getChildrenCount rounds up.
        DataBean one = workerReceptionBean.data.get(childPosition * 2);
        DataBean two = null;
        // With 5 entries and child 2, index 5 is not below 5, so two stays null and the second
        // column is hidden.
        if (childPosition * 2 + 1 < workerReceptionBean.data.size()) {
            two = workerReceptionBean.data.get(childPosition * 2 + 1);
        }
        holer.mView_reportform_worker_name1.setText(one.name + "  ");
        holer.mView_reportform_worker_num1.setText("" + one.count);
        if (two != null) {
            holer.mView_reportform_worker_name2.setVisibility(View.VISIBLE);
            holer.mView_reportform_worker_num2.setVisibility(View.VISIBLE);
            holer.mView_reportform_worker_name2.setText(two.name + "  ");
            holer.mView_reportform_worker_num2.setText("" + two.count);
        } else

        {
            // GONE removes the second column entirely, and the other branch makes it visible again
            // when a recycled row gets a full pair.
            holer.mView_reportform_worker_name2.setVisibility(View.GONE);
            holer.mView_reportform_worker_num2.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the header row's view lookups once for each inflated view.
     */
    class GroupHolder {
        public GroupHolder(View convertView) {
            mItem_worker_serial_number = (TextView) convertView.findViewById(R.id.item_worker_serial_number);
            mItem_worker_name = (TextView) convertView.findViewById(R.id.item_worker_name);
            checkBox = (CheckBox) convertView.findViewById(R.id.item_worker_open);
        }

        TextView mItem_worker_serial_number;
        TextView mItem_worker_name;
        CheckBox checkBox;
    }

    /**
     * Caches a child row's four text views plus its divider and spacer views.
     */
    class ChildHoler {
        public ChildHoler(View convertView) {
            mView_reportform_worker_name1 = (TextView) convertView.findViewById(R.id.view_reportform_worker_name1);
            mView_reportform_worker_num1 = (TextView) convertView.findViewById(R.id.view_reportform_worker_num1);
            mView_reportform_worker_name2 = (TextView) convertView.findViewById(R.id.view_reportform_worker_name2);
            mView_reportform_worker_num2 = (TextView) convertView.findViewById(R.id.view_reportform_worker_num2);
            line = convertView.findViewById(R.id.line);
            room = convertView.findViewById(R.id.room);

        }

        TextView mView_reportform_worker_name1;
        TextView mView_reportform_worker_num1;
        TextView mView_reportform_worker_name2;
        TextView mView_reportform_worker_num2;
        View line;
        View room;
    }
}
