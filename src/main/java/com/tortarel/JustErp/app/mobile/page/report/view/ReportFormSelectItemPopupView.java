/*
 * Builds and at once shows a popup list of checkable items over a dimmed activity window, and
 * reports the chosen items when the user confirms. mList holds the currently selected beans and is
 * kept in step with each bean's isSelected flag by the row checkboxes and the select-all toggle;
 * since the adapter works on the caller's own list, those flags change the caller's beans. On
 * confirm, the title text picks a tag index that is passed with mList to the registered listener
 * before the popup closes. Dismissing by any route restores the window's full opacity.
 */
package com.tortarel.JustErp.app.mobile.page.report.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.DefinedCheckBox;
import com.tortarel.JustErp.app.mobile.page.report.activity.ReportFormSeachActivity;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportSearchInfoSelectItemBean;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class ReportFormSelectItemPopupView {
    private LinearLayout menuPop;
    private TextView mOrderinfo_popview_sure;
    private TextView mOrderinfo_popview_title;
    private TextView mOrderinfo_popview_canlce;
    private ImageView mOrdersearch_popview_delete;
    private ListView mOrderinfo_popview_lv;
    private LinearLayout mOrderinfo_popview;
    private PopupWindow mPopupWindow;
    private WindowManager.LayoutParams lp;
    /**
     * Same bean objects as the caller's data, not copies; seeded in the constructor from beans
     * already marked selected.
     */
    private List<ReportSearchInfoSelectItemBean> mList = new ArrayList<ReportSearchInfoSelectItemBean>();
    private SimpleListAdapter mAdapter;
    private ReportFormSeachActivity mActivity;

    public ReportFormSelectItemPopupView(final Context context, final String title, final List<ReportSearchInfoSelectItemBean> mdata) {
        // The context must be a ReportFormSeachActivity; anything else throws ClassCastException
        // here.
        this.mActivity = (ReportFormSeachActivity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_popupwindow_ordersearch_selectshop, null);
        final PopupWindow popWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // Dims the activity window to 40% alpha; the dismiss listener sets it back to 1 and clears
        // the dim flag.
        lp.alpha = 0.4f;
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mActivity.getWindow().setAttributes(lp);
        popWindow.setTouchable(true);
        popWindow.setFocusable(true);
        // A background drawable is set so that outside touches can dismiss the popup on older
        // platform versions.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        // Offset from the top is 113 dp in pixels plus the status bar height, e.g. 226 + 48 = 274
        // px at density 2 with a 48 px status bar.
        popWindow.showAtLocation(view, Gravity.TOP, 0, DisplayUtil.dip2px(context, 113) + getActionBarHeight(context));
        popWindow.update();
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mActivity.getWindow().setAttributes(lp);
            }
        });
        mOrderinfo_popview_title = view.findViewById(R.id.ordersearch_popview_title);
        mOrderinfo_popview_lv = view.findViewById(R.id.ordersearch_popview_lv);
        mOrderinfo_popview_sure = view.findViewById(R.id.ordersearch_popview_sure);
        mOrderinfo_popview_canlce = view.findViewById(R.id.ordersearch_popview_cancle);
        mOrdersearch_popview_delete = view.findViewById(R.id.ordersearch_popview_delete);

        mOrderinfo_popview_title.setText(title);

        for (ReportSearchInfoSelectItemBean bean : mdata) {
            if (bean.isSelected) {
                mList.add(bean);
            }
        }

        // The adapter gets mdata itself, so checkbox changes write straight into the caller's
        // beans.
        mAdapter = new SimpleListAdapter(context, mdata);
        mOrderinfo_popview_lv.setAdapter(mAdapter);

        //确定
        mOrderinfo_popview_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index comes from the exact title text (shop, type, employee → 0, 1, 2); any
                // other title shows a toast and still commits with 0.
                int index = 0;
                if ("选择店铺".equals(title)) {
                    index = 0;
                } else if ("选择类型".equals(title)) {
                    index = 1;
                } else if ("选择员工".equals(title)) {
                    index = 2;
                } else {
                    ToastUtil.getInstance().showToast("传入的标题不匹配");
                }
                if (onTagSelectCommitListener != null) {
                    // Hands over mList itself, so later changes in this popup would show up in the
                    // listener's list.
                    onTagSelectCommitListener.ontagCommit(index, mList);
                }
                popWindow.dismiss();
            }
        });

        //全选或全不选
        mOrderinfo_popview_canlce.setText("全选");
        mOrderinfo_popview_canlce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isAll is true when the label reads anything but "全选", i.e. everything is
                // currently selected and this tap clears it.
                boolean isAll = !mOrderinfo_popview_canlce.getText().toString().equals("全选");
                // Clearing first avoids duplicates, e.g. 3 items with 1 already selected end with
                // exactly 3 entries after select-all.
                mList.clear();
                if (isAll) {
                    mOrderinfo_popview_canlce.setText("全选");
                } else {
                    mOrderinfo_popview_canlce.setText("全不选");
                    mList.addAll(mdata);
                }
                // Flags are set to match mList, and notifyDataSetChanged redraws every row from
                // them.
                for (int i = 0; i < mdata.size(); i++) {
                    mdata.get(i).isSelected = !isAll;
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        mOrdersearch_popview_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });
    }

    /**
     * 获取状态栏高度
     * @return
     */
    private int getActionBarHeight(final Context context) {
        int result = 0;
        try {
            final int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (final Exception e) {
        }
        return result;
    }

    /**
     * Returns null rather than an empty list when nothing is selected.
     */
    public List<ReportSearchInfoSelectItemBean> getSelectedShop() {
        if (null != mList && mList.size() > 0) {
            return mList;
        }
        return null;
    }

    /**
     * getView ignores convertView and inflates a fresh row on every call, so a listener is never
     * left attached to a row reused for another bean.
     */
    class SimpleListAdapter extends BaseAdapter {

        private Context mContext;
        private List<ReportSearchInfoSelectItemBean> mData = new ArrayList<ReportSearchInfoSelectItemBean>();
        public SimpleListAdapter(Context context, List<ReportSearchInfoSelectItemBean> data) {
            this.mContext = context;
            this.mData = data;
        }
        @Override
        public int getCount() {
            return mData.size();
        }
        @Override
        public Object getItem(int arg0) {
            return mData.get(arg0);
        }
        @Override
        public long getItemId(int arg0) {
            return arg0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            HoldView holdView = new HoldView();
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_layout_ordercenter_popwindow, null);
            final ReportSearchInfoSelectItemBean mBean = mData.get(position);
            holdView.chechBox = (CheckBox) view.findViewById(R.id.view_checkbox);
            holdView.icon = (ImageView) view.findViewById(R.id.view_image);
            // Concatenating with "" shows the text "null" when shop_name is null, instead of
            // throwing.
            holdView.chechBox.setText("" + mBean.shop_name);
            holdView.chechBox.setChecked(mBean.isSelected);
            if (mBean.isSelected) {
                holdView.icon.setImageResource(R.drawable.item_selected);
            } else {
                holdView.icon.setImageDrawable(null);
            }
            // The listener is attached after setChecked, so restoring the initial state does not
            // add or remove the bean a second time.
            holdView.chechBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    try {
                        if (holdView.chechBox.isChecked()) {
                            holdView.icon.setImageResource(R.drawable.item_selected);
                            mBean.isSelected = true;
                            mList.add(mBean);
                        } else {
                            holdView.icon.setImageDrawable(null);
                            mBean.isSelected = false;
                            // Removes the first matching entry; a bean is added only on an
                            // unchecked-to-checked change, so each appears at most once.
                            mList.remove(mBean);
                        }
                    } catch (Exception e) {
                        //代码运行错误
                        holdView.icon.setImageDrawable(null);
                    }
                }
            });
            return view;
        }

        class HoldView {
            public CheckBox chechBox;
            public DefinedCheckBox skuImg;
            public ImageView icon;
        }
    }

    public void setOnTagSelectCommitListener(OnTagSelectCommitListener listener) {
        onTagSelectCommitListener = listener;
    }

    /**
     * When no listener is registered, confirm only dismisses the popup.
     */
    OnTagSelectCommitListener onTagSelectCommitListener;

    public interface OnTagSelectCommitListener {
        /**
         * tag is the index chosen from the title, 0 to 2.
         */
        void ontagCommit(int tag, List<ReportSearchInfoSelectItemBean> list);
    }
}
