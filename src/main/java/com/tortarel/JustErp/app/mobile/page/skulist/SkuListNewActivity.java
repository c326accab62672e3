/*
 * Searches SKUs, either ordinary or combination, one server page at a time, and either opens a
 * tapped row for viewing, returns one row as the result, or gathers checked rows across several
 * searches. onCreate runs initData, initComponse, initSearchCondition and setOnClickListener in
 * that order. Checking the ordinary tab then fires checkedChangeListener, which calls onRefresh
 * and loadData for the first load. requestJson holds the current query, page[0] the current page,
 * and curRequestIndex picks GetSkuList (0) or GetCombineSkuList (1). Checked rows are merged into
 * skuInfoResult and skuIdResult by appendSubmitData and delivered as a SelectProductEvent on
 * EventBus together with RESULT_OK.
 */
package com.tortarel.JustErp.app.mobile.page.skulist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.skulist.presenters.SkuPresent;
import com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.SkuListRequestBean;
import com.tortarel.JustErp.lib.logic.model.product.SelectProductEvent;
import com.tortarel.JustErp.lib.logic.model.product.SkuListResponsedBean;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.RoleUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SkuListNewActivity extends MobileBaseActivity implements PullToRefreshLayout.OnRefreshListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, SkuPresent.ISearchCallback {

    /**
     * When empty or null, a tapped row opens a detail screen instead of being returned as a
     * selection.
     */
    public String from;
    public boolean       isGift;
    public boolean       isMultiple;
    /**
     * Defaults to true, which shows the ordinary/combination radio group; when false, a plain
     * title is shown and the combination button is hidden.
     */
    public boolean       isCombins               = true;
    /**
     * A value of 1 makes the first adapter show the purchase quantity.
     */
    public int           mFromType;
    //是否允许空列表
    public boolean isCanFinishEmpty;
    private ListView     mSku_list_listview;
    private Button       btnCommit, btnAffirm;
    private View         mSku_list_open, backBtn;
    private EditText     mEtSku;
    private PullToRefreshLayout mRefresh_view;
    private SkuListAdapter      mSkuListAdapter;
    /**
     * Serialized SkuListRequestBean for the current query; onLoadMore rewrites only its PageIndex.
     */
    private String              requestJson;
    /**
     * Single-element holder of the current page number, starting at 1; the load handler and the
     * refresh and load-more listeners all change it.
     */
    private int[]               page                    = {1};
    /**
     * Rows shown in the list; the isCheck flags on these items are the selection for the current
     * page only.
     */
    private final ArrayList<SkuListResponsedBean> mResponsedBeanList = new ArrayList<>();//返回的表单信息
    private SkuZuheListSelectPopView mSkuListSelectPopView;
    private JSONArray                mJSONArray;
    private ImageView mScan;
    private TextView mTvTitle, mPermissionTip;
    private RadioGroup  mRgTitle;
    private RadioButton commonBtn, zuheBtn;
    private TextView    titleTxt;
    /**
     * skuIdResult and skuInfoResult grow together in appendSubmitData, so the same index refers to
     * the same product, with no sku_id repeated when compared ignoring case.
     */
    private final ArrayList<String> skuIdResult   = new ArrayList<>();
    private final ArrayList<SkuListResponsedBean> skuInfoResult = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before initComponse, because adapter setup and view visibility read
        // isMultiple, isCombins and mFromType.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sku_list_new);
        initData();
        initComponse();
        initSearchCondition();
        setOnClickListener();
        setFocusAndSetText(mEtSku, "");

    }

    private void initData() {
        Intent intent = getIntent();
        // The bundle is read only when the intent lacks this extra; otherwise the fields keep the
        // values they already hold. The keys here are "multiple" and "from_type", not the field
        // names.
        if (!intent.hasExtra("NTeRQWvye18AkPd6G")) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                if (bundle.containsKey("from")) {
                    this.from = bundle.getString("from");
                }
                // A missing "isGift" key yields false.
                this.isGift = bundle.getBoolean("isGift");
                this.isMultiple = bundle.getBoolean("multiple", false);
                this.isCombins = bundle.getBoolean("isCombins", true);//是否可以查询组合装
                this.mFromType  = bundle.getInt("from_type", 0);
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initComponse() {
        mPermissionTip = findViewById(R.id.permission_tip);
        backBtn = findViewById(R.id.top_back_btn);
        btnCommit = findViewById(R.id.btn_commit);
        btnAffirm = findViewById(R.id.btn_affirm);
        mEtSku = findViewById(R.id.ed_input);
        mSku_list_open = findViewById(R.id.sku_list_open);
        mRefresh_view = findViewById(R.id.refresh_view);//刷新头部尾部的控件
        mSku_list_listview = findViewById(R.id.sku_list_listview);//下拉刷新的表单
        // The adapter starts on mResponsedBeanList, so later loads refresh it through
        // changeListData.
        mSkuListAdapter = new SkuListAdapter(this, mResponsedBeanList);
        mSkuListAdapter.setMultiple(isMultiple);
        // The purchase quantity is shown only when mFromType is 1.
        mSkuListAdapter.setShowPurchaseQty(mFromType == 1);
        mSku_list_listview.setAdapter(mSkuListAdapter);
        mScan = findViewById(R.id.skulist_scan);
        commonBtn = findViewById(R.id.btn_common);
        commonBtn.setChecked(true);
        zuheBtn = findViewById(R.id.btn_zuhe);
        // Both the combination button and the radio group are hidden when combination search is
        // not allowed; the plain title appears instead.
        zuheBtn.setVisibility(isCombins ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_select).setVisibility(isMultiple ? View.VISIBLE : View.GONE);

        mTvTitle = findViewById(R.id.tv_title);
        mRgTitle = findViewById(R.id.rg_title);
        mRgTitle.setVisibility(isCombins ? View.VISIBLE : View.GONE);
        mTvTitle.setText(R.string.goods_list);
        mTvTitle.setVisibility(isCombins ?  View.GONE : View.VISIBLE);

        mEtSku.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keycode, KeyEvent event) {
                if (fixTextEntry(keycode, event)) {
                    String editSku = mEtSku.getText().toString().trim();
                    // An empty box shows an error and returns false, leaving the editor event
                    // unconsumed; otherwise the search runs and the event is consumed.
                    if (StringUtil.isEmpty(editSku)) {
                        DialogJst.showError(mBaseActivity, "请输入商品编码/国标码/辅助码", 3);
                        return false;
                    }
                    searchSku();
                }
                return true;
            }
        });


        mScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //条码搜索
                scan("s", "sku");
            }
        });

        findViewById(R.id.layout_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view reloads page 1 with the default conditions.
                onRefresh(mRefresh_view);
            }
        });
    }


    /**
     * 搜索sku
     */
    private void searchSku() {
        // Filters only by the typed code, limited to enabled status 1. PageIndex is taken from
        // page[0] as it stands and is not reset here.
        SkuListRequestBean requestBean = new SkuListRequestBean();
        requestBean.PageIndex = this.page[0];
        requestBean.PageSize = 50;
        requestBean.sku_name = "";
        requestBean.sku_id = mEtSku.getText().toString().trim();
        requestBean.i_id = "";
        requestBean.supplier_id = "";
        requestBean.properties_value = "";
        requestBean.enabled = new ArrayList<>();
        requestBean.enabled.add(1);
        this.requestJson = JSONObject.toJSON(requestBean).toString();
        loadData();
    }

    private void setOnClickListener() {
        btnAffirm.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        mRefresh_view.setOnRefreshListener(this);
        mSku_list_open.setOnClickListener(this);
        mSku_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();

                //允许查询但不允许选择, 则跳转过去查看sku
                if (StringUtil.isEmpty(from)) {
                    intent.putExtra("skuId", mResponsedBeanList.get(i).sku_id);

                    if(curRequestIndex == 0) {
                        intent.setClass(SkuListNewActivity.this, SkuInfoActivity.class);
                    } else {
                        intent.setClass(SkuListNewActivity.this, SkuZuheDetailActivity.class);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                } else if (!isMultiple) {
                    //不能多选则设置选择结果
                    SelectProductEvent event = new SelectProductEvent();
                    event.skuId = mResponsedBeanList.get(i).sku_id;
                    event.skuItem = mResponsedBeanList.get(i);
                    event.isZu = curRequestIndex == 1;
                    EventBus.getDefault().post(event);

                    intent.putExtra("skuid", mResponsedBeanList.get(i).sku_id);
                    intent.putExtra("name", mResponsedBeanList.get(i).name);

                    setResult(RESULT_OK, intent);
                    finish();

                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }

                // In multiple mode a tap only toggles the row's check. In browse mode that is in
                // addition to opening the detail screen.
                if(isMultiple) {
                    mResponsedBeanList.get(i).isCheck = !mResponsedBeanList.get(i).isCheck;
                    mSkuListAdapter.notifyDataSetChanged();
                }
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //防止重复提交
                btnCommit.setEnabled(false);

                //商品叠加记录
                appendSubmitData();

                // With an empty result and isCanFinishEmpty false, the button is re-enabled and
                // the screen stays open.
                if (!isCanFinishEmpty && CommonUtil.isEmptyList(skuInfoResult)) {
                    btnCommit.setEnabled(true);

                    showToast("请先选择商品");
                    return;
                }

                //保存之前的选择结果
                SelectProductEvent event = new SelectProductEvent();
                event.skuIds = skuIdResult;
                event.skuItems = skuInfoResult;
                event.isZu = curRequestIndex == 1;
                EventBus.getDefault().post(event);

                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        });

        // commonBtn was already checked in initComponse, so check() may not fire the listener; the
        // explicit call makes sure the permission check and the first load run.
        mRgTitle.setOnCheckedChangeListener(checkedChangeListener);
        mRgTitle.check(commonBtn.getId());
        checkedChangeListener.onCheckedChanged(mRgTitle, commonBtn.getId());

        commonBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming the touch stops a tab switch while any product is accumulated or
                // checked in multiple mode. The same rule applies to zuheBtn below.
                if(isMultiple && (!CommonUtil.isEmptyList(skuInfoResult) || getCurrentSelectedItem().size() > 0)) {
                    showToast("已有商品选择，不可以切换！");
                    return true;
                }
                return false;
            }
        });

        zuheBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(isMultiple && (!CommonUtil.isEmptyList(skuInfoResult) || getCurrentSelectedItem().size() > 0)) {
                    showToast("已有商品选择，不可以切换！");
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sku_list_open) {
            // A new filter popup is built on each tap and told whether combination search is
            // active.
            mSkuListSelectPopView = new SkuZuheListSelectPopView(this, "", mSku_list_open);
            mSkuListSelectPopView.setCombin(curRequestIndex == 1).notifyView();
        } else if (v.getId() == R.id.top_back_btn) {
            onBackPressed();
        }else if(v.getId() == R.id.btn_affirm) {
            btnAffirm.setEnabled(false);
            // Affirm merges the checked rows into the accumulated results and then clears every
            // check, so the next search starts unchecked while earlier picks stay in
            // skuInfoResult.
            if(getCurrentSelectedItem().size() > 0) {
                appendSubmitData();
                for(SkuListResponsedBean bean : mResponsedBeanList) {
                    bean.isCheck = false;
                }
                mSkuListAdapter.notifyDataSetChanged();
            }
            btnAffirm.setEnabled(true);
        }
    }

    /**
     * 获取请求参数对象，并请求表单
     */
    private void loadData() {
        List<Object> param = new LinkedList<>();
        param.add(requestJson);

        // The same endpoint is called with a method chosen by curRequestIndex, and requestJson is
        // the only parameter.
        WMSHttpUtil.postObject("/mobile/service/sku/sku.aspx",
                curRequestIndex == 0 ? "GetSkuList" : "GetCombineSkuList",
                param, this, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        try {
                            AjaxInfo ajaxInfo = (AjaxInfo) message.obj;
                            if(ajaxInfo.IsSuccess) {
                                // When the product type differs from the last successful load, a
                                // fresh adapter replaces the old one so rows of the two kinds are
                                // not mixed.
                                if(lastRequestIndex != curRequestIndex) {
                                    lastRequestIndex = curRequestIndex;
                                    mSkuListAdapter = new SkuListAdapter(SkuListNewActivity.this, null);
                                    mSkuListAdapter.setMultiple(isMultiple);
                                    mSku_list_listview.setAdapter(mSkuListAdapter);
                                }
                                JSONArray ajaxInfoObj = (JSONArray) ajaxInfo.Obj;
                                List<SkuListResponsedBean> dataList = JSONObject.parseArray(ajaxInfoObj.toJSONString(), SkuListResponsedBean.class);
                                // Page 1 replaces the list and ends the pull-to-refresh; an empty
                                // first page shows a toast and the empty view.
                                if (page[0] == 1) {
                                    mResponsedBeanList.clear();
                                    mRefresh_view.refreshFinish(0);
                                    if (dataList.isEmpty()) {
                                        showToast("未查到相关数据");
                                        mSku_list_listview.setEmptyView(findViewById(R.id.layout_empty));
                                    }
                                } else {
                                    mRefresh_view.loadmoreFinish(0);
                                    if (dataList.isEmpty()) {
                                        showToast("没有更多数据了");
                                        // An empty later page steps the counter back, so the next
                                        // load-more asks for the same page again. For example,
                                        // page 3 empty leaves page[0] at 2, and the next load-more
                                        // requests 3.
                                        --page[0];
                                    }
                                }
                                // New rows are appended after the clear or after the earlier
                                // pages, then handed to the adapter together with the type flag.
                                mResponsedBeanList.addAll(dataList);
                                mSkuListAdapter.setCommonSku(curRequestIndex == 0);
                                mSkuListAdapter.changeListData(mResponsedBeanList);
                                setFocusAndSetText(mEtSku, "");
                            } else {
                                // A server-side failure shows the returned ErrorMsg and leaves the
                                // list unchanged.
                                DialogJst.showError(SkuListNewActivity.this, ajaxInfo.ErrorMsg, 2);
                            }
                        } catch (Exception e) {
                            // Any exception, such as Obj not being a JSONArray, is shown as an
                            // error dialog instead of propagating.
                            DialogJst.showError(SkuListNewActivity.this, e, 4);
                        }
                        return false;
                    }
                }));
    }

    private void initSearchCondition() {
        // Resets the query to defaults: all text filters empty and only enabled status 1. It does
        // not load; callers call loadData afterwards.
        SkuListRequestBean requestBean = new SkuListRequestBean();
        requestBean.PageIndex = this.page[0];
        requestBean.PageSize = 50;
        requestBean.sku_name = "";
        requestBean.sku_id = "";
        requestBean.i_id = "";
        requestBean.supplier_id = "";
        requestBean.properties_value = "";
        requestBean.enabled = new ArrayList<>();
        requestBean.enabled.add(1);
        this.requestJson = JSONObject.toJSON(requestBean).toString();
    }

    @Override
    public void initSearchCondition(String sku, String name, String proNo, String colorSize, String supplierId, String brand,
                                    String supplierName, String goodsTypeId, String supplierStyle, String supplierSku, List<Integer> sku_status,
                                    String createdMin, String createdMax, String modifiedMin, String modifiedMax) {
        // This filter-popup callback always restarts at page 1 and replaces the whole query, using
        // sku_status directly as the status list.
        page[0] = 1;
        SkuListRequestBean requestBean = new SkuListRequestBean();
        requestBean.PageIndex = page[0];
        requestBean.PageSize = 50;
        requestBean.sku_name = name;
        requestBean.sku_id = sku;
        requestBean.i_id = proNo;
        requestBean.supplier_id = supplierId;
        requestBean.properties_value = colorSize;
        requestBean.brand = brand;
        requestBean.vc_name = supplierName;
        requestBean.supplier_i_id = supplierStyle;
        requestBean.supplier_sku_id = supplierSku;
        requestBean.c_id = goodsTypeId;
        requestBean.enabled = sku_status;
        requestBean.createdMin = createdMin;
        requestBean.createdMax = createdMax;
        requestBean.modifiedMin = modifiedMin;
        requestBean.modifiedMax = modifiedMax;
        this.requestJson = JSONObject.toJSON(requestBean).toString();
        loadData();
    }

    /**
     * 条码扫描
     */
    public void scan(String jsFun) {
        // An empty returnType gives request code 7, whose result goes to the filter popup's
        // setScanEdit.
        scan(jsFun, "");
    }

    /**
     * 条码扫描
     */
    private void scan(String jsFun, String returnType) {
        // A non-empty returnType uses request code 200 (search the scanned SKU); otherwise 7 is
        // used.
        RouterUtil.gotoZxing(this, "?jsFun=" + jsFun, StringUtil.isNotEmpty(returnType) ? 200 : 7);
    }

    /**
     * 跳转到供应商
     */
    public void jumpToSupplierList() {
        Intent intent = new Intent();
        intent.setClass(this, SupplierListActivity.class);
        intent.putExtra("from", "js");
        // Request code 6 sends the chosen supplier back to the filter popup in onActivityResult.
        startActivityForResult(intent, 6);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with data and RESULT_OK are handled; cancelled screens are ignored.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6://选择供应商
                    String supplyId = data.getStringExtra("supplyId");
                    String supplyName = data.getStringExtra("name");
                    if (mSkuListSelectPopView != null) {
                        mSkuListSelectPopView.setSupplierText(supplyId, supplyName);
                    }
                    break;
                case 7://扫码
                    String text = data.getStringExtra("text");
                    String jsFun = data.getStringExtra("jsFun");
                    if (mSkuListSelectPopView != null) {
                        mSkuListSelectPopView.setScanEdit(jsFun, text);
                    }
                    break;
                case 200://扫码搜索sku
                    text = data.getStringExtra("text");
                    mEtSku.setText(text);
                    searchSku();
                    break;
                default://其他结果交给筛选弹窗处理
                    if(mSkuListSelectPopView != null) {
                        // Other codes are forwarded to the popup, with the request code added to
                        // the intent as "reqCode".
                        mSkuListSelectPopView.onActivityResult(data.putExtra("reqCode", requestCode));
                    }
                    break;
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A refresh goes back to page 1 with default conditions, dropping the typed code and any
        // popup filters.
        page[0] = 1;
        initSearchCondition();//初始化数据
        loadData();//加载内容
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Load-more keeps every filter of the current query and only bumps PageIndex, for example
        // from 1 to 2.
        JSONObject json = (JSONObject) JSONObject.parse(requestJson);
        json.put("PageIndex", ++this.page[0]);
        this.requestJson = json.toJSONString();
        loadData();
    }

    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // In single-selection mode, each tab needs its own menu permission. Without it the tip
            // is shown and the method returns before curRequestIndex changes or anything loads. In
            // multiple mode no permission is checked.
            if(!isMultiple) {
                if (i == commonBtn.getId()) {
                    if (RoleUtil.isHasMenuAction("ptspzl")) {
                        mPermissionTip.setVisibility(View.GONE);
                    } else {
                        mPermissionTip.setVisibility(View.VISIBLE);
                        mPermissionTip.setText("请联系管理员在用户及权限的菜单权限中开启普通商品资料权限");
                        return;
                    }
                } else if (i == zuheBtn.getId()) {
                    if (RoleUtil.isHasMenuAction("zhzspjkc")) {
                        mPermissionTip.setVisibility(View.GONE);
                    } else {
                        mPermissionTip.setVisibility(View.VISIBLE);
                        mPermissionTip.setText("请联系管理员在用户及权限的菜单权限中开启组合装商品及库存权限");
                        return;
                    }
                }
            } else {
                mPermissionTip.setVisibility(View.GONE);
            }

            if (i == commonBtn.getId()) {
                curRequestIndex = 0;
                mEtSku.setHint("请输入商品编码/国标码/辅助码/快销标签/唯一码");
            } else {
                curRequestIndex = 1;
                mEtSku.setHint("请输入商品编码/国标码/辅助码/快销标签");
            }
            // Every tab switch that passes the checks reloads page 1 with default conditions for
            // the new type.
            onRefresh(mRefresh_view);
        }
    };

    /**
     * lastRequestIndex is the type of the rows the adapter holds; loadData compares it with
     * curRequestIndex, where 0 means ordinary and 1 means combination.
     */
    private int lastRequestIndex = 0;
    private int curRequestIndex = 0;
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if(b) {
            // In multiple mode, when products are already chosen, the check is pushed back to the
            // tab that matches curRequestIndex and no reload happens.
            if (isMultiple && (!CommonUtil.isEmptyList(skuInfoResult) || getCurrentSelectedItem().size() > 0)) {
                //多选并且已经有选择，不允许切换
                if (compoundButton == commonBtn && curRequestIndex == 1) {
                    commonBtn.setChecked(false);
                    zuheBtn.setChecked(true);
                    showToast("已有商品选择，不可以切换！");
                } else if (compoundButton == zuheBtn && curRequestIndex == 0) {
                    commonBtn.setChecked(true);
                    zuheBtn.setChecked(false);
                    showToast("已有商品选择，不可以切换！");
                }
                return;
            }

            if(compoundButton == commonBtn) {
                curRequestIndex = 0;
            } else {
                curRequestIndex = 1;
            }

            onRefresh(mRefresh_view);
        }
    }

    @Override
    public void onBackPressed() {
        // When products are accumulated, back behaves like commit and delivers them. Rows checked
        // but not yet affirmed are not merged here.
        if(!CommonUtil.isEmptyList(skuInfoResult)) {
            //保存之前的选择结果
            SelectProductEvent event = new SelectProductEvent();
            event.skuIds = skuIdResult;
            event.skuItems = skuInfoResult;
            event.isZu = curRequestIndex == 1;
            EventBus.getDefault().post(event);

            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Walks the loaded rows and collects the checked ones. In gift mode it also changes each
     * checked item in place to is_gift true and sale price "0" on every call.
     */
    public List<SkuListResponsedBean> getCurrentSelectedItem() {
        List<SkuListResponsedBean> list = new ArrayList<>();
        for (int i = 0; i < mResponsedBeanList.size(); ++i) {
            SkuListResponsedBean item = mResponsedBeanList.get(i);
            if (item.isCheck) {
                if(isGift) {
                    item.is_gift = true;
                    item.sale_price = "0";
                }

                list.add(item);
            }
        }

        return list;
    }

    /**
     * Adds the checked rows to the accumulated results, skipping nulls and any sku_id already
     * present when compared ignoring case. For example, with "ABC" held, a checked "abc" is not
     * added.
     */
    private void appendSubmitData() {
        List<SkuListResponsedBean> items = getCurrentSelectedItem();
        for(SkuListResponsedBean item : items) {
            if(item == null) {
                continue;
            }

            boolean isExist = false;
            for(SkuListResponsedBean sk : skuInfoResult) {
                if(sk == null) continue;
                if(StringUtil.equalsIgnoreCase(sk.sku_id, item.sku_id)) {
                    isExist = true;
                    break;
                }
            }
            if(!isExist) {
                skuInfoResult.add(item);
                skuIdResult.add(item.sku_id);
            }
        }
    }
}
