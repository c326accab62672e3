/*
 * Runs the warehouse home screen. It loads an app configuration, either from the JSON cached under
 * WMS_SETTING_INFO or from the GetAppConfig request. From it, it builds the owner list and the
 * menu groups, then routes menu taps to activities or router paths. On each resume, initValue
 * calls initAppConfig, which handles settings, owners and stall names, and then dealWithMenuData.
 * That step filters the bundled menu5.json into mAllMenuGroupList and rebuilds the hot menu
 * against the resulting nodes. The hot menu is a user-chosen subset kept in preferences and
 * replaced through MenuSortEvent; loadWaitPickWaves fills its badge counts. In the reduced layout
 * (isDst), no menu list views are bound. Switching owner clears local caches and requests the
 * configuration again.
 */
package com.tortarel.JustErp.app.wms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.adapter.HotMenuAdapter;
import com.tortarel.JustErp.app.wms.adapter.WmsMenuAdapter;
import com.tortarel.JustErp.app.wms.erp.ErpStockFreezeActivity;
import com.tortarel.JustErp.app.wms.erp.aftersale.activity.ErpAfterExpressRegisterActivity;
import com.tortarel.JustErp.app.wms.erp.aftersale.activity.ErpAfterUploadPicActivity;
import com.tortarel.JustErp.app.wms.erp.aftersale.activity.ErpSendWhAfterSaleScanActivity;
import com.tortarel.JustErp.app.wms.erp.agv.activity.ErpAGVTaskListActivity;
import com.tortarel.JustErp.app.wms.erp.agv.activity.ErpOnAgvShelveActivity;
import com.tortarel.JustErp.app.wms.erp.allocate.activity.ErpAllocateInActivity;
import com.tortarel.JustErp.app.wms.erp.allocate.activity.ErpAllocateOutActivity;
import com.tortarel.JustErp.app.wms.erp.buhuo.ui.activity.AddWaveListActivity;
import com.tortarel.JustErp.app.wms.erp.buhuo.ui.activity.ErpAddStockListActivity;
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.activity.ErpAddStockV2Activity;
import com.tortarel.JustErp.app.wms.erp.checkout.ui.ErpCheckout1Activity;
import com.tortarel.JustErp.app.wms.erp.checkout.ui.ErpCheckoutSpotActivity;
import com.tortarel.JustErp.app.wms.erp.checkout.ui.ErpCheckoutTotalCountActivity;
import com.tortarel.JustErp.app.wms.erp.fahuo.ui.ErpCheangePrintExpressActivity;
import com.tortarel.JustErp.app.wms.erp.fahuo.ui.ErpExpressCheckActivity;
import com.tortarel.JustErp.app.wms.erp.fahuo.ui.ErpSendsActivity;
import com.tortarel.JustErp.app.wms.erp.fahuo.ui.ErpSendsAnpiciActivity;
import com.tortarel.JustErp.app.wms.erp.incount.ui.activity.ErpInCountActivity;
import com.tortarel.JustErp.app.wms.erp.incount.ui.activity.ErpInCountByPackActivity;
import com.tortarel.JustErp.app.wms.erp.incount.ui.activity.ErpInCountToPackActivity;
import com.tortarel.JustErp.app.wms.erp.incount.ui.activity.ErpIncountBoxMarkBatchPrintActivity;
import com.tortarel.JustErp.app.wms.erp.incount.ui.activity.ErpIncountBoxMarkPrintActivity;
import com.tortarel.JustErp.app.wms.erp.incount.ui.activity.ErpQCInputActivity;
import com.tortarel.JustErp.app.wms.erp.incount.ui.activity.ErpSerialEnterActivity;
import com.tortarel.JustErp.app.wms.erp.inventorycount.ui.ErpInventoryCountDstActivity;
import com.tortarel.JustErp.app.wms.erp.inventorycount.ui.ErpInventoryCountItemActivity;
import com.tortarel.JustErp.app.wms.erp.inventorycount.ui.ErpInventoryCountPackActivity;
import com.tortarel.JustErp.app.wms.erp.inventorycount.ui.ErpInventoryCountSingleSku4BinActivity;
import com.tortarel.JustErp.app.wms.erp.inventorycount.ui.ErpInventoryCountTourActivity;
import com.tortarel.JustErp.app.wms.erp.inventorycount.ui.ErpInventoryCountWarehouseActivity;
import com.tortarel.JustErp.app.wms.erp.inventorycount.ui.ErpShopItemCountActivity;
import com.tortarel.JustErp.app.wms.erp.inventorycount.ui.ErpTaskListActivity;
import com.tortarel.JustErp.app.wms.erp.manufactureout.ui.ManufactureOutWhActivity;
import com.tortarel.JustErp.app.wms.erp.movebox.ErpMoveBoxActivity;
import com.tortarel.JustErp.app.wms.erp.openbox.ErpOpenBoxActivity;
import com.tortarel.JustErp.app.wms.erp.openbox.ErpPackSnOpenActivity;
import com.tortarel.JustErp.app.wms.erp.other_out_in_warehouse.ErpLiveAllotActivity;
import com.tortarel.JustErp.app.wms.erp.otherinout.ui.ErpOtherOutActivity;
import com.tortarel.JustErp.app.wms.erp.otherinout.ui.ErpOtherOutBinActivity;
import com.tortarel.JustErp.app.wms.erp.otherinout.ui.ErpOtherOutSkuActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpBackCheckInActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpExceptionOrderToWave;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpFullPickActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpQuickSaleBySnActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpQuickSeedActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpReceiveGoodsActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpTakeDeliveryBySnActivity;
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity.PhotoCollectMainActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpBigWaveActivity;
import com.tortarel.JustErp.app.wms.erp.printset.ErpPrintSettinActivity;
import com.tortarel.JustErp.app.wms.erp.purchaseback.ui.activity.ErpPurchaseBackPackActivity;
import com.tortarel.JustErp.app.wms.erp.purchaseback.ui.activity.ErpPurchaseBackPositionActivity;
import com.tortarel.JustErp.app.wms.erp.purchaseback.ui.activity.ErpPurchaseBackStagingActivity;
import com.tortarel.JustErp.app.wms.erp.purchaseback.ui.activity.ErpPurchaseBackUnqualifiedActivity;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.ErpScatteredToBinListActivity;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.ErpScatteredToBinTaskListActivity;
import com.tortarel.JustErp.app.wms.erp.seed.activity.ErpSeedActivity;
import com.tortarel.JustErp.app.wms.erp.seed.activity.ErpSeedProActivity;
import com.tortarel.JustErp.app.wms.erp.skubind.ErpSkuBinBindActivity;
import com.tortarel.JustErp.app.wms.erp.skubind.ErpSkuCodeBindActivity;
import com.tortarel.JustErp.app.wms.erp.soundset.ui.activity.SoundSetListActivity;
import com.tortarel.JustErp.app.wms.erp.topack.ui.ErpToPackActivity;
import com.tortarel.JustErp.app.wms.erp.topack.ui.ErpToShippingPackActivity;
import com.tortarel.JustErp.app.wms.erp.topspeedsale.activity.ErpTopSpeedSaleLabelScanActivity;
import com.tortarel.JustErp.app.wms.erp.topspeedsale.activity.PickupArrivedActivity;
import com.tortarel.JustErp.app.wms.erp.wave.model.WaveListModel;
import com.tortarel.JustErp.app.wms.erp.weight.ErpWeightSetActivity;
import com.tortarel.JustErp.app.wms.erp.weight.ErpWeightSkuActivity;
import com.tortarel.JustErp.app.wms.erp.wmssetting.ErpInputPackActivity;
import com.tortarel.JustErp.app.wms.erp.wmssetting.ErpPrintExpressActivity;
import com.tortarel.JustErp.app.wms.erp.wmssetting.JstSettingForEachActivity;
import com.tortarel.JustErp.app.wms.erp.workadd.ui.ErpWorkAddListActivity;
import com.tortarel.JustErp.app.wms.erp.workadd.ui.ErpWorkAddTypeActivity;
import com.tortarel.JustErp.app.wms.erp.zubao.ui.ErpAssemblePackActivity;
import com.tortarel.JustErp.app.wms.fragment.MenuManageFragment;
import com.tortarel.JustErp.app.wms.model.OwnerBean;
import com.tortarel.JustErp.app.wms.model.event.MenuSortEvent;
import com.tortarel.JustErp.app.wms.prsenter.MenuSortPresenter;
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StatUtils;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.checkupdate.AppUpgradeUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.dialog.CompanyChooseDialog;
import com.tortarel.JustErp.lib.logic.manager.FloatSearchController;
import com.tortarel.JustErp.lib.logic.model.ExitAppEvent;
import com.tortarel.JustErp.lib.logic.model.FastShipConfig;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.ResponseHeaderCallback;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.JustRequestDb;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.SkuCache;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CompanyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.logic.util.WebUtils;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.Tools;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends ErpBaseActivity {
    private static String TAG = "wms-main";
    private ImageView changeBtn;
    private TextView shopNameTxt;
    private ImageView leftTxt;
    private TextView mTopTitleTV;
    private ImageView rightTxt;
    private TextView usetNameTxt;
    /**
     * Badge counts keyed by menu href. loadWaitPickWaves fills the "jianhuo" and "buhuopici"
     * entries and copies them onto hot-menu items whose href matches; other hrefs never receive a
     * count.
     */
    private Map<String, Integer> mCountMap = new HashMap<>();

    /**
     * Menus the server allows, keyed by menu code. convertMenuData rebuilds it on every call and
     * uses it to decide each bundled item's visibility, its proxy flag, its URL and which of its
     * children survive.
     */
    public Map<String, MenuModel> mRemoteMenuMap;

    /**
     * Visible menu groups, one inner list per team from 1 to 8 in order. A team with no visible
     * item gets no entry, so list positions do not line up with team numbers once a team is
     * skipped.
     */
    public List<List<NavInfo>> mAllMenuGroupList = new ArrayList<>();

    /**
     * The user's hot-menu subset. It is replaced wholesale by a MenuSortEvent, saved under
     * key_loacl_wms_hot_menu_json, and turned from null into an empty list by refreshHotMenuUI.
     */
    public List<NavInfo> mHotMenuList = new ArrayList<>();

    //新的菜单管理
    private RecyclerView mHotMenuRecyclerView;
    private View mHotMenuViewToggler; // 热点菜单标题伸缩控制器
    private HotMenuAdapter mHotMenuAdapter;
    private RecyclerView mAllMenuRecyclerView;
    private View mAllMenuViewToggler;// 所有菜单标题伸缩控制器
    private View mAllDataViewContainer; // 热点菜单、所有菜单的容器
    private WmsMenuAdapter mAllMenuAdapter;
    /**
     * Created on the first showMenuManageFragment and reused afterwards. The back button and
     * onKeyDown check whether it is visible before leaving the screen.
     */
    private MenuManageFragment mManageFragment = null;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Owners the user can act for, rebuilt by initMerchant. The main company entry is moved to the
     * front. With merged delivery, the all-merchant entry is inserted ahead of it, which pushes
     * the main entry to index 1.
     */
    public List<OwnerBean> mOwners = new ArrayList<>();
    /**
     * Taken from the "to" extra, where "low" selects the reduced layout. It stays empty when the
     * intent carries the other extra checked in isLowDst.
     */
    protected String mDstTag = "";
    /**
     * When true, the hot list, all-menu list, adapters and refresh layout are never looked up. For
     * that reason initValue and requestServer skip every menu-building step while it is set.
     */
    private boolean isDst = false;

    /**
     * Copied from getStallShowMode in initAppConfig. When false, any menu whose name contains the
     * stall text fails the general filter in convertMenuData and is dropped.
     */
    private boolean isShowStall = true;
    private boolean isSelectPrinter = false;

    // 当前选择的商家编码
    private String mOwnerCoId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here pairs with the unregister in onDestroy. MenuSortEvent posts reach
        // handleChangedEvent on the main thread.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        isShowInputBtn = false;
        // Must run before setContentView, because the flag chooses the layout and decides which
        // views initComponse binds.
        isDst = isLowDst();
        // An exception while inflating or binding views is shown as a toast with its message, and
        // onCreate then carries on.
        try {
            setContentView(isDst ? R.layout.activity_pda_low_page : R.layout.activity_main_wms);
            initComponse();
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
        // Marks the home screen as alive for FloatSearchController; onDestroy resets the flag.
        FloatSearchController.isWmsAlive = true;
        UMengEvent.postSpeakMode();
        UMengEvent.pickStyle();
        // The update check runs only when preferences mark the device as a PDA.
        if (JustSP.get().isPdaDevice()) {
            AppUpgradeUtil.getInstance().checkVersionUpdate();//检测更新
        }
        // Permission and fast-delivery settings are fetched here, and again on every
        // requestServer.
        loadWmsPermission();
    }

    /**
     * When the intent carries the extra keyed "NTeRQWvye18AkPd6G", "to" is not read and the result
     * is false. Otherwise "to" equal to "low" gives true. A missing "to" gives null, which
     * TextUtils.equals treats as not equal to "low".
     */
    private boolean isLowDst() {
        if (!getIntent().hasExtra("NTeRQWvye18AkPd6G")) {
            mDstTag = getIntent().getStringExtra("to");
        }
        return TextUtils.equals("low", mDstTag);
    }

    /**
     * Binds views. The hot list, the all-menu list, their togglers, the adapters and
     * pull-to-refresh exist only in the full layout. The header buttons are bound in both layouts
     * and share the btnClick listener.
     */
    private void initComponse() {
        if (!isDst) {
            mAllDataViewContainer = findViewById(R.id.mini_refresh);
            mHotMenuViewToggler = findViewById(R.id.hot_menu_toggler);
            mHotMenuViewToggler.setOnClickListener(btnClick);
            mHotMenuRecyclerView = findViewById(R.id.hot_menu_recyclerview);
            // The hot menu is a four-column grid. Nested scrolling is off for both lists so they
            // scroll with the surrounding container rather than on their own.
            mHotMenuRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            mHotMenuRecyclerView.setNestedScrollingEnabled(false);

            mAllMenuViewToggler = findViewById(R.id.all_menu_toggler);
            mAllMenuViewToggler.setOnClickListener(btnClick);
            mAllMenuRecyclerView = findViewById(R.id.phone_menu_recyclerview);
            mAllMenuRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            mAllMenuRecyclerView.setNestedScrollingEnabled(false);

            mAllMenuAdapter = new WmsMenuAdapter(this);
            mAllMenuRecyclerView.setAdapter(mAllMenuAdapter);

            mHotMenuAdapter = new HotMenuAdapter(this);
            mHotMenuRecyclerView.setAdapter(mHotMenuAdapter);

            mRefreshLayout = findViewById(R.id.refreshLayout_wave_list);
            // Only pull-to-refresh is used. refreshEvent attaches its listener later, after menu
            // data has been built from the cache.
            mRefreshLayout.setEnableLoadMore(false);
        }
        changeBtn = findViewById(R.id.wms_change_btn);
        shopNameTxt = findViewById(R.id.wms_shop_text);
        usetNameTxt = findViewById(R.id.wms_username_text);
        rightTxt = findViewById(R.id.top_right_setting);
        // The settings button is made visible in both layouts.
        rightTxt.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(btnClick);
        rightTxt.setOnClickListener(btnClick);
        changeBtn.setOnClickListener(btnClick);
    }

    /**
     * Runs on every onResume. With a cached configuration, it rebuilds the screen from that cache
     * 50 ms later on the UI thread. With no cache, it calls requestServer, which rebuilds when the
     * response arrives. Nothing loads when logged out, though onResume already logs out before
     * calling this in that case.
     */
    private void initValue() {
        // Restores the selected owner code, so the chooser's confirm handler reacts only when the
        // user picks a different owner.
        mOwnerCoId = AppConfig.getMapVal("owner_co_id");
        shopNameTxt.setText(AppConfig.getMapVal("owner_co_name"));
        String userName = mSp.getUserName();
        if (!TextUtils.isEmpty(userName)) {
            // Title becomes WMS(name); for example, user "user1" shows WMS(user1). An empty name
            // leaves the title unchanged.
            setTitle(String.format("WMS(%s)",userName));
        }
        // The view may be absent from the inflated layout, hence the null check.
        if (usetNameTxt != null) usetNameTxt.setText(mSp.getUserName());

        if (mSp.isLogin()) {
            String jsonCache = mSp.getString("WMS_SETTING_INFO");
            // No cached configuration: requestServer builds the whole screen when its response
            // arrives.
            if (StringUtil.isEmpty(jsonCache)) {
                requestServer();
            } else {
                startLoading();
                // Posting defers the parse and menu build until after startLoading has run.
                // stopLoading at the end closes the loading state whether or not the menu lists
                // were built.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Re-reads the preference rather than reusing jsonCache; both come from
                        // the same key.
                        JSONObject parseObject = JSONObject.parseObject(mSp.getString("WMS_SETTING_INFO"));
                        initAppConfig(parseObject);
                        if (!isDst) {
                            dealWithMenuData();
                            // Attaches the pull-to-refresh listener. Repeated resumes replace it
                            // with an equivalent one.
                            refreshEvent();
                            // 是否隐藏波次占位数的判断
                            if (mHotMenuList != null && !mHotMenuList.isEmpty()) {
                                // If the wave-count switch hides counts, the adapter is redrawn
                                // and any refresh finished without a request. Otherwise
                                // loadWaitPickWaves fetches counts and finishes the refresh when
                                // it answers.
                                boolean isHideWaveQty = WmsConfig.getInstance().getConfig().getWaveShowBean().hide_wave_qty;
                                if (!isHideWaveQty) {
                                    loadWaitPickWaves();
                                } else {
                                    mHotMenuAdapter.notifyDataSetChanged();
                                    mRefreshLayout.finishRefresh();
                                }
                            }
                        }
                        stopLoading();
                        handleFloatSearchView();
                    }
                }, 50); // 有缓存的配置时用缓存填充界面
            }
        }
    }

    /**
     * Rebuilds menus in a fixed order. convertMenuData must fill mRemoteMenuMap and
     * mAllMenuGroupList first, because the hot menu is filtered against nodes derived from them.
     * Afterwards, whether any hot items exist is reported through UMengEvent.
     */
    public void dealWithMenuData() {
        convertMenuData();
        if (isSelectPrinter) {
            if (!mSp.isPrintSetting()) {
                mSp.setPrintingSetting("true");
            }
        }
        dealWithHotAndAllMenu();

        boolean isHaveHotMenuData = mHotMenuList != null && !mHotMenuList.isEmpty();
        UMengEvent.wmsQuickMenuEvent(isHaveHotMenuData);
    }

    /**
     * Hot menu first, then all menus. dealWithAllMenu also calls stopLoading.
     */
    private void dealWithHotAndAllMenu() {
        //处理热点菜单
        dealWithHotMenu();

        //处理所有菜单
        dealWithAllMenu();
    }

    // 替换菜单
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChangedEvent(MenuSortEvent changeEvent) {
        // Takes the event's list as given, redraws the grid, then saves it so getLocalHotMenu
        // returns it on the next rebuild.
        mHotMenuList = changeEvent.list;
        refreshHotMenuUI();
        saveHotMenuToFile();
    }

    /**
     * Constructed with null. In this class it only receives the remote menu map and flattens the
     * menu groups into nodes.
     */
    MenuSortPresenter mMenuPresenter = new MenuSortPresenter(null); // 处理动态菜单的数据
    /**
     * Flattened menu nodes from the last prepareAllMenu call; isExistInAllMenu searches them by
     * href.
     */
    List<NavInfo> mAllNodes = new ArrayList<>(); // 所有菜单的节点集合，方便比对

    // 拿到筛选后的菜单集合
    private void prepareAllMenu() {
        // The presenter needs the current remote map before converting, so this must follow
        // convertMenuData, as dealWithMenuData ensures.
        mMenuPresenter.setDynamicRemoteMenus(mRemoteMenuMap);
        mAllNodes = mMenuPresenter.convertData(null, mAllMenuGroupList);
    }

    /**
     * Returns null when nothing is saved or the saved JSON parses to an empty list;
     * refreshHotMenuUI then treats the list as empty. Otherwise each saved item is replaced by the
     * current node with the same href, so stale saved fields are refreshed and hrefs that are no
     * longer present are dropped. Example: saved hrefs [jianhuo, gone] with current nodes
     * containing only jianhuo yield a one-item list holding jianhuo's current node.
     */
    public List<NavInfo> getLocalHotMenu() {
        String sp_key_hot_menu = "key_loacl_wms_hot_menu_json";
        List<NavInfo> navInfoData = JSONObject.parseArray(mSp.getString(sp_key_hot_menu), NavInfo.class);
        if (navInfoData == null || navInfoData.isEmpty()) {
            return null;
        }
        // 获取全局状态
        prepareAllMenu();
        // 只保留所有菜单中仍存在的项
        List<NavInfo> copyList = new ArrayList<>();
        for (NavInfo item : navInfoData) {
            NavInfo newItem = isExistInAllMenu(item);
            if (newItem != null) {
                copyList.add(newItem);
            }
        }
        return copyList;
    }

    /**
     * Linear search by href where the first equal node wins. Two null hrefs count as equal under
     * TextUtils.equals. Returns null when the node list is empty.
     */
    private NavInfo isExistInAllMenu(NavInfo item) {
        if (mAllNodes == null || mAllNodes.isEmpty()) {
            return null;
        }
        for (NavInfo allItem : mAllNodes) {
            if (TextUtils.equals(item.getHref(), allItem.getHref())) {
                return allItem;
            }
        }
        return null;
    }

    private void saveHotMenuToFile() {
        // Serialises the list with fastjson. The manage pseudo-item lives only in the adapter's
        // copy, so it is never saved here.
        String jsonStr = JSON.toJSONString(mHotMenuList);
        mSp.putString("key_loacl_wms_hot_menu_json", jsonStr);
    }

    private void dealWithHotMenu() {
        mHotMenuList = getLocalHotMenu();
        refreshHotMenuUI();
    }

    public void refreshHotMenuUI() {
        try {
            List<NavInfo> filterList = new ArrayList<>();
            if (mHotMenuList != null && !mHotMenuList.isEmpty()) {
                filterList.addAll(mHotMenuList);
                mHotMenuRecyclerView.setVisibility(View.VISIBLE);
            } else {
                // Turns null into an empty list so that loops such as the one in loadWaitPickWaves
                // can iterate it.
                mHotMenuList = new ArrayList<>();
                mHotMenuRecyclerView.setVisibility(View.GONE);
            }
            // 末尾加一个菜单管理项
            NavInfo managerNote = new NavInfo();
            managerNote.setHref("@local_hot_menu_manage");
            filterList.add(managerNote);
            // The grid's final visibility comes from the saved toggle state, collapsed by default,
            // and overrides the visibility chosen just above. The toggler click handler writes
            // this state.
            boolean isOpen = JustSP.get().getBoolean("key_wms_main_hot_menu_toggler", false);
            mHotMenuRecyclerView.setVisibility(isOpen ? View.VISIBLE : View.GONE);

            mHotMenuViewToggler.setVisibility(View.VISIBLE);
            // The toggler's selected state mirrors whether the grid is shown.
            mHotMenuViewToggler.setSelected(mHotMenuRecyclerView.getVisibility() == View.VISIBLE);
            mHotMenuAdapter.refreshData(filterList);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * After each rebuild the all-menu list is expanded and its toggler marked selected, because
     * this toggle state is not persisted. Exceptions are printed and swallowed.
     */
    public void dealWithAllMenu() {
        try {
            mAllMenuAdapter.refreshData(mAllMenuGroupList);
            mAllMenuViewToggler.setVisibility(View.VISIBLE);
            mAllMenuRecyclerView.setVisibility(View.VISIBLE);
            mAllMenuViewToggler.setSelected(mAllMenuRecyclerView.getVisibility() == View.VISIBLE);
            // Ends the loading state started in initValue's cached path.
            stopLoading();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Builds mAllMenuGroupList and mWMSMenus from the bundled menu5.json. For each team from 1 to
     * 8, it scans every bundled item and keeps those the remote map, tag or pick-guide setting
     * allow and whose per-code switches hold. It then prunes the kept items' children and adds the
     * team's list when it is not empty. The proxy flag and URL come from the remote entry when
     * there is one; otherwise the bundled URL is kept.
     */
    private void convertMenuData() {
        // The array is parsed anew on each call, so the edits below (the isProxy flags and removed
        // children) never carry over from one rebuild to the next.
        String json = Tools.getJson("menu5.json", this);
        JSONArray menuItems = com.alibaba.fastjson.JSONArray.parseArray(json);
        mRemoteMenuMap = getNewMenuList();
        if (mAllMenuGroupList == null) {
            mAllMenuGroupList = new ArrayList<>();
        }
        mAllMenuGroupList.clear();
        mWMSMenus.clear();
        // The loop runs over teams 1 to 8, so items whose team is 0 or missing, which getIntValue
        // reads as 0, never appear. Example: with _P2DSpeedFunction off and _P2DEnable on, teams 1
        // and 3 to 8 are built.
        int teamCount = 9;
        for (int i = 1; i < teamCount; i++) {
            // 菜单组2、3按P2D开关过滤
            if (i == 2) {
                if (!_P2DSpeedFunction) continue;
            }
            if (i == 3) {
                if (!_P2DEnable) continue;
            }

            List<NavInfo> slaveMenuList = new ArrayList<>();
            for (int j = 0; j < menuItems.size(); j++) {
                JSONObject jsonObject = menuItems.getJSONObject(j);
                int team = jsonObject.getIntValue("team");
                if (i == team) {
                    NavInfo navInfo = new NavInfo();
                    navInfo.setSpt(false);
                    String keyText = jsonObject.getString("name");
                    String tag = jsonObject.getString("tag");
                    String key_code = jsonObject.getString("code");
                    String url = jsonObject.getString("url");
                    // 修正是否是authApp 以接口为准
                    boolean isAuthApp = mRemoteMenuMap.get(key_code) != null && mRemoteMenuMap.get(key_code).isProxy();
                    jsonObject.put("isProxy", isAuthApp);
                    navInfo.setProxy(isAuthApp);
                    // The remote URL wins; the bundled URL is used only when the code is absent
                    // from the remote map.
                    navInfo.setUrl(mRemoteMenuMap.get(key_code) == null ? url : mRemoteMenuMap.get(key_code).getUrl());
                    // 档口菜单：开启时进入档口主页，否则进入引导页
                    if (keyText.contains("档口") && isShowStall) {
                        if (getStallShowMode().isShowStallMain()) {
                            // Strips one leading @ from the display name, so "@X" becomes "X".
                            String name = keyText.startsWith("@") ? keyText.substring(1) : keyText;
                            navInfo.setText(name);
                            navInfo.setHref(key_code);
                            // Unlike the general branch, children here are not checked against the
                            // remote map; the item is a group when the bundled list has at least
                            // one child.
                            int childCount = jsonObject.getJSONArray("items").size();
                            boolean isParent = childCount >= 1;
                            navInfo.setNav(isParent);
                            navInfo.setJsonObj(jsonObject);
                            navInfo.setProxy(true);
                            slaveMenuList.add(navInfo); // add nav
                            mWMSMenus.put(key_code, navInfo);
                            continue;
                        }
                        if (getStallShowMode().isShowStallGuide()) {
                            navInfo.setText("档口");
                            navInfo.setHref("xxkd"); // 标识该档口菜单进入引导页
                            navInfo.setProxy(true);
                            slaveMenuList.add(navInfo); // add nav
                            mWMSMenus.put(key_code, navInfo);
                            continue;
                        }
                    }
                    // An item survives when the server lists its code, its bundled tag is "1", or
                    // it is the pick-guide entry with PickGuide non-zero; every per-code switch
                    // must also hold. Each (!code || switch) term constrains only its own code.
                    // For example, gaimajiagong needs IsOpenMo on, EnableProducedBatch off and
                    // PackActivated on, and caozuorizhi is hidden while CompanyUtil.isPenetrate is
                    // true.
                    if ((mRemoteMenuMap.containsKey(key_code) || tag.equals("1") || (keyText.equals("@拣货指引") && _WMSSetting.PickGuide != 0))
                            && (!keyText.contains("档口") || isShowStall)
                            && (!keyText.equals("@AGV") || _WMSSetting.AGVIntegrate)
                            && (!TextUtils.equals(key_code, "caozuorizhi") || !CompanyUtil.isPenetrate())
                            && (!TextUtils.equals(key_code, "buhuodengji") || !_WMSSetting.P2dSeedAutoMatchOrder)
                            && (!key_code.equals("tupianluru") || _WMSSetting.AppImageRecognition)
                            && (!TextUtils.equals(key_code, "zubao") || _WMSSetting.IsCb)
                            && (!TextUtils.equals(key_code, "jiagongchucang") || _WMSSetting.IsOpenMo)
                            && (!TextUtils.equals(key_code, "dongjiekucun") || _WMSSetting.IsOpenWmsPackFreeze)
                            && (!TextUtils.equals(key_code, "xiangweiyimakaixiang") || _WMSSetting.PackSkuSnActivated)
                            && (!TextUtils.equals(key_code, "gaimajiagong") || _WMSSetting.IsOpenMo && !WmsConfig.getInstance().getConfig().EnableProducedBatch && WmsConfig.getInstance().getConfig().PackActivated)
                            && (!TextUtils.equals(key_code, "shangpinkurong") || WmsConfig.getInstance().getConfig().IsEnableWmsAddwaveUpgrade)) {
                        // Keeping the kaixiang menu also sets the "checkout" map value to "true".
                        if (TextUtils.equals(key_code, "kaixiang")) {
                            AppConfig.setMapVal("checkout", "true");
                        }
                        String name = keyText.startsWith("@") ? keyText.substring(1) : keyText;
                        navInfo.setText(name);
                        navInfo.setHref(key_code);
                        JSONArray array = jsonObject.getJSONArray("items");
                        // The group flag reflects the child count before the pruning below, so a
                        // group can end up with no children left.
                        navInfo.setNav(array == null || array.isEmpty() ? false : true);
                        // 过滤现在已经没有的菜单项
                        for (int j2 = array.size() - 1; j2 >= 0; j2--) {
                            JSONObject item = array.getJSONObject(j2);
                            String itemCode = item.getString("code");
                            if (mRemoteMenuMap != null && !mRemoteMenuMap.containsKey(itemCode)) {
                                array.remove(j2);
                            }
                        }
                        // Sets each remaining child's proxy flag from that child's own remote
                        // entry.
                        for (int j2 = 0; j2 < array.size(); j2++) {
                            JSONObject jsonObject2 = array.getJSONObject(j2);
                            String item_code = jsonObject2.getString("code");
                            boolean isAuthApp_item = mRemoteMenuMap.get(item_code) != null && mRemoteMenuMap.get(item_code).isProxy();
                            jsonObject2.put("isProxy", isAuthApp_item);
                        }
                        // Per-parent pruning by settings. Under shangjia, zancunweishangjia,
                        // zuhezhuangshangjia and anxiangshangjia need PackActivated;
                        // kuaisushangjia is hidden when quantities use decimals; buhuoshangjia
                        // needs IsEnableWmsAddwaveUpgrade; andanshangjia needs PackActivated with
                        // EnableProducedBatch off; ydcwsj needs dynamic bin support.
                        if (TextUtils.equals(key_code, "shangjia")) {
                            for (int j2 = array.size() - 1; j2 >= 0; j2--) {
                                if (TextUtils.equals(array.getJSONObject(j2).getString("code"), "zancunweishangjia") && !_WMSSetting.PackActivated) {
                                    array.remove(j2);
                                } else if (TextUtils.equals(array.getJSONObject(j2).getString("code"), "zuhezhuangshangjia") && !_WMSSetting.PackActivated) {
                                    array.remove(j2);
                                } else if (TextUtils.equals(array.getJSONObject(j2).getString("code"), "anxiangshangjia")
                                        && !_WMSSetting.PackActivated) {
                                    array.remove(j2);
                                } else if (TextUtils.equals(array.getJSONObject(j2).getString("code"), "kuaisushangjia")
                                        && WmsConfig.getInstance().getConfig().IsInventoryQtyUseDecimal) {
                                    array.remove(j2);
                                } else if (TextUtils.equals(array.getJSONObject(j2).getString("code"), "buhuoshangjia") && !WmsConfig.getInstance().getConfig().IsEnableWmsAddwaveUpgrade) {
                                    array.remove(j2);
                                } else if (TextUtils.equals(array.getJSONObject(j2).getString("code"), "andanshangjia")
                                        && (!_WMSSetting.PackActivated || WmsConfig.getInstance().getConfig().EnableProducedBatch)) {
                                    array.remove(j2);
                                } else if (TextUtils.equals(array.getJSONObject(j2).getString("code"), "ydcwsj")
                                        && !WmsConfig.getInstance().getConfig().isDynamicBinSupport()) {
                                    array.remove(j2);
                                }
                            }
                        } else if (TextUtils.equals(key_code, "jianhuo")) {
                            // Under jianhuo, jianhuo_blind needs IsOpenBlindPickWave with
                            // EnableProducedBatch off, jianhuo_hot needs IsOpenPickList with the
                            // old_pick preference off, and dingdanjianhuo needs O2OPick.
                            for (int j2 = array.size() - 1; j2 >= 0; j2--) {
                                if (TextUtils.equals(array.getJSONObject(j2).getString("code"), "jianhuo_blind")
                                        && (!_WMSSetting.IsOpenBlindPickWave
                                        || _WMSSetting.EnableProducedBatch)) {
                                    array.remove(j2);
                                } else if (TextUtils.equals(array.getJSONObject(j2).getString("code"), "jianhuo_hot")
                                        && (!_WMSSetting.IsOpenPickList || JustSP.get().getBoolean("old_pick"))) {
                                    array.remove(j2);
                                } else if (TextUtils.equals(array.getJSONObject(j2).getString("code"), "dingdanjianhuo") && !WmsConfig.getInstance().getConfig().O2OPick) {
                                    array.remove(j2);
                                }
                            }
                        } else if (TextUtils.equals(key_code, "yanhuo")) {
                            // yanhuo-aspsl is kept only when CanOnlyCheckQty is on.
                            for (int j2 = array.size() - 1; j2 >= 0; j2--) {
                                if (TextUtils.equals(array.getJSONObject(j2).getString("code"), "yanhuo-aspsl")
                                        && !_WMSSetting.CanOnlyCheckQty) {
                                    array.remove(j2);
                                }
                            }
                        } else if (TextUtils.equals(key_code, "jincang")) {
                            // xuliehaoburu is kept only when GetSeriesNumberSku is on.
                            for (int j2 = array.size() - 1; j2 >= 0; j2--) {
                                if (TextUtils.equals(array.getJSONObject(j2).getString("code"), "xuliehaoburu")
                                        && !_WMSSetting.GetSeriesNumberSku) {
                                    array.remove(j2);
                                }
                            }
                        }
                        // The pruned JSON is attached so that opening the group passes it as
                        // menuJson. mWMSMenus maps the code to the same node.
                        navInfo.setJsonObj(jsonObject); // add nav
                        slaveMenuList.add(navInfo); // add nav
                        mWMSMenus.put(key_code, navInfo);
                    }
                }
            } // 处理完了一个team的菜单
            // Empty teams are skipped, so group positions shift whenever a team has nothing
            // visible.
            if (!slaveMenuList.isEmpty()) mAllMenuGroupList.add(slaveMenuList);
        }
    }

    /**
     * Builds mOwners from the settings JSON and picks the current owner. With AuthorizeCompanys,
     * each company adds one entry per nested owner (code "company,owner", flag "1"), or a single
     * entry for itself when it has no owners. Otherwise the Owners array yields entries with flag
     * "0". menuID collects code_flag keys used to confirm that a saved selection is still valid.
     * Zero owners fall back to OwnerCoid, one owner is selected directly, and several owners open
     * the chooser unless the saved pair is still listed.
     */
    private void initMerchant(JSONObject obj) {
        String co_id1, co_id2, oName1, a_co_name, changeName;
        List<String> menuID = new ArrayList<>();
        List<OwnerBean> zhuList = new ArrayList<>();
        mOwners.clear();

        if (obj.containsKey("AuthorizeCompanys") && obj.getJSONArray("AuthorizeCompanys").size() != 0) {
            JSONArray AuthorizeCompanys = obj.getJSONArray("AuthorizeCompanys");
            // 本地已保存过则使用保存的数据
            String savemenu = mSp.getString("key_merchant_menu");
            if (TextUtils.isEmpty(savemenu)) {
                mSp.putString("key_merchant_menu", AuthorizeCompanys.toJSONString());
            } else {
                AuthorizeCompanys = JSONArray.parseArray(savemenu);
            }

            if (AuthorizeCompanys != null && AuthorizeCompanys.size() > 0) {
                for (int i = 0; i < AuthorizeCompanys.size(); i++) {
                    JSONObject SelectItem = AuthorizeCompanys.getJSONObject(i);//商家一层
                    co_id1 = StringUtil.getString(SelectItem, "co_id", "0");
                    a_co_name = StringUtil.getString(SelectItem, "co_name", "");
                    String owners = "owners";//第二层key
                    JSONArray ownersArray = SelectItem.getJSONArray(owners);//第二层value
                    // Example: company co_id 10 with owner co_id 20 gives code "10,20" and menuID
                    // key "10,20_1". Missing ids default to "0".
                    if (ownersArray.size() > 0) {
                        List<JSONObject> objectList = ownersArray.toJavaList(JSONObject.class);
                        for (JSONObject item : objectList) {
                            co_id2 = StringUtil.getString(item, "co_id", "0");
                            oName1 = StringUtil.getString(item, "co_name", "");
                            menuID.add(co_id1 + "," + co_id2 + "_1");
                            //选择商家
                            if (oName1.equals(mSp.getString("uconame", ""))) {
                                if (a_co_name.equals(mSp.getString("uconame", ""))) {
                                    oName1 = "[主]"+ oName1;
                                    // 添加到0的位置
                                    mOwners.add(0, new OwnerBean(co_id1 + "," + co_id2, a_co_name + "\n" + oName1, "1", a_co_name, StringUtil.getString(item, "co_name", "")));
                                } else {
                                    mOwners.add(new OwnerBean(co_id1 + "," + co_id2, a_co_name + "\n" + oName1, "1", a_co_name, oName1));
                                }
                            } else {
                                mOwners.add(new OwnerBean(co_id1 + "," + co_id2, a_co_name + "\n" + oName1, "1", a_co_name, oName1));
                            }
                        }
                    } else {
                        // Companies without nested owners use the company id alone; the one whose
                        // name matches uconame goes first with the [主] prefix.
                        menuID.add(co_id1 + "_1");
                        //选择商家
                        if (a_co_name.equals(mSp.getString("uconame", ""))) {
                            changeName = "[主]" + a_co_name;
                            // 添加到0的位置
                            mOwners.add(0, new OwnerBean(co_id1 + "", changeName, "1", mSp.getString("uconame", ""), mSp.getString("uconame", "")));
                        } else {
                            mOwners.add(new OwnerBean(co_id1 + "", a_co_name, "1", a_co_name, a_co_name));
                        }
                    }
                }
                // With merged delivery, the all-merchant entry (AllCoId) is inserted at index 0,
                // ahead of the main entry, and its key joins menuID.
                if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery) {
                    // 所有商家添加到0的位置
                    mOwners.add(0, new OwnerBean(WmsConfig.getInstance().getConfig().AllCoId, "所有商家", "1", "所有商家", "所有商家"));
                    menuID.add(WmsConfig.getInstance().getConfig().AllCoId + "_1");
                }
            }
        } else {
            JSONArray jArr = obj.getJSONArray("Owners");
            if (jArr != null && !jArr.isEmpty()) {
                for (int i = 0; i < jArr.size(); i++) {
                    JSONObject jo = jArr.getJSONObject(i);
                    co_id1 = jo.getString("CoId");
                    a_co_name = jo.getString("CoName");
                    // When the CO_NAME_CHNANG preference is "true", a non-empty Remark1 replaces
                    // the display name. The co_name fields keep CoName either way.
                    if(mSp.getString( "CO_NAME_CHNANG" ).equals("true")){
                        a_co_name = jo.containsKey( "Remark1" ) && !StringUtil.isEmpty( jo.getString( "Remark1" ) ) ? jo.getString( "Remark1" ) : jo.getString( "CoName" );
                    }
                    menuID.add(co_id1 + "_0");
                    if (jo.getString("CoName").equals(mSp.getString("uconame", ""))) {
                        changeName = "[主]" + a_co_name;
                        // The main company goes to the front of zhuList, which is appended to the
                        // cleared mOwners after the loop.
                        zhuList.add(0, new OwnerBean(co_id1, changeName, "0", jo.getString("CoName"), jo.getString("CoName")));
                    } else {
                        zhuList.add(new OwnerBean(co_id1, a_co_name, "0", jo.getString("CoName"), jo.getString("CoName")));
                    }
                }
                if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery) {
                    // 所有商家添加到0的位置
                    zhuList.add(0, new OwnerBean(WmsConfig.getInstance().getConfig().AllCoId, "所有商家", "0", "所有商家", "所有商家"));
                    menuID.add(WmsConfig.getInstance().getConfig().AllCoId + "_0");
                }

                mOwners.addAll(zhuList);
            }
        }
        //多个商家时可切换
        if (mOwners.size() > 1) {
            // The switch button is shown only when there are two or more owners.
            changeBtn.setVisibility(View.VISIBLE);
        }
        //获取当前选择的商家
        String owner_co_id = AppConfig.getMapVal("owner_co_id");
        String owner_co_flag = AppConfig.getMapVal("owner_co_flag");
        if (mOwners.size() == 0) {
            // No owners: fall back to OwnerCoid from the settings and the user's company name,
            // with a blank owner name.
            String fistOwner = obj.getString("OwnerCoid");
            AppConfig.setMapVal("co_name", mSp.getString("uconame", ""));
            AppConfig.setMapVal("c_co_name", mSp.getString("uconame", ""));
            AppConfig.setMapVal("owner_co_id", fistOwner);
            AppConfig.setMapVal("owner_co_name", "");
            shopNameTxt.setText(mSp.getUserCoName());
        } else if (mOwners.size() == 1) {
            // A single owner is stored as current without asking.
            String str_co_id = mOwners.get(0).code;
            String ownerName = mOwners.get(0).name;
            AppConfig.setMapVal("co_name", mOwners.get(0).co_name);
            AppConfig.setMapVal("c_co_name", mOwners.get(0).c_co_name);
            AppConfig.setMapVal("owner_co_id", str_co_id);
            AppConfig.setMapVal("owner_co_name", ownerName);
            AppConfig.setMapVal("owner_co_flag", mOwners.get(0).flag);
            //唯一商家与配置中的商家不一致时重新请求配置
            if (!str_co_id.contains(StringUtil.getString(JSONObject.parseObject(AppConfig.getMapVal("WMSSetting")), "CompanyId", ""))) {
                requestServer();
            }
            shopNameTxt.setText(ownerName);
        } else {
            // Several owners: the chooser opens only when no owner is saved or the saved pair,
            // such as "10,20_1", is missing from menuID.
            if (StringUtil.isEmpty(owner_co_id) || !menuID.contains(owner_co_id + "_" + owner_co_flag)) {
                showOwner();
            }
        }
    }

    /**
     * Opens the owner chooser with the saved owner preselected, or index 0 when it is not found.
     * Before showing, it commits the preselected owner to AppConfig only when that owner is at
     * index 0, or at index 1 with merged delivery. Confirming a different owner updates AppConfig
     * and the header, clears local caches, reloads the configuration and removes the menu manager.
     * Confirming the current owner does nothing.
     */
    private void showOwner() {
        int index = 0;
        String owner_co_id = AppConfig.getMapVal("owner_co_id");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < mOwners.size(); i++) {
            names.add(mOwners.get(i).name);
            // Case-insensitive code match; when several entries match, the last one wins.
            if (mOwners.get(i).code.equalsIgnoreCase(owner_co_id)) {
                index = i;
            }
        }
        if (mOwners.size() > index) {
            if (index == 0 || (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && index == 1)) {
                AppConfig.setMapVal("owner_co_id", mOwners.get(index).code);
                AppConfig.setMapVal("co_name", mOwners.get(index).co_name);
                AppConfig.setMapVal("c_co_name", mOwners.get(index).c_co_name);
                AppConfig.setMapVal("owner_co_name", mOwners.get(index).name);
                AppConfig.setMapVal("owner_co_flag", mOwners.get(index).flag);
            }
        }
        CompanyChooseDialog dialog = new CompanyChooseDialog(this, names, index);
        dialog.setOnItemAcitonListener(new CompanyChooseDialog.OnItemAcitonListener() {
            @Override
            public void onConfirm(int position) {
                // Ignores a confirmed position that lies beyond the current list.
                if (position < mOwners.size()) {
                    OwnerBean bean = mOwners.get(position);
                    // Compares against mOwnerCoId rather than AppConfig, because the preselection
                    // above may already have written the candidate's code to AppConfig.
                    if (!TextUtils.equals(mOwnerCoId, bean.code)) {
                        mOwnerCoId = bean.code;
                        // Cached data is wiped before the new owner is stored and the
                        // configuration requested.
                        clearCache();
                        AppConfig.setMapVal("owner_co_id", bean.code);
                        AppConfig.setMapVal("co_name", bean.co_name);
                        AppConfig.setMapVal("c_co_name", bean.c_co_name);
                        AppConfig.setMapVal("owner_co_name", bean.name);
                        AppConfig.setMapVal("owner_co_flag", bean.flag);
                        shopNameTxt.setText(bean.name);
                        updateMerchantSet();
                        requestServer();
                        // Removes only the manager fragment; the menu container keeps its current
                        // visibility.
                        removeManageFragment();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Clears local request records, the two WebView databases and the SKU cache. A failure is
     * printed, and the steps after it are skipped.
     */
    private void clearCache() {
        try {
            // 多商家切换的时候清掉app缓存
            JustRequestDb.delAllJst();
            getApplication().deleteDatabase("webview.db");
            getApplication().deleteDatabase("webviewCache.db");
            SkuCache skuCache = new SkuCache(this);
            skuCache.removeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 普通分销页面入口
     *
     * @param v
     */
    public void gotoLowInfo(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The view's tag must be a non-null menu code string.
        String menuHref = (String) v.getTag();
        // While the all-merchant owner is selected, only codes accepted by isThirdSupport may
        // continue; any other code gets an error dialog.
        if (!isThirdSupport(menuHref) && AppConfig.getMapVal("owner_co_id").equalsIgnoreCase(WmsConfig.getInstance().getConfig().AllCoId)) {
            DialogJst.showError(mBaseActivity, "不支持所有商家，请选择具体商家后再操作", 3);
            return;
        }

        // Each branch either sets a target class with extras and falls through to startActivity,
        // or opens a router path and returns.
        if (menuHref.equals("pandian")) {
            intent.putExtra("isDst", "true");
            boolean isNewIndays = _WMSSetting.EnableProducedBatch;
            // EnableProducedBatch picks ErpInventoryCountDstActivity; otherwise the warehouse
            // count screen opens.
            intent.setClass(this, isNewIndays ? ErpInventoryCountDstActivity.class : ErpInventoryCountWarehouseActivity.class);
        } else if (menuHref.equals("shangjia")) {
            intent.putExtra("isDst", "true");
            intent.setClass(this, ErpSkuBinBindActivity.class);
        } else if (menuHref.equals("chaxun")) {
            String url = "/wms/search?isDst=true";
            RouterUtil.startActivity(this, url);
            return;
        } else if (menuHref.equals("nahuokaidan")) {
            RouterUtil.startActivity(this, "/stall/main");
            return;
        } else if (menuHref.equals("xxkd")) {
            // xxkd is the href convertMenuData gives the stall item in guide mode; it opens the
            // guide URL found in AppMenus.
            RouterUtil.startActivity(this, getStallShowMode().guideUrl);
            return;
        } else if (menuHref.equals("kxbqsm")) {
            intent.setClass(this, ErpTopSpeedSaleLabelScanActivity.class);
        } else if (menuHref.equals("nhbqsm")) {
            intent.setClass(this, PickupArrivedActivity.class);
        } else if (menuHref.equals("kxbqbd")) {
            String url = "/wms/P2D/speedreprint";
            RouterUtil.startActivity(this, url);
            return;
        } else if (menuHref.equals("fahuo")) {
            intent.putExtra("isDst", "true");
            // Sends a fixed submenu JSON whose three child codes (expresssend, expressforword,
            // expresscheck) match branches in handleIntentBySecondMenuIsNav.
            bundle.putString("menuJson", "{\n" +
                    "    \"menu_id\": 233,\n" +
                    "    \"sort\": 5,\n" +
                    "    \"items\": [\n" +
                    "      {\n" +
                    "        \"menu_id\": 532,\n" +
                    "        \"sort\": 1,\n" +
                    "        \"tag\": \"1\",\n" +
                    "        \"name\": \"@快递发货（按单）\",\n" +
                    "        \"code\": \"expresssend\",\n" +
                    "        \"team\": \"\",\n" +
                    "        \"pic\": \"\",\n" +
                    "        \"url\": \"\"\n" +
                    "      }" +
                    ",\n" +
                    "      {\n" +
                    "        \"menu_id\": 533,\n" +
                    "        \"sort\": 3,\n" +
                    "        \"tag\": \"1\",\n" +
                    "        \"name\": \"@快递转发\",\n" +
                    "        \"code\": \"expressforword\",\n" +
                    "        \"team\": \"\",\n" +
                    "        \"pic\": \"\",\n" +
                    "        \"url\": \"\"\n" +
                    "      }" +
                    ",\n" +
                    "      {\n" +
                    "        \"menu_id\": 5321,\n" +
                    "        \"sort\": 4,\n" +
                    "        \"tag\": \"1\",\n" +
                    "        \"name\": \"@快递校验\",\n" +
                    "        \"code\": \"expresscheck\",\n" +
                    "        \"team\": \"\",\n" +
                    "        \"pic\": \"\",\n" +
                    "        \"url\": \"\"\n" +
                    "      }\n" +
                    "    ],\n" +
                    "    \"tag\": \"\",\n" +
                    "    \"name\": \"@发货\",\n" +
                    "    \"code\": \"fahuo\",\n" +
                    "    \"team\": \"1\",\n" +
                    "    \"pic\": \"\",\n" +
                    "    \"url\": \"\"\n" +
                    "  }");
            bundle.putString("title", "发货");
            intent.setClass(this, JstWdaListViewComActivity.class);
            intent.putExtras(bundle);
        } else if (menuHref.equals("gongzuoliangburu")) {
            // Fixed submenu JSON whose child codes dabaodengji, jianhuoburu and yanhuoburu match
            // branches in handleIntentBySecondMenuIsNav that open ErpWorkAddListActivity.
            bundle.putString("menuJson", "{'tag': '1','name': '@工作量补入','code': 'gongzuoliangburu','team': '1','pic': '','url': '','menu_id': 568,'sort': 7,'items': [" +
                    "{" +
                    "\t'menu_id': 5681,\t'sort': 1,\t'tag': '1',\t'name': '@打包登记',\t'code': 'dabaodengji',\t'team': '',\t'pic': '',\t'url': ''" +
                    "},{" +
                    "\t'menu_id': 5682,\t'sort': 2,\t'tag': '1',\t'name': '@拣货补入',\t'code': 'jianhuoburu',\t'team': '',\t'pic': '',\t'url': ''" +
                    "},{" +
                    "\t'menu_id': 5683,\t'sort': 3,\t'tag': '1',\t'name': '@验货补入',\t'code': 'yanhuoburu',\t'team': '',\t'pic': '',\t'url': ''" +
                    "}]}"
            );
            bundle.putString("title", "工作量补入");
            intent.setClass(this, ErpWorkAddTypeActivity.class);
            intent.putExtras(bundle);
        } else if (TextUtils.equals(menuHref, "baokuan")) {
            String url = "/wms/hotSale";
            RouterUtil.startActivity(this, url);
            return;
        } else if (TextUtils.equals(menuHref, "zubao")) {
            intent.setClass(this, ErpAssemblePackActivity.class);
        } else if (TextUtils.equals(menuHref, "jincang")) {
            // Type "1" is the same value the morenjincang child route passes to
            // ErpInCountActivity.
            bundle.putString("type", "1");
            intent.putExtras(bundle);
            intent.setClass(this, ErpInCountActivity.class);
        } else if (TextUtils.equals(menuHref, "chengzhong")) {
            bundle.putString("type", "1");
            intent.putExtras(bundle);
            intent.setClass(this, ErpWeightSetActivity.class);
        } else if (TextUtils.equals(menuHref, "kuaididengji")) {
            intent.putExtras(bundle);
            intent.setClass(this, ErpAfterExpressRegisterActivity.class);
            intent.putExtras(bundle);
        } else if (TextUtils.equals(menuHref, "shouhousaomiao")) {
            String url = "/wms/afterSale/afterScanV4";
            RouterUtil.startActivity(this, url);
            return;
        } else if (TextUtils.equals(menuHref, "yanhuo")) {
            intent.putExtra("isDst", "true");
            bundle.putString("menuJson", "{\"menu_id\": 232,\"sort\": 3,\"items\": [{\"menu_id\": 530,\"sort\": 2,\"tag\": \"1\",\"name\": \"@一单多货验货\",\"code\": \"yidanduohuo\",\"team\": \"\",\"pic\": \"\",\"url\": \"\"}],\"tag\": \"1\",\"name\": \"@验货\",\"code\": \"yanhuo\",\"team\": \"1\",\"pic\": \"\",\"url\": \"\"}");
            bundle.putString("title", "验货");
            intent.setClass(this, JstWdaListViewComActivity.class);
            intent.putExtras(bundle);
        } else if (TextUtils.equals(menuHref, "qitachuruku")) {
            bundle.putString("menuJson", "{\"menu_id\": 240,\"sort\": 13,\"items\": [{\"menu_id\": 547,\"sort\": 1,\"tag\": \"1\",\"name\": \"@按商品出库\",\"code\": \"qitachuku-anshangpin\",\"team\": \"\",\"pic\": \"\",\"url\": \"\"},{\"menu_id\": 548,\"sort\": 4,\"tag\": \"1\",\"name\": \"@按商品入库\",\"code\": \"qitaruku\",\"team\": \"\",\"pic\": \"\",\"url\": \"\"}],\"tag\": \"\",\"name\": \"@其它出入库\",\"code\": \"qitachuruku\",\"team\": \"7\",\"pic\": \"\",\"url\": \"\"}");
            bundle.putString("title", "其他出入库");
            intent.setClass(this, JstWdaListViewComActivity.class);
            intent.putExtras(bundle);
        } else if (TextUtils.equals(menuHref, "tishiyin")) {
            intent.setClass(this, SoundSetListActivity.class);
            // A boolean extra here, while other branches in this method pass isDst as the string
            // "true".
            intent.putExtra("isDst", true);
        } else if (StringUtil.equals(menuHref, "dingdanjianhuo")) {
            RouterUtil.startActivity(this, "/mobile/order/o2o/list");
            return;
        }
        startActivity(intent);
        // Applied after each intent-based start; router branches return before reaching it.
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Scans AppMenus (newAppMenuArr) in two passes. Any URL containing the sale_new page, or equal
     * to "stall", selects main mode. Only when none does, the first URL containing the
     * appIntroduction path selects guide mode and keeps that URL. Otherwise the type stays 0 and
     * isShowStall stays false. The result is recomputed on each call, so it follows the last
     * configuration loaded.
     */
    private StallShowMode getStallShowMode() {
        StallShowMode stallShowModel = new StallShowMode();
        for (int i = 0; i < newAppMenuArr.size(); i++) {
            JSONObject temp = (JSONObject) newAppMenuArr.get(i);
            String url = temp.getString("url");
            if (url.contains("/app/storefront/bill/sale_new.aspx") || url.equals("stall")) {
                stallShowModel.stallShowType = StallShowMode.STALL_MAIN;
                stallShowModel.isShowStall = true;
                stallShowModel.guideUrl = "";
                break;
            }
        }
        if (stallShowModel.stallShowType != StallShowMode.STALL_MAIN) {
            for (int i = 0; i < newAppMenuArr.size(); i++) {
                JSONObject temp = (JSONObject) newAppMenuArr.get(i);
                String url = temp.getString("url");
                // 引导下载页
                if (url.contains("jht/h5/app/#/pages/appIntroduction/index")) {
                    stallShowModel.stallShowType = StallShowMode.STALL_GUIDE;
                    stallShowModel.isShowStall = true;
                    stallShowModel.guideUrl = temp.getString("url");
                    break;
                }
            }
        }
        return stallShowModel;
    }

    /**
     * Result holder for getStallShowMode. The two query methods cannot both be true: main mode
     * always stores an empty guideUrl, and guide mode needs a non-empty one.
     */
    class StallShowMode {
        static final int STALL_MAIN = 1, STALL_GUIDE = 2;
        boolean isShowStall = false;
        int stallShowType = 0; // 0,未开启  1，开启查看主页面  2，未开启去引导下载页
        String guideUrl = "";

        public boolean isShowStallGuide() {
            return stallShowType == STALL_GUIDE && StringUtil.isNotEmpty(guideUrl);
        }

        public boolean isShowStallMain() {
            return stallShowType == STALL_MAIN && StringUtil.isEmpty(guideUrl);
        }
    }

    /**
     * Shows the manager fragment, adding it under tag manage_tag when it is not attached.
     * executePendingTransactions runs the commit immediately, so the fragment is in place before
     * the menu container is hidden. commitAllowingStateLoss lets this run even after instance
     * state has been saved.
     */
    private void showMenuManageFragment() {
        if (mManageFragment == null) {
            mManageFragment = MenuManageFragment.newInstance();
        }
        FragmentManager ft = getSupportFragmentManager();
        FragmentTransaction transaction = ft.beginTransaction();
        // An attached instance is shown again; otherwise the fragment is added, for example after
        // removeManageFragment has detached it.
        if (mManageFragment.isAdded() && ft.findFragmentByTag("manage_tag") != null) {
            transaction.show(mManageFragment);
        } else {
            transaction.add(R.id.manage_container, mManageFragment, "manage_tag");
        }
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        mAllDataViewContainer.setVisibility(View.GONE);
    }

    /**
     * One listener for both togglers and the back, settings and switch buttons, dispatched by view
     * identity.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mHotMenuViewToggler) {
                // 折叠热点菜单
                boolean isHideHot = mHotMenuRecyclerView.getVisibility() == View.VISIBLE;
                if (isHideHot) {
                    mHotMenuRecyclerView.setVisibility(View.GONE);
                } else {
                    mHotMenuRecyclerView.setVisibility(View.VISIBLE);
                }
                mHotMenuViewToggler.setSelected(mHotMenuRecyclerView.getVisibility() == View.VISIBLE);
                JustSP.get().putBoolean("key_wms_main_hot_menu_toggler", (mHotMenuRecyclerView.getVisibility() == View.VISIBLE));
            } else if (v == mAllMenuViewToggler) {
                // The all-menu toggle is not saved; dealWithAllMenu expands the list again on each
                // rebuild.
                boolean isHideHot = mAllMenuRecyclerView.getVisibility() == View.VISIBLE;
                if (isHideHot) {
                    mAllMenuRecyclerView.setVisibility(View.GONE);
                } else {
                    mAllMenuRecyclerView.setVisibility(View.VISIBLE);
                }
                mAllMenuViewToggler.setSelected(mAllMenuRecyclerView.getVisibility() == View.VISIBLE);
            } else if (v == backBtn) {
                // On PDA devices the back button asks to log out. Elsewhere it first closes a
                // visible menu manager, and only otherwise finishes with a reverse slide.
                if (mSp.isPdaDevice()) {
                    showExitDialog();
                } else {
                    if (mManageFragment != null && mManageFragment.isVisible()) {
                        hideManageFragment();
                    } else {
                        MainActivity.this.finish();
                        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                    }
                }
            } else if (v == rightTxt) {
                RouterUtil.gotoSetting(MainActivity.this);
            } else if (v == changeBtn) {
                // The manual switch reuses showOwner, which may commit index 0 or 1 to AppConfig
                // before the dialog appears.
                showOwner();
            }
        }
    };


    /**
     * Restores the menu container first, then removes the fragment with commitNow, so the fragment
     * is detached as soon as this returns. Errors are printed and swallowed.
     */
    public void hideManageFragment() {
        try {
            mAllDataViewContainer.setVisibility(View.VISIBLE);
            if (mManageFragment != null && mManageFragment.isAdded()) {
                FragmentManager ft = getSupportFragmentManager();
                FragmentTransaction transaction = ft.beginTransaction();
                transaction.remove(mManageFragment);
                transaction.commitNowAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /*
        移除菜单管理页，不改动菜单容器的显示
     */
    public void removeManageFragment() {
        // Used after an owner switch, while requestServer rebuilds the menus behind it.
        try {
            if (mManageFragment != null && mManageFragment.isAdded()) {
                FragmentManager ft = getSupportFragmentManager();
                FragmentTransaction transaction = ft.beginTransaction();
                transaction.remove(mManageFragment);
                transaction.commitNowAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * WMS首页入口
     *
     * @param v
     */
    public void gotoInfo(View v) {
        // The view's tag must be a NavInfo.
        NavInfo itemView = (NavInfo) v.getTag();
        // 为authApp增加限制
        if (JustSP.get().isProxyLogin() && !itemView.isProxy()) {
            ToastUtil.getInstance().showToast("请申请操作权限");
            return;
        }
        // 检测二级页面
        if (!TextUtils.isEmpty(itemView.getParentHref())) {
            // A non-empty parent href marks a child item, routed by its own href. Top-level items
            // are routed by theirs.
            handleIntentBySecondMenuIsNav(itemView);
        } else {
            handleIntentByParentMenu(itemView);
        }

    }

    private void gotoFreePick() {
        String url = "/wms/pick/freepick";
        RouterUtil.startActivity(this, url);
    }

    /**
     * Opens the offline pick list with OrderPick=true; the parent-menu branch for jianhuo_order
     * also adds isDesc=false.
     */
    protected void gotoOrderPick() {
        String url = "/wms/pickOffline";
        RouterUtil.startActivity(this, url + "?OrderPick=true");
    }

    /**
     * The same afterScanV4 path that gotoLowInfo's shouhousaomiao branch opens.
     */
    private void gotoErpAfterScanV2() {
        String url = "/wms/afterSale/afterScanV4";
        RouterUtil.startActivity(this, url);
    }

    private void gotoErpAfterExpressRegister() {
        String url = "/wms/afterSale/express_regist";
        RouterUtil.startActivity(this, url);
    }

    private void gotoErpAfterUploadPic() {
        Intent intent = new Intent();
        intent.setClass(this, ErpAfterUploadPicActivity.class);
        startActivity(intent);
    }

    private void gotoErpSendWhAfterSaleScan() {
        Intent intent = new Intent();
        intent.setClass(this, ErpSendWhAfterSaleScanActivity.class);
        startActivity(intent);
    }

    /**
     * Guide mode wins over every sub-item: in that mode all of them open the guide URL. Unknown
     * hrefs do nothing.
     */
    private void gotoStallSubPage(NavInfo itemView) {
        // 特殊拦截为引导页
        if (getStallShowMode().isShowStallGuide()) {
            RouterUtil.startActivity(MainActivity.this, getStallShowMode().guideUrl);
            return;
        }
        // 普通路由
        switch (itemView.getHref()) {
            case "order_bill_diaobo":
                RouterUtil.startActivity(MainActivity.this, "/stall/Diaobo");
                break;
            case "order_bill_pandian_stall":
                RouterUtil.startActivity(MainActivity.this, "/stall/ErpStallCount");
                break;
            case "order_bill_pandian":
                RouterUtil.startActivity(MainActivity.this, "/stall/PandianList");
                break;
            case "order_bill_dis":
                RouterUtil.startActivity(MainActivity.this, "/stall/ErpStoreFrontBillDistribution");
                break;
            case "order_bill_whole":
                RouterUtil.startActivity(MainActivity.this, "/stall/Pfkd");
                break;
            case "order_bill_sale":
                RouterUtil.startActivity(MainActivity.this, "/stall/Nhkd");
                break;
        }
    }

    /**
     * Routes a child menu item by href. The all-merchant check uses the parent's code, so every
     * child of an allowed parent such as jianhuo passes. Branches either open a router path and
     * return, or set a target class and bundle extras; the bundle is attached once at the end
     * before starting with the slide animation. Unknown hrefs show a toast.
     */
    public void handleIntentBySecondMenuIsNav(NavInfo itemView) {
        if (!isThirdSupport(itemView.getParentHref()) && AppConfig.getMapVal("owner_co_id").equalsIgnoreCase(WmsConfig.getInstance().getConfig().AllCoId)) {
            DialogJst.showError(mBaseActivity, "不支持所有商家，请选择具体商家后再操作", 3);
            return;
        }
        String href = itemView.getHref();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // An empty href is ignored without feedback.
        if (StringUtil.isEmpty(href)) {
            return;
        } else if (TextUtils.equals("nahuokaidan", itemView.getParentHref())) {
            // Stall children are matched by their parent before any href check, so their hrefs
            // never reach the branches below.
            gotoStallSubPage(itemView);
            return;
        } else if (TextUtils.equals("jianhuo_free", href)) {
            gotoFreePick();
            return;
        } else if (TextUtils.equals("jianhuo_order", href)) {
            gotoOrderPick();
            return;
        } else if (TextUtils.equals("jianhuo_pick", href)) {
            // Opens the wave list tab with the guide flag false; the parent router's jianhuozhiyin
            // branch passes true.
            RouterUtil.gotoWaveListTab(this, false);
            return;
        } else if (TextUtils.equals("jianhuo_hot", href)) {
            RouterUtil.startActivity(this, "/wms/pick/hotsale/pickwave");
            return;
        } else if (TextUtils.equals("jianhuo_blind", href)) {
            RouterUtil.startActivity(this, "/wms/pick/blind");
            return;
        } else if (TextUtils.equals("shouhousaomiao-shouhousaomiaov2", href)) {
            gotoErpAfterScanV2();
            return;
        } else if (TextUtils.equals("shouhousaomiao-kuaididengji", href)) {
            gotoErpAfterExpressRegister();
            return;
        } else if (TextUtils.equals("shouhousaomiao-shouhoutupianshangchuan", href)) {
            gotoErpAfterUploadPic();
            return;
        } else if (TextUtils.equals("shouhousaomiao-songcangshouhousaomiao", href)) {
            gotoErpSendWhAfterSaleScan();
            return;
        } else if (href.equals("yidanyihuo")) {
            // With localDirectOldCheckoutSingle, the legacy checkout activity opens with
            // Wave1_Type "1" here and "2" for piliangyanhuo. Otherwise router pages are used.
            if (WmsConfig.getInstance().getConfig().localDirectOldCheckoutSingle) {
                bundle.putString("Wave1_Type", "1");
                intent.setClass(this, ErpCheckout1Activity.class);
            } else {
                String url = "/wms/checkout/checkoutSingle";
                RouterUtil.startActivity(this, url);
                return;
            }
        } else if (href.equals("yidanduohuo")) {
            // Both paths open router pages; IsOldCheckoutMulti only chooses which one.
            if (WmsConfig.getInstance().getConfig().IsOldCheckoutMulti) {
                RouterUtil.startActivity(this, "/wms/checkout/checkout2");
            } else {
                String url = "/wms/checkout/checkoutMulti";
                RouterUtil.startActivity(this, url);
            }
            return;
        } else if (href.equalsIgnoreCase("yanhuo-aspsl")) {
            intent.setClass(this, ErpCheckoutTotalCountActivity.class);
        } else if (href.equals("piliangyanhuo")) {
            if (WmsConfig.getInstance().getConfig().localDirectOldCheckoutSingle) {
                bundle.putString("Wave1_Type", "2");
                intent.setClass(this, ErpCheckout1Activity.class);
            } else {
                String url = "/wms/checkout/checkoutSingleContinue";
                RouterUtil.startActivity(this, url);
                return;
            }
        } else if (href.equals("zutuanyanhuo")) {
            String url = "/wms/checkout/checkoutGroup";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("yanhuo-pccy")) {
            intent.setClass(this, ErpCheckoutSpotActivity.class);
        } else if (href.equals("qitachuku-anxiang")) {
            intent.setClass(this, ErpOtherOutActivity.class);
        } else if (href.equals("qitachuku-ancw")) {
            intent.setClass(this, ErpOtherOutBinActivity.class);
        } else if (href.equals("qitachuku-anshangpin")) {
            intent.setClass(this, ErpOtherOutSkuActivity.class);
        } else if (href.equals("jincangshangjia")) {
            // The shelving entries share one page and differ by query parameters, for example
            // default_pack_type=in for jincangshangjia, return for xiaotuishangjia and isInit=true
            // for chushihua-sj.
            String url = "/wms/onShelves/aloneCommon?default_pack_type=in";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("putongshangjia")) {
            String url = "/wms/onShelves/aloneCommon?default_pack_type=default";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("xiaotuishangjia")) {
            String url = "/wms/onShelves/aloneCommon?default_pack_type=return";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("cipinshangjia")) {
            String url = "/wms/onShelves/aloneCommon?default_pack_type=defective";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("buhuoshangjia")) {
            String url = "/wms/onShelves/aloneCommon?default_pack_type=bin.1.add";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("chushihua-sj")) {
            String url = "/wms/onShelves/aloneCommon?isInit=true";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("anxiangshangjia")) {
            String url = "/wms/onShelves/alonePack";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("weiyimashangjia")) {
            String url = "/wms/onShelves/aloneSn";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("kuaisushangjia")) {
            String url = "/wms/onShelves/aloneQuick";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("kuaisushangjiav2")) {
            String url = "/wms/onShelves/aloneQuickV2";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("andanshangjia")) {
            String url = "/wms/onShelves/byOrder";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("ydcwsj")) {
            String url = "/wms/onShelves/dynamicBin";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("sanhuoshangjia")) {
            intent.setClass(this, ErpScatteredToBinListActivity.class);
        } else if (href.equals("shangjiarenwu")) {
            intent.setClass(this, ErpScatteredToBinTaskListActivity.class);
        } else if (href.equals("morenjincang")) {
            bundle.putString("type", "1");
            intent.setClass(this, ErpInCountActivity.class);
        } else if (href.equals("jincangzhuangxian")) {
            bundle.putString("type", "2");
            intent.setClass(this, ErpInCountToPackActivity.class);
        } else if (href.equals("anxiangjincang")) {
            intent.setClass(this, ErpInCountByPackActivity.class);
        } else if (href.equals("zhijianluru")) {
            intent.setClass(this, ErpQCInputActivity.class);
        } else if (href.equals("budaxiangmai")) {
            intent.setClass(this, ErpIncountBoxMarkPrintActivity.class);
        } else if (href.equals("piliangdayinmai")) {
            intent.setClass(this, ErpIncountBoxMarkBatchPrintActivity.class);
        } else if (href.equals("shouhuobysn")) {
            intent.setClass(this, ErpTakeDeliveryBySnActivity.class);
        } else if (href.equals("tuihuobysn")) {
            intent.setClass(this, ErpBackCheckInActivity.class);
        } else if (href.equals("zuhejianhuo")) {
            intent.setClass(this, ErpBigWaveActivity.class);
        } else if (href.equals("shangpinpandian")) {
            // _PackActivated selects the item count screen. Otherwise the Dst screen needs
            // PackActivated off, EnableProducedBatch on and IsForcedClosureBatch off; failing
            // that, the warehouse count screen opens.
            if (_PackActivated) {
                intent.setClass(this, ErpInventoryCountItemActivity.class);
            } else {
                boolean isNewIndays = !_WMSSetting.PackActivated && _WMSSetting.EnableProducedBatch && !_WMSSetting.IsForcedClosureBatch;
                intent.setClass(this, isNewIndays ? ErpInventoryCountDstActivity.class : ErpInventoryCountWarehouseActivity.class);
            }
        } else if (href.equals("xiangpandian")) {
            intent.setClass(this, ErpInventoryCountPackActivity.class);
        } else if (href.equals("shangpinpandian-cw")) {
            intent.setClass(this, ErpInventoryCountWarehouseActivity.class);
        } else if (href.equals("kuncundanpinpandian")) {
            String url = "/wms/inventBinSku";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("dyspaxpd")) {
            intent.setClass(this, ErpInventoryCountSingleSku4BinActivity.class);
        } else if (href.equals("mendianpandian")) {
            intent.setClass(this, ErpShopItemCountActivity.class);
        } else if (href.equalsIgnoreCase("pandianrenwu")) {
            intent.setClass(this, ErpTaskListActivity.class);
        } else if (href.equalsIgnoreCase("xuncangpandian")) {
            intent.setClass(this, ErpInventoryCountTourActivity.class);
        } else if (href.equals("qitaruku-zhuangxiang")) { // 其他入库 装箱
            String url = "/wms/otherIn/pack";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("qitaruku")) { // 其他入库 sku
            String url = "/wms/otherIn/sku";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("qitaruku-ancw")) { // 其他入库 按库位
            String url = "/wms/otherIn/bin";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("chushihua-xdj")) {
            intent.setClass(this, ErpInputPackActivity.class);
        } else if (href.equals("caigoutuihuo-ax")) {
            intent.setClass(this, ErpPurchaseBackPackActivity.class);
        } else if (href.equals("caigoutuihuo-acz")) {
            intent.setClass(this, ErpPurchaseBackPositionActivity.class);
        } else if (href.equals("caigoutuihuo-zcw")) {
            intent.setClass(this, ErpPurchaseBackStagingActivity.class);
        } else if (href.equals("caigoutuihuo-zj")) {
            intent.setClass(this, ErpPurchaseBackUnqualifiedActivity.class);
        } else if (href.equals("zhuangxiang-xj")) {
            // Packing entries pass type, pack_type and title in the router bundle. zhuangxiang-xj
            // goes to /wms/toPackByBin, zhuangxiang-gys to /wms/supplierPack, and the others to
            // /wms/toPack with their own pack_type, such as return for zhuangxiang-xtzcw.
            bundle.putString("pack_type", "in");
            bundle.putString("type", "bin");
            bundle.putString("title", "下架装箱");
            RouterUtil.startActivity(this, "/wms/toPackByBin", bundle);
            return;
        } else if (href.equals("zhuangxiang-jhzcw")) {
            bundle.putString("type", "defaultpack");
            bundle.putString("pack_type", "in");
            bundle.putString("title", "进货暂存位装箱");
            RouterUtil.startActivity(this, "/wms/toPack", bundle);
            return;
        } else if (href.equals("zhuangxiang-tyzcw")) {
            bundle.putString("type", "defaultpack");
            bundle.putString("pack_type", "default");
            bundle.putString("title", "通用暂存位装箱");
            RouterUtil.startActivity(this, "/wms/toPack", bundle);
            return;
        } else if (href.equals("zhuangxiang-xtzcw")) {
            bundle.putString("type", "defaultpack");
            bundle.putString("pack_type", "return");
            bundle.putString("title", "销退暂存位装箱");
            RouterUtil.startActivity(this, "/wms/toPack", bundle);
            return;
        } else if (href.equals("zhuangxiang-cpzcw")) {
            bundle.putString("type", "defaultpack");
            bundle.putString("pack_type", "defective");
            bundle.putString("title", "次品暂存位装箱");
            RouterUtil.startActivity(this, "/wms/toPack", bundle);
            return;
        } else if (href.equals("zhuangxiang-gys")) {
            bundle.putString("type", "defaultpack");
            bundle.putString("pack_type", "supplier");
            bundle.putString("title", "供应商装箱");
            RouterUtil.startActivity(this, "/wms/supplierPack", bundle);
            return;
        } else if (href.equals("zhuangxiang-pickzcw")) {
            bundle.putString("type", "defaultpack");
            bundle.putString("pack_type", "pick");
            bundle.putString("title", "拣货暂存位装箱");
            RouterUtil.startActivity(this, "/wms/toPack", bundle);
            return;
        } else if (href.equals("shangpinchengzhong")) {
            intent.setClass(this, ErpWeightSkuActivity.class);
        } else if (href.equals("chushihua-zx")) {
            bundle.putString("type", "init");
            bundle.putString("title", "初始化装箱");
            intent.setClass(this, ErpToPackActivity.class);
        } else if (href.equals("kuacangdiaobochu")) {
            intent.setClass(this, ErpAllocateOutActivity.class);
        } else if (href.equals("kuacangdiaoboru")) {
            intent.setClass(this, ErpAllocateInActivity.class);
        } else if (href.equals("chushihua-cwspbd")) {
            intent.setClass(this, ErpSkuBinBindActivity.class);
        } else if (href.equals("zhuangxiang-fh")) {
            intent.setClass(this, ErpToShippingPackActivity.class);
        } else if (href.equals("expresssend")) {
            // isDst is sent as the string "true" or "false".
            intent.putExtra("isDst", String.valueOf(isDst));
            intent.setClass(this, ErpSendsActivity.class);
        } else if (href.equals("expresssendanpici")) {
            intent.putExtra("isDst", String.valueOf(isDst));
            intent.setClass(this, ErpSendsAnpiciActivity.class);
        } else if (href.equals("expressforword")) {
            intent.putExtra("isDst", String.valueOf(isDst));
            intent.setClass(this, ErpCheangePrintExpressActivity.class);
        } else if (href.equals("expresscheck")) {
            intent.putExtra("isDst", String.valueOf(isDst));
            intent.setClass(this, ErpExpressCheckActivity.class);
        } else if (href.equals("dabaodengji")) {
            // The three work-add codes share one list screen and differ only by the type string.
            bundle.putString("type", "打包登记");
            intent.setClass(this, ErpWorkAddListActivity.class);
        } else if (href.equals("jianhuoburu")) {
            bundle.putString("type", "拣货补入");
            intent.setClass(this, ErpWorkAddListActivity.class);
        } else if (href.equals("yanhuoburu")) {
            bundle.putString("type", "验货补入");
            intent.setClass(this, ErpWorkAddListActivity.class);
        } else if (href.equals("qtcrk_xianchang")) {
            intent.setClass(this, ErpLiveAllotActivity.class);
        } else if (href.equals("zhengdanjianxuan")) {
            bundle.putString("title", "整单拣选");
            intent.setClass(this, ErpFullPickActivity.class);
        } else if (href.equals("chaidanjianxuan")) {
            bundle.putString("title", "拆单拣选");
            // Split and cancel picks reuse ErpFullPickActivity with a boolean extra;
            // zhengdanjianxuan sends neither extra.
            intent.putExtra("split", true);
            intent.setClass(this, ErpFullPickActivity.class);
        } else if (href.equals("feidanjianxuan")) {
            bundle.putString("title", "废单拣选");
            intent.putExtra("cancel", true);
            intent.setClass(this, ErpFullPickActivity.class);
        } else if (href.equals("zuhezhuangshangjia")) {
            String url = "/wms/onShelves/aloneCommon?zu=true&default_pack_type=default&text=普通上架";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("chushihua-sptxmbd")) {
            bundle.putString("type", "init");
            bundle.putString("title", "商品条形码绑定");
            intent.setClass(this, ErpSkuCodeBindActivity.class);
        } else if (href.equals("agvshangjia")) {
            bundle.putString("title", "AGV上架");
            intent.setClass(this, ErpOnAgvShelveActivity.class);
        } else if (href.equals("agvrenwuliebiao")) {
            bundle.putString("title", "任务列表");
            intent.setClass(this, ErpAGVTaskListActivity.class);
        } else if (href.equalsIgnoreCase("buhuoliebiao")) {
            // isNewAdd selects ErpAddStockV2Activity over ErpAddStockListActivity.
            Class nextClass = WmsConfig.getInstance().getConfig().isNewAdd() ? ErpAddStockV2Activity.class : ErpAddStockListActivity.class;
            intent.setClass(this, nextClass);
        } else if (href.equalsIgnoreCase("buhuopici")) {
            intent.setClass(this, AddWaveListActivity.class);
        } else if (href.equals("xuliehaoburu")) {
            intent.setClass(this, ErpSerialEnterActivity.class);
        } else if (href.equals("zancunweishangjia")) {
            String url = "/wms/onShelves/aloneCommon?isWarehouse=true";
            RouterUtil.startActivity(this, url);
            return;
        } else if (href.equals("dingdanjianhuo")) {
            RouterUtil.startActivity(this, "/mobile/order/o2o/list");
            return;
        } else {
            ToastUtil.getInstance().showToast("暂不支持");
            return;
        }
        // The bundle is attached here once, for every branch that did not return.
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    public void handleIntentByParentMenu(NavInfo itemView) {
        // 友盟
        UMengEvent.onWmsMenuClick(itemView.getText());

        // 所有商家模式下拦截不支持的菜单
        if (!isThirdSupport(itemView.getHref()) && AppConfig.getMapVal("owner_co_id").equalsIgnoreCase(WmsConfig.getInstance().getConfig().AllCoId)) {
            DialogJst.showError(mBaseActivity, "不支持所有商家，请选择具体商家后再操作", 3);
            return;
        }

        if (itemView.isNav()) {
            try {
                // The first three group branches start the same submenu screen. The 盘点 branch
                // applies only with PackActivated off; otherwise that group reaches the final
                // branch, which also opens the submenu screen.
                if (itemView.getText().equalsIgnoreCase("盘点") && !_WMSSetting.PackActivated) {
                    JSONObject obj = itemView.getJsonObj();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("menuJson", obj.toString());
                    bundle.putString("title", itemView.getText());
                    intent.setClass(this, JstWdaListViewComActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                } else if (itemView.getText().equalsIgnoreCase("其它出入库")) {
                    JSONObject obj = itemView.getJsonObj();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("menuJson", obj.toString());
                    bundle.putString("title", itemView.getText());
                    intent.setClass(this, JstWdaListViewComActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                } else if (itemView.getHref().equalsIgnoreCase("jianhuo")) {
                    JSONObject obj = itemView.getJsonObj();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("menuJson", obj.toString());
                    bundle.putString("title", itemView.getText());
                    intent.setClass(this, JstWdaListViewComActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                } else {
                    JSONObject obj = itemView.getJsonObj();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("menuJson", obj.toString());
                    bundle.putString("title", itemView.getText());
                    if (itemView.getText().equalsIgnoreCase("工作量补入")) {
                        intent.setClass(this, ErpWorkAddTypeActivity.class);
                    } else {
                        intent.setClass(this, JstWdaListViewComActivity.class);
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                }
            } catch (Exception ex) {
                // Failures, such as a group node without JSON, are printed and nothing opens.
                ex.printStackTrace();
            }
        } else {
            String href = itemView.getHref();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The pseudo-item refreshHotMenuUI appends to the hot grid.
            if (TextUtils.equals("@local_hot_menu_manage", href)) {
                showMenuManageFragment();
                return;
            }
            if (TextUtils.equals(href, "zubao")) {
                intent.setClass(this, ErpAssemblePackActivity.class);
            } else if (TextUtils.equals(href, "dongjiekucun")) {
                intent.setClass(this, ErpStockFreezeActivity.class);
            } else if (TextUtils.equals(href, "jincang")) {
                bundle.putString("type", "1");
                intent.putExtras(bundle);
                intent.setClass(this, ErpInCountActivity.class);
            } else if (TextUtils.equals("tupianluru", href)) {
                intent.setClass(this, PhotoCollectMainActivity.class);
            } else if (href.equals("chaxun")) {
                String url = "/wms/search?title=" + itemView.getText();
                RouterUtil.startActivity(this, url);
                return;
            } else if (href.equals("dayinshezhi")) {
                intent.setClass(this, ErpPrintSettinActivity.class);
            } else if (href.equals("kuaididayin")) {
                intent.setClass(this, ErpPrintExpressActivity.class);
            } else if (href.equals("yihuo")) {
                String url = "/wms/moveGood";
                RouterUtil.startActivity(this, url);
                return;
            } else if (href.equals("jiagongchucang")) {
                intent.setClass(this, ManufactureOutWhActivity.class);
            } else if (href.equals("gaimajiagong")) {
                String url = "/wms/changeskumanufactor";
                RouterUtil.startActivity(this, url);
                return;
            } else if (href.equals("yixiang")) {
                intent.setClass(this, ErpMoveBoxActivity.class);
            } else if (href.equals("kaixiang")) {
                intent.setClass(this, ErpOpenBoxActivity.class);
            } else if (href.equals("xiangweiyimakaixiang")) {
                intent.setClass(this, ErpPackSnOpenActivity.class);
            } else if (href.equals("jianhuoguihuan")) {
                // IsUseSkuPickReturn sends jianhuoguihuan to the shared shelving page with pack
                // type pick; otherwise /wms/pickReturn opens.
                String url = WmsConfig.getInstance().getConfig().IsUseSkuPickReturn ? "/wms/onShelves/aloneCommon?default_pack_type=pick" : "/wms/pickReturn";
                RouterUtil.startActivity(this, url);
                return;
            } else if (href.equals("xiajia")) {
                String url = "/wms/offShelves";
                RouterUtil.startActivity(this, url);
                return;
            } else if (href.equals("shouhousaomiao")) {
                String url = "/wms/afterSale";
                RouterUtil.startActivity(this, url);
                return;
            } else if (href.equals("lanyachengzhong")) {
                intent.setClass(this, ErpWeightSetActivity.class);
            } else if (href.equals("shangpinchengzhong")) {
                intent.setClass(this, ErpWeightSkuActivity.class);
            } else if (href.equals("jianhuo")) {
                // jianhuo as a leaf still opens the submenu screen with its JSON, just like the
                // group case.
                bundle.putString("menuJson", itemView.getJsonObj().toString());
                bundle.putString("title", itemView.getText());
                intent.setClass(this, JstWdaListViewComActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                return;
            } else if (href.equals("jianhuo_pick")) {
                RouterUtil.gotoWaveListTab(this, false);
                return;
            } else if (href.equals("jianhuo_hot")) {
                RouterUtil.startActivity(this, "/wms/pick/hotsale/pickwave");
                return;
            } else if (href.equals("jianhuo_order")) {
                String url = "/wms/pickOffline?OrderPick=true&isDesc=false";
                RouterUtil.startActivity(this, url);
                return;
            } else if (href.equals("jianhuo_free")) {
                String url = "/wms/pick/freepick";
                RouterUtil.startActivity(this, url);
                return;
            } else if (href.equals("bozhong")) {
                // Without _SkuSnActivated, bozhong opens the wave list with type "seed". With it,
                // IsOpenWmsSeedWebApiNew picks ErpSeedProActivity over ErpSeedActivity.
                if (!_SkuSnActivated) {
                    RouterUtil.gotoWaveList(this, "播种", "seed", false);
                    return;
                } else {
                    intent.setClass(this, WmsConfig.getInstance().getConfig().IsOpenWmsSeedWebApiNew ? ErpSeedProActivity.class : ErpSeedActivity.class);
                }
            } else if (href.equals("newbozhong")) {
                intent.setClass(this, ErpQuickSeedActivity.class);
            } else if (href.equals("shouhuobysn")) {
                intent.setClass(this, ErpTakeDeliveryBySnActivity.class);
            } else if (href.equals("buhuodengji")) {
                intent.setClass(this, ErpExceptionOrderToWave.class);
            } else if (href.equals("tuihuobysn")) {
                intent.setClass(this, ErpBackCheckInActivity.class);
            } else if (href.equals("zuhejianhuo")) {
                intent.setClass(this, ErpBigWaveActivity.class);
            } else if (href.equals("zhuojiansaomiao")) {
                intent.setClass(this, JstSettingForEachActivity.class);
            } else if (href.equals("nahuokaidan")) {
                RouterUtil.startActivity(this, "/stall/main");
                return;
            } else if (href.equals("xxkd")) {
                RouterUtil.startActivity(this, getStallShowMode().guideUrl);
                return;
            } else if (href.equals("tishiyinshezhi")) {
                intent.setClass(this, SoundSetListActivity.class);
            } else if (href.equals("caozuorizhi")) {
                String url = "/wms/Log";
                RouterUtil.startActivity(this, url);
                return;
            } else if (href.equalsIgnoreCase("jianhuozhiyin")) {
                RouterUtil.gotoWaveListTab(this, true);
                return;
            } else if (href.equals("kuaixiaojianhuo")) {
                JSONObject data = new JSONObject();
                // Builds the submenu JSON on the spot from ContansConfig.getQuickSaleType rather
                // than from the menu file.
                data.put("items", ContansConfig.getQuickSaleType());
                bundle.putString("menuJson", data.toString());
                bundle.putString("title", "快销拣货");
                intent.setClass(this, JstWdaListViewComActivity.class);
                intent.putExtras(bundle);
            } else if (href.equals("weiyimasaomiao")) {
                intent.setClass(this, ErpQuickSaleBySnActivity.class);
            } else if (href.equals("nahuodengji")) {
                intent.setClass(this, ErpReceiveGoodsActivity.class);
            } else if (href.equals("chushihua-cwspbd")) {
                intent.setClass(this, ErpSkuBinBindActivity.class);
            } else if (href.equals("shangpinkurong")) {
                String url = "/wms/sku_capacity";
                RouterUtil.startActivity(this, url);
                return;
            } else if (href.equals("kxbqsm")) {
                intent.setClass(this, ErpTopSpeedSaleLabelScanActivity.class);
            } else if (href.equals("nhbqsm")) {
                intent.setClass(this, PickupArrivedActivity.class);
            } else if (href.equals("kxbzcx")) {
                String url = "/wms/P2D/seed";
                RouterUtil.startActivity(this, url);
                return;
            } else if (href.equals("kxbqbd")) {
                String url = "/wms/P2D/speedreprint";
                RouterUtil.startActivity(this, url);
                return;
            } else if (href.equals("baokuan")) {
                String url = "/wms/hotSale";
                RouterUtil.startActivity(this, url);
                return;
            } else if (TextUtils.equals("ka", href)) {
                // ka uses the item's URL, or the default page when that is empty, completed by
                // WebUtils.urlAutoFull.
                String url = WebUtils.urlAutoFull(StringUtil.isEmpty(itemView.getUrl()) ? "ka/x1/main.aspx" : itemView.getUrl());
                RouterUtil.startActivity(this, url);
                return;
            } else if (TextUtils.equals("dingdanjianhuo", href)) {
                RouterUtil.startActivity(this, "/mobile/order/o2o/list");
                return;
            } else {
                ToastUtil.getInstance().showToast("暂不支持");
                return;
            }
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    }

    /**
     * Applies a configuration response. It stores WMSSetting in WmsConfig and AppConfig, reads
     * AppMenus to set isShowStall, and in the full layout records the menu flag and the PDA menu
     * list. It then runs initMerchant, initWmsInfo and initStallMenu. Callers run convertMenuData
     * afterwards, which relies on isShowStall and WmsConfig being set here. Any exception shows an
     * error dialog and skips the remaining steps.
     */
    private void initAppConfig(JSONObject obj) {
        try {
            JSONObject wmsSetting = obj.getJSONObject("WMSSetting");
            newAppMenuArr = obj.getJSONArray("AppMenus");
            List<String> labels = new ArrayList<>();
            for (int i = 0; i < newAppMenuArr.size(); i++) {
                labels.add(((JSONObject) newAppMenuArr.get(i)).getString("url"));
            }
            isShowStall = getStallShowMode().isShowStall;
            //初始化配置
            WmsConfig.getInstance().save(wmsSetting.toJSONString());
            if (!isDst) {
                // A missing StartNewMenuFlag is stored as "false", the same as an explicit false.
                if (wmsSetting.containsKey("StartNewMenuFlag")) {
                    if (wmsSetting.getBooleanValue("StartNewMenuFlag")) {
                        mSp.putString("COMPETENCE_IS_FLAG", "true");
                    } else {
                        mSp.putString("COMPETENCE_IS_FLAG", "false");
                    }
                } else {
                    mSp.putString("COMPETENCE_IS_FLAG", "false");
                }
                if (wmsSetting.containsKey("isAllowReturnValue")) {
                    String str = wmsSetting.getString("isAllowReturnValue");
                    mSp.putString("isAllowReturnValue", str);
                }


                Object pdaMenus = obj.get("PDAMenus");
                // PDAMenus may be an object holding WmsMenus or a plain array. The runtime class
                // name tells the two apart, since fastjson's JSONObject class name contains
                // "JSONObj" after its package prefix.
                if (pdaMenus != null && pdaMenus.getClass().getName().indexOf("JSONObj") > 0) {
                    newMenuArr = obj.getJSONObject("PDAMenus").getJSONArray("WmsMenus");
                } else if (pdaMenus != null) {
                    newMenuArr = obj.getJSONArray("PDAMenus");
                }
            }
            //初始化商家信息
            AppConfig.setMapVal("WMSSetting", wmsSetting.toJSONString());
            // initMerchant's single-owner check reads the WMSSetting stored just before, so that
            // store must come first.
            initMerchant(wmsSetting);

            initWmsInfo();

            //初始化档口信息
            initStallMenu(newAppMenuArr);
        } catch (Exception ex) {
            ex.printStackTrace();
            DialogJst.showError(mBaseActivity, ex, 3);
        }

    }

    /**
     * 请求服务器获取各种配置
     */
    public void requestServer() {
        // Requests GetAppConfig. On success, the raw response is cached under WMS_SETTING_INFO for
        // the next initValue, the server Date header is saved as c_serverdate, and the screen is
        // rebuilt the same way as in the cached path. On failure only a toast appears.
        // loadWmsPermission is fired alongside, whatever the result.
        String methodName = "GetAppConfig";
        JustRequestUtil.post(this, "/mobile/service/base/config.aspx", methodName, new ResponseHeaderCallback() {

            @Override
            public void onSuccess(Object obj, String respHeader) {
                try {
                    mSp.putString("WMS_SETTING_INFO", obj.toString());
                    AppConfig.setMapVal("c_serverdate", mHeaders.getDate("Date"));
                    JSONObject jsonObject = JSONObject.parseObject(obj.toString());

                    initAppConfig(jsonObject);
                    if (!isDst) {
                        // Rebuilds the menus from the configuration that was just applied.
                        dealWithMenuData();
                        // 是否隐藏波次占位数的判断，开关打开时不请求接口
                        if (mHotMenuList != null && !mHotMenuList.isEmpty()) {
                            boolean isHideWaveQty = WmsConfig.getInstance().getConfig().getWaveShowBean().hide_wave_qty;
                            if (!isHideWaveQty) {
                                loadWaitPickWaves();
                            } else {
                                mHotMenuAdapter.notifyDataSetChanged();
                                mRefreshLayout.finishRefresh();
                            }
                        }
                    }

                    if (WmsConfig.getInstance().getConfig().IsInventoryQtyUseDecimal) {
                        UMengEvent.decimal();
                    }

                    handleFloatSearchView();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DialogJst.showError(mBaseActivity, ex, 3);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                showToastNoSound("获取更新配置失败，请检查一下网络后，重新登陆！");
            }
        });

        loadWmsPermission();
    }

    /**
     * Requests the first page, up to 100 entries, of waiting pick waves, using only the counts.
     * TotalCount becomes the jianhuo badge and WaveTypeCount.Add the buhuopici badge, or 0 when
     * that object is missing or empty. Only hot-menu items with those hrefs get counts. The
     * refresh is finished on both success and failure.
     */
    public void loadWaitPickWaves() {
        String methodName = "LoadWaitPickWaves";
        List<Object> param = new ArrayList<>();
        WaveListModel objPrm = new WaveListModel();
        objPrm.setWave_id("0");
        objPrm.setPageSize(100);
        objPrm.setLast_wave_key("");
        objPrm.setWavetype("0");
        objPrm.setPager_pick(false);
        param.add(JSONObject.toJSONString(objPrm));
        JustRequestUtil.post(getApplicationContext(), "/app/wms/wave/pickwave.aspx", methodName, param, new ResponseHeaderCallback() {
            @Override
            public void onSuccess(Object obj, String respHeader) {
                try {
                    DebugLog.d(obj.toString());
                    JSONObject json = JSONObject.parseObject(obj.toString());
                    // 只更改每个item的数字
                    int pickCount = StringUtil.getIntValue(json, "TotalCount");
                    // Example: {"TotalCount":12,"WaveTypeCount":{"Add":3}} sets jianhuo to 12 and
                    // buhuopici to 3.
                    int buhuoCount = json.containsKey("WaveTypeCount") && !json.getJSONObject("WaveTypeCount").isEmpty() ? json.getJSONObject("WaveTypeCount").getIntValue("Add") : 0;
                    mCountMap.put("jianhuo", pickCount);
                    mCountMap.put("buhuopici", buhuoCount);
                    // mHotMenuList is not null here, because both callers check it before calling.
                    for (NavInfo item : mHotMenuList) {
                        if (!mCountMap.isEmpty() && mCountMap.containsKey(item.getHref())) {
                            item.setCount(mCountMap.get(item.getHref()));
                        }
                    }
                    mHotMenuAdapter.notifyDataSetChanged();
                    mRefreshLayout.finishRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 3);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                mRefreshLayout.finishRefresh();
            }
        });

    }

    /**
     * Confirm logs out with reason manual_setting and finishes the screen; cancel only dismisses
     * the dialog.
     */
    public void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle("示例仓储提示")
                .setMessage("是否退出当前账号？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout("manual_setting", "手动退出登录");
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void onDestroy() {
        // Sound resources are released before the base teardown. The EventBus unregister pairs
        // with the register in onCreate.
        WaveSound.getInstance().destroy();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        FloatSearchController.isWmsAlive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A resume while logged out logs out at once and skips loading.
        if (!mSp.isLogin()) {
            logout("page", "resume检查到未登录；" + MainActivity.class.getName());
            return;
        }

        // Runs on every resume, so returning from another screen reloads the configuration from
        // cache or server.
        initValue();

        // PDA devices show the top_logout image with 7 dp side padding, matching the logout dialog
        // in btnClick. Other devices show back_96 with padding reset.
        if(mSp.isPdaDevice()){
            backBtn.setImageDrawable(getResources().getDrawable(R.drawable.top_logout));
            backBtn.setPadding(DisplayUtil.dip2px(this,7),0,DisplayUtil.dip2px(this,7),0);
            backBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }else{
            backBtn.setImageDrawable(getResources().getDrawable(R.drawable.back_96));
            backBtn.setPadding(0,0,0,0);
        }

        // Reports the current user's id, name, company id and company name to StatUtils on every
        // resume.
        StatUtils.instance.login(JustSP.get().getUserID(),JustSP.get().getUserName(),JustSP.get().getUcoid(),JustSP.get().getUserCoName());
    }

    /**
     * Fires two independent requests and a settings load, caching results for other screens. The
     * editPrice check is stored as key_incount_price_remote, false on failure or missing data. The
     * fast-delivery config is stored as JSON under Fast_Shipping_config, as an empty string when
     * unsuccessful; a failed request leaves the old value.
     */
    private void loadWmsPermission(){
        JSONObject object = new JSONObject();
        object.put("Name","editPrice");
        JustRequestUtil.postWebapi(getApplicationContext(),"/webapi/WmsApi/purchasein/CheckPriivacy",object,new DataListener<Boolean>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<Boolean> response) {
                //缓存本地
                JustSP.get().putBoolean("key_incount_price_remote",response.isSuccess()&&response.hasData()? response.data:false);
            }

            @Override
            public void onFailure(int eventId, BaseResponse<Boolean> response) {
                //缓存本地
                JustSP.get().putBoolean("key_incount_price_remote",false);
            }
        });

        JustRequestUtil.postWebapi(getApplicationContext(),"/webapi/WmsApi/CheckOut/GetFastDeliveryConfig",new DataListener<FastShipConfig>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<FastShipConfig> response) {
                //缓存本地
                JustSP.get().putString("Fast_Shipping_config",response.isSuccess()&&response.hasData()? JSON.toJSONString(response.data) :"");
            }

            @Override
            public void onFailure(int eventId, BaseResponse<FastShipConfig> response) {
            }
        });

        WmsConfig.getInstance().loadWmsSettingConfig();
    }

    /**
     * A visible menu manager is closed first, consuming any key. On PDA devices, back needs two
     * presses within 2000 ms: a press at t=0 shows the toast, a second at t=1500 finishes and
     * posts ExitAppEvent, while one at t=2500 only shows the toast again. Other keys, and back on
     * non-PDA devices, go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 菜单管理页显示时先关闭
        if (mManageFragment != null && mManageFragment.isVisible()) {
            hideManageFragment();
            return true;

        }
        if (mSp.isPdaDevice() && keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showToast("再按一次退出示例仓储!");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                EventBus.getDefault().post(new ExitAppEvent());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast.
     */
    private long exitTime = 0;


    private void initStallMenu(JSONArray menuResponseArray) {
        //档口菜单集合
        StringBuilder stringBuilder = new StringBuilder();
        if (menuResponseArray != null) {
            for (int i = 0; i < menuResponseArray.size(); i++) {
                JSONObject temp = menuResponseArray.getJSONObject(i);
                if (temp.containsKey("name")) {
                    String key_text = temp.getString("name");
                    if (key_text.equals("@批发开单") || key_text.equals("@分销报货") ||
                            key_text.equals("@拿货开单") | key_text.equals("@库存盘点") ||
                            key_text.equals("@档口调拨") || key_text.equals("@档口盘点")) {
                        stringBuilder.append(key_text);
                    }
                }
            }
        }
        mSp.putString("key_stall_menu", stringBuilder.toString());
    }


    // 检测菜单是否支持所有商家
    private boolean isThirdSupport(String menuCode) {
        // Codes allowed while the all-merchant owner is selected. Null or empty codes are
        // rejected, and so is any code outside the listed ten.
        if (StringUtil.isEmpty(menuCode))
            return false;
        return TextUtils.equals(menuCode, "jianhuo") ||
                TextUtils.equals(menuCode, "fahuo") ||
                TextUtils.equals(menuCode, "yanhuo") ||
                TextUtils.equals(menuCode, "bozhong") ||
                TextUtils.equals(menuCode, "lanyachengzhong") ||
                TextUtils.equals(menuCode, "chengzhong") ||
                TextUtils.equals(menuCode, "chaxun") ||
                TextUtils.equals(menuCode, "jianhuozhiyin") ||
                TextUtils.equals(menuCode, "gongzuoliangburu") ||
                TextUtils.equals(menuCode, "zhuojiansaomiao");
    }

    /**
     * Pull-to-refresh requests the configuration again. With an empty hot menu, no count request
     * follows to finish the refresh, so it is finished at once. Otherwise loadWaitPickWaves or the
     * hidden-count branch in requestServer's success path finishes it.
     */
    private void refreshEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestServer();
                if (mHotMenuList == null || mHotMenuList.isEmpty()) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }


    @Override
    protected String pageName() {
        return "WMS-首页";
    }
}
