/*
 * Shows a paged list of plan purchase suggestions for one company and turns the rows the user
 * selects into a purchase order. On create, the activity reads the company id and rule text from
 * the intent, shows the rule popup the first time for that company, and loads page one. Refresh,
 * load-more and the search screen's result all reset or advance `pageIndex`, set `loadType` and
 * call `loadData`, whose callback appends to or replaces the shared `dataList`. Row taps, the +/-
 * buttons and the edit dialog change flags and quantities on the beans in that list, then call
 * `jsAmount` to recompute the totals that `postData` checks before it sends the order.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.adapter.ReportFormTagAdapter;
import com.tortarel.JustErp.app.mobile.page.supply.adapter.PurchaseSuggestItemAdapter;
import com.tortarel.JustErp.app.mobile.page.supply.bean.request.LoadPlanPurchaseSuggestReqBean;
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.LoadPlanPurchaseSuggestRespBean;
import com.tortarel.JustErp.app.mobile.page.supply.view.SuggestRulePopupView;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.PurchaseSuggestRuelReaDb;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.common_http.listener.DataListListener;
import com.tortarel.common_http.model.base.BaseListResponse;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

//采购建议列表
public class PurchaseSuggestListActivity extends MobileBaseActivity implements OnRefreshLoadMoreListener, View.OnClickListener {

    private View backBtn;
    private TextView titleTxt;
    private ImageView rightImg;
    private ImageView searchBtn;
    private TextView totalSelectTxt;// 已选中数量

    private ListView mListView;//主体列表
    private View emptyView;
    private SmartRefreshLayout mRefresh_view;
    private ReportFormTagAdapter mReportFormTagAdapter;
    private TagFlowLayout mTagFlowLayout;
    private AlertDialog.Builder adb;
    private LayoutInflater inflater;

    private ImageView selectAllBtn;//全选按钮
    private Button opBtn;//提交按钮
    private Button buqueBtn;//补缺数按钮

    /**
     * One-based page number sent to the server; `onRefresh` and the search result reset it to 1,
     * and `onLoadMore` increments it.
     */
    private int pageIndex = 1;// 当前数据页
    /**
     * Also used to detect the last page: a response shorter than this turns load-more off.
     */
    private int pageSize = 100;// 页面容量

    /**
     * Filter values sent by `loadData`; they are replaced only when the search screen returns
     * result code 100.
     */
    private int minQty = 1;// 最小采购建议数量
    /**
     * 0 or 1 means no upper bound, because `loadData` then sends `Integer.MAX_VALUE` as the end
     * quantity.
     */
    private int maxQty = 0;// 最大采购建议数量
    private String iid = "";// 款号
    private String skuid = "";// 商品编码
    private String skuname = "";// 商品名称


    private String coid = "";//公司编号
    private String setInfo = "";// 规则设定信息

    /**
     * 0 for the first load, 1 for a refresh that replaces the list, 2 for load-more that appends;
     * the callbacks use it to pick which refresh animation to finish.
     */
    private int loadType = 0;
    private PurchaseSuggestItemAdapter mAdapter;

    /**
     * Shared by the adapter, the selection handlers, `jsAmount` and `postData`; each bean's
     * `localIsSelect` flag marks it for the order.
     */
    private List<LoadPlanPurchaseSuggestRespBean> dataList = new ArrayList<LoadPlanPurchaseSuggestRespBean>();

    /**
     * Cached sums over the selected rows; they are correct only after `jsAmount` has run since the
     * last selection or quantity change.
     */
    private int totalFillNum = 0;//补缺数总合
    private int totalPurchaseNum = 0;//采购数总合

    private PurchaseSuggestRuelReaDb ruelReaDb;

    /**
     * Null until the search screen returns shop ids, and kept across later searches that return
     * none.
     */
    private ArrayList<Integer> shopIds;//选择的店铺编号集合

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_suggest_list);
        inflater = getLayoutInflater();
        initComponse();
        initData();
        setOnClickListener();
        loadData();
    }

    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        rightImg = (ImageView) findViewById(R.id.top_right_btn1);
        searchBtn = (ImageView) findViewById(R.id.reportform_sall_addsearch);

        mListView = (ListView) findViewById(R.id.purchase_list_listview);
        mRefresh_view = (SmartRefreshLayout) findViewById(R.id.refresh_view);
        mTagFlowLayout = (TagFlowLayout) findViewById(R.id.reprotform_flowlayout);

        selectAllBtn = (ImageView) findViewById(R.id.item_sku_select_btn);
        opBtn = (Button) findViewById(R.id.sale_submit_btn);
        buqueBtn = (Button) findViewById(R.id.sale_submit_buque_btn);

        totalSelectTxt = (TextView) findViewById(R.id.sale_total_select_txt);

        emptyView = findViewById(R.id.layout_empty);


        rightImg.setImageDrawable(getResources().getDrawable(R.drawable.suggest_rule_img));
        int p0 = DisplayUtil.dip2px(this, 4f);
        rightImg.setPadding(p0, p0, p0, p0);
        rightImg.setVisibility(View.VISIBLE);


        selectAllBtn.setOnClickListener(btnClick);
        opBtn.setOnClickListener(btnClick);
        buqueBtn.setOnClickListener(btnClick);
        searchBtn.setOnClickListener(btnClick);
        rightImg.setOnClickListener(btnClick);
    }

    /**
     * Binds the adapter to `dataList`, so later changes to the list reach the screen through
     * `changeListData`. Reads the company id and rule text from the intent extras, which must be
     * present.
     */
    private void initData() {
        titleTxt.setText("采购商计划采购建议");
        mAdapter = new PurchaseSuggestItemAdapter(PurchaseSuggestListActivity.this, dataList);
        mListView.setAdapter(mAdapter);

        Bundle bd = getIntent().getExtras();
        coid = bd.getString("companyid");
        setInfo = bd.getString("setInfo");
        ruelReaDb = new PurchaseSuggestRuelReaDb(this);
        // The stored flag is kept per company id, so the rule popup appears once for each company.
        String val = ruelReaDb.getVal(coid);
        // 首次进入时延迟展示规则说明
        if (!val.equals("true")) {
            ruelReaDb.setVal(coid, "true");
            // The popup is built about 1000 ms after create, with the rule text taken from the
            // intent; no reference to it is kept.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SuggestRulePopupView suggestRulePopupView = new SuggestRulePopupView(PurchaseSuggestListActivity.this, setInfo);
                }
            }, 1000);
        }

    }

    private void setOnClickListener() {
        backBtn.setOnClickListener(this);
        mRefresh_view.setOnRefreshLoadMoreListener(this);
    }

    /**
     * Builds the request from the current filters and page, then posts it. The result is handled
     * on the callback, not returned. With `maxQty` 0 or 1 the end quantity becomes
     * `Integer.MAX_VALUE`; for example, a search returning `maxQty` 50 sends the range
     * `minQty`..50.
     */
    private void loadData() {
        // Hidden first so a stale empty state does not show while the request is running.
        emptyView.setVisibility(View.GONE);

        LoadPlanPurchaseSuggestReqBean bean = new LoadPlanPurchaseSuggestReqBean();
        bean.purchaseCoId = coid;
        bean.beginQty = minQty;

        if (maxQty > 1) {
            bean.endQty = maxQty;
        } else {
            bean.endQty = Integer.MAX_VALUE;
        }
        bean.shopIds = shopIds;
        bean.iId = iid;
        bean.skuId = skuid;
        bean.name = skuname;

        BaseReqBean.PageBean pageBean = new BaseReqBean.PageBean(pageIndex, pageSize);
        JustRequestUtil.postWebapiList(PurchaseSuggestListActivity.this, "/webapi/WmsApi/PurchaseSuggest/LoadPlanPurchaseSuggest", new BaseReqBean(bean, pageBean),
                new DataListListener<LoadPlanPurchaseSuggestRespBean>() {
                    @Override
                    public void onSuccess(int eventId, BaseListResponse<LoadPlanPurchaseSuggestRespBean> response) {
                        // On the first load (`loadType` 0) neither animation is finished and the
                        // list is not cleared; a refresh also switches load-more back on, which a
                        // short last page may have turned off.
                        if (loadType == 1) {
                            mRefresh_view.finishRefresh();
                            mRefresh_view.setEnableLoadMore(true);
                        } else if (loadType == 2) {
                            mRefresh_view.finishLoadMore();
                        }
                        // A failed response, or one with no data, falls to the error dialog and
                        // leaves `dataList` and the empty view unchanged.
                        if (response.isSuccess() && response.hasData()) {
                            // A refresh replaces the old rows, while load-more keeps them and
                            // appends the new page.
                            if (loadType == 1) {
                                dataList.clear();
                            }

                            // For example, with `pageSize` 100 a page of 37 rows means there is no
                            // further page, so load-more is disabled.
                            if (response.data.size() < pageSize) {
                                mRefresh_view.setEnableLoadMore(false);
                            }

                            dataList.addAll(response.data);
                            mAdapter.changeListData(dataList);

                            if (dataList.size() < 1) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        } else {
                            DialogJst.showError(PurchaseSuggestListActivity.this, response.msg, 4);
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseListResponse<LoadPlanPurchaseSuggestRespBean> response) {
                        if (loadType == 1) {
                            mRefresh_view.finishRefresh();
                        } else if (loadType == 2) {
                            mRefresh_view.finishLoadMore();
                        }
                        DialogJst.showError(PurchaseSuggestListActivity.this, response.msg, 4);

                    }
                });

    }

    // 生成采购单
    private void postData(int opType) {//1补缺数 其它为采购数
        if (totalFillNum < 1) {
            showToast("当前所选补缺数总合<1");
            return;
        }
        if (totalPurchaseNum < 1) {
            showToast("当前所选采购数总合<1");
            return;
        }
        // The payload is `{co_id, datas:[{sku_id, qty, name, properties_value}]}`, serialized to a
        // JSON string and passed as the only parameter of `CreateSupPurchase`.
        JSONObject jsonObject = new JSONObject();
        JSONArray datas = new JSONArray();
        jsonObject.put("co_id", coid);
        JSONObject data;
        for (LoadPlanPurchaseSuggestRespBean bean : dataList) {
            if (!bean.localIsSelect)
                continue;
            data = new JSONObject();
            data.put("sku_id", bean.sku_id);
            if (opType == 1) {//补缺数
                data.put("qty", bean.filled_qty);
            } else {//采购数
                data.put("qty", bean.purchase_qty);
            }
            data.put("name", bean.name);
            data.put("properties_value", bean.properties_value);
            datas.add(data);
        }
        if (datas.size() < 1) {
            showToast("请选择采购商品！");
            return;
        }
        jsonObject.put("datas", datas);
        List<Object> paramList = new LinkedList<Object>();
        paramList.add(jsonObject.toJSONString());
        WMSHttpUtil.postObject("/mobile/service/scm/sales.aspx", "CreateSupPurchase", paramList, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The reply's `Obj` is expected to be a JSON object holding `po_id`; a cast or
                    // lookup failure is caught and shown as an error dialog.
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        JSONObject dataObj = (JSONObject) ajaxInfo.Obj;
                        playEnd();
                        showSaveOk(dataObj.getString("po_id"));
                    } else {
                        DialogJst.showError(PurchaseSuggestListActivity.this, ajaxInfo.ErrorMsg, 3);
                    }
                } catch (Exception ex) {
                    DialogJst.showError(PurchaseSuggestListActivity.this, ex, 4);
                }
            }
        });
    }

    /**
     * Shows the new order id in a message dialog; the handler passed to it takes no action when
     * the dialog reports back.
     */
    private void showSaveOk(final String po_id) {
        Handler msgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };
        DialogJst.sendShowMessage(this, "成功生成采购商采购单：" + po_id, msgHandler);
    }

    /**
     * Listener for the footer and toolbar buttons, kept apart from the activity's own `onClick`,
     * which handles only the back button.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == selectAllBtn) {//当前页全部选中
                // The select-all state lives in the button's tag; no tag counts as off, so the
                // first tap selects every loaded row.
                boolean ok = selectAllBtn.getTag() == null ? false : (Boolean) selectAllBtn.getTag();
                ok = !ok;
                for (LoadPlanPurchaseSuggestRespBean bean : dataList) {
                    bean.localIsSelect = ok;
                }
                mAdapter.changeListData(dataList);
                selectAllBtn.setImageResource(ok ? R.drawable.ico_statusok : R.drawable.ico_status_cancel);
                selectAllBtn.setTag(ok);
                jsAmount();
            } else if (v == opBtn) {//采购数
                // The purchase-quantity order asks for confirmation first, while the fill-quantity
                // button below calls `postData(1)` straight away.
                DialogJst.sendShowMessage(PurchaseSuggestListActivity.this, "确认生成采购单?", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        postData(2);
                    }
                });
            } else if (v == searchBtn) {
                Intent intent = new Intent(PurchaseSuggestListActivity.this, PurchaseSuggestSeachActivity.class);
                intent.putExtra("TITLE", "采购计划建议");
                // The reply is matched in `onActivityResult` by result code 100, not by this
                // request code.
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (v == buqueBtn) {//补缺数
                postData(1);
            } else if (v == rightImg) {
                final String text = setInfo;
                SuggestRulePopupView suggestRulePopupView = new SuggestRulePopupView(PurchaseSuggestListActivity.this, text);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back_btn) {//返回
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return with result code 100 restarts from page one as a refresh. Missing text extras
        // clear their filter, missing quantities default to 1 and `Integer.MAX_VALUE`, and missing
        // shop ids leave the previous selection in place.
        if (100 == resultCode) {
            pageIndex = 1;
            loadType = 1;
            int startNum = data.getIntExtra("minQty", 1);
            int maxNum = data.getIntExtra("maxQty", Integer.MAX_VALUE);
            minQty = startNum;
            maxQty = maxNum;
            if (data.hasExtra("iid")) {
                iid = data.getStringExtra("iid");
            } else {
                iid = "";
            }
            if (data.hasExtra("skuid")) {
                skuid = data.getStringExtra("skuid");
            } else {
                skuid = "";
            }
            if (data.hasExtra("name")) {
                skuname = data.getStringExtra("name");
            } else {
                skuname = "";
            }
            if (data.hasExtra("shop_ids")) {
                shopIds = data.getIntegerArrayListExtra("shop_ids");
            }

            loadData();
        }
    }

    /**
     * Toggles one row's selection using the bean stored in the view's tag. If the tapped view's
     * class name contains "Image", it is the select icon itself; otherwise the icon is looked up
     * in the parent view. Any exception is only printed, so a missing tag or icon leaves the row
     * unchanged.
     */
    public void onItemSelectClick(View v) {//行选中
        try {
            LoadPlanPurchaseSuggestRespBean bean = (LoadPlanPurchaseSuggestRespBean) v.getTag();
            ImageView btn = null;
            if (v.getClass().getName().indexOf("Image") >= 0)
                btn = (ImageView) v;
            else {
                View p = (View) v.getParent();
                btn = (ImageView) p.findViewById(R.id.item_sku_select_btn);
            }
            if (bean.localIsSelect) {
                bean.localIsSelect = false;
                btn.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
            } else {
                bean.localIsSelect = true;
                btn.setImageDrawable(getResources().getDrawable(R.drawable.ico_statusok));
            }
            jsAmount();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds one to the quantity shown in the row and copies it into the bean's `purchase_qty`;
     * there is no upper bound. The totals are refreshed even when the row is not selected, which
     * then leaves them unchanged.
     */
    public void addQtyEvent(View v) {//加法
        LoadPlanPurchaseSuggestRespBean bean = (LoadPlanPurchaseSuggestRespBean) v.getTag();
        View p = (View) v.getParent();

        TextView qtyTxt = (TextView) p.findViewById(R.id.item_sku_qty_edit);
        String val = qtyTxt.getText().toString();
        int qty = StringUtil.toInt(val);
        qty++;
        qtyTxt.setText(String.valueOf(qty));
        bean.purchase_qty = qty;
        jsAmount();
    }

    /**
     * Refuses to go below 1: from a shown value of 1 the decrement gives 0, so a toast is shown
     * and neither the text nor the bean changes.
     */
    public void substrQtyEvent(View v) {//减法
        LoadPlanPurchaseSuggestRespBean bean = (LoadPlanPurchaseSuggestRespBean) v.getTag();
        View p = (View) v.getParent();

        TextView qtyTxt = (TextView) p.findViewById(R.id.item_sku_qty_edit);
        String val = qtyTxt.getText().toString();
        int qty = StringUtil.toInt(val);
        qty--;
        if (qty < 1) {
            showToast("采购数量最少为1");
            return;
        }
        qtyTxt.setText(String.valueOf(qty));
        bean.purchase_qty = qty;
        jsAmount();
    }

    /**
     * Recomputes the selected count and both sums from `dataList`, then writes them into the
     * counter and the two button labels. For example, two selected rows with purchase quantities 3
     * and 5 and fill quantities 0 and 2 give labels showing 8 and 2.
     */
    public void jsAmount() {//统计
        totalFillNum = 0;
        totalPurchaseNum = 0;
        int selectNum = 0;// 已选数
        for (LoadPlanPurchaseSuggestRespBean bean : dataList) {
            if (bean.localIsSelect) {
                selectNum++;
                totalPurchaseNum += bean.purchase_qty;
                totalFillNum += bean.filled_qty;
            }
        }
        totalSelectTxt.setText(String.valueOf(selectNum));
        opBtn.setText("采购数(" + totalPurchaseNum + ")");
        buqueBtn.setText("补缺数(" + totalFillNum + ")");
    }

    /**
     * The view's tag must be a String holding the row's index in `dataList`; a non-numeric tag
     * throws from `parseInt`.
     */
    public void changeQtyEvent(View v) {//手动改数量
        String skuIndex = (String) v.getTag();
        int index = Integer.parseInt(skuIndex);
        showUpdateSkuDialog(index);
    }

    /**
     * Opens a dialog that edits one row's purchase quantity, with the price field hidden. The
     * value is written to the bean only on confirm; cancel discards it.
     */
    public void showUpdateSkuDialog(final int index) {
        adb = new AlertDialog.Builder(this);
        // 标题
        adb.setTitle("修改采购数量");
        // 布局
        View view = inflater.inflate(R.layout.dialog_update_sku_pq, null);
        final ImageView btnAdd = (ImageView) view.findViewById(R.id.sku_add_btn);// 默认加数按钮
        final ImageView btnSubstract = (ImageView) view.findViewById(R.id.sku_substr_btn);// 默认减数按钮
        final EditText priceEdit = (EditText) view.findViewById(R.id.item_sku_price);
        final EditText qtyEdit = (EditText) view.findViewById(R.id.item_sku_qty_edit);
        View priceLayout = (View) priceEdit.getParent();

        priceLayout.setVisibility(View.GONE);
        qtyEdit.setEnabled(true);
        qtyEdit.setText(String.valueOf(dataList.get(index).purchase_qty));

        adb.setView(view);
        // 确认按钮
        adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideInputSoft(qtyEdit);
                dialog.cancel();
                adb = null;

                try {
                    String rsQty = qtyEdit.getText().toString();

                    LoadPlanPurchaseSuggestRespBean bean = dataList.get(index);
                    // An empty field sets the quantity to 1. Any other text goes through
                    // `StringUtil.toInt`, without the lower limit that the +/- buttons enforce.
                    if (StringUtil.isEmpty(rsQty)) {
                        bean.purchase_qty = 1;
                    } else {
                        bean.purchase_qty = StringUtil.toInt(rsQty);
                    }

                    mAdapter.changeListData(dataList);
                    jsAmount();
                } catch (NumberFormatException e) {
                    e.printStackTrace();// 输入的数量,有异常
                }

                playEnd();
            }
        });
        // 取消按钮
        adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideInputSoft(qtyEdit);
                dialog.cancel();
            }
        });
        adb.setCancelable(true);
        // The +/- listeners are attached after `show`, using views from the inflated layout that
        // was captured above.
        AlertDialog skuDialog = adb.show();
        // 默认加数按钮
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editqty = qtyEdit.getText().toString();
                // An empty field becomes 1; otherwise the text is parsed and increased by one.
                int newQty = 1;
                if (!StringUtil.isEmpty(editqty)) {
                    newQty = Integer.parseInt(editqty) + 1;
                }
                qtyEdit.setText(String.valueOf(newQty));
            }
        });
        // 默认减数按钮
        btnSubstract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editqty = qtyEdit.getText().toString();
                int newQty = 1;
                if (!StringUtil.isEmpty(editqty)) {
                    newQty = Integer.parseInt(editqty) - 1;
                    // 判断减数后数量是否为0
                    if (newQty == 0) {
                        showToast("数量最少为1");
                        newQty = 1;
                    }
                }
                qtyEdit.setText(String.valueOf(newQty));
            }
        });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        pageIndex++;
        loadType = 2;
        loadData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageIndex = 1;
        loadType = 1;
        loadData();
    }


}
