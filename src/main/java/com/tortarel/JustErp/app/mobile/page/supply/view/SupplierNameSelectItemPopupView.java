/*
 * Shows a popup where the user picks suppliers from a server-loaded list, narrows it by keyword,
 * supplier group or a stock-out toggle, and confirms the picks back to the host activity. The
 * constructor builds, shows and wires the popup in one step and starts the group request. Data
 * moves from getSupplierList into mSupplierList, then doFilterStockOut copies it into
 * mSupplierFilterList, which the adapter displays. Checkbox changes set each bean's isSelected and
 * add it to or remove it from mSelectedSet. The set outlives reloads, and after each load the
 * flags are rebuilt from it, so picks carry across searches and group changes.
 */
package com.tortarel.JustErp.app.mobile.page.supply.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.DefinedCheckBox;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseRecommendSeachActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseSearchActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseSuggestSeachActivity;
import com.tortarel.JustErp.app.mobile.page.supply.bean.SupplierResponseBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as the pull-to-refresh listener and the group radio listener, so refresh, load-more and
 * group switches all go through getSupplierList.
 */
public class SupplierNameSelectItemPopupView implements PullToRefreshLayout.OnRefreshListener, RadioGroup.OnCheckedChangeListener {

    private PullToRefreshLayout mRefresh_view;
    private ListView mOrderinfo_popview_lv;
    private TextView mOrderinfo_popview_sure, mOrderinfo_popview_canlce, mTvStockOut;
    private ImageView selectImg;
    private LinearLayout selectAllBtn;
    private MobileBaseActivity mActivity;

    //搜索
    private EditText searchEdit;
    private String searchKey = "";
    private ImageView serchImg;
    private PurchaseRecommendSeachActivity recommendActivity;
    private PurchaseSearchActivity searchActivity;
    private PurchaseSuggestSeachActivity suggestSeachActivity;
    private SimpleListAdapter mAdapter;
    private boolean isSelectAllFlag = false;
    /**
     * Holds every bean loaded so far for the current search and group; mSupplierFilterList is the
     * displayed subset and is rebuilt from this list.
     */
    private List<SupplierResponseBean> mSupplierList = new LinkedList<SupplierResponseBean>();
    private List<SupplierResponseBean> mSupplierFilterList = new LinkedList<>();
    /**
     * Chosen suppliers across reloads and filters, matched by the bean's equals and hashCode; this
     * same set object is what confirm hands out.
     */
    private final HashSet<SupplierResponseBean> mSelectedSet = new HashSet<>();
    private OnSelectListener mOnSelectListener;
    private boolean isShowStockOut;
    private boolean isSimple = true;
    //刷新相关变量
    private int pageIndex = 1, pageSize = 9999;
    private boolean isRefreshing = false, isLoadingMore = false;
    private WindowManager.LayoutParams lp;
    //供应商分组按钮
    private RadioGroup btnGroup;
    private HorizontalScrollView scrollView;
    //供应商分组
    private String type = "";

    /**
     * Builds and shows the popup at once, so callers configure it afterwards through
     * setSupplierIdArray and setOnSelectListener.
     */
    public SupplierNameSelectItemPopupView(final Context context, String title, final List<SupplierResponseBean> supplierList) {
        mActivity = (MobileBaseActivity) context;

        String name = context.getClass().getName();
        // The host is told apart by a substring of its full class name; since that name starts
        // with the package, a real match is never at index 0.
        if (name.indexOf("RecommendSeach") > 0) {
            recommendActivity = (PurchaseRecommendSeachActivity) mActivity;
        } else if (name.contains("PurchaseSearchActivity")) {
            searchActivity = (PurchaseSearchActivity) mActivity;
        } else if (name.contains("PurchaseSuggestSeachActivity")) {
            suggestSeachActivity = (PurchaseSuggestSeachActivity) mActivity;
        }

        this.mSupplierList.clear();
        // Copies the caller's list, so later clears and appends never touch the caller's own list.
        this.mSupplierList.addAll(supplierList);

        // The stored stock-out preference only applies when the host is the recommend activity;
        // for any other host the filter stays off.
        isShowStockOut = JustSP.get().getBoolean("key_supplier_list_show_stock_out") && recommendActivity != null;
        // Runs before the adapter is built, so the first draw already shows the filtered list.
        doFilterStockOut();

        View view = LayoutInflater.from(context).inflate(R.layout.view_popupwindow_selectsupplier_list, null);
        final PopupWindow popWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        lp = mActivity.getWindow().getAttributes();
        // Dims the host window behind the popup; the dismiss listener restores alpha 1 and clears
        // the dim flag.
        lp.alpha = 0.4f;
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mActivity.getWindow().setAttributes(lp);

        popWindow.setTouchable(true);
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        // Places the popup 50dp below the status bar, whose height comes from getActionBarHeight.
        popWindow.showAtLocation(view, Gravity.TOP, 0, DisplayUtil.dip2px(context, 50) + getActionBarHeight(context));
        popWindow.update();
        //监听是否关闭
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mActivity.getWindow().setAttributes(lp);
            }
        });
        mRefresh_view = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
        mRefresh_view.setOnRefreshListener(this);

        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        // The popup itself is WRAP_CONTENT, so the list gets a fixed height: the screen height
        // minus 216dp minus the status bar.
        int height = dm.heightPixels - DisplayUtil.dip2px(context, 216) - getActionBarHeight(context);
        mRefresh_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        selectAllBtn = (LinearLayout) view.findViewById(R.id.ordersearch_popview_selectAll);
        mOrderinfo_popview_lv = (ListView) view.findViewById(R.id.ordersearch_popview_lv);
        mOrderinfo_popview_sure = (TextView) view.findViewById(R.id.ordersearch_popview_sure);
        mOrderinfo_popview_canlce = (TextView) view.findViewById(R.id.ordersearch_popview_cancle);
        selectImg = (ImageView) view.findViewById(R.id.ordersearch_popview_select_img);

        mTvStockOut = (TextView) view.findViewById(R.id.tv_stock_out);
        mTvStockOut.setVisibility(recommendActivity == null ? View.GONE : View.VISIBLE);
        mTvStockOut.setSelected(isShowStockOut);

        // The adapter keeps a reference to mSupplierFilterList itself, so later refilters of that
        // list show up once the adapter is notified.
        mAdapter = new SimpleListAdapter(context, mSupplierFilterList, new SimpleListAdapter.ItemSelectedListener() {
            @Override
            public void onItemSelected(SupplierResponseBean mBean) {
                // The adapter sets mBean.isSelected before calling this, so the select-all check
                // sees the new state even though the set is updated afterwards.
                checkIsSelectAll();
                if (mBean.isSelected) {
                    mSelectedSet.add(mBean);
                } else {
                    mSelectedSet.remove(mBean);
                }
            }
        });
        mOrderinfo_popview_lv.setAdapter(mAdapter);

        mOrderinfo_popview_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the recommend or search host gets the set here; any host can still receive
                // it through the optional OnSelectListener. The live set is passed, not a copy.
                if (recommendActivity != null) {
                    recommendActivity.handlePopupWindow(mSelectedSet);
                } else if (searchActivity != null) {
                    searchActivity.handlePopupWindow(mSelectedSet);
                }
                if (mOnSelectListener != null) {
                    mOnSelectListener.onSelect(mSelectedSet);
                }
                popWindow.dismiss();
            }
        });
        mOrderinfo_popview_canlce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        selectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing shown there is nothing to toggle, and the icon stays as
                // checkIsSelectAll last set it.
                if (mSupplierFilterList == null || mSupplierFilterList.isEmpty()) {
                    return;
                }
                // The toggle follows isSelectAllFlag, which these two methods and checkIsSelectAll set.
                if (isSelectAllFlag) {
                    updateAllUnChoiceState();
                } else {
                    updateAllChoiceState();
                }
                mAdapter.changeDataList(mSupplierFilterList);
            }
        });
        searchEdit = (EditText) view.findViewById(R.id.search_text);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //监听回车事件
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    searchKey = searchEdit.getText().toString();
                    // isRefreshing makes the success callback clear the old list rather than
                    // append to it.
                    isRefreshing = true;
                    pageIndex = 1;
                    getSupplierList();
                }
                return false;
            }
        });
        serchImg = (ImageView) view.findViewById(R.id.iv_search);
        serchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchKey = searchEdit.getText().toString();
                isRefreshing = true;
                pageIndex = 1;
                getSupplierList();
            }
        });

        mTvStockOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowStockOut = !isShowStockOut;
                // Saved under the same key the constructor reads, so the choice holds for the next
                // popup on the recommend page.
                JustSP.get().putBoolean("key_supplier_list_show_stock_out", isShowStockOut);
                mTvStockOut.setSelected(isShowStockOut);

                doFilterStockOut();
                mAdapter.changeDataList(mSupplierFilterList);
                // The visible subset changed, so the select-all icon is recomputed for it.
                checkIsSelectAll();
            }
        });

        btnGroup = (RadioGroup) view.findViewById(R.id.btngroup);
        btnGroup.setOnCheckedChangeListener(this);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.sv);


        // Group buttons are added only when this request returns; until then the radio group shows
        // only what the layout defines.
        getSupplierGroup();
        checkIsSelectAll();
    }

    /**
     * Merges the given picks into mSelectedSet, then marks each displayed bean whose equal is in
     * the set. A null argument leaves the set as it is but still re-derives the flags.
     */
    public void setSupplierIdArray(HashSet<SupplierResponseBean> selectedSet) {
        if (selectedSet != null) {
            this.mSelectedSet.addAll(selectedSet);
        }
        for (SupplierResponseBean bean : mSupplierFilterList) {
            bean.isSelected = mSelectedSet.contains(bean);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.mOnSelectListener = listener;
    }

    /**
     * Affects only the displayed beans; beans hidden by the stock-out filter keep their flag and
     * their place in mSelectedSet.
     */
    private void updateAllChoiceState() {
        selectImg.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ico_statusok_a));
        isSelectAllFlag = true;
        for (SupplierResponseBean mBean : mSupplierFilterList) {
            mBean.isSelected = true;
            mSelectedSet.add(mBean);
        }
    }

    /**
     * Removes only the displayed beans from the set, so picks hidden by the filter survive an
     * unselect-all.
     */
    private void updateAllUnChoiceState() {
        selectImg.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ico_status_cancel));
        isSelectAllFlag = false;
        for (SupplierResponseBean mBean : mSupplierFilterList) {
            mBean.isSelected = false;
            mSelectedSet.remove(mBean);
        }
    }

    //全选按钮的选中状态
    private void checkIsSelectAll() {
        boolean isAll = true;
        // An empty list counts as not all selected, so the icon shows the cancel state.
        if (mSupplierFilterList.isEmpty()) {
            isAll = false;
        } else {
            for (SupplierResponseBean mSupplier : mSupplierFilterList) {
                if (!mSupplier.isSelected) {
                    isAll = false;
                    break;
                }
            }
        }

        isSelectAllFlag = isAll;
        selectImg.setImageDrawable(isAll ? mActivity.getResources().getDrawable(R.drawable.ico_statusok_a) : mActivity.getResources().getDrawable(R.drawable.ico_status_cancel));
    }

    /**
     * @return 状态栏高度
     */
    private int getActionBarHeight(final Context context) {
        // Reads the system status_bar_height dimension and falls back to 0 if it is missing or the
        // lookup throws.
        int height = 0;
        try {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
        }

        return height;
    }

    private void getSupplierList() {
        // The parameters go by position: search key, group type, page index, page size, then a
        // constant false. With pageSize 9999 the first page usually holds the whole result.
        List<Object> list = new LinkedList<>();
        list.add(searchKey);
        list.add(type);
        list.add(pageIndex);
        list.add(pageSize);
        list.add(false);

        JustRequestUtil.post(mActivity, "/mobile/service/scm/supplier.aspx", "GetSuppliersV2", list, new RequestCallBack<ArrayList<SupplierResponseBean>>() {
            @Override
            public void onSuccess(ArrayList<SupplierResponseBean> supplierResponseBeans, String msg) {
                // A refresh replaces the list, while load-more appends to it.
                if (isRefreshing) {
                    mRefresh_view.refreshFinish(0);
                    isRefreshing = false;
                    mSupplierList.clear();
                }
                if (isLoadingMore) {
                    mRefresh_view.loadmoreFinish(0);
                    isLoadingMore = false;
                    // An empty extra page rolls the counter back: pageIndex 1 becomes 2 on
                    // load-more, the result is empty, and it returns to 1, so the next pull asks
                    // for page 2 again.
                    if (supplierResponseBeans.isEmpty()) {
                        pageIndex--;
                    }
                }

                mSupplierList.addAll(supplierResponseBeans);

                // Flags are rebuilt from mSelectedSet because freshly parsed beans arrive
                // unselected.
                for (SupplierResponseBean bean : mSupplierList) {
                    bean.isSelected = mSelectedSet.contains(bean);
                }
                doFilterStockOut();
                mAdapter.changeDataList(mSupplierFilterList);
                checkIsSelectAll();
            }

            @Override
            public void onFailure(int code, String msg) {
                // After a failed refresh the old list stays, because it is only cleared on
                // success.
                if (isRefreshing) {
                    mRefresh_view.refreshFinish(0);
                    isRefreshing = false;
                }
                if (isLoadingMore) {
                    mRefresh_view.loadmoreFinish(0);
                    isLoadingMore = false;
                    // Undoes the increment made in onLoadMore, so the failed page is requested
                    // again next time.
                    pageIndex--;
                }
                DialogJst.showError(mActivity, msg, 2);
            }
        });
    }

    private void doFilterStockOut() {
        // Rebuilt from mSupplierList each time, so turning the toggle off restores every loaded
        // bean.
        mSupplierFilterList.clear();
        if (isShowStockOut) {
            for (SupplierResponseBean bean : mSupplierList) {
                if (bean.stock_out) {
                    mSupplierFilterList.add(bean);
                }
            }
        } else {
            mSupplierFilterList.addAll(mSupplierList);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A pull refresh starts over from page 1 and clears the keyword, but keeps the selected
        // group type.
        isRefreshing = true;
        pageIndex = 1;
        isSimple = true;

        searchKey = "";
        searchEdit.setText("");

        getSupplierList();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isLoadingMore = true;
        // The page is advanced before the request; both callbacks undo it if nothing new arrives.
        pageIndex++;

        getSupplierList();
    }

    //获取供应商分组
    private void getSupplierGroup() {
        LinkedList<Object> param = new LinkedList<>();
        JustRequestUtil.post(mActivity, "/mobile/service/scm/supplier.aspx", "GetGroups", param, new RequestCallBack<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> strings, String msg) {
                // A null or empty reply, or a failure, adds no group buttons.
                if (strings != null && strings.size() > 0) {
                    for (String s : strings) {
                        addBtn(s);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });

    }

    //供应商分组添加子项
    private void addBtn(String s) {
        RadioButton radioButton = (RadioButton) LayoutInflater.from(mActivity).inflate(R.layout.mobile_radiobutton, null);
        radioButton.setText(s);
        btnGroup.addView(radioButton);
    }

    //切换供应商分组后刷新列表
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The group name is read from the button's label, so the label text is what the server
        // receives as the type.
        RadioButton radioButton = (RadioButton) btnGroup.findViewById(checkedId);
        type = radioButton.getText().toString();
        // The label 全部 is sent as an empty type, so the request has no group filter.
        if (type.equalsIgnoreCase("全部")) {
            type = "";
        }
        // Centres the chosen button in the strip. With left 600, strip width 1080 and button width
        // 200, scrollX is 600 - 540 + 100 = 160.
        int scrollX = radioButton.getLeft() - scrollView.getWidth() / 2 + radioButton.getWidth() / 2;
        scrollView.smoothScrollTo(scrollX, 0);
        // A group switch always reloads from page 1 and replaces the list; the keyword stays in
        // effect.
        pageIndex = 1;
        isRefreshing = true;
        getSupplierList();
    }

    static class SimpleListAdapter extends BaseAdapter {
        private Context mContext;
        private List<SupplierResponseBean> mData;
        private ItemSelectedListener mListener;

        public SimpleListAdapter(Context context, List<SupplierResponseBean> data, ItemSelectedListener listener) {
            this.mContext = context;
            this.mData = data;
            this.mListener = listener;
        }

        public void changeDataList(List<SupplierResponseBean> data) {
            // Callers pass mSupplierFilterList, the list the adapter already holds, so in practice
            // this mostly triggers a redraw.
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
            // The ID is the position, so IDs shift whenever the filter changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so each
            // listener belongs to exactly one row and its bean.
            final HoldView holdView = new HoldView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_supplier_popwindow, null);

            final SupplierResponseBean mBean = mData.get(position);
            holdView.chechBox = (CheckBox) convertView.findViewById(R.id.view_checkbox);
            holdView.icon = (ImageView) convertView.findViewById(R.id.view_image);
            holdView.chechBox.setText(mBean.name);
            // The checked state is set before any listener is attached, so drawing a row never
            // reports a selection.
            holdView.chechBox.setChecked(mBean.isSelected);

            if (mBean.isSelected) {
                holdView.icon.setImageResource(R.drawable.item_selected);
            } else {
                holdView.icon.setImageDrawable(null);
            }
            holdView.chechBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // Reads the checkbox rather than isChecked. On a fresh row the two agree.
                        if (holdView.chechBox.isChecked()) {
                            holdView.icon.setImageResource(R.drawable.item_selected);
                            mBean.isSelected = true;
                        } else {
                            holdView.icon.setImageDrawable(null);
                            mBean.isSelected = false;
                        }
                        // The outer class uses this callback to sync mSelectedSet and the
                        // select-all icon.
                        if (mListener != null) {
                            mListener.onItemSelected(mBean);
                        }
                    } catch (Exception e) {
                        // If anything in the update throws, the row just drops its selected icon.
                        holdView.icon.setImageDrawable(null);
                    }
                }
            });
            return convertView;
        }


        interface ItemSelectedListener {
            void onItemSelected(SupplierResponseBean bean);
        }

        class HoldView {
            public CheckBox chechBox;
            public ImageView icon;
            public DefinedCheckBox skuImg;
        }
    }

    /**
     * Receives the live mSelectedSet at confirm time, just before the popup is dismissed.
     */
    public interface OnSelectListener {
        public void onSelect(HashSet<SupplierResponseBean> selectedSet);
    }
}
