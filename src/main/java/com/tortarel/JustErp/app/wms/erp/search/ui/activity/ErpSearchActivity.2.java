package com.tortarel.JustErp.app.wms.erp.search.ui.activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SimilarEntity;
import com.tortarel.JustErp.app.wms.erp.search.adapter.ErpNullBinAdapter;
import com.tortarel.JustErp.app.wms.erp.search.adapter.ErpSearchAdapter;
import com.tortarel.JustErp.app.wms.model.ErpNullBinModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.wms.SkuMsgModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.RoleUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.view.CpButton;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.FixedTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ErpSearchActivity extends ErpBaseActivity implements
        View.OnClickListener, OnRefreshLoadMoreListener, ErpSearchAdapter.OnActionListener {
    protected View headerView;
    protected ErpSearchAdapter mAdapter;
    private LinearLayout layout_keytype_select;
    private TextView keyTypeText;
    private View selectSkuBtn, btnsLayout;
    protected ScanEditText searchEdit;
    protected TextView mFastShippingOrderTv;//快速出库单号
    private FixedTextView searchInfoText, searchTitle, search_stock_text;

    private ImageView mScan;
    private ImageView mIvChangeMerchant;
    private CpButton mBtnOnShelves, mBtnOffShelves, mBtnInventory, mBtnMoveGoods;
    private SmartRefreshLayout mRefreshLayout;
    private ListView mListView;

    private RecyclerView mPickAreaRV;
    private TextView mPickAreaTV;

    private RecyclerView mRvNullBin;
    private List<ErpNullBinModel> nullBinModels = new ArrayList<>();
    private ErpNullBinAdapter binAdapter;//加载null Bin 的适配器

    private View mCapacityLayout;
    private TextView mCapacityMax, mCapacityMin, mCapacityPack;
    private View mCapacityModifyBtn;
    //图片识别
    private ImageView rightBtn;
    protected View mFastShippingLayout;
    private ImageView settingBtn;
    private View mPickAreaLayout, mPickAreaColumnView;//所在仓位集货区的内容
    /**
     * sku卡片布局顶层View
     */
    private View mSkuInfoCard;
    /**
     * sku卡片布局背景View
     */
    private View mSkuInfoBar;
    /**
     * 控制展开和折叠的View
     */
    private View mSkuInfoMore;
    /**
     * sku搜索条件类型View
     */
    private TextView mSkuSearchKey;
    private View mSkuInfoContent;
    private TextView titleTxt;
    private ImageView skuImg;

    private RelativeLayout mRlProductLabel;
    private TextView mTvLabelValue;
    private TextView mTvLabelModify;
    private View mRlSale;
    private TextView mTvLabelSale;
    private TextView mTvSale;
    @Deprecated
    private TextView mTvJumpSku;
    private View mJumpSku;
    private TextView mTvJumpStock;

    private String mSkuId = "";//查sku,在修改标签的时候需要skuId
    protected int mType = 1;//查询类型，见search()
    private int mMenuType = 1;//记录选中的按钮   （查询列表）
    private int mIIdPageNo = 1;
    private String mCondition = "";
    public boolean isDst = false;
    public boolean isYiHuo = true;
    public boolean isXiaJia = true;
    public boolean isPandian = true;
    public boolean isShangJia = true;
    private boolean isFromSkuChoose = false;
    private boolean isSearchAll = true;
    private boolean isSearchingIId = false;
    private SkuMsgModel mOrderSearchResult = null;
    private String styleNumber;

    @Override
    protected void initComponse() {
        mPickAreaColumnView = findViewById(R.id.pick_area_colurm);
        mPickAreaLayout = findViewById(R.id.pick_area_all_layout);
        mPickAreaRV = (RecyclerView) findViewById(R.id.pick_area_all_rv);
        mPickAreaRV.setLayoutManager(new LinearLayoutManager(this));
        mPickAreaTV = (TextView) findViewById(R.id.area_num_tv);

        mRvNullBin = (RecyclerView) findViewById(R.id.rv_null_bin);
        mRvNullBin.setLayoutManager(new LinearLayoutManager(this));
        binAdapter = new ErpNullBinAdapter(nullBinModels, this);
        mRvNullBin.setAdapter(binAdapter);

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_layout);
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setDividerHeight(0);
        btnsLayout = findViewById(R.id.layout_btns);
        mAdapter = new ErpSearchAdapter(this);
        mAdapter.setOnActionListener(this);
        mIvChangeMerchant = (ImageView) findViewById(R.id.wms_change_btn);
        settingBtn = (ImageView) findViewById(R.id.top_right_setting);
        settingBtn.setOnClickListener(this);
        // The setting button is shown only when the fast-shipping reminder is on, read once at
        // setup.
        settingBtn.setVisibility(JustSP.get().getFastShippingConfig().isRemind ? View.VISIBLE : View.GONE);
        rightBtn = (ImageView) findViewById(R.id.top_home_btn);
        headerView = getLayoutInflater().inflate(R.layout.item_search_header, null);
        mFastShippingLayout = findViewById(R.id.fast_shipping_layout);
        mFastShippingOrderTv = (TextView) findViewById(R.id.tv_car_title);
        // The header and footer are added before setAdapter, since older ListView versions reject
        // header or footer views added after an adapter is set. The footer is an empty view.
        mListView.addHeaderView(headerView);
        mListView.addFooterView(new View(this, null, 0));
        mListView.setAdapter(mAdapter);
        titleTxt = (TextView) findViewById(R.id.top_title);
        mSkuInfoCard = findViewById(R.id.skuinfo_card);
        mSkuInfoBar = findViewById(R.id.search_bar);
        mSkuInfoMore = findViewById(R.id.skuinfo_more);
        mSkuSearchKey = (TextView) findViewById(R.id.search_key);
        mSkuSearchKey.setOnClickListener(this);
        mSkuInfoContent = findViewById(R.id.skuinfo_layout);
        // Selected is the inverse of the stored expand flag. This read passes no default, unlike
        // updateSearchSkuUI, which treats a missing value as expanded.
        mSkuInfoMore.setSelected(!JustSP.get().getBoolean("search_sku_expand"));

        searchInfoText = (FixedTextView) findViewById(R.id.search_result_text);
        searchTitle = (FixedTextView) findViewById(R.id.search_title_text);
        searchEdit = (ScanEditText) findViewById(R.id.search_keywords_text);
        search_stock_text = (FixedTextView) findViewById(R.id.search_stock_text);
        mCapacityLayout = findViewById(R.id.storage_capacity_layout);
        mCapacityMax = (TextView) findViewById(R.id.max_limit_tv);
        mCapacityMin = (TextView) findViewById(R.id.min_limit_tv);
        mCapacityPack = (TextView) findViewById(R.id.stand_pack_num_tv);
        mCapacityModifyBtn = findViewById(R.id.modify_btn);
        skuImg = (ImageView) findViewById(R.id.sku_img);

        mRlProductLabel = (RelativeLayout) findViewById(R.id.rl_product_label);
        mTvLabelValue = (TextView) findViewById(R.id.tv_label_value);
        mTvLabelModify = (TextView) findViewById(R.id.tv_label_modify);
        mRlSale = findViewById(R.id.rl_product_sale);
        mTvLabelSale = (TextView) findViewById(R.id.tv_sale_name);
        mTvSale = (TextView) findViewById(R.id.tv_sale_value);
        mTvJumpSku = (TextView) findViewById(R.id.tv_jump_sku_info);
        mJumpSku = findViewById(R.id.search_tag);
        mJumpSku.setOnClickListener(this);
        mTvJumpStock = (TextView) findViewById(R.id.tv_jump_sku_stock);

        //图片识别
        rightBtn.setVisibility(_WMSSetting.AppImageRecognition ? View.VISIBLE : View.GONE);
        rightBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_white_path));
        rightBtn.setOnClickListener(handleListener);
        rightBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LinkedHashMap<String, SimilarEntity> similarEntityMap = PhotoSearchHelper.getInstance(ErpSearchActivity.this).getSimilarEntityMap();
                // The similar-SKU list opens only when an earlier photo search left results;
                // otherwise the user is asked to take a photo first.
                if (null != similarEntityMap && !similarEntityMap.isEmpty()) {
                    PhotoSearchHelper.getInstance(ErpSearchActivity.this).gotoSimilarSkuListActivity();
                } else {
                    ToastUtil.getInstance().showToast("无图片数据，请先拍照");
                }
                // Returning true consumes the long press, so the click handler does not also run.
                return true;
            }
        });

        mScan = (ImageView) findViewById(R.id.skulist_scan);
        mIvChangeMerchant.setOnClickListener(this);
        mBtnOnShelves = (CpButton) findViewById(R.id.btn_up);
        mBtnOffShelves = (CpButton) findViewById(R.id.btn_down);
        mBtnMoveGoods = (CpButton) findViewById(R.id.btn_move);
        mBtnInventory = (CpButton) findViewById(R.id.btn_pandian);
        mBtnOnShelves.setOnClickListener(handleListener);
        mBtnOffShelves.setOnClickListener(handleListener);
        mBtnMoveGoods.setOnClickListener(handleListener);
        mBtnInventory.setOnClickListener(handleListener);
        layout_keytype_select = (LinearLayout) findViewById(R.id.layout_keytype_select);
        layout_keytype_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showCommonPop();
            }
        });

        // The permission flags are read once here, so changing them later does not update the
        // buttons unless this is applied again.
        mBtnOffShelves.setEnabled(isXiaJia);
        mBtnMoveGoods.setEnabled(isYiHuo);
        mBtnInventory.setEnabled(isPandian);
        mBtnOnShelves.setEnabled(isShangJia);

        // Merged delivery where the current owner is the all-company account: every stock action
        // and the stock jump are hidden. The same test picks searchSkuByAll over searchSkuScan in
        // search().
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"),
                WmsConfig.getInstance().getConfig().AllCoId)) {
            mBtnOnShelves.setVisibility(View.GONE);
            mBtnOffShelves.setVisibility(View.GONE);
            mBtnMoveGoods.setVisibility(View.GONE);
            mBtnInventory.setVisibility(View.GONE);
            mTvJumpStock.setVisibility(View.GONE);
        } else {
            // This block only takes effect when the try block below throws; otherwise the
            // non-merge branch there sets every button visible again, and in the isDst case only
            // the whole button row is hidden.
            if (!_WMSSetting.PackActivated) {
                mBtnOnShelves.setVisibility(View.GONE);
                mBtnOffShelves.setVisibility(View.GONE);
                mBtnMoveGoods.setVisibility(View.INVISIBLE);
                mBtnInventory.setVisibility(View.VISIBLE);
                // mSkuId is set to "" at the start of every search, so the stock jump stays hidden
                // until a product search fills it.
                mTvJumpStock.setVisibility(StringUtil.isNotEmpty(mSkuId) ? View.VISIBLE : View.GONE);
            }
        }

        // Editing the label needs the menu right, the SKU edit right and a non-FC account, all
        // checked once at setup.
        mTvLabelModify.setVisibility(RoleUtil.isHasMenuAction("ptspzl") && RoleUtil.isHasSkuAction("编辑商品") && !isFC ? View.VISIBLE : View.GONE);
        mCapacityModifyBtn.setOnClickListener(this);
        mTvLabelModify.setOnClickListener(this);
        mTvJumpSku.setOnClickListener(this);
        mTvJumpStock.setOnClickListener(this);

        addEditChangTextListener(searchEdit);

        searchEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                // A scan or typed search is never treated as coming from the SKU picker.
                isFromSkuChoose = false;
                String key = searchEdit.getText().toString().trim();
                if (StringUtil.isEmpty(key)) {
                    showToast("查询信息不能为空！");
                    // An empty query makes no request and puts focus back on the field.
                    setFouct();
                    return;
                }
                mOrderSearchResult = null;//每次重新搜索都先将模型置空 || 搜索的时候一定要隐藏容量的布局（无数据的不隐藏则会显示上一次的数据）
                mCapacityLayout.setVisibility(View.GONE);
                // Order, box and bin searches hide the product label and stock jump, which only
                // belong to product results.
                if (mType != 1) {//查单、箱等信息时，隐藏sku标签信息
                    mRlProductLabel.setVisibility(View.GONE);
                    mTvJumpStock.setVisibility(View.GONE);
                }
                // The photo keywords are matched case-insensitively and only trigger the camera
                // when image recognition is on; otherwise they are searched as ordinary text.
                if ((key.equalsIgnoreCase("-photograph-") || key.equalsIgnoreCase("-photograph2-")) && _WMSSetting.AppImageRecognition) {
                    takePhoto2();
                    setFocusAndSetText(searchEdit, "");
                } else {
                    // Analytics use mMenuType, the selected menu entry, not mType, which picks the
                    // search branch; the two are kept separately.
                    UMengEvent.onSearchType(mMenuType + "", getSearchTypeName());
                    search();
                }
            }
        });

        selectSkuBtn = findViewById(R.id.incount_goods_select_btn);
        selectSkuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // mCondition and styleNumber go into the query string as they are, without
                // encoding; a null or empty styleNumber is sent as an empty value.
                String url = "?from=incount&hidePrice=true&condition=" + mCondition + "&styleNumber=" + (StringUtil.isEmpty(styleNumber) ? "" : styleNumber) + "&keepCondition2UI=true";
                // Request code 105 identifies this result when the SKU list returns.
                RouterUtil.startActivityForResult(ErpSearchActivity.this, "/mobile/skulist" + url, 105);
            }
        });

        keyTypeText = (TextView) findViewById(R.id.tv_keytype);
        keyTypeText.setText("商品编码");
        // Any exception here is only printed, so the remaining visibility and scan setup is
        // skipped while initComponse still returns normally.
        try {
            if (isDst) {
                // The isDst mode turns off search-all and hides the action row but always shows
                // the camera scan icon.
                isSearchAll = false;
                btnsLayout.setVisibility(View.GONE);
                mScan.setVisibility(View.VISIBLE);
                mScan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RouterUtil.gotoZxing(mBaseActivity, 7);
                    }
                });
            } else {
                if (!_PackActivated) {
                    isSearchAll = false;
                }
                if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"),
                        WmsConfig.getInstance().getConfig().AllCoId)) {
                    btnsLayout.setVisibility(View.GONE);
                    mBtnOnShelves.setVisibility(View.GONE);
                    mBtnOffShelves.setVisibility(View.GONE);
                    mBtnMoveGoods.setVisibility(View.GONE);
                    mBtnInventory.setVisibility(View.GONE);
                    mTvJumpStock.setVisibility(View.GONE);
                } else {
                    btnsLayout.setVisibility(View.VISIBLE);
                    mBtnOnShelves.setVisibility(View.VISIBLE);
                    mBtnOffShelves.setVisibility(View.VISIBLE);
                    mBtnMoveGoods.setVisibility(View.VISIBLE);
                    mBtnInventory.setVisibility(View.VISIBLE);
                    mTvJumpStock.setVisibility(StringUtil.isNotEmpty(mSkuId) ? View.VISIBLE : View.GONE);
                }
                // The camera scan icon is shown only on devices that are not PDAs.
                if (mSp.isPdaDevice()) {
                    mScan.setVisibility(View.GONE);
                } else {
                    mScan.setVisibility(View.VISIBLE);
                    mScan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RouterUtil.gotoZxing(mBaseActivity, 7);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索不是商品的结果时，隐藏卡片
     */
    private void updateSearchSkuUI(boolean isSku) {
        // The card style is used only for a product result under mType 1. In every other case the
        // detail content stays visible whatever the stored expand setting.
        if (isSku && mType == 1) {
            mSkuInfoCard.setBackgroundResource(com.tortarel.JustErp.app.wms.R.drawable.shape_white_corner_6);
            mSkuInfoBar.setVisibility(View.VISIBLE);
            mSkuInfoContent.setVisibility(JustSP.get().getBoolean("search_sku_expand", true) ? View.VISIBLE : View.GONE);
        } else {
            mSkuInfoCard.setBackgroundResource(com.tortarel.JustErp.app.wms.R.color.transparent);
            mSkuInfoBar.setVisibility(View.GONE);
            mSkuInfoContent.setVisibility(View.VISIBLE);
        }
    }

    private void search() {
        mFastShippingLayout.setVisibility(View.GONE);
        mFastShippingOrderTv.setText("");
        // The card is reset to the non-product look first; only the mType 1 branch turns it back
        // on. An mType with no branch just clears the fast-shipping row and mSkuId.
        updateSearchSkuUI(false);
        mSkuId = "";
        if (mType == 2) {//仓位
            mAdapter.showPic = true;
            mAdapter.mType = 2;//仓位搜索
            // The untrimmed field text is checked. Anything Utility.isBin rejects is searched as a
            // box number.
            if (!Utility.isBin(searchEdit.getText().toString())) {
                // 箱
                searchPack();
            } else {
                // 仓位
                searchBinOrPack();
            }
            // Only this branch empties the list; other search types leave the previous rows until
            // their own results replace them.
            mAdapter.changeData(null, 0, null);
        } else if (mType == 1) {
            updateSearchSkuUI(true);
            mAdapter.showPic = false;
            mAdapter.mType = 0;
            // The raw trimmed text is captured before formatSkuId rewrites the field, so
            // searchSkuScan gets the text as typed, not the formatted one.
            String key = searchEdit.getText().toString().trim();
            Utility.formatSkuId(searchEdit);
            if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"),
                    WmsConfig.getInstance().getConfig().AllCoId)) {
                searchSkuByAll();
            } else {
                searchSkuScan(key);
            }
        } else if (mType == 3) {
            mAdapter.showPic = true;
            mAdapter.mType = 3;
            searchOrder();
        } else if (mType == 6) {//空仓位sku
            mAdapter.showPic = true;
            mAdapter.mType = 0;
            searchNullBin();
        } else if (mType == 7) {//箱/仓位->单据
            mAdapter.showPic = true;
            mAdapter.mType = 2;
            searchBinOrPack();
        } else if (mType == 8) {//国际运单号->sku
            mAdapter.showPic = true;
            mAdapter.mType = 0;
            searchExlId();
        } else if (mType == 9) {//款号
            mAdapter.showPic = true;
            mAdapter.mType = 9;
            // A style-number search always restarts at page 1 with load-more off.
            mRefreshLayout.setEnableRefresh(true);
            mRefreshLayout.setEnableLoadMore(false);
            mIIdPageNo = 1;
            isSearchingIId = false;
            searchIId();
        } else if (mType == 10) {
            searchPickArea();
        } else if (mType == 11) {//播种信息
            searchSeedInfo(searchEdit.getText().toString().trim());
        } else if (mType == 12) {//快销标签
            mAdapter.mType = 12;
            mAdapter.showPic = true;
            searchP2DSpeed();
        }
    }

    private String getSearchTypeName() {
        // Any menu type not listed, including 1, is reported as a product search.
        switch (mMenuType) {
            case 9:
                return "查款号";
            case 8:
                return "查国际运单号";
            case 7:
                return "查仓位";
            case 6:
                return "查空仓位";
            case 5:
                return "出库单号";
            case 4:
                return "内部订单号";
            case 3:
                return "快递单号";
            case 2:
                return "查仓位或箱号";
            case 10:
                return "查仓集货区";
            case 11:
                return "查播种信息";
            case 12:
                return "快销标签";
            default:
                return "查商品";
        }
    }

}
