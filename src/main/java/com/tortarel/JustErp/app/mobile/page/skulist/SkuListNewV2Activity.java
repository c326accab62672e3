/*
 * Shows a paged list of SKUs, either plain items or combination items, loaded from the server, and
 * lets the user pick one item, tick several, or add, edit, copy and print items. The radio group
 * sets curRequestIndex, which picks the server method. onRefresh rebuilds the default request at
 * page 1, onLoadMore raises PageIndex inside the stored requestJson, and the loadData handler
 * replaces or extends the shown rows. Ticked rows are merged into skuInfoResult and skuIdResult,
 * which commit and back post as a SelectProductEvent on EventBus. Opening the detail page needs
 * the field configuration in mSkuConfigStr, which is fetched on demand when it is missing.
 */
package com.tortarel.JustErp.app.mobile.page.skulist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.skulist.adapter.SkuListNewV2Adapter;
import com.tortarel.JustErp.app.mobile.page.skulist.model.resp.SkuConfigRespBean;
import com.tortarel.JustErp.app.mobile.page.skulist.presenters.SkuPresent;
import com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.SkuListRequestBean;
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean;
import com.tortarel.JustErp.lib.logic.model.product.SelectProductEvent;
import com.tortarel.JustErp.lib.logic.model.product.SkuListResponsedBean;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CompanyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.RoleUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.jaltador.small.Small;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * 商品列表：支持普通商品和组合装商品的查询、单选/多选及打印
 * </p>
 */
public class SkuListNewV2Activity extends MobileBaseActivity
        implements PullToRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SkuPresent.ISearchCallback, SkuListNewV2Adapter.OnActionListener {
    /**
     * A detail page that returns with extra_data set to true makes the list reload from page 1.
     */
    private static final int REQUEST_CODE_SKU_DETAILS = 1001;
    private ListView mSku_list_listview;
    private SkuListNewV2Adapter mSkuListAdapter;
    /**
     * A one-element array, so the anonymous handlers can change it. Refresh and filter searches
     * reset it to 1, load-more raises it, and it is stepped back when a later page comes back
     * empty.
     */
    private int[] page = {1};
    private PullToRefreshLayout mRefresh_view;
    /**
     * The rows on screen, shared with the adapter. They are cleared when page 1 arrives and
     * extended for later pages.
     */
    private final ArrayList<SkuListResponsedBean> mResponsedBeanList = new ArrayList<>();
    /**
     * Kept in step with skuInfoResult: appendSubmitData adds to both lists in the same order.
     */
    private final ArrayList<String> skuIdResult = new ArrayList<>();
    /**
     * Picks saved across searches and pages. While it is non-empty, multi-select mode cannot
     * switch item type, and back posts the picks instead of just closing.
     */
    private final ArrayList<SkuListResponsedBean> skuInfoResult = new ArrayList<>();
    //组装的控件
    private LinearLayout mLlSkuFilter;
    /**
     * A new popup is built on every filter tap. onActivityResult passes supplier, scan and other
     * results to it only once it exists.
     */
    private SkuZuheListSelectPopView mSkuListSelectPopView;

    /**
     * A serialized SkuListRequestBean sent by loadData. Both initSearchCondition variants and
     * searchSku replace it, while onLoadMore changes only its PageIndex.
     */
    private String requestJson;

    // top
    private View backBtn;

    private EditText mEtSku;

    private Button btnAffirm, btnCommit;

    private ImageView mScan;

    public boolean isMultiple;
    /**
     * When true, the plain/combination radio group is shown; when false, a fixed title is shown
     * instead.
     */
    public boolean isCombins = true;// 是否显示组合装
    public String from;
    public boolean isGift;// 默认非赠品
    private TextView mTvTitle;

    /**
     * 普通单选按钮，组合装单选按钮，和控制他们的RadioGroup
     */
    private RadioButton commonBtn;
    private RadioButton zuheBtn;
    private RadioGroup mRgTitle;
    private ImageView mIvSkuAdd;// 添加按钮

    //区分 入库商品和商品列表的标志位
    public int mFromType;
    //1.如果权限不够，在checkedChangeListener 里面会出现权限提示的界面,就是如果没有权限开启  那该功能就不生效
    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        // In single-select mode the chosen type's menu permission is checked first. Without it,
        // the tip is shown and the method returns before curRequestIndex changes, so the list
        // keeps the old type. Multi-select skips the check and hides the tip.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            //根据 和commonBtn的id比较 如果相等就是普通商品，否则就是组合装
            //单选时先判断权限，checkId 是 commonBtn  zuheBtn其中一个的id
            if (!isMultiple) {
                if (checkedId == commonBtn.getId()) {
                    if (!RoleUtil.isHasMenuAction("ptspzl")) {
                        mPermissionTip.setVisibility(View.VISIBLE);
                        mPermissionTip.setText("请联系管理员在用户及权限的菜单权限中开启普通商品资料权限");
                        return;
                    } else {
                        mPermissionTip.setVisibility(View.GONE);
                    }

                } else if (checkedId == zuheBtn.getId()) {
                    if (!RoleUtil.isHasMenuAction("zhzspjkc")) {
                        mPermissionTip.setVisibility(View.VISIBLE);
                        mPermissionTip.setText("请联系管理员在用户及权限的菜单权限中开启组合装商品及库存权限");
                        return;
                    } else {
                        mPermissionTip.setVisibility(View.GONE);
                    }
                }
            } else {
                mPermissionTip.setVisibility(View.GONE);
            }

            if (checkedId == commonBtn.getId()) {
                //普通商品
                curRequestIndex = 0;
                // The add button appears only for plain items, and only when canEdit allows it.
                mIvSkuAdd.setVisibility(canEdit() ? View.VISIBLE : View.GONE);
                mEtSku.setHint("请输入商品编码/国标码/辅助码/快销标签/唯一码");
            } else {
                curRequestIndex = 1;
                mIvSkuAdd.setVisibility(View.GONE);
                mEtSku.setHint("请输入商品编码/国标码/辅助码/快销标签");
            }
            // onRefresh restores the default conditions, so a filter set in the popup is dropped
            // when the type changes.
            onRefresh(mRefresh_view);
        }
    };
    //0 是普通商品   1 是组合装商品
    private int curRequestIndex = 0;
    //保存上一次请求的商品类型
    private int lastRequestIndex = 0;
    private TextView mPermissionTip;
    /**
     * JSON of the grouped field config built by transformSkuConfig. It stays empty until
     * GetItemSkuFields returns both items and groups.
     */
    private String mSkuConfigStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sku_list_new_v2);
        // initData must run before initComponse, because the adapter setup and the visibility
        // settings read isMultiple, isCombins and mFromType.
        initData();
        initComponse();
        initSearchCondition();
        // This also calls the radio callback directly, which issues the first page load.
        setOnClickListener();
        setFocusAndSetText(mEtSku, "");
        bindPrintSearvice();
    }

    private void initData() {
        Intent intent = getIntent();
        // When the intent carries this key, the bundle is not read here and the fields keep their
        // existing values.
        if (!intent.hasExtra("NTeRQWvye18AkPd6G")) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("from")) {
                    from = extras.getString("from");
                }
                isGift = extras.getBoolean("isGift");
                // These keys are "multiple" and "from_type", with defaults false, true and 0 when
                // a key is absent.
                isMultiple = extras.getBoolean("multiple", false);
                isCombins = extras.getBoolean("isCombins", true);
                mFromType = extras.getInt("from_type", 0);
            }
        }

        // Preloads the field config using the application context with close set to false. Success
        // only stores the string, and a failure shows nothing.
        initSkuConfig(null, 0, false);
    }

    private void initComponse() {
        mPermissionTip = (TextView) findViewById(R.id.permission_tip);
        backBtn = findViewById(R.id.top_back_btn);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnAffirm = (Button) findViewById(R.id.btn_affirm);
        mEtSku = (EditText) findViewById(R.id.ed_input);
        mLlSkuFilter = (LinearLayout) findViewById(R.id.ll_sku_filter);
        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mSku_list_listview = (ListView) findViewById(R.id.sku_list_listview);
        // The adapter receives the same list object that loadData clears and fills.
        mSkuListAdapter = new SkuListNewV2Adapter(SkuListNewV2Activity.this, mResponsedBeanList, this);
        mSkuListAdapter.setMultiple(isMultiple);
        // Purchase quantity is shown only when mFromType is 1.
        mSkuListAdapter.setShowPurchaseQty(mFromType == 1);//入库商品中要，商品列表中不需要
        mSkuListAdapter.setCanEdit(canEdit());
        mSku_list_listview.setAdapter(mSkuListAdapter);
        mScan = (ImageView) findViewById(R.id.skulist_scan);
        commonBtn = (RadioButton) findViewById(R.id.btn_common);
        commonBtn.setChecked(true);
        zuheBtn = (RadioButton) findViewById(R.id.btn_zuhe);
        zuheBtn.setVisibility(isCombins ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_select).setVisibility(isMultiple ? View.VISIBLE : View.GONE);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRgTitle = (RadioGroup) findViewById(R.id.rg_title);
        mIvSkuAdd = (ImageView) findViewById(R.id.iv_sku_add);
        //isCombins 值由外部传入，默认为true
        mRgTitle.setVisibility(isCombins ? View.VISIBLE : View.GONE);
        mTvTitle.setVisibility(isCombins ? View.GONE : View.VISIBLE);
        mTvTitle.setText(R.string.goods_list); // 商品列表
        mEtSku.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // Only events that fixTextEntry accepts start a search. For empty input it returns
                // false, so the event is not consumed.
                if (fixTextEntry(keyCode, event)) {
                    if (StringUtil.isEmpty(mEtSku.getText().toString().trim())) {
                        DialogJst.showError(mBaseActivity, "请输入商品编码/国标码/辅助码", 3);
                        return false;
                    } else {
                        // searchSku reuses the current page[0] as PageIndex.
                        searchSku();
                    }
                }
                return true;
            }
        });

        mScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty second argument picks request code 200, whose result fills the input
                // and searches.
                scan("s", "sku");
            }
        });
        mIvSkuAdd.setOnClickListener(this);
        // Tapping the empty view reloads the first page.
        findViewById(R.id.layout_empty).setOnClickListener((v) -> onRefresh(mRefresh_view));
    }

    /**
     * Builds a request with the typed text as sku_id, 50 rows per page and enabled limited to [1];
     * every other filter is blank. It then loads.
     */
    private void searchSku() {
        SkuListRequestBean bean = new SkuListRequestBean();
        bean.PageIndex = page[0];
        bean.PageSize = 50;
        bean.sku_name = "";
        bean.sku_id = mEtSku.getText().toString().trim();
        bean.i_id = "";
        bean.supplier_id = "";
        bean.properties_value = "";
        bean.enabled = new ArrayList<>();
        bean.enabled.add(1);
        requestJson = JSONObject.toJSON(bean).toString();
        loadData();
    }

    private void setOnClickListener() {
        btnAffirm.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        mRefresh_view.setOnRefreshListener(this);
        mLlSkuFilter.setOnClickListener(this);
        mSku_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long
                    id) {
                Intent intent = new Intent();
                // With no from value the screen is in browse mode. A plain item opens the detail
                // page in type 0, and a combination item opens SkuZuheDetailActivity with the
                // skuId extra.
                if (StringUtil.isEmpty(from)) {
                    intent.putExtra("skuId", mResponsedBeanList.get(position).sku_id);
                    if (curRequestIndex == 0) {
                        jumpToSkuInfo(mResponsedBeanList.get(position).sku_id, 0);
                        return;
                    } else {
                        intent.setClass(SkuListNewV2Activity.this, SkuZuheDetailActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_from_right,
                                R.anim.anim_to_left);
                    }
                } else if (!isMultiple) {
                    //这里用EventBus分别发送sku的id和实体对象
                    SelectProductEvent bean = new SelectProductEvent();
                    // Single-select pick mode: the row is posted on EventBus and also returned as
                    // the skuid and name extras before the screen finishes.
                    bean.skuId = mResponsedBeanList.get(position).sku_id;
                    bean.skuItem = mResponsedBeanList.get(position);
                    bean.isZu = curRequestIndex == 1;
                    EventBus.getDefault().post(bean);

                    intent.putExtra("skuid", mResponsedBeanList.get(position).sku_id);
                    intent.putExtra("name", mResponsedBeanList.get(position).name);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
                // Multi-select taps only flip the row's tick. The pick is saved later, by affirm,
                // commit or back.
                if (isMultiple) {
                    mResponsedBeanList.get(position).isCheck = !mResponsedBeanList.get(position).isCheck;
                    mSkuListAdapter.notifyDataSetChanged();
                }

            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled against double taps. It is re-enabled only on the empty-selection path,
                // since success finishes the screen.
                btnCommit.setEnabled(false);
                // Ticks on the current page are merged first, so rows ticked without affirm are
                // still committed.
                appendSubmitData();
                // isCanFinishEmpty lets commit go through with empty lists.
                if (!isCanFinishEmpty && CommonUtil.isEmptyList(skuInfoResult)) {
                    btnCommit.setEnabled(true);
                    showToast("请先选择商品");
                    return;
                }
                //这里用EventBus分别发送sku的id和实体对象
                SelectProductEvent bean = new SelectProductEvent();
                // The event carries the accumulated lists themselves, not copies made here.
                bean.skuIds = skuIdResult;
                bean.skuItems = skuInfoResult;
                bean.isZu = curRequestIndex == 1;
                EventBus.getDefault().post(bean);
                setResult(RESULT_OK);

                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        });

        // 默认选中普通商品，并手动触发一次切换逻辑
        mRgTitle.setOnCheckedChangeListener(checkedChangeListener);
        // The callback is then called directly, so the permission check and the first load do not
        // depend on check() notifying an already-checked button.
        mRgTitle.check(commonBtn.getId());
        checkedChangeListener.onCheckedChanged(mRgTitle, commonBtn.getId());
        //多选且已有选择商品时，不允许切换另外一个单选框。
        commonBtn.setOnTouchListener((v, event) -> {
            // While multi-select has saved or ticked rows, the touch is consumed and the switch is
            // blocked. Returning false lets the radio button handle the touch normally.
            if (isMultiple && (!CommonUtil.isEmptyList(skuInfoResult) || getCurrentSelectedItem().size() > 0)) {
                showToast("已有商品选择，不可以切换！");
                return true;
            }
            return false;
        });
        zuheBtn.setOnTouchListener((v, event) -> {
            if (isMultiple && (!CommonUtil.isEmptyList(skuInfoResult) || getCurrentSelectedItem().size() > 0)) {
                showToast("已有商品选择，不可以切换！");
                return true;
            }
            return false;
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_sku_filter) {
            mSkuListSelectPopView = new SkuZuheListSelectPopView(this, "", mLlSkuFilter);
            // The popup is told whether combination items are current, so it can adjust its
            // fields.
            mSkuListSelectPopView.setCombin(curRequestIndex == 1).notifyView();
        } else if (v.getId() == R.id.top_back_btn) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_affirm) {
            // Affirm merges the ticked rows into the saved picks, then clears the ticks on screen.
            // The picks remain in skuInfoResult.
            btnAffirm.setEnabled(false);
            if (getCurrentSelectedItem().size() > 0) {
                appendSubmitData();
                for (SkuListResponsedBean skuListResponsedBean : mResponsedBeanList) {
                    skuListResponsedBean.isCheck = false;
                }
                mSkuListAdapter.notifyDataSetChanged();
            }
            btnAffirm.setEnabled(true);
        } else if (v.getId() == R.id.iv_sku_add) {
            // Type 2 with a null id is allowed through jumpToSkuInfo and opens a blank new item.
            jumpToSkuInfo(null, 2);
        }
    }

    private void loadData() {
        List<Object> list = new LinkedList<>();
        list.add(requestJson);
        // The request body is a one-element list holding requestJson. curRequestIndex chooses
        // between the plain and combination list methods.
        WMSHttpUtil.postObject("/mobile/service/sku/sku.aspx", curRequestIndex == 0 ? "GetSkuList" : "GetCombineSkuList", list, this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        // When the item type changed since the last successful load, a fresh
                        // adapter with no data replaces the old one; changeListData below fills
                        // it.
                        if (lastRequestIndex != curRequestIndex) {
                            lastRequestIndex = curRequestIndex;
                            mSkuListAdapter = new SkuListNewV2Adapter(SkuListNewV2Activity.this, null, SkuListNewV2Activity.this);
                            mSkuListAdapter.setMultiple(isMultiple);
                            mSkuListAdapter.setCanEdit(canEdit());
                            mSku_list_listview.setAdapter(mSkuListAdapter);
                        }
                        // Obj is expected to be a JSONArray. A failed cast or parse lands in the
                        // catch and shows an error dialog.
                        List<SkuListResponsedBean> responsedBeanList = JSONObject.parseArray(((JSONArray) ajaxInfo.Obj).toJSONString(), SkuListResponsedBean.class);
                        // Page 1 replaces all rows; an empty page 1 shows a toast and the empty
                        // view.
                        if (page[0] == 1) {
                            mResponsedBeanList.clear();
                            mRefresh_view.refreshFinish(0);
                            if (responsedBeanList.isEmpty()) {
                                showToast("未查到相关数据");
                                mSku_list_listview.setEmptyView(findViewById(R.id.layout_empty));
                            }
                        } else {
                            mRefresh_view.loadmoreFinish(0);
                            if (responsedBeanList.isEmpty()) {
                                showToast("没有更多数据了");
                                // An empty later page steps the index back. For example, if page 3
                                // is empty, page[0] returns to 2 and the next load-more asks for 3
                                // again.
                                page[0]--;
                            }
                        }
                        mResponsedBeanList.addAll(responsedBeanList);
                        mSkuListAdapter.setCommonSku(curRequestIndex == 0);
                        mSkuListAdapter.changeListData(mResponsedBeanList);
                        // The input box is cleared after every successful load.
                        setFocusAndSetText(mEtSku, "");
                    } else {
                        DialogJst.showError(SkuListNewV2Activity.this, ajaxInfo.ErrorMsg, 2);
                    }
                } catch (Exception e) {
                    DialogJst.showError(SkuListNewV2Activity.this, e, 4);
                }
                return false;
            }
        }));
    }

    //默认查询条件：只查启用的商品
    private void initSearchCondition() {

        // Same defaults as searchSku but with an empty sku_id. It does not load by itself, and it
        // reads page[0], so callers set the page first.
        SkuListRequestBean bean = new SkuListRequestBean();
        bean.PageIndex = page[0];
        bean.PageSize = 50;
        bean.sku_name = "";
        bean.sku_id = "";
        bean.i_id = "";
        bean.supplier_id = "";
        bean.properties_value = "";
        bean.enabled = new ArrayList<>();
        bean.enabled.add(1);
        requestJson = JSONObject.toJSON(bean).toString();

    }

    @Override
    public void initSearchCondition(String skuid, String skuname, String kuangid, String color, String supplier, String brand, String vc_name, String goodsType, String supplierStyle, String supplierSku, List<Integer> skuStatusList, String createdMin, String createdMax, String modifiedMin, String modifiedMax) {
        // Called from the filter popup. It restarts at page 1, copies every filter into a new
        // request with the given status list as enabled, then loads.
        page[0] = 1;
        SkuListRequestBean bean = new SkuListRequestBean();
        bean.PageIndex = page[0];
        bean.PageSize = 50;
        bean.sku_name = skuname;
        bean.sku_id = skuid;
        bean.i_id = kuangid;
        bean.supplier_id = supplier;
        bean.properties_value = color;
        bean.brand = brand;
        bean.vc_name = vc_name;
        bean.supplier_i_id = supplierStyle;
        bean.supplier_sku_id = supplierSku;
        bean.c_id = goodsType;
        bean.enabled = skuStatusList;
        bean.createdMin = createdMin;
        bean.createdMax = createdMax;
        bean.modifiedMin = modifiedMin;
        bean.modifiedMax = modifiedMax;
        requestJson = JSONObject.toJSON(bean).toString();
        loadData();
    }

    public void scan(String type) {
        // An empty second argument picks request code 7, whose result goes to the filter popup.
        scan(type, "");
    }

    private void scan(String type, String from) {
        RouterUtil.gotoZxing(this, "?jsFun=" + type, StringUtil.isNotEmpty(from) ? 200 : 7);
    }

    public void jumpToSupplierList() {
        Intent intent = new Intent();
        intent.setClass(this, SupplierListActivity.class);
        intent.putExtra("from", "js");
        // Request code 6; the supplier picked there is passed to the filter popup.
        startActivityForResult(intent, 6);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only when data exists and the result is RESULT_OK.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6: {
                    // 请求供应商列表
                    String supplyId = data.getStringExtra("supplyId");
                    String name = data.getStringExtra("name");
                    if (mSkuListSelectPopView != null) {
                        mSkuListSelectPopView.setSupplierText(supplyId, name);
                    }
                }
                break;
                case 7://扫描二维码
                    String content = data.getStringExtra("text");
                    String type = data.getStringExtra("jsFun");

                    if (mSkuListSelectPopView != null)
                        mSkuListSelectPopView.setScanEdit(type, content);
                    break;
                case 200:
                    //初始商品列表扫描请求
                    mEtSku.setText(data.getStringExtra("text"));
                    // The scanned text becomes the search input, and the search runs at the
                    // current page index.
                    searchSku();
                    break;
                case REQUEST_CODE_SKU_DETAILS:
                    if (data.getBooleanExtra("extra_data", false)) {
                        onRefresh(mRefresh_view);
                    }
                    break;
                default: {
                    // Any other request code reaches the popup, with the code added as the reqCode
                    // extra.
                    if (mSkuListSelectPopView != null)
                        mSkuListSelectPopView.onActivityResult(data.putExtra("reqCode", requestCode));
                }
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Always restarts at page 1 with the default, enabled-only conditions.
        page[0] = 1;
        initSearchCondition();
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Keeps the current filter and raises only the page. For example, page[0] 1 sends
        // PageIndex 2.
        JSONObject json = (JSONObject) JSONObject.parse(requestJson);
        json.put("PageIndex", ++page[0]);
        requestJson = json.toJSONString();
        loadData();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the checked event acts. With picks in multi-select, the button that matches
        // curRequestIndex is rechecked: if curRequestIndex is 1 and commonBtn gets checked,
        // zuheBtn is checked back.
        if (isChecked) {
            //多选且已有选择商品时，恢复原来的选中按钮，不允许切换
            if (isMultiple && (!CommonUtil.isEmptyList(skuInfoResult) || getCurrentSelectedItem().size() > 0)) {
                if (buttonView == commonBtn && curRequestIndex == 1) {
                    commonBtn.setChecked(false);
                    zuheBtn.setChecked(true);
                    showToast("已有商品选择，不可以切换！");
                } else if (buttonView == zuheBtn && curRequestIndex == 0) {
                    commonBtn.setChecked(true);
                    zuheBtn.setChecked(false);
                    showToast("已有商品选择，不可以切换！");
                }
            } else {
                // Without picks, the type follows the checked button and the list reloads from
                // page 1.
                if (buttonView == commonBtn) curRequestIndex = 0;
                else curRequestIndex = 1;
                onRefresh(mRefresh_view);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only saved picks count here; rows ticked but never merged by affirm or commit are not
        // posted.
        if (!CommonUtil.isEmptyList(skuInfoResult)) {
            //这里用EventBus分别发送sku的id和实体对象
            SelectProductEvent bean = new SelectProductEvent();
            bean.skuIds = skuIdResult;
            bean.skuItems = skuInfoResult;
            bean.isZu = curRequestIndex == 1;
            EventBus.getDefault().post(bean);
            setResult(RESULT_OK);

            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns the ticked rows in screen order. In gift mode it also sets is_gift to true and
     * sale_price to "0" on each ticked row, even when it is called only to check for picks.
     */
    public List<SkuListResponsedBean> getCurrentSelectedItem() {
        List<SkuListResponsedBean> itemList = new ArrayList<>();
        for (int i = 0; i < mResponsedBeanList.size(); i++) {
            SkuListResponsedBean mResponsedBean = mResponsedBeanList.get(i);
            if (mResponsedBean.isCheck) {
                if (isGift) {
                    mResponsedBean.is_gift = true;
                    mResponsedBean.sale_price = "0";
                }
                itemList.add(mResponsedBean);
            }
        }
        return itemList;
    }

    /**
     * Adds each ticked row whose sku_id, compared ignoring case, is not already saved. For
     * example, saved "A1" plus ticked "a1" and "B2" adds only B2. Rows added earlier in the same
     * loop count too, so repeats are skipped, and null rows are ignored.
     */
    private void appendSubmitData() {
        List<SkuListResponsedBean> skuListResponsedBeanList = getCurrentSelectedItem();
        for (SkuListResponsedBean skuListResponsedBean : skuListResponsedBeanList) {
            if (skuListResponsedBean == null) {
                continue;
            }
            boolean isHave = false;
            for (SkuListResponsedBean bean : skuInfoResult) {
                if (bean == null) {
                    continue;
                }
                if (StringUtil.equalsIgnoreCase(bean.sku_id, skuListResponsedBean.sku_id)) {
                    isHave = true;
                    break;
                }
            }
            if (!isHave) {
                skuInfoResult.add(skuListResponsedBean);
                skuIdResult.add(skuListResponsedBean.sku_id);
            }
        }
    }

    @Override
    public void doEdit(SkuListResponsedBean item) {
        // Type 1 opens the detail page for editing; doCopy uses type 2 with the source id.
        jumpToSkuInfo(item.sku_id, 1);
    }

    @Override
    public void doCopy(SkuListResponsedBean item) {
        jumpToSkuInfo(item.sku_id, 2);
    }

    /**
     * Defaults to false; router injection sets it from isCanFinishEmpty.
     */
    public boolean isCanFinishEmpty;

    @Override
    public void doPrint(SkuListResponsedBean item, int qty, String tpId) {
        printSkuInfo(item, qty, tpId);
    }

    /**
     * Sends a one-item array describing the SKU, with qty as a string. For print type "2", the
     * saved template, brand and model for the product-barcode label are all required, or the print
     * settings page opens. A non-empty assignTpId replaces the saved template id, and the returned
     * commands go to print. Other types use the purchase print-string service.
     */
    public void printSkuInfo(SkuListResponsedBean bean, int qty, String assignTpId) {
        if (bean == null) return;
        JSONArray jsonArray = new JSONArray();
        JSONObject json = new JSONObject();
        json.put("sku_id", bean.sku_id);
        json.put("skuId", bean.sku_id);
        json.put("name", bean.name);
        json.put("spec", bean.properties_value);
        json.put("qty", qty + "");
        json.put("supplier_i_id", bean.supplier_i_id);
        json.put("supplier_name", bean.supplier_name);
        json.put("i_id", bean.i_id);
        jsonArray.add(json);

        List<Object> list = new LinkedList<>();
        if (TextUtils.equals("2", JustSP.get().getPrintType())) {
            String templateId = JustSP.get().getString(QrSettingBean.getKeyTemplateId("商品条码"));
            String brandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("商品条码"));
            String modelId = JustSP.get().getString(QrSettingBean.getKeyModelId("商品条码"));
            JSONObject jsonObject = new JSONObject();
            if (StringUtil.isEmpty(templateId) || StringUtil.isEmpty(brandId) || StringUtil.isEmpty(modelId)) {
                ToastUtil.getInstance().showToast("请配置打印信息");
                RouterUtil.gotoPrintSetting(this);
                return;
            }
            //指定模板  assignTpId
            jsonObject.put("ptId", StringUtil.isNotEmpty(assignTpId) ? StringUtil.toInt(assignTpId) : StringUtil.toInt(templateId));
            jsonObject.put("factoryId", StringUtil.toInt(brandId));
            jsonObject.put("deviceId", modelId);
            jsonObject.put("copies", qty);
            jsonObject.put("stype", "商品条码");
            jsonObject.put("skuIds", jsonArray);
            list.add(jsonObject.toJSONString());
            JustRequestUtil.post(this, "/app/wms/print/ExpressPrint.aspx#isAllowReturnValue=true", "GetPdaPrintCmd", list, new RequestCallBack() {
                @Override
                public void onSuccess(Object reposity, String message) {

                    // An empty payload shows the server message instead of printing.
                    if (reposity == null || StringUtil.isEmpty(reposity.toString())) {
                        showToast(message);
                        return;
                    }

                    JSONArray rpstArr = JSON.parseArray(reposity.toString());
                    ArrayList<String> cmds = new ArrayList<String>();
                    for (int i = 0; i < rpstArr.size(); i++) {
                        JSONObject rpstJson = rpstArr.getJSONObject(i);
                        String data = rpstJson.getString("PrintCmd");
                        // Each entry's PrintCmd is base64-decoded only when IsBase64Data is true.
                        if (StringUtil.getBooleanValue(rpstJson, "IsBase64Data")) {
                            data = StringUtil.decodeBase64(data);
                        }
                        cmds.add(data);
                    }

                    SkuListNewV2Activity.this.print(cmds);
                }

                @Override
                public void onFailure(int errCode, String message) {
                    DialogJst.showError(SkuListNewV2Activity.this, message, 3);
                }
            });
            return;
        }
        // po_id and co_id are sent as "0" along with the one-item array.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("po_id", "0");
        jsonObject.put("co_id", "0");
        jsonObject.put("JsonData", jsonArray);
        list.add(jsonObject.toJSONString());
        WMSHttpUtil.postObject("/mobile/service/scm/purchase.aspx", "GetPrintString", list, this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        JSONObject json = (JSONObject) ajaxInfo.Obj;
                        JSONArray jsonArray = json.getJSONArray("data");

                        boolean isBlueTooth = false;
                        //蓝牙打印
                        if (mSp.getPrintType().equals("1") || mSp.getPrintType().equals("2")) {
                            isBlueTooth = true;
                        }
                        if (!isBlueTooth) {
                            printItems(jsonArray);
                        } else {
                            // In this branch a missing data array prints nothing and shows no
                            // message.
                            if (jsonArray != null) {
                                ArrayList<String> cmds = new ArrayList<String>();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    cmds.add(jsonArray.getString(i));
                                }
                                print(cmds);
                            }
                        }
                    } else {
                        DialogJst.showError(SkuListNewV2Activity.this, ajaxInfo.ErrorMsg, 3);
                    }
                } catch (Exception e) {
                    DialogJst.showError(SkuListNewV2Activity.this, e, 4);
                }

                return true;
            }
        }));
    }

    /**
     * Without the config, this fetches it with close set to true, and success calls back here with
     * the same arguments. With the config, it saves the config as temp data and opens the detail
     * route for a result. Navigation needs a non-empty id unless type is 2. Types used here: 0
     * view from a row, 1 edit, 2 copy or new.
     */
    private void jumpToSkuInfo(String skuId, int type) {
        if (StringUtil.isEmpty(mSkuConfigStr)) {
            initSkuConfig(skuId, type, true);
            return;
        }
        if (StringUtil.isNotEmpty(skuId) || type == 2) {
            JustSP.get().saveTempData(mSkuConfigStr);
            Bundle bundle = new Bundle();
            bundle.putString("skuId", skuId);
            bundle.putInt("type", type);
            RouterUtil.startActivityForResult(this, "/mobile/skuinfoNew", bundle, REQUEST_CODE_SKU_DETAILS);
        }
    }

    private void initSkuConfig(String skuId, int type, boolean close) {
        JSONObject json = new JSONObject();
        json.put("version", "3.0");
        // close set to true uses the activity and shows failures; close set to false uses the
        // application context and stays silent.
        JustRequestUtil.postWebapi(close ? SkuListNewV2Activity.this : Small.getContext(),
                "/webapi/ItemApi/Mobile/GetItemSkuFields", json,
                new DataListener<SkuConfigRespBean>() {
                    @Override
                    public void onSuccess(int taskId, BaseResponse<SkuConfigRespBean> response) {
                        if (response.isSuccess() && response.hasData()) {
                            SkuConfigRespBean mData = response.data;
                            // The config is stored only when both items and groups are non-empty;
                            // otherwise mSkuConfigStr stays empty and no page opens.
                            if (CommonUtil.isNotEmptyList(mData.items) && CommonUtil.isNotEmptyList(mData.groups)) {
                                mSkuConfigStr = transformSkuConfig(mData);
                                if (close) {
                                    jumpToSkuInfo(skuId, type);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int taskId, BaseResponse<SkuConfigRespBean> response) {
                        if (close) {
                            DialogJst.showError(SkuListNewV2Activity.this, response.msg, 3);
                        }
                    }
                });
    }

    //转换商品配置：合并供应商、分类、长宽高/体积字段，并按group归类
    private String transformSkuConfig(SkuConfigRespBean mData) {
        // Sorting by sort first means each merged entry takes the position of its lowest-sorted
        // member.
        Collections.sort(mData.items,
                (o1, o2) -> Integer.compare(o1.sort, o2.sort));
        int uniqueId = 100000;
        SkuConfigRespBean.Item supplierItem = null;
        SkuConfigRespBean.Item categoryItem = null;
        SkuConfigRespBean.Item lwhItem = null;
        Iterator<SkuConfigRespBean.Item> iterator = mData.items.iterator();
        while (iterator.hasNext()) {
            SkuConfigRespBean.Item item = iterator.next();
            // The first supplier_id or supplier_name item is renamed to one supplier entry, and
            // later ones are removed. For example, sorted [supplier_name, supplier_id] keeps
            // supplier_name as supplier and drops supplier_id.
            if (StringUtil.equals(item.id, "supplier_id")
                    || StringUtil.equals(item.id, "supplier_name")) {
                if (supplierItem != null) {
                    iterator.remove();
                    continue;
                } else {
                    item.id = "supplier";
                    item.name = "供应商名称";
                    supplierItem = item;
                }
            }
            if (StringUtil.equals(item.id, "c_id")) {
                // 分类ID不显示
                iterator.remove();
            } else {
                if (StringUtil.equals(item.id, "category")) {
                    if (categoryItem != null) {
                        iterator.remove();
                        continue;
                    } else {
                        item.id = "classify";
                        item.name = "商品分类";
                        categoryItem = item;
                    }
                }
                // The first of l, w, h or volume is deep-copied through a JSON round trip, before
                // it is renamed, into its own sub-items, and then becomes a selector named
                // lwh_volume. Later ones join its sub-items and are removed. For example, sorted
                // l, w, h, volume gives one item with sub-items [copy of l, w, h, volume].
                if (StringUtil.equals(item.id, "l")
                        || StringUtil.equals(item.id, "w")
                        || StringUtil.equals(item.id, "h")
                        || StringUtil.equals(item.id, "volume")) {
                    if (lwhItem != null) {
                        lwhItem.localSubItems.add(item);
                        iterator.remove();
                        continue;
                    } else {
                        SkuConfigRespBean.Item subItem = JSON.parseObject(JSON.toJSONString(item), SkuConfigRespBean.Item.class);
                        item.localSubItems.add(subItem);
                        item.id = "lwh_volume";
                        item.inputType = "selector";
                        item.name = "长宽高/体积";
                        item.localHint = "请设置";
                        lwhItem = item;
                    }
                }
                if (StringUtil.equals(item.id, "remark")) {
                    item.localIsEditMulti = true;
                }
                if (StringUtil.equals(item.id, "cost_price")) {
                    item.localTips = "查看历史成本价";
                }
                // Only kept items reach this line, so ids run 100000, 100001 and so on over those
                // items alone.
                item.localUniqueId = uniqueId++;
                // 按group归类，供后面做group过滤使用
                for (SkuConfigRespBean.Group group : mData.groups) {
                    if (StringUtil.equals(group.group, item.group)) {
                        if (group.localItems == null) {
                            group.localItems = new ArrayList<>();
                        }
                        if (StringUtil.isEmpty(item.dataSource)) {
                            group.localItems.add(item);
                        } else {
                            group.localGroupItem = item;
                        }
                    }
                }
            }
        }
        return JSON.toJSONString(mData.groups);
    }

    /**
     * Editing is possible only in browse mode, with the sku edit role, and for the owner company.
     */
    private boolean canEdit() {
        return StringUtil.isEmpty(from) && RoleUtil.isHasSkuAction("编辑商品") && CompanyUtil.isOwnerCompany();
    }
}
