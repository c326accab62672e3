/*
 * Deprecated list adapter that binds WorkAddTypeModel entries to rows of item_work_add_type,
 * showing each name and hiding the whole row when its JustSP flag, keyed by the name, is not
 * "true". Tapping a row hands its model to ErpWorkAddTypeActivity.toNext, which opens the next
 * screen. Views are recycled through a HoldView stored as each row's tag.
 */
package com.tortarel.JustErp.app.wms.erp.workadd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.workadd.ui.ErpWorkAddTypeActivity;
import com.tortarel.JustErp.app.wms.model.WorkAddTypeModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.util.ArrayList;

@Deprecated
public class WorkAddTypeListAdapter extends BaseAdapter {

    private ErpWorkAddTypeActivity mContext;
    private LayoutInflater inflater;
    private ArrayList<WorkAddTypeModel> mMenuList;

    public WorkAddTypeListAdapter(ErpWorkAddTypeActivity context, ArrayList<WorkAddTypeModel> menuList) {
        this.mContext = context;
        this.mMenuList = menuList;
        this.inflater = mContext.getLayoutInflater();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An absent or empty list counts as zero rows.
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
     * Keeps the given list by reference and redraws; later edits to that list show only after
     * another notifyDataSetChanged.
     */
    public void changeListData(ArrayList<WorkAddTypeModel> menuList) {
        this.mMenuList = menuList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WorkAddTypeModel workAddTypeModel = mMenuList.get(position);
        HoldView holdView;
        // A row is inflated only when there is no view to recycle; otherwise its tagged HoldView
        // is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_work_add_type, null);
            holdView = new HoldView(convertView);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        holdView.bindView(workAddTypeModel);
        return convertView;
    }


    class HoldView {

        public TextView mTvName;
        public LinearLayout mLayout;

        public HoldView(View itemView) {
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mLayout = (LinearLayout) itemView.findViewById(R.id.layout_work_add_type);
        }

        public void bindView(final WorkAddTypeModel workAddTypeModel) {
            // An empty name leaves the text and visibility as they are; only named entries are
            // checked against JustSP.
            if (!StringUtil.isEmpty(workAddTypeModel.name)) {
                mTvName.setText(workAddTypeModel.name);
                // The three built-in names count as visible when no flag is stored; a stored value
                // other than "true", in any case, hides the row as GONE so it takes no space.
                if (workAddTypeModel.name.equalsIgnoreCase("拣货补入") || workAddTypeModel.name.equalsIgnoreCase("验货补入")
                        || workAddTypeModel.name.equalsIgnoreCase("打包登记")) {
                    mLayout.setVisibility(JustSP.get().getString(workAddTypeModel.name, "true").equalsIgnoreCase("true") ? View.VISIBLE : View.GONE);
                } else {
                    mLayout.setVisibility(JustSP.get().getString(workAddTypeModel.name).equalsIgnoreCase("true") ? View.VISIBLE : View.GONE);
                }
            }
            // Set on every bind so a recycled row opens the model it now shows rather than the one
            // it held before.
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.toNext(workAddTypeModel);
                }
            });
        }
    }

}
