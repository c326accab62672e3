/*
 * Shows each menu name as a row with a switch, and keeps that switch in step with a JustSP string
 * entry keyed by the name itself, storing "true" or "false" as the user toggles it.
 * ErpWorkAddTypeActivity reads the same name keys when it decides which work types to list, so
 * these switches turn types on and off. Rows are recycled through a HoldView kept in each view's
 * tag.
 */
package com.tortarel.JustErp.app.wms.erp.workadd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.util.ArrayList;

public class WorkAddSettingListAdapter extends BaseAdapter {

    private ArrayList<String> mMenuList;
    private ErpBaseActivity mContext;
    private LayoutInflater inflater;
    private SkuInfo mSkuInfo;

    public WorkAddSettingListAdapter(ErpBaseActivity context, ArrayList<String> menuList,SkuInfo skuInfo) {
        this.mContext = context;
        this.mSkuInfo =skuInfo;
        this.mMenuList = menuList;
        notifyDataSetChanged();
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // An absent or empty list counts as zero rows, so the list asks this adapter for no
        // positions.
        return (mMenuList != null && mMenuList.size() > 0) ? mMenuList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mMenuList != null && mMenuList.size() > 0) ? mMenuList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the given list by reference and redraws; later changes to that list show only after
     * another notifyDataSetChanged.
     */
    public void changeListData(ArrayList<String> menuList) {
        this.mMenuList = menuList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads the backing list directly, relying on getCount having bounded the position.
        final String bean = mMenuList.get(position);
        HoldView holdView;
        // A new row is inflated only when there is no view to recycle; otherwise the HoldView
        // saved in its tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_work_add_setting, null);
            holdView = new HoldView(convertView);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        holdView.bindView(bean);
        return convertView;
    }


    class HoldView {

        public TextView mTvName;
        public SwitchCompat mSwitchName;
        public LinearLayout ll_enddate;

        public HoldView(View itemView) {
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mSwitchName = (SwitchCompat) itemView.findViewById(R.id.switch_name);
        }

        public void bindView(final String bean) {
            mTvName.setText(bean);
            // The old listener must be removed before setChecked; on a recycled row it would
            // otherwise fire and write this row's state under the previous row's name.
            mSwitchName.setOnCheckedChangeListener(null);
            // These three built-in names count as on when nothing is stored, the same default
            // ErpWorkAddTypeActivity uses; any other name passes no default to getString.
            if (bean.equalsIgnoreCase("拣货补入") || bean.equalsIgnoreCase("验货补入")
                    || bean.equalsIgnoreCase("打包登记")) {
                mSwitchName.setChecked(JustSP.get().getString(bean, "true").equalsIgnoreCase("true"));
            } else {
                mSwitchName.setChecked(JustSP.get().getString(bean).equalsIgnoreCase("true"));
            }
            mSwitchName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes the new state under the display name, so renaming an entry changes
                    // which key holds its state.
                    JustSP.get().putString(bean, String.valueOf(isChecked));

                }
            });
        }
    }

}
