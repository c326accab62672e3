/*
 * Lets the user search a product catalogue page by page and pick items, then returns the picked
 * items as JSON to the calling screen. Extras from the launching intent choose the server page,
 * the company ids and the source mode, and the source mode decides which request bean and query
 * string are used. The search button resets paging and starts at page 1; each scroll to the bottom
 * asks for the next page, and the results are appended to one shared array that is handed to the
 * adapter. A show-case list is loaded only when an EventBus message asks for it, and the confirm
 * button returns the adapter's selected rows with result code 105.
 */
package com.tortarel.JustErp.app.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.adapter.ErpStoreFrontSelectProductAdapter2;
import com.tortarel.JustErp.app.stalls.model.SelectBean;
import com.tortarel.JustErp.app.stalls.model.SelectBeanByDis;
import com.tortarel.JustErp.app.stalls.presenters.ErpStoreFrontBillSelectProductActivity2Present;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.BillSkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.model.EventBusMsgModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ErpStoreFrontBillSelectProductActivity2 extends ErpBaseActivity implements
        View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout mRefreshLayout;
    private ErpStoreFrontBillSelectProductActivity2Present productActivity2Present;

    /**
     * Starts true, so load-more stays off until the first search clears it; the show-case list has
     * no paging.
     */
    public boolean isShowCase = true;
    /**
     * Set by a search whose style text has at least two characters; it also turns load-more off.
     */
    public boolean isOnlyStyle = false;


    /**
     * Server action names for the show-case and paged search requests. Both stay null when the
     * source is neither wholesale nor Distribution, so the loaders return early; Distribution sets
     * only the search action.
     */
    private String mShowCaseLoadurl; //橱窗
    private String mGoodListLoadurl; //搜索

    public String wms_id;
    public String drp_id;
    public String check_qty;//库存显示
    /**
     * Holds every page loaded since the last search; each successful page is appended and the
     * whole array is passed to the adapter.
     */
    private JSONArray mJSONArray = new JSONArray();//商品列表数据


    private EditText mEditWholeSaleStyle; //款号
    private EditText mEditWholeSaleSkuName;
    /**
     * Category index picked in the type list screen, sent as c_id in the search condition; empty
     * means no category filter.
     */
    private String skuType = "";
    private View mBtnWholeSaleSelectType;//类型
    private TextView mBtnWholeSaleSelectTypeTv;
    private ImageView mScanValueBtn;
    private Button mSearchButton;

    private Button mBillSkuSelectTrue; //确定按钮
    private TextView mSelectedAmount;//总数
    private ListView productlv;//商品数据列表
    private ErpStoreFrontSelectProductAdapter2 myadapter;//适配器
    private View backBtn;
    private TextView titleTxt;
    private ImageView rightImg;
    private TextView rightTxt;
    private ImageView clearImg;
    /**
     * One-element holder for the current page number, starting at 1; load-more increments it and a
     * failed request rolls it back.
     */
    private int[] arr = {1};

    public String mSource;
    public String mBaseUrl;

    private int pfkdIndex = 0;

    private LayoutInflater inflater;
    private View headView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initData must fill the ids and source before initComponse builds the
        // adapter with them, and the header view must be inflated before initComponse looks up the
        // search fields inside it.
        super.onCreate(savedInstanceState);

        // 显示contentView
        setContentView(R.layout.activity_storefront_bill_sku_selectpro1);

        inflater = getLayoutInflater();
        headView = inflater.inflate(R.layout.activity_storefront_bill_skupicker1, null);


        initData();
        initComponse();
        setOnClick();
    }

    private void initComponse() {

        productlv = (ListView) findViewById(R.id.bill_sku_select_productlv);
        mSelectedAmount = (TextView) findViewById(R.id.bill_sku_select_amount);
        mBillSkuSelectTrue = (Button) findViewById(R.id.bill_sku_select_true);
        mSelectedAmount.setText("总数为:0"); // 第一次进去总数 为0


        backBtn = findViewById(R.id.top_back_btn);
        rightImg = (ImageView) findViewById(R.id.top_home_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        rightTxt = (TextView) findViewById(R.id.right_title_text_view);
        clearImg = (ImageView) findViewById(R.id.top_right_btn2);
        titleTxt.setText("选择商品");

        // The search header is added before the adapter is set, so it scrolls with the product
        // rows.
        productlv.addHeaderView(headView);

        myadapter = new ErpStoreFrontSelectProductAdapter2(wms_id, drp_id, mJSONArray, mSource, this);
        // The adapter's pfkdIndex is read from the intent extras again, defaulting to 0 when the
        // extra is absent.
        myadapter.setPfkdIndex(getIntent().getIntExtra("pfkdIndex", 0));
        productlv.setAdapter(myadapter);


        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mini_refresh);
        mRefreshLayout.setDelegate(this);
        // Only loading more at the bottom is used; pull-down refresh is off, so
        // onBGARefreshLayoutBeginRefreshing is never reached by a pull.
        mRefreshLayout.setIsShowLoadingMoreView(true);
        mRefreshLayout.setPullDownRefreshEnable(false);
        BGAStickinessRefreshViewHolder mRefreshViewHolder = new BGAStickinessRefreshViewHolder(this, true);
        mRefreshViewHolder.setStickinessColor(R.color.top_bg);
        mRefreshViewHolder.setRotateImage(R.drawable.bga_refresh_stickiness);
        mRefreshLayout.setRefreshViewHolder(mRefreshViewHolder);


        mEditWholeSaleStyle = (EditText) headView.findViewById(R.id.edit_wholesale_style); //款号
        mEditWholeSaleSkuName = (EditText) headView.findViewById(R.id.edit_wholesale_sku_name);
        mScanValueBtn = (ImageView) headView.findViewById(R.id.scan_value_btn); //扫码图标
        mBtnWholeSaleSelectType = headView.findViewById(R.id.btn_wholesale_select_style);//类型
        mBtnWholeSaleSelectTypeTv = (TextView) headView.findViewById(R.id.btn_wholesale_select_style_tv);//类型
        mSearchButton = (Button) headView.findViewById(R.id.search_btn);

        clearImg.setImageDrawable(getResources().getDrawable(R.drawable.top_clear_img));

        clearImg.setVisibility(View.VISIBLE);
    }


    /**
     * 设置选择商品数量
     *
     * @param selectedAmount
     */
    public void setSelectedAmount(int selectedAmount) {

        mSelectedAmount.setText("总数为:" + selectedAmount);

    }

    private void setOnClick() {

        backBtn.setOnClickListener(this);
        mScanValueBtn.setOnClickListener(this);
        mBtnWholeSaleSelectType.setOnClickListener(this);
        mBillSkuSelectTrue.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);
        clearImg.setOnClickListener(this);
    }


    private void initData() {

        Intent intent = getIntent();
        // Reads the extras without a null check, so the screen must be started with an extras
        // bundle.
        Bundle bundle = intent.getExtras();

        this.drp_id = bundle.getString("drp_id");
        this.wms_id = bundle.getString("wms_id");
        this.check_qty = bundle.getString("check_qty");
        this.mSource = bundle.getString("source");
        this.mBaseUrl = bundle.getString("baseurl");
        pfkdIndex = bundle.getInt("pfkdIndex", 0);
        // A missing base URL falls back to the sale page, and a missing source is treated as
        // wholesale with both action names set.
        if (StringUtil.isEmpty(mBaseUrl)) {
            mBaseUrl = "/app/storefront/bill/sale_new.aspx";
        }
        if (StringUtil.isEmpty(mSource)) {
            mShowCaseLoadurl = "LoadShowData";
            mGoodListLoadurl = "SearchItemPage";
            mSource = "wholesale";
        }
        if ("wholesale".equals(mSource)) {
            mShowCaseLoadurl = "LoadShowData";
            mGoodListLoadurl = "SearchItemPage";
        } else if ("Distribution".equals(mSource)) {
            mGoodListLoadurl = "SearchItemPage";
        }
        // The presenter holds the activity only through a weak reference; its stock display
        // setting is read again on every adapter refresh.
        productActivity2Present = new ErpStoreFrontBillSelectProductActivity2Present(new WeakReference<ErpStoreFrontBillSelectProductActivity2>(this));
        productActivity2Present.getQuerySupplierConfig(this.drp_id);
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.top_back_btn) {//返回
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        } else if (id == R.id.scan_value_btn) {//扫一扫
            // The scanner's answer comes back through onActivityResult with result code 7.
            RouterUtil.gotoZxing(mBaseActivity, 0);

        } else if (id == R.id.btn_wholesale_select_style) {//类型选择
            Intent intent = new Intent(this, ErpStoreFrontBillSkuListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "请选择类型");
            bundle.putString("baseurl", mBaseUrl);
            bundle.putString("source", mSource);
            intent.putExtras(bundle);
            // The type list answers with result code 100, which onActivityResult matches on the
            // result code, not the request code.
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (id == R.id.bill_sku_select_true) { //确定按钮

            Intent intent = new Intent();
            List<BillSkuInfo> mDatas = myadapter.getSelectedData();

            // With nothing selected the result carries no SkuList extra, yet the result code is
            // still 105.
            if (mDatas != null && mDatas.size() != 0) {
                String json = JSON.toJSON(mDatas).toString();
                intent.putExtra("SkuList", json);
            }

            setResult(105, intent);

            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        } else if (id == R.id.search_btn) {//查询
            // A style text of two or more characters counts as a style-only search; for example
            // "A1" disables paging, while "A" leaves it on.
            if (this.mEditWholeSaleStyle.getText() != null && mEditWholeSaleStyle.getText().toString().length() > 1) {
                isOnlyStyle = true;
            } else {
                isOnlyStyle = false;
            }
            //清除已选状态
            myadapter.clearItemState();
            arr[0] = 1;
            mJSONArray = new JSONArray();
            isShowCase = false;
            List<Object> conds = setLoadDataCondition(arr[0]);
            myadapter.changeData(null, productActivity2Present.getPdaStockShowType("true".equals(check_qty)));
            loadData(conds, mGoodListLoadurl);
        } else if (id == R.id.top_right_btn2) {//删除选项值
            mEditWholeSaleStyle.setText("");
            mEditWholeSaleSkuName.setText("");
            mBtnWholeSaleSelectTypeTv.setText("");
            skuType = "";
        }
    }

    /**
     * Builds the positional parameter list the server action expects: page index, page size 8, the
     * filter bean as a JSON string, and a trailing empty string. For example, page 2 gives [2, 8,
     * "{...}", ""]. An unknown source leaves the filter as an empty string.
     */
    private List<Object> setLoadDataCondition(int page_index) {

        String i_id = this.mEditWholeSaleStyle.getText().toString();
        String name = mEditWholeSaleSkuName.getText().toString();

        String mLoadDataCondition = "";
        if ("wholesale".equals(mSource)) {
            SelectBean bean = new SelectBean();
            bean.drp_id = this.drp_id;
            bean.i_id = i_id;
            bean.name = name;
            bean.c_id = skuType;
            mLoadDataCondition = JSON.toJSONString(bean);

        } else if ("Distribution".equals(mSource)) {
            SelectBeanByDis bean = new SelectBeanByDis();
            // The Distribution bean sends the same drp_id value under the supplier_id key.
            bean.supplier_id = this.drp_id;
            bean.i_id = i_id;
            bean.name = name;
            bean.c_id = skuType;
            mLoadDataCondition = JSON.toJSONString(bean);
        }
        List<Object> paramList = new ArrayList<>();
        paramList.add(page_index);
        paramList.add(8);//每页加载的条数
        paramList.add(mLoadDataCondition);
        paramList.add("");
        return paramList;
    }

    /**
     * The argument only decides whether the request is sent; the posted action is always
     * LoadShowData, and the query uses wms_co_id with wms_id.
     */
    private void loadData(String loadUrl) {
        if (StringUtil.isEmpty(loadUrl))
            return;
        String url = "?isscan=1&wms_co_id=" + wms_id;
        WMSHttpUtil.postObject(mBaseUrl + url, "LoadShowData", null, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        Object obj = ajaxInfo.Obj;
                        // Here the response object must be a JSON array; it replaces the adapter
                        // data instead of being appended to mJSONArray, and an empty array leaves
                        // the list unchanged.
                        JSONArray jsonArray = (JSONArray) obj;
                        if (jsonArray != null && jsonArray.size() > 0) {
                            myadapter.changeData(jsonArray, productActivity2Present.getPdaStockShowType("true".equals(check_qty)));
                        }
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }
        });
    }

    public void sendMsg(Handler mUIHandler) {

    }

    /**
     * Fetches one page of search results and appends it to the list.
     */
    private void loadData(List<Object> conds, final String loadUrl) {

        if (StringUtil.isEmpty(loadUrl))
            return;

        // The url cannot stay null past the early return above, because only the wholesale and
        // Distribution sources ever set mGoodListLoadurl.
        String url = null;
        if ("wholesale".equals(mSource)) {
            url = "?isscan=1&owner_co_id=" + wms_id;
        } else if ("Distribution".equals(mSource)) {
            url = "?isscan=0&wms_co_id=" + drp_id;
        }
        WMSHttpUtil.postObject(mBaseUrl + url, loadUrl, conds, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        Object obj = ajaxInfo.Obj;
                        JSONObject jsonObject = (JSONObject) obj;
                        // The paged response is an object whose datas field holds the rows of this
                        // page.
                        JSONArray jsonArray = (JSONArray) jsonObject.get("datas");

                        if (jsonArray != null && jsonArray.size() > 0) {

                            // 追加新数据并刷新列表
                            mJSONArray = joinJSONArray(mJSONArray, jsonArray);
                            // The adapter always receives the whole accumulated array, not just
                            // the new page.
                            myadapter.changeData(mJSONArray, productActivity2Present.getPdaStockShowType("true".equals(check_qty)));
                            mRefreshLayout.endLoadingMore();
                        } else {
                            mRefreshLayout.endLoadingMore();
                            // The page counter is not rolled back here, so further scrolls keep
                            // asking for later pages, which are also empty.
                            ToastUtil.getInstance().showToast("没有更多数据");
                        }
                    } else {
                        mRefreshLayout.endLoadingMore();
                        // A failed page rolls the counter back so the next scroll retries it; for
                        // example, if page 3 fails, arr[0] returns to 2 and the next load-more
                        // asks for 3 again. Page 1 is never lowered below 1.
                        if (arr[0] > 1) {
                            arr[0] = arr[0] - 1;
                        }
                    }
                } catch (Exception e) {
                    // endLoadingMore is called on every path so the layout's loading footer never
                    // stays visible.
                    mRefreshLayout.endLoadingMore();
                    if (arr[0] > 1) {
                        arr[0] = arr[0] - 1;
                    }
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        switch (resultCode) {
            case 7: // 扫码结果
                if (data != null) {
                    // The scanned text fills the style field only; the search still has to be
                    // started with the search button.
                    mEditWholeSaleStyle.setText(data.getStringExtra("text"));
                }
                break;
            case 100:
                if (data != null && data.getStringExtra("value") != null) {
                    // The type is applied only when a display value came back; the index becomes
                    // the c_id filter and the value is shown as the label.
                    skuType = data.getStringExtra("index");
                    mBtnWholeSaleSelectTypeTv.setText(data.getStringExtra("value"));
                }
                break;
            default:
                break;
        }


    }

    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Builds every row through the adapter and measures each with an unspecified measure spec,
        // summing the measured heights.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        params.height = 500;
        listView.setLayoutParams(params);
    }


    /**
     * 列表增加数据拼接json
     *
     * @param mData
     * @param mWaitReceivedData
     * @return
     */
    public JSONArray joinJSONArray(JSONArray mData, JSONArray mWaitReceivedData) {

        // Merges two arrays by writing every object of both as JSON text, comma separated,
        // wrapping the text in brackets and parsing it again. For example, [a,b] and [c] give
        // "a,b" then ",c", producing "[a,b,c]". Each element must be a JSONObject; any cast or
        // parse failure is printed and the method returns null.
        StringBuffer json = new StringBuffer();
        try {

            int size = mData.size();

            for (int i = 0; i < size; i++) {
                JSONObject jsonObj = (JSONObject) mData.get(i);

                if (i == size - 1) {
                    json.append(jsonObj.toString());
                } else {
                    json.append(jsonObj.toString()).append(",");
                }
            }

            int size2 = mWaitReceivedData.size();

            // The separating comma is written only when the second array has elements, so the
            // first array's last object is never followed by a dangling comma.
            if (size2 > 0) {
                json.append(",");
            }

            for (int i = 0; i < size2; i++) {
                JSONObject jsonObj = (JSONObject) mWaitReceivedData.get(i);

                if (i == size2 - 1) {
                    json.append(jsonObj.toString());
                } else {
                    json.append(jsonObj.toString()).append(",");
                }
            }


            json.insert(0, "[").append("]");
            return JSONArray.parseArray(json.toString());

        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration in onStart and removal in onStop keep them paired, so show-case events
        // arrive only while the screen is visible, and EventBus never sees a second registration
        // of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

    }

    /**
     * Returning false tells the refresh layout no more data is loading; returning true keeps its
     * loading footer until a response handler calls endLoadingMore. For example, after a search
     * loads page 1, the first scroll to the bottom requests page 2.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (isShowCase || isOnlyStyle) {
            return false;
        }
        arr[0] = arr[0] + 1;
        List<Object> conds = setLoadDataCondition(arr[0]);
        loadData(conds, mGoodListLoadurl);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the adapter's cached data when the activity is destroyed.
        myadapter.clearCacheData();
    }

    /**
     * Delivered on the main thread, so the adapter can be updated here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCallback(EventBusMsgModel m) {

        // Only type 1 messages trigger the show-case load; the request is skipped when
        // mShowCaseLoadurl is empty or null.
        if (m.getType() == 1) {
            loadData(mShowCaseLoadurl);
        }
    }
}
