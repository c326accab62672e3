/*
 * Shows a paged, pull-to-refresh list of per-supplier purchase summaries fetched from the server,
 * and lets the user register a quantity and amount against a supplier by tapping its row. One
 * RequestModel holds the page and the filter (supplier, sort field, sort direction). The search
 * box, the scanner, the sort popup, the quick-search popup and pull-down refresh all change that
 * model. They then call loadDate(getParamsList()), which serializes the model, posts it, and
 * passes the parsed rows to notyfiDataChanged, which fills beanList for the adapter. pageIndex is
 * the shared paging state: resets set it to 1, load-more increments it, and a failed or empty
 * load-more puts it back.
 */
package com.tortarel.JustErp.app.wms.erp.quicksale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.QuickSale.ReceiveGoodModel;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.StatusBarUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MBaseAdapter;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ErpReceiveGoodsActivity extends ErpBaseActivity implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Rows currently on screen; a first-page result replaces them, a later page is appended, and
     * the adapter reads this list directly.
     */
    protected ArrayList<ReceiveGoodModel> beanList = new ArrayList<>();
    protected ListAdapter mAdapter;
    private View footView;
    private LinearLayout handleLayout;
    /**
     * One-based page to fetch next; getParamsList copies it into requestModel just before each
     * post.
     */
    public int pageIndex = 1;
    /**
     * Copied into requestModel only when the model is first created; any page returning fewer rows
     * than this is treated as the last one.
     */
    public int pageSize = 20;
    /**
     * Builder for the edit dialog; replaced on every row tap and cleared when the dialog is
     * confirmed.
     */
    private AlertDialog.Builder adb;

    private PullToRefreshLayout mRefresh_view;

    private EditText searchEdit;
    private ImageView scanImg;

    private ImageView sortImg;
    private TextView sortText;
    private ImageView quickSearchImg;
    private TextView quickSearchText;
    private LinearLayout sortLayout;
    private LinearLayout quickSearchLayout;

    protected ListView mListView;
    private View mEmptyView;
    private OrderWindow orderWindow;
    private MPopWindow quickSearchWindow;
    private RadioButton showUsedBtn;
    private RadioButton showAllBtn;

    private boolean isRefresh = false;
    /**
     * Single request object reused for every load; sort, supplier and page are changed in place
     * and serialized again before each post, so filters persist between loads until a reset clears
     * them.
     */
    private RequestModel requestModel;
    /**
     * Reused argument list; getParamsList clears and refills it, so it always holds exactly one
     * JSON string.
     */
    private List list;

    /**
     * Callback from OrderWindow; type is the column tag or an empty string for the default sort,
     * and index is 0 for default, 1 for ascending, 2 for descending.
     */
    public interface OnSortSelectListener {
        void onSortSelect(String orderTipText, String type, int index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_receive_goods);
        // initView must run first because the first load's callback uses the list, the refresh
        // layout and the footer that it creates.
        initView();
        initData();
    }

    private void initView() {
        searchEdit = findViewById(R.id.ed_input);
        scanImg = findViewById(R.id.iv_scan);
        handleLayout = findViewById(R.id.layout_handle);
        sortLayout = findViewById(R.id.layout_order);
        sortImg = findViewById(R.id.iv_sort);
        sortText = findViewById(R.id.tv_sort);
        quickSearchText = findViewById(R.id.tv_quick_search);
        quickSearchImg = findViewById(R.id.iv_quicksearch);
        quickSearchLayout = findViewById(R.id.layout_quicksearch);

        mListView = findViewById(R.id.listview);
        mRefresh_view = findViewById(R.id.refresh_view);
        mRefresh_view.setOnRefreshListener(this);
        mEmptyView = findViewById(R.id.layout_empty);

        // The footer stays invisible until a short page marks the end of the data.
        footView = getLayoutInflater().inflate(R.layout.layout_footview, null);
        mListView.addFooterView(footView);
        mListView.setDividerHeight(6);
        footView.setVisibility(View.INVISIBLE);

        mAdapter = new ListAdapter(this);
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
        initListener();
        setTitle("拿货登记");
        // Keeps only the newly inserted text when more than one character arrives in a single
        // change, e.g. old "12" becoming "12345" inserts "345", so the "12" prefix is deleted and
        // "345" remains; a single typed character is left alone.
        searchEdit.addTextChangedListener(new TextWatcher() {
            String beforeTxt = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeTxt = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean canChange = s.toString().startsWith(beforeTxt);
                if (canChange) {
                    String inputString = s.toString().substring(beforeTxt.length(), s.toString().length());
                    if (inputString.length() > 1) {
                        // The deletion re-enters this watcher, where the new text no longer starts
                        // with the saved text and falls through to the else branch.
                        s.delete(0, beforeTxt.length());
                    }
                } else if (!ErpReceiveGoodsActivity.this.searchEdit.getText().toString().equals(s.toString())) {
                    ErpReceiveGoodsActivity.this.searchEdit.setText(s.toString());
                }
            }
        });
        // Returning true consumes every editor action, and only an enter key starts a search with
        // all spaces removed.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    doInputSearch(v.getText().toString().replace(" ", ""));
                }
                return true;
            }
        });
    }

    private void initData() {
        initRequestParams();
        // First load: page 1, no supplier filter, no sort.
        loadDate(getParamsList());
    }

    private void initListener() {
        scanImg.setOnClickListener(onClickListener);
        sortLayout.setOnClickListener(onClickListener);
        quickSearchLayout.setOnClickListener(onClickListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row is clickable too, and its position equals beanList.size() (20
                // with 20 rows), so this bound ignores footer taps.
                if (beanList.size() > 0 && beanList.size() > position) {
                    showAddSkuDialog(beanList.get(position));
                }
            }
        });
    }

    /**
     * One handler for the header views, told apart by view identity.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == sortLayout) {
                showOrderWindow();
            } else if (v == quickSearchLayout) {
                showQuickSearchWindow();
            } else if (v == scanImg) {
                Intent intent = new Intent(ErpReceiveGoodsActivity.this, CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                // Request code 0 is matched in onActivityResult, which searches the scanned text.
                startActivityForResult(intent, 0);// 二维码

            }
        }
    };

    /**
     * Clears the sort, sets the header label to the chosen radio button, and reloads; the filter
     * fields are not changed here, so the request keeps its supplier filter with the sort emptied.
     */
    View.OnClickListener quickSeachListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            quickSearchWindow.dismiss();
            // resetSortWindow also sets pageIndex to 1, so the reload replaces the list instead of
            // appending.
            resetSortWindow();
            if (v.getId() == R.id.btn_showused) {
                quickSearchText.setText("只显示有需求的供应商");
            } else {
                quickSearchText.setText("显示所有供应商");
            }
            quickSearchImg.setImageResource(R.drawable.arrow_todown_blue);
            quickSearchText.setSelected(true);
            // An empty highlight makes rows fall back to the default colouring in bindView.
            mAdapter.setLightStr("");
            loadDate(getParamsList());
        }
    };

    /**
     * Clears the search text, supplier filter, highlight, sort and quick-search state and returns
     * to page 1; the existing requestModel is kept, only its fields are reset.
     */
    private void resetAll() {
        searchEdit.setText("");
        requestModel.filter.Supplier = "";
        mAdapter.setLightStr("");
        // With the model already created, this only resets pageIndex; the filter object is not
        // rebuilt.
        initRequestParams();
        resetQuickSearch();
        resetSortWindow();
    }


    /**
     * Produces the single positional argument for GetPurchaseSumList: the whole RequestModel as
     * JSON, for example a page of {pageIndex 2, pageSize 20} plus the filter fields. The same list
     * instance is returned every time, so a later call overwrites what an earlier caller holds.
     */
    public List getParamsList() {
        requestModel.page.pageIndex = pageIndex;
        if (list == null) {
            list = new ArrayList();
        } else {
            list.clear();
        }
        list.add(JSONObject.toJSONString(requestModel));
        return list;
    }

    public ArrayList doHandleDataResult(JSONObject data) {
        data.getString("viewCostPrice");
        // Rows are read from the "data" field of the response object, which holds a JSON array
        // string.
        ArrayList<ReceiveGoodModel> infos = (ArrayList<ReceiveGoodModel>) JSONObject.parseArray(data.getString("data"), ReceiveGoodModel.class);
        return infos;
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down discards the search, sort and quick-search choice and fetches page 1
        // unfiltered.
        isRefresh = true;
        resetAll();
        footView.setVisibility(View.INVISIBLE);
        loadDate(getParamsList());
    }

    /**
     * Returns paging to page 1 and creates the model only once, so filters set earlier survive
     * this call.
     */
    public void initRequestParams() {
        pageIndex = 1;
        if (requestModel == null) {
            requestModel = new RequestModel();
            requestModel.page.pageSize = pageSize;
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page is advanced before the params are built; loadDate and notyfiDataChanged step it
        // back if that page fails or comes back empty, so the next pull asks for the same page
        // again.
        pageIndex++;
        loadDate(getParamsList());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing to do when the scanner closed without returning data.
        if (data == null)
            return;
        // Only results from the scanner request with result code 7 are searched; the scanned text
        // comes in the "text" extra.
        if (requestCode == 0 && resultCode == 7) {
            String sn_sku = data.getStringExtra("text");
            doInputSearch(sn_sku);
        }
    }

    private void doInputSearch(String inputString) {
        isRefresh = true;
        // resetAll empties the field and the filter first, so the watcher sees the new text as an
        // insertion after an empty prefix and keeps it whole.
        resetAll();
        searchEdit.setText(inputString);
        // The same string is used as the server-side supplier filter.
        requestModel.filter.Supplier = inputString;
        loadDate(getParamsList());
    }


    /**
     * The popup is created on first use and then reused, keeping its checked box between openings.
     */
    private void showOrderWindow() {
        if (orderWindow == null) {
            int location[] = new int[2];
            mListView.getLocationInWindow(location);
            View popView = getLayoutInflater().inflate(R.layout.popu_order_receivegoods, null);
            orderWindow = new OrderWindow(popView, this);
            orderWindow.setAlpha(1f);
            // Fills the screen below the header bar, e.g. a 1920 screen height minus a handle top
            // of 150, a sort bottom of 120 and a status bar of 60 gives 1590.
            orderWindow.getPopupWindow().setHeight(ScreenUtil.getInstance(this).getScreenHeight() - handleLayout.getTop() - sortLayout.getBottom() - StatusBarUtil.getStatusBarHeight(this));
            orderWindow.setOnSortSelectListener(new OnSortSelectListener() {
                @Override
                public void onSortSelect(String orderTipText, String type, int pos) {
                    orderWindow.dismiss();
                    sortText.setText(orderTipText);
                    // Choosing a sort clears the quick-search state and sets pageIndex to 1, so
                    // the sorted result replaces the list.
                    resetQuickSearch();
                    // type is the column's tag, "supplier_code" or "supplier_group", or empty for
                    // the default sort.
                    requestModel.filter.OrderFld=type;
                    if (pos == 0) {
                        sortImg.setImageResource(R.drawable.arrow_todown_gray);
                        sortText.setSelected(false);
                        requestModel.filter.OrderType="";
                    }else if(pos==1){
                        sortText.setSelected(true);
                        sortImg.setImageResource(R.drawable.arrow_toup_blue);
                        requestModel.filter.OrderType="asc";
                    }else if(pos==2){
                        sortText.setSelected(true);
                        sortImg.setImageResource(R.drawable.arrow_todown_blue);
                        requestModel.filter.OrderType="desc";
                    }
                    // The column label becomes the highlight, which bindView matches against each
                    // row view's tag.
                    mAdapter.setLightStr(orderTipText);
                    loadDate(getParamsList());
                }
            });
        }
        orderWindow.showAsDropDown(handleLayout);
    }


    /**
     * Clears both sort fields and returns the popup to its default box; the popup is skipped when
     * it has not been created yet.
     */
    private void resetSortWindow() {
        pageIndex = 1;
        requestModel.filter.OrderFld = "";
        requestModel.filter.OrderType = "";
        if (orderWindow != null) {
            orderWindow.reset();
        }
        sortImg.setImageResource(R.drawable.arrow_todown_gray);
        sortText.setSelected(false);
        sortText.setText("默认排序");
    }


    /**
     * Builds a fresh dialog for each tap, with the supplier name as its title or the fallback text
     * when the name is empty.
     */
    public void showAddSkuDialog(final ReceiveGoodModel info) {
        adb = new AlertDialog.Builder(this);
        adb.setTitle(StringUtil.isEmpty(info.supplier_name) ? "未知" : info.supplier_name);
        View layout = getLayoutInflater().inflate(R.layout.dialog_update_receivegood, null);
        final EditText priceEdit = layout.findViewById(R.id.item_purchased_amount);
        priceEdit.addTextChangedListener(new FloatTextWatcher(12, 4));
        final EditText qtyEdit = layout.findViewById(R.id.item_purchased_qty);
        qtyEdit.setEnabled(true);
        adb.setView(layout);
        adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The keyboard is hidden before the dialog goes away.
                hideInputSoft(priceEdit);
                hideInputSoft(qtyEdit);
                dialog.cancel();
                adb = null;
                String qtyStr;
                String amount;
                try {
                    amount = priceEdit.getText().toString();
                    qtyStr = qtyEdit.getText().toString();
                    // Both fields must be filled in; if either is empty, only a toast is shown and
                    // no request is sent.
                    if (StringUtil.isEmpty(qtyStr) || StringUtil.isEmpty(amount)) {
                        ToastUtil.getInstance().showToast("数量不能为空");
                    } else {
                        // Quantity and amount are sent as the strings typed, without parsing here.
                        jsAmount(info, qtyStr, amount);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                playEnd();
            }
        });
        adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                hideInputSoft(priceEdit);
                hideInputSoft(qtyEdit);
                dialog.cancel();

            }
        });
        adb.setCancelable(true);
        adb.show();
    }

    /**
     * Posts the supplier id, quantity and amount, in that order, as the positional arguments of
     * AddPurchaseRecord.
     */
    private void jsAmount(final ReceiveGoodModel info, String qty, String amount) {
        List<Object> list = new ArrayList<>();
        list.add(info.supplier_id);
        list.add(qty);
        list.add(amount);
        JustRequestUtil.post(this, "/mobile/service/scm/purchase.aspx", "AddPurchaseRecord", list, false, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String file) {
                // Only a body equal to "true", ignoring case, counts as saved. It triggers a
                // reload from the first page with the current request parameters.
                if (data.equalsIgnoreCase("true")) {
                    pageIndex = 1;
                    loadDate(getParamsList());
                } else {
                    DialogJst.showError(mBaseActivity, "修改失败:" + file, 1);
                }
            }

            @Override
            public void onFailure(final int errorCode, final String message) {
                // Transport or server failures show the returned message in an error dialog.
                DialogJst.showError(mBaseActivity, "修改失败:" + message, 1);
            }
        });
    }

    /**
     * Built on first use like the sort popup, with the same height rule; both radio buttons share
     * quickSeachListener.
     */
    private void showQuickSearchWindow() {
        if (quickSearchWindow == null) {
            int location[] = new int[2];
            mListView.getLocationInWindow(location);
            View popView = getLayoutInflater().inflate(R.layout.popu_quicksearch_receivegoods, null);
            quickSearchWindow = new MPopWindow(popView, this);
            quickSearchWindow.setAlpha(1f);
            quickSearchWindow.getPopupWindow().setHeight(ScreenUtil.getInstance(this).getScreenHeight() - handleLayout.getTop() - sortLayout.getBottom() - StatusBarUtil.getStatusBarHeight(this));
            showUsedBtn = popView.findViewById(R.id.btn_showused);
            showAllBtn = popView.findViewById(R.id.btn_showall);
            showUsedBtn.setOnClickListener(quickSeachListener);
            showAllBtn.setOnClickListener(quickSeachListener);
            ViewUtil.setRightBtnImg(showUsedBtn, 0, 0, 20, 15);
            ViewUtil.setRightBtnImg(showAllBtn, 0, 0, 20, 15);
        }
        quickSearchWindow.showAsDropDown(handleLayout);
    }

    /**
     * The radio buttons are reset only after the quick-search popup has been created. The label
     * and arrow are reset in every case. The supplier search is left as typed.
     */
    private void resetQuickSearch() {
        // Back to page 1, so the next load replaces the list.
        pageIndex = 1;
        if (quickSearchWindow != null) {
            showUsedBtn.setChecked(false);
            showAllBtn.setChecked(false);
        }
        quickSearchText.setSelected(false);
        quickSearchImg.setImageResource(R.drawable.arrow_todown_gray);
        quickSearchText.setText("快捷查询");
    }

    /**
     * 加载数据
     */
    public void loadDate(List<Object> list) {
        if (list == null) {
            return;
        }
        WMSHttpUtil.postObject("/mobile/service/scm/purchase.aspx", "GetPurchaseSumList", list, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo info = (AjaxInfo) msg.obj;
                    if (info.IsSuccess) {
                        JSONObject data = (JSONObject) info.Obj;
                        notyfiDataChanged(doHandleDataResult(data));
                    } else {
                        DialogJst.showError(ErpReceiveGoodsActivity.this, info.ErrorMsg, 3);
                        // A failed load-more rolls paging back, e.g. page 3 failing returns
                        // pageIndex to 2, so the next pull requests page 3 again.
                        if (pageIndex==1){
                            showEmptyView();
                            mRefresh_view.refreshFinish(0);
                        }else {
                            mRefresh_view.loadmoreFinish(0);
                            pageIndex--;
                        }

                    }
                } catch (Exception e) {
                    DialogJst.showError(ErpReceiveGoodsActivity.this, e, 4);
                    if(pageIndex==1){
                        mRefresh_view.refreshFinish(0);
                    }else {
                        mRefresh_view.loadmoreFinish(0);
                        pageIndex--;
                    }
                }
            }
        });
    }

    /**
     * Merges a result according to pageIndex. With pageSize 20: page 1 with 20 rows keeps
     * load-more enabled; page 2 with 7 rows brings the list to 27, shows the footer and disables
     * load-more; page 2 with 0 rows shows a toast and steps pageIndex back to 1 with the list
     * untouched.
     */
    private void notyfiDataChanged(ArrayList<ReceiveGoodModel> infos) {
        if (pageIndex == 1) {
            if (footView != null && footView.getVisibility() == View.VISIBLE) {
                footView.setVisibility(View.INVISIBLE);
            }
            beanList.clear();
            mRefresh_view.refreshFinish(0);
            // Every first-page result enables load-more again, undoing an earlier setEndLoad.
            mRefresh_view.setCanLoadMore(true);
            if (infos == null || infos.isEmpty()) {
                showEmptyView();
                showToast("未找到相关数据");
                if (null != mAdapter) {
                    // The adapter still gets the cleared list so stale rows disappear.
                    mAdapter.changeData(beanList);
                }
                return;
            } else {
                if (mEmptyView.getVisibility() == View.VISIBLE) {
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        } else {
            mRefresh_view.loadmoreFinish(0);
            if (infos.isEmpty()) {
                showToast("已经没有更多数据");
                pageIndex--;
                return;
            }
        }
        // A short page, including a short first page, marks the end of the data.
        if (infos.size() < pageSize) {
            setEndLoad();
        }
        beanList.addAll(infos);
        if (null != mAdapter) {
            mAdapter.changeData(beanList);
        }
    }

    /**
     * The empty layout appears only while needShowEmptyView is true.
     */
    private void showEmptyView() {
        if (needShowEmptyView) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    public boolean needShowEmptyView = true;

    private void setEndLoad() {
        footView.setVisibility(View.VISIBLE);
        mRefresh_view.setCanLoadMore(false);
    }

    /**
     * getCount, getItem and getView read the activity's beanList rather than the base adapter's
     * data.
     */
    class ListAdapter extends MBaseAdapter<ReceiveGoodModel> {
        /**
         * Label of the selected sort column; empty means no column is highlighted.
         */
        private String lightStr = "";

        public ListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            if (beanList == null)
                return 0;
            return beanList.size();
        }

        @Override
        public Object getItem(int position) {
            return beanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StockHolder holder;
            // A recycled row reuses the holder stored in its tag instead of looking up its views
            // again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_receivegoods_item, null);
                holder = new StockHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (StockHolder) convertView.getTag();
            }
            holder.bindView(beanList.get(position), position);
            return convertView;
        }

        public void setLightStr(String lightStr) {
            this.lightStr = lightStr;
        }

        /**
         * Text containing "-" gets one colour and any other text a second colour.
         */
        private void setTextCor(TextView tv) {
            if (tv.getText().toString().contains("-")) {
                tv.setTextColor(0xffff6400);
            } else {
                tv.setTextColor(0xff0c9af8);
            }
        }

        class StockHolder {
            /**
             * The three header views whose layout tags are compared with the highlight label.
             */
            private TextView[] textArray = new TextView[3];
            public TextView tv_name;

            public LinearLayout ll_wms;
            public LinearLayout ll_common;
            public TextView tv_group;
            public TextView tv_supplier_code;
            public TextView tv_num1;
            public TextView tv_num2;
            public TextView tv_num3;
            public TextView tv_num4;

            public StockHolder(View view) {
                tv_name = view.findViewById(R.id.tv_name);
                tv_supplier_code = view.findViewById(R.id.tv_supplier_code);
                tv_group = view.findViewById(R.id.tv_group);
                tv_num1 = view.findViewById(R.id.tv_num1);
                tv_num2 = view.findViewById(R.id.tv_num2);
                tv_num3 = view.findViewById(R.id.tv_num3);
                tv_num4 = view.findViewById(R.id.tv_num4);
                textArray[0] = tv_name;
                textArray[1] = tv_supplier_code;
                textArray[2] = tv_group;
            }

            public void bindView(final ReceiveGoodModel info, int position) {

                tv_name.setText(StringUtil.isEmpty(info.supplier_name) ? "未知" : info.supplier_name);
                tv_supplier_code.setText(StringUtil.isEmpty(info.supplier_code) ? "未知" : info.supplier_code);
                tv_group.setText(StringUtil.isEmpty(info.supplier_group) ? "未知" : info.supplier_group);
                tv_num1.setText("采购需求数:" + info.qty);
                tv_num2.setText("金额:" + info.amount);
                tv_num3.setText("今日登记数:" + info.purchased_qty);
                tv_num4.setText("登记金额:" + info.purchased_amount);


                // Each header view is grey unless its tag contains lightStr; calling toString on
                // the tag requires every one of the three views to carry a tag in the item layout.
                for (int i = 0; i < textArray.length; i++) {
                    String tag = textArray[i].getTag().toString();
                    if (lightStr.equals("") || !tag.contains(lightStr)) {
                        textArray[i].setTextColor(0xff999999);
                    } else {
                        setTextCor(textArray[i]);
                    }
                }
                //默认也要改变
                if (lightStr.equals("默认排序") || lightStr.equals("")) {
                    setTextCor(textArray[0]);
                }
            }


        }


    }

    /**
     * Popup of five checkboxes that act as one single choice: default, then ascending and
     * descending for supplier code and for group. Each box's Tag gives its position in CheckBoxs,
     * its column label view and its direction, and onClick reports the choice through
     * OnSortSelectListener.
     */
    class OrderWindow extends MPopWindow implements View.OnClickListener {
        private ArrayList<CheckBox> CheckBoxs;
        private TextView supplier_codeText;
        private TextView groupText;
        private TextView lastTipText;
        /**
         * Stored as the tags of the column labels and sent as OrderFld.
         */
        private final String[] sortTagArray = {"supplier_code", "supplier_group"};
        public static final int SORT_DEFAULT = 0;
        public static final int SORT_UP = 1;
        public static final int SORT_DOWN = 2;

        OnSortSelectListener onSortSelectListener;

        /**
         * Position of the checked box, so only that box needs unchecking on the next choice.
         */
        int lastIndex = 0;

        public OrderWindow(View v, Activity activity) {
            super(v, activity);
            initRadioBtn(v);

        }

        private void initRadioBtn(View v) {
            supplier_codeText = v.findViewById(R.id.tv_supplier_code);
            groupText = v.findViewById(R.id.tv_group);
            supplier_codeText.setTag(sortTagArray[0]);
            groupText.setTag(sortTagArray[1]);
            CheckBoxs = new ArrayList<>();
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.box_default);
            // Each Tag index must equal the box's position in CheckBoxs, because onClick and reset
            // use it to index that list.
            checkBox.setTag(new Tag(0, null, SORT_DEFAULT));
            CheckBoxs.add(checkBox);

            checkBox = (CheckBox) view.findViewById(R.id.box_up_supplier_code);
            checkBox.setTag(new Tag(1, supplier_codeText, SORT_UP));
            CheckBoxs.add(checkBox);
            checkBox = (CheckBox) view.findViewById(R.id.box_down_supplier_code);
            checkBox.setTag(new Tag(2, supplier_codeText, SORT_DOWN));
            CheckBoxs.add(checkBox);

            checkBox = (CheckBox) view.findViewById(R.id.box_up_group);
            checkBox.setTag(new Tag(3, groupText, SORT_UP));
            CheckBoxs.add(checkBox);
            checkBox = (CheckBox) view.findViewById(R.id.box_down_group);
            checkBox.setTag(new Tag(4, groupText, SORT_DOWN));
            CheckBoxs.add(checkBox);
            // The default box starts checked, matching lastIndex 0.
            CheckBoxs.get(0).setChecked(true);
            for (int i = 0; i < CheckBoxs.size(); i++) {
                checkBox = CheckBoxs.get(i);
                ViewUtil.setRightBtnImg(checkBox, 5, 0, 10, 14);
                checkBox.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // For example, the descending group box has index 4, label groupText and direction 2,
            // so the listener gets the group label text, "supplier_group" and 2, and the request
            // becomes OrderFld supplier_group, OrderType desc.
            Tag t = (Tag) v.getTag();
            if (t == null) {
                return;
            }

            int currentIndex = t.index;
            // Unchecking before checking keeps the box checked when the same one is tapped again.
            CheckBoxs.get(lastIndex).setChecked(false);
            CheckBoxs.get(currentIndex).setChecked(true);
            lastIndex = currentIndex;
            // The default box has no label view, so it reports this text and an empty tag.
            String tipText = "默认排序";
            String urlTag = "";
            // The previously chosen column label loses its selected look.
            if (lastTipText != null) {
                lastTipText.setSelected(false);
            }
            if (t.orderTipText != null) {
                t.orderTipText.setSelected(true);
                lastTipText = t.orderTipText;
                tipText = t.orderTipText.getText().toString();
                urlTag = (String) t.orderTipText.getTag();
            }
            if (onSortSelectListener != null) {
                onSortSelectListener.onSortSelect(tipText, urlTag, t.sortIndex);
            }
        }

        public class Tag {
            public int index = 0;
            public int sortIndex = 0;
            public TextView orderTipText;

            public Tag(int index, TextView orderTipText, int sortIndex) {
                this.index = index;
                this.sortIndex = sortIndex;
                this.orderTipText = orderTipText;
            }

        }


        public void setOnSortSelectListener(OnSortSelectListener onSortSelectListener) {
            this.onSortSelectListener = onSortSelectListener;
        }

        /**
         * Returns to the default box without notifying the listener; the caller resets the request
         * fields itself.
         */
        public void reset() {
            CheckBoxs.get(lastIndex).setChecked(false);
            if (lastTipText != null) {
                lastTipText.setSelected(false);
            }
            CheckBoxs.get(0).setChecked(true);
            lastIndex = 0;
        }
    }



    /**
     * Shape of the JSON request: a page and a filter, whose public field names become the JSON
     * keys.
     */
    class RequestModel {
        public Page page;
        public SearchCound filter;

        public RequestModel() {
            init();
        }

        /**
         * Replaces both parts; the constructor is the only caller in this code.
         */
        public void init() {
            page = new Page();
            filter = new SearchCound();
        }

        /**
         * pageIndex is overwritten from the activity before every post, and pageSize is set once
         * when the model is created.
         */
        public class Page {
            public int pageIndex = 1;
            public int pageSize = 20;
        }

        /**
         * The fields start null; the resets set them to empty strings.
         */
        public class SearchCound {
            public String OrderFld;
            public String OrderType;
            public String Supplier;
        }
    }


}
