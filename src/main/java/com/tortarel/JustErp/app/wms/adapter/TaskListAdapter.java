/*
 * Lists AGV tasks held as a fastjson JSONArray of objects. Each row shows pack id, start point,
 * end point and task id, and any missing key shows as "". A delete icon passes the task id to the
 * owning ErpAGVTaskListActivity. changeListData replaces the whole array and redraws.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.agv.activity.ErpAGVTaskListActivity;
import com.tortarel.JustErp.common.util.StringUtil;

public class TaskListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Stays null until changeListData, so the list shows no rows before the first load.
     */
    private JSONArray beanList;
    private ErpAGVTaskListActivity agvTaskListActivity;

    public TaskListAdapter(ErpAGVTaskListActivity agvTaskListActivity) {
        inflater = LayoutInflater.from(agvTaskListActivity);
        this.agvTaskListActivity = agvTaskListActivity;

    }

    public void changeListData(JSONArray beanList) {
        this.beanList = beanList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beanList != null ? beanList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each element must be a JSON object, since every position is read with getJSONObject.
        final JSONObject bean = beanList.getJSONObject(position);
        Holder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_task_list, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv_PackId.setText(StringUtil.getString(bean, "pack_id", ""));
        holder.tv_StartPoint.setText(StringUtil.getString(bean, "start_point", ""));
        holder.tv_EndPoint.setText(StringUtil.getString(bean, "end_point", ""));
        holder.tv_No.setText(StringUtil.getString(bean, "task_id", ""));


        // A new listener is created on every bind and captures this row's object, so a recycled
        // row deletes the task it currently shows.
        holder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read as an int here, though it is shown as a string above; a missing
                // task_id sends 0.
                agvTaskListActivity.deleteTask(StringUtil.getIntValue(bean, "task_id", 0));
            }
        });
        return convertView;
    }

    class Holder {

        public TextView tv_PackId, tv_StartPoint, tv_EndPoint, tv_No;
        public ImageView deleteImg;

        public Holder(View v) {
            tv_PackId = v.findViewById(R.id.tv_PackId);
            tv_StartPoint = v.findViewById(R.id.tv_StartPoint);
            tv_EndPoint = v.findViewById(R.id.tv_EndPoint);
            tv_No = v.findViewById(R.id.tv_No);
            deleteImg = v.findViewById(R.id.iv_delete);
        }
    }


}
