/*
 * Shows a popup over a dimmed background as soon as it is constructed, listing supply beans with
 * checkboxes so the user can pick several and pass them back to the calling search activity. The
 * selection is kept twice: in each bean's isSelected flag and in the shared list mList, which the
 * row adapter, the checkbox listeners and both select-all controls all edit. The confirm button
 * hands mList to handlePopupWindowDeal and closes the popup, and closing restores full window
 * alpha and removes the dim flag. getSelectedShop reads the same list.
 */
package com.tortarel.JustErp.app.mobile.page.report.adapter;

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
import com.tortarel.JustErp.app.mobile.page.report.activity.ReportFormKXSeachActivity;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportFromsSupplyBean;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class ReportFormSelectItemKXPopupView {
    private ReportFormKXSeachActivity mActivity;
    private WindowManager.LayoutParams lp;
    private ListView mOrderinfo_popview_lv;
    private LinearLayout selectAllBtn;
    /**
     * Shared by the two select-all controls; each click flips it, then every bean and mList are
     * set to match.
     */
    private boolean isSelectAllFlag = false;
    private ImageView selectImg;
    private TextView mOrderinfo_popview_sure;
    private TextView mOrderinfo_popview_canlce;
    /**
     * Beans currently chosen; filled by row binding, checkbox changes and the select-all controls,
     * and passed to the activity on confirm.
     */
    private List<ReportFromsSupplyBean> mList = new ArrayList<>();
    private SimpleListAdapter mAdapter;

    public ReportFormSelectItemKXPopupView(final Context context, final String typeName, final List<ReportFromsSupplyBean> mdata) {
        // The context must be a ReportFormKXSeachActivity, since both the window dimming and the
        // confirm callback use it.
        this.mActivity = (ReportFormKXSeachActivity) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View popView = inflater.inflate(R.layout.view_popupwindow_ordersearch_selectshop, null);
        final PopupWindow popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp = mActivity.getWindow().getAttributes();
        // Sets the activity window alpha to 0.4 and adds dim-behind; the dismiss listener below
        // undoes both the alpha and the flag.
        lp.alpha = 0.4f;
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mActivity.getWindow().setAttributes(lp);

        popWindow.setTouchable(true);
        popWindow.setFocusable(true);
        // Outside touch together with a background drawable lets a tap outside the popup dismiss
        // it.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        int x = 0;
        // The popup sits 113 dp below the top plus the status bar height: for example, if dip2px
        // gives 226 px and the status bar is 48 px, y is 274.
        int y = DisplayUtil.dip2px(context, 113) + getActionBarHeight(context);
        popWindow.showAtLocation(popView, Gravity.TOP, x, y);
        popWindow.update();
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mActivity.getWindow().setAttributes(lp);
            }
        });

        selectAllBtn = (LinearLayout) popView.findViewById(R.id.ordersearch_popview_selectAll);
        mOrderinfo_popview_lv = (ListView) popView
                .findViewById(R.id.ordersearch_popview_lv);
        mOrderinfo_popview_sure = (TextView) popView
                .findViewById(R.id.ordersearch_popview_sure);
        mOrderinfo_popview_canlce = (TextView) popView
                .findViewById(R.id.ordersearch_popview_cancle);
        selectImg = (ImageView) popView
                .findViewById(R.id.ordersearch_popview_select_img);
        mAdapter = new SimpleListAdapter(context, mdata);
        mOrderinfo_popview_lv.setAdapter(mAdapter);

        mOrderinfo_popview_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.handlePopupWindowDeal(mList);
                popWindow.dismiss();
            }
        });
        // The cancel text view is reused as a select-all toggle; each click switches its label
        // between the select-all and select-none text.
        mOrderinfo_popview_canlce.setText("全选");
        mOrderinfo_popview_canlce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSelectAllFlag) {
                    mOrderinfo_popview_canlce.setText("全选");
                    isSelectAllFlag = false;
                } else {
                    mOrderinfo_popview_canlce.setText("全不选");
                    isSelectAllFlag = true;
                }

                // mList is rebuilt from scratch: it is emptied and, when selecting all, filled
                // with every bean in mdata.
                mList.clear();
                if (isSelectAllFlag) {
                    mList.addAll(mdata);
                }

                for (ReportFromsSupplyBean mBean : mdata) {

                    if (isSelectAllFlag) {
                        mBean.isSelected = true;
                    } else {
                        mBean.isSelected = false;
                    }
                }
                // Rebinding runs getView again, which adds each selected bean to mList unless it
                // is already there.
                mAdapter.changeDataList(mdata);
            }
        });

        // The select-all layout may be absent from the inflated view, so its listener is attached
        // only when it is found; this control swaps the status icon instead of a label.
        if (selectAllBtn != null) {
            selectAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelectAllFlag) {
                        selectImg.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ico_status_cancel));
                        isSelectAllFlag = false;
                    } else {
                        selectImg.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ico_status_ok));
                        isSelectAllFlag = true;
                    }

                    for (ReportFromsSupplyBean mBean : mdata) {
                        if (isSelectAllFlag) {
                            mBean.isSelected = true;
                            // Guarded by contains so that beans already in mList are not added
                            // twice; deselecting instead empties mList on each pass of the loop.
                            if (!mList.contains(mBean)) mList.add(mBean);
                        } else {
                            mBean.isSelected = false;
                            mList.clear();
                        }
                    }
                    // Both select-all paths redraw the list after changing the flags, so the rows
                    // show the new checked state.
                    mAdapter.changeDataList(mdata);
                }
            });
        }
    }

    //获取状态栏高度
    private int getActionBarHeight(final Context context) {
        //获取status_bar_height资源的ID
        int identifier = 0;
        try {
            // Looks up the platform's status_bar_height dimension by name; a missing resource or
            // any exception gives 0, so the popup offset then uses only the dp part.
            identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0) {
                return context.getResources().getDimensionPixelSize(identifier);
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Inflates a new row on every call. Binding a row whose bean is selected adds that bean to
     * the outer mList if it is not already there.
     */
    class SimpleListAdapter extends BaseAdapter {
        private Context mContext;
        private List<ReportFromsSupplyBean> mData;

        /**
         * Holds the same list object as the outer mdata, so flag changes made by the outer
         * listeners show on the next redraw.
         */
        public SimpleListAdapter(Context mContext, List<ReportFromsSupplyBean> mData) {
            this.mContext = mContext;
            this.mData = mData;

        }

        public void changeDataList(List<ReportFromsSupplyBean> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View contentView;
            // A new row and HoldView are built on every call and convertView is ignored, so no
            // listener from an earlier row is carried over.
            final HoldView holdView = new HoldView();
            contentView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_ordercenter_popwindow, null);
            final ReportFromsSupplyBean mBean = mData.get(position);
            holdView.chechBox = (CheckBox) contentView.findViewById(R.id.view_checkbox);
            holdView.icon = (ImageView) contentView.findViewById(R.id.view_image);

            holdView.chechBox.setText(mBean.name);
            // setChecked runs before the listener is attached, so binding a row does not add or
            // remove beans through the listener.
            holdView.chechBox.setChecked(mBean.isSelected);

            if (mBean.isSelected) {
                holdView.icon.setImageResource(R.drawable.item_selected);
                // Binding re-syncs mList from the flags, so a bean flagged as selected is in mList
                // once its row has been shown.
                if (!mList.contains(mBean)) mList.add(mBean);
            } else {
                holdView.icon.setImageDrawable(null);
            }


            holdView.chechBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView,
                                boolean isChecked) {
                            try {
                                // Checking adds the bean to mList and sets its flag; unchecking
                                // clears the flag and removes the bean. Any exception only clears
                                // the icon.
                                if (holdView.chechBox
                                        .isChecked()) {
                                    holdView.icon
                                            .setImageResource(R.drawable.item_selected);
                                    mBean.isSelected = true;
                                    mList.add(mBean);
                                } else {
                                    holdView.icon
                                            .setImageDrawable(null);
                                    mBean.isSelected = false;
                                    mList.remove(mBean);
                                }
                            } catch (Exception e) {
                                holdView.icon.setImageDrawable(null);
                            }

                        }
                    });

            return contentView;
        }

        class HoldView {
            public CheckBox chechBox;
            public ImageView icon;
            public DefinedCheckBox skuImg;
        }

    }

    /**
     * Returns null rather than an empty list when nothing is chosen; a non-empty result is the
     * mList object itself.
     */
    public List<ReportFromsSupplyBean> getSelectedShop() {
        if (mList != null && mList.size() > 0) {
            return mList;
        } else {
            return null;
        }
    }
}
