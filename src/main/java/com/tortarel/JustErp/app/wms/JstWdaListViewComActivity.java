/*
 * Shows one warehouse submenu as a three-column grid of buttons and opens whichever feature the
 * user taps. The menu comes as JSON in the launch intent. initValue reads the title, co_id and
 * menuJson extras, and initNewMenuJson keeps only the items allowed by the permission map from
 * getNewMenuList before handing them to the adapter. gotoInfo turns a tapped item's code into
 * either a router path or an explicit activity class. When the parent menu code is "shangjia" or
 * "jianhuo", count bubbles for queued offline work are shown; they refresh on resume and when the
 * offline on-shelves helper reports a removed request.
 */
package com.tortarel.JustErp.app.wms;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.adapter.JstWdaListAdapter;
import com.tortarel.JustErp.app.wms.erp.agv.activity.AGVWaveListActivity;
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
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.OnShelvesReqBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.presenter.OfflineOnShelvesHelper;
import com.tortarel.JustErp.app.wms.erp.other_out_in_warehouse.ErpLiveAllotActivity;
import com.tortarel.JustErp.app.wms.erp.otherinout.ui.ErpOtherOutActivity;
import com.tortarel.JustErp.app.wms.erp.otherinout.ui.ErpOtherOutSkuActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpBackCheckInActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpFullPickActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpTakeDeliveryBySnActivity;
import com.tortarel.JustErp.app.wms.erp.pick.dispatcher.PickRequestCenter;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpBigWaveActivity;
import com.tortarel.JustErp.app.wms.erp.purchaseback.ui.activity.ErpPurchaseBackPackActivity;
import com.tortarel.JustErp.app.wms.erp.purchaseback.ui.activity.ErpPurchaseBackPositionActivity;
import com.tortarel.JustErp.app.wms.erp.purchaseback.ui.activity.ErpPurchaseBackStagingActivity;
import com.tortarel.JustErp.app.wms.erp.purchaseback.ui.activity.ErpPurchaseBackUnqualifiedActivity;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.ErpScatteredToBinListActivity;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.ErpScatteredToBinTaskListActivity;
import com.tortarel.JustErp.app.wms.erp.skubind.ErpSkuBinBindActivity;
import com.tortarel.JustErp.app.wms.erp.skubind.ErpSkuCodeBindActivity;
import com.tortarel.JustErp.app.wms.erp.topack.ui.ErpToPackActivity;
import com.tortarel.JustErp.app.wms.erp.topack.ui.ErpToShippingPackActivity;
import com.tortarel.JustErp.app.wms.erp.weight.ErpWeightSkuActivity;
import com.tortarel.JustErp.app.wms.erp.wmssetting.ErpInputPackActivity;
import com.tortarel.JustErp.app.wms.erp.workadd.ui.ErpWorkAddListActivity;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Also acts as an OfflineOnShelvesHelper callback, so queue changes made elsewhere can refresh the
 * on-shelves bubble while this screen is alive.
 */
public class JstWdaListViewComActivity extends ErpBaseActivity implements OfflineOnShelvesHelper.CallBack {

    /**
     * Rebuilt from scratch on every initNewMenuJson call; each NavInfo keeps the item's code in
     * its href, which gotoInfo later reads back.
     */
    private List<NavInfo> menuList = new ArrayList<>();
    private JstWdaListAdapter menuAdapter;
    private View backBtn;
    private ImageView mIvChangeMerchant;
    private TextView titleTxt;
    private RecyclerView mRecyclerView;
    /**
     * Raw "items" array from the last parsed menu JSON, kept alongside the filtered menuList.
     */
    private JSONArray menuArr;
    /**
     * Company id appended as co_id to most on-shelves routes; stays "-1" when the intent carries
     * no co_id.
     */
    private String mCoId = "-1";
    /**
     * Set only from the launching intent's "isDst" extra, and forwarded as "true" or "false" to
     * the express send, change-print and check screens.
     */
    private boolean isDst = false;
    /**
     * Code of the parent menu. It stays "default" until the JSON is parsed, and it decides which
     * offline bubbles are active.
     */
    private String parentMenuCode = "default";

    private View mRlOfflineBubble;
    private TextView mTvOfflineNum;

    private View mRlOfflineWaveBubble;
    private TextView mTvOfflineWaveNum;

    /**
     * Kept across onNewIntent calls, so a new intent without a "title" key keeps the previous
     * title for the keyword checks and the pick analytics.
     */
    private String title;

    /**
     * Records whether this instance registered itself with OfflineOnShelvesHelper, so onDestroy
     * removes only what was added.
     */
    private boolean mShelvesCallBackAdded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wda_recyclerview);
        isShowInputBtn = false;
        // Views must be looked up before initValue, because initValue writes the title and sets
        // the adapter on the RecyclerView.
        initComponse();
        initValue(getIntent());
        // This check only works after initValue, because initNewMenuJson is what sets
        // parentMenuCode; checked earlier, the value would still be "default" and the callback
        // would never be registered.
        if (isOfflineShelves()) {
            OfflineOnShelvesHelper.getInstance().addCallBack(this);
            mShelvesCallBackAdded = true;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Bubble counts can change while another screen is on top, so they are recomputed each
        // time this screen returns to the foreground.
        updateOfflineView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance re-parses the new intent, which replaces the adapter and the menu
        // list; isDst and the callback registration are not re-evaluated here.
        initValue(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the flag recorded in onCreate, so the callback is removed only when
        // this screen registered it.
        if (mShelvesCallBackAdded) {
            OfflineOnShelvesHelper.getInstance().removeCallBack(this);
        }
    }

    private void initComponse() {
        mRecyclerView = (RecyclerView) findViewById(R.id.phone_menu_list);
        // The span count of 3 gives three menu buttons per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        backBtn.setOnClickListener(btnClick);
        mIvChangeMerchant = findViewById(R.id.wms_change_btn);

        // The flag is a string extra, so only the exact text "true" enables it; a missing extra,
        // or any other text, leaves it false.
        if (!StringUtil.isEmpty(getIntent().getStringExtra("isDst")) && getIntent().getStringExtra("isDst").equals("true")) {
            isDst = true;
        }

        mRlOfflineBubble = findViewById(R.id.rl_offline_bubble);
        mTvOfflineNum = (TextView) findViewById(R.id.tv_offline_bubble_num);
        mRlOfflineBubble.setOnClickListener(btnClick);

        mRlOfflineWaveBubble = findViewById(R.id.rl_offline_wave_bubble);
        mTvOfflineWaveNum = (TextView) findViewById(R.id.tv_offline_bubble_wave_num);
        mRlOfflineWaveBubble.setOnClickListener(btnClick);
    }

    private void initValue(Intent intent) {
        // A fresh adapter is created on each call, so an onNewIntent never shows items left over
        // from the previous menu.
        menuAdapter = new JstWdaListAdapter(mBaseContext);
        mRecyclerView.setAdapter(menuAdapter);

        Bundle bundle = intent.getExtras();
        String menuJson = null;
        if (bundle != null) {
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
                if (StringUtil.isEmpty(title)) {
                    title = "无标题";
                }
                titleTxt.setText(title);

                // The merchant switch is shown only when owners are already loaded, the title
                // contains one of the two shipping/checking keywords and third-party merged
                // delivery is enabled; otherwise it is hidden. It is only touched when the bundle
                // has a "title" key.
                mIvChangeMerchant.setVisibility(!mOwners.isEmpty() && (title.contains("发货") || title.contains("验货")) && WmsConfig.getInstance().getConfig().IsTPWMergeDelivery ? View.VISIBLE : View.GONE);
                mIvChangeMerchant.setOnClickListener(btnClick);
            }
            if (bundle.containsKey("co_id")) {
                // The "-1" default applies when the key exists but holds a null value.
                mCoId = bundle.getString("co_id", "-1");
            }
            menuJson = bundle.getString("menuJson");
        }

        // Runs even when the intent has no extras; menuJson is then null, and the resulting
        // failure is handled inside initNewMenuJson.
        initNewMenuJson(menuJson);

        // Same keyword test as the merchant button, repeated after the menu is built so that
        // merchant data is loaded only for shipping/checking menus with merged delivery on.
        if (title != null && (title.contains("发货") || title.contains("验货"))) {
            if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery) {
                initMerchantByThird();
            }
        }
    }

    /**
     * Parses the menu JSON, filters its items against the permission map and pushes the resulting
     * NavInfo list to the adapter. Any exception thrown while parsing or walking the JSON is
     * printed, stops the loading indicator and is shown in an error dialog.
     */
    public void initNewMenuJson(String menuJson) {
        try {
            // The map is keyed by menu code; an item is shown when its code is a key here, subject
            // to the quick on-shelves rule below, or when its tag allows it.
            Map<String, MenuModel> dicMenu = getNewMenuList();

            JSONObject json = JSONObject.parseObject(menuJson);

            // "default" is the fallback when the object has no code, which keeps both offline
            // bubbles off.
            parentMenuCode = StringUtil.getString(json, "code", "default");
            menuList = new ArrayList<NavInfo>();
            // A JSON object without "items" yields null here, and the size call in the loop then
            // throws into the catch block.
            menuArr = json.getJSONArray("items");
            boolean hasFreePick = false;
            for (int i = 0; i < menuArr.size(); i++) {
                JSONObject jsonMenu = menuArr.getJSONObject(i);
                String menuName = "";
                if (jsonMenu.containsKey("name")) {
                    menuName = jsonMenu.getString("name");
                    // Without fine-grained pack management this item's label is replaced by a
                    // plain one, which drops the staging-location qualifier.
                    if (!_WMSSetting.PackActivated && TextUtils.equals(menuName, "@采购退货（暂存位）")) {
                        menuName = "采购退货";
                    }
                }
                // A tag of null or "1" shows the item regardless of permissions.
                String tag = jsonMenu.getString("tag");
                String code = "";
                if (jsonMenu.containsKey("code")) {
                    code = jsonMenu.getString("code");
                }

                // Because && binds tighter than ||, this reads: (code permitted, and for
                // kuaisushangjiav2 the kuaisushangjia code is also permitted) or (tag null or
                // "1"). For example, kuaisushangjiav2 present in dicMenu without kuaisushangjia is
                // dropped when tag is "0" but kept when tag is missing.
                if (dicMenu.containsKey(code) && (!code.equalsIgnoreCase("kuaisushangjiav2") || dicMenu.containsKey("kuaisushangjia")) || (tag == null || tag.equals("1"))) {
                    NavInfo navInfo = new NavInfo();
                    navInfo.setSpt(false);
                    // The "@" marker is stripped from the label, so "@X" displays as "X".
                    String text = menuName.replace("@", "");
                    navInfo.setText(text);
                    // Each menu item maps to one NavInfo: pic becomes the value, code becomes the
                    // href, and isProxy defaults to false when absent.
                    navInfo.setValue(jsonMenu.getString("pic"));
                    navInfo.setHref(code);
                    navInfo.setProxy(jsonMenu.getBooleanValue("isProxy"));
                    navInfo.setNav(false);
                    menuList.add(navInfo);
                    // Free pick is flagged only when this menu's title and the item's label both
                    // match exactly, ignoring case.
                    if ("拣货".equalsIgnoreCase(title) && "自由拣".equalsIgnoreCase(text)) {
                        hasFreePick = true;
                    }
                }
            }

            // Written on every successful parse, so opening any other menu resets the flag to
            // false.
            JustSP.get().putBoolean("free_pick", hasFreePick);
            menuAdapter.refreshData(menuList);
            // An empty result means no item passed the filter, and the user is told to ask an
            // administrator for permission.
            if (menuList == null || menuList.isEmpty()) {
                showLongToast("您当前没有该功能权限，请联系管理员开启！");
            }

            stopLoading();
        } catch (Exception ex) {
            ex.printStackTrace();
            stopLoading();
            DialogJst.showError(mBaseActivity, ex, 3);
        }
    }

    /**
     * Views are matched by identity against the fields captured in initComponse; the merchant
     * button gets this listener only after a titled intent is handled.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backBtn) {
                finish();
                // This reverse transition pairs with the right-to-left animation used when
                // gotoInfo opens a feature.
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            } else if (v == mIvChangeMerchant) {
                showOwnerByThird();
            } else if (v == mRlOfflineBubble) {
                RouterUtil.startActivity(JstWdaListViewComActivity.this, "/wms/onShelves/offlineList");
            } else if (v == mRlOfflineWaveBubble) {
                RouterUtil.startActivity(JstWdaListViewComActivity.this, "/wms/pickOfflineList");
            }
        }
    };

    /**
     * Click handler for a menu cell. It expects the clicked view's tag to hold the NavInfo built
     * in initNewMenuJson. Branches that use RouterUtil start the target themselves and return
     * early. Branches that only choose a class and fill the bundle fall through to the shared
     * tail, which attaches the bundle, starts the activity and plays the forward animation.
     */
    public void gotoInfo(View view) {
        NavInfo info = (NavInfo) view.getTag();
        String href = info.getHref();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // Analytics are sent before the empty-href check, so a tap on an item without a code is
        // still logged.
        UMengEvent.wmsSubMenuClick(parentMenuCode, info.getText());
        if(TextUtils.equals(title, "拣货")) {
            UMengEvent.pickMenuClick(info.getText());
        }
        // An item with no code does nothing beyond analytics.
        if (StringUtil.isEmpty(href))
            return;
        if (href.equals("jianhuo_pick")) {
            RouterUtil.gotoWaveListTab(this, false);
            return;
        } else if (href.equals("jianhuo_hot")) {
            RouterUtil.startActivity(this, "/wms/pick/hotsale/pickwave");
            return;
        } else if (href.equals("jianhuo_order")) {
            // 订单拣货
            RouterUtil.startActivity(this, "/wms/pickOffline" + "?OrderPick=true&isDesc=false");
            return;
        } else if (href.equals("jianhuo_free")) {
            RouterUtil.startActivity(this, "/wms/pick/freepick");
            return;
        } else if (href.equals("jianhuo_blind")) {
            RouterUtil.startActivity(this, "/wms/pick/blind");
            return;
        } else if (href.equals("dingdanjianhuo")) {
            RouterUtil.startActivity(this, "/mobile/order/o2o/list");
            return;
        } else if (href.equals("yidanyihuo")) {
            // When the local old-single-checkout switch is off, the router screen handles
            // checkout; when it is on, the old activity opens with Wave1_Type "1".
            if (!WmsConfig.getInstance().getConfig().localDirectOldCheckoutSingle) {
                RouterUtil.startActivity(this, "/wms/checkout/checkoutSingle");
                return;
            } else {
                bundle.putString("Wave1_Type", "1");
                intent.setClass(this, ErpCheckout1Activity.class);
            }
        } else if (href.equals("yidanduohuo")) {
            // 一单多货
            if (WmsConfig.getInstance().getConfig().IsOldCheckoutMulti) {
                // The IsOldCheckoutMulti config picks between the two multi-item checkout routes,
                // and both paths return here.
                RouterUtil.startActivity(this, "/wms/checkout/checkout2");
            } else {
                RouterUtil.startActivity(this, "/wms/checkout/checkoutMulti");
            }
            return;
        } else if (href.equalsIgnoreCase("yanhuo-aspsl")) {
            // 验货-按商品数量
            intent.setClass(this, ErpCheckoutTotalCountActivity.class);
        } else if (href.equals("piliangyanhuo")) {
            // 批量验货
            if (!WmsConfig.getInstance().getConfig().localDirectOldCheckoutSingle) {
                RouterUtil.startActivity(this, "/wms/checkout/checkoutSingleContinue");
                return;
            } else {
                // Same activity as yidanyihuo; only Wave1_Type "2" tells it to run batch mode.
                bundle.putString("Wave1_Type", "2");
                intent.setClass(this, ErpCheckout1Activity.class);
            }
        } else if (href.equals("zutuanyanhuo")) {
            // 组团验货
            RouterUtil.startActivity(this, "/wms/checkout/checkoutGroup");
            return;
        } else if (href.equals("yanhuo-pccy")) {
            intent.setClass(this, ErpCheckoutSpotActivity.class);
        } else if (href.equals("qitachuku-anxiang")) {
            intent.setClass(this, ErpOtherOutActivity.class);
        } else if (href.equals("qitachuku-ancw")) {
            RouterUtil.startActivity(this, "/wms/otherInout/otherOutBin");
            return;
        } else if (href.equals("qitachuku-anshangpin")) {
            intent.setClass(this, ErpOtherOutSkuActivity.class);
        } else if (href.equals("jincangshangjia")) {
            // These on-shelves routes differ only in their default_pack_type and other query
            // flags, and each one carries the current mCoId.
            RouterUtil.startActivity(this, "/wms/onShelves/aloneCommon?default_pack_type=in&co_id=" + mCoId);
            return;
        } else if (href.equals("putongshangjia")) {
            RouterUtil.startActivity(this, "/wms/onShelves/aloneCommon?default_pack_type=default&co_id=" + mCoId);
            return;
        } else if (href.equals("xiaotuishangjia")) {
            RouterUtil.startActivity(this, "/wms/onShelves/aloneCommon?default_pack_type=return&co_id=" + mCoId);
            return;
        } else if (href.equals("cipinshangjia")) {
            RouterUtil.startActivity(this, "/wms/onShelves/aloneCommon?default_pack_type=defective&co_id=" + mCoId);
            return;
        } else if (href.equals("buhuoshangjia")) {
            RouterUtil.startActivity(this, "/wms/onShelves/aloneCommon?default_pack_type=bin.1.add");
            return;
        } else if (href.equals("zancunweishangjia")) {
            RouterUtil.startActivity(this, "/wms/onShelves/aloneCommon?isWarehouse=true&co_id=" + mCoId);
            return;
        } else if (href.equals("chushihua-sj")) {
            // This gate reads PackActivated from WmsConfig, unlike the branches that read
            // _WMSSetting or _PackActivated. Without it, the user gets a toast and no screen
            // opens.
            if (!WmsConfig.getInstance().getConfig().PackActivated) {
                showToast("非精细化下暂不支持该操作");
            } else {
                RouterUtil.startActivity(this, "/wms/onShelves/aloneCommon?isInit=true&co_id=" + mCoId);
            }
            return;
        } else if (href.equals("andanshangjia")) {
            RouterUtil.startActivity(this, "/wms/onShelves/byOrder?co_id=" + mCoId);
            return;
        } else if (href.equals("ydcwsj")) {
            RouterUtil.startActivity(this, "/wms/onShelves/dynamicBin?co_id=" + mCoId);
            return;
        } else if (href.equals("sanhuoshangjia")) {
            intent.setClass(this, ErpScatteredToBinListActivity.class);
        } else if (href.equals("shangjiarenwu")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpScatteredToBinTaskListActivity.class);
        } else if (href.equals("anxiangshangjia")) {
            RouterUtil.startActivity(this, "/wms/onShelves/alonePack?co_id=" + mCoId);
            return;
        } else if (href.equals("weiyimashangjia")) {
            RouterUtil.startActivity(this, "/wms/onShelves/aloneSn?co_id=" + mCoId);
            return;
        } else if (href.equals("kuaisushangjia")) {
            RouterUtil.startActivity(this, "/wms/onShelves/aloneQuick?co_id=" + mCoId);
            return;
        } else if (href.equals("kuaisushangjiav2")) {
            RouterUtil.startActivity(this, "/wms/onShelves/aloneQuickV2?co_id=" + mCoId);
            return;
        } else if (href.equals("morenjincang")) {
            // 默认进仓
            bundle.putString("type", "1");
            intent.setClass(this, ErpInCountActivity.class);
        } else if (href.equals("jincangzhuangxian")) {
            // 进仓装箱
            bundle.putString("type", "2");
            intent.setClass(this, ErpInCountToPackActivity.class);
        } else if (href.equals("anxiangjincang")) {
            // 按箱进仓
            intent.setClass(this, ErpInCountByPackActivity.class);
        } else if (href.equals("zhijianluru")) {
            // 质检录入
            intent.setClass(JstWdaListViewComActivity.this, ErpQCInputActivity.class);
        } else if (href.equals("xuliehaoburu")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpSerialEnterActivity.class);
        } else if (href.equals("budaxiangmai")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpIncountBoxMarkPrintActivity.class);
        } else if (href.equals("piliangdayinmai")) {
            // 批量打印唛
            intent.setClass(JstWdaListViewComActivity.this, ErpIncountBoxMarkBatchPrintActivity.class);
        } else if (href.equals("shouhuobysn")) {
            // 按sn收货
            intent.setClass(JstWdaListViewComActivity.this, ErpTakeDeliveryBySnActivity.class);
        } else if (href.equals("tuihuobysn")) {
            // 按sn退货
            intent.setClass(JstWdaListViewComActivity.this, ErpBackCheckInActivity.class);
        } else if (href.equals("zuhejianhuo")) {
            // 组合拣货
            intent.setClass(JstWdaListViewComActivity.this, ErpBigWaveActivity.class);
        } else if (href.equals("shangpinpandian")) {
            // 商品盘点
            if (_PackActivated) {
                // Pick the inventory-count screen: with pack management on, the item screen;
                // otherwise, with produced batches enabled and not force-closed, the Dst screen;
                // in every other case, the warehouse screen.
                intent.setClass(JstWdaListViewComActivity.this, ErpInventoryCountItemActivity.class);
            } else {
                if (!_WMSSetting.PackActivated && _WMSSetting.EnableProducedBatch && !_WMSSetting.IsForcedClosureBatch) {
                    intent.setClass(JstWdaListViewComActivity.this, ErpInventoryCountDstActivity.class);
                } else {
                    intent.setClass(JstWdaListViewComActivity.this, ErpInventoryCountWarehouseActivity.class);
                }
            }
        } else if (href.equals("xiangpandian")) {
            // 箱盘点
            intent.setClass(JstWdaListViewComActivity.this, ErpInventoryCountPackActivity.class);
        } else if (href.equals("shangpinpandian-cw")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpInventoryCountWarehouseActivity.class);
        } else if (href.equals("kuncundanpinpandian")) {
            // 库存单品盘点
            RouterUtil.startActivity(this, "/wms/inventBinSku");
            return;
        } else if (href.equals("dyspaxpd")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpInventoryCountSingleSku4BinActivity.class);
        } else if (href.equals("mendianpandian")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpShopItemCountActivity.class);
        } else if (href.equalsIgnoreCase("pandianrenwu")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpTaskListActivity.class);
        } else if (href.equalsIgnoreCase("xuncangpandian")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpInventoryCountTourActivity.class);
        } else if (href.equals("qitaruku-zhuangxiang")) {
            RouterUtil.startActivity(this, "/wms/otherIn/pack");
            return;
        } else if (href.equals("qitaruku")) {
            RouterUtil.startActivity(this, "/wms/otherIn/sku");
            return;
        } else if (href.equals("qitaruku-ancw")) {
            RouterUtil.startActivity(this, "/wms/otherIn/bin");
            return;
        } else if (href.equals("chushihua-xdj")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpInputPackActivity.class);
        } else if (href.equals("caigoutuihuo-ax")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpPurchaseBackPackActivity.class);
        } else if (href.equals("caigoutuihuo-acz")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpPurchaseBackPositionActivity.class);
        } else if (href.equals("caigoutuihuo-zcw")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpPurchaseBackStagingActivity.class);
        } else if (href.equals("caigoutuihuo-zj")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpPurchaseBackUnqualifiedActivity.class);
        } else if (href.equals("zhuangxiang-xj")) {
            // Packing routes pass type, pack_type and title through the bundle to the router
            // rather than in the path.
            bundle.putString("pack_type", "");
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
            intent.setClass(JstWdaListViewComActivity.this, ErpWeightSkuActivity.class);
        } else if (href.equals("chushihua-zx")) {
            bundle.putString("type", "init");
            bundle.putString("title", "初始化装箱");
            intent.setClass(JstWdaListViewComActivity.this, ErpToPackActivity.class);
        } else if (href.equals("kuacangdiaobochu")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpAllocateOutActivity.class);
        } else if (href.equals("kuacangdiaoboru")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpAllocateInActivity.class);
        } else if (href.equals("chushihua-cwspbd")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpSkuBinBindActivity.class);
        } else if (href.equals("zhuangxiang-fh")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpToShippingPackActivity.class);
        } else if (href.equals("expresssend")) {
            // Put straight on the intent; the bundle added in the shared tail is merged in and
            // does not remove this extra.
            intent.putExtra("isDst", String.valueOf(isDst));
            intent.setClass(JstWdaListViewComActivity.this, ErpSendsActivity.class);
        } else if (href.equals("expressforword")) {
            //Express:快递修改面单
            intent.putExtra("isDst", String.valueOf(isDst));
            intent.setClass(JstWdaListViewComActivity.this, ErpCheangePrintExpressActivity.class);
        } else if (href.equals("expresssendanpici")) {
            RouterUtil.startActivity(this, "/wms/send/anpici");
            return;
        } else if (href.equals("expresscheck")) {
            //Express:快递验货
            intent.putExtra("isDst", String.valueOf(isDst));
            intent.setClass(JstWdaListViewComActivity.this, ErpExpressCheckActivity.class);
        } else if (href.equals("dabaodengji")) {
            //Express:打包登记
            bundle.putString("type", "打包登记");
            intent.setClass(JstWdaListViewComActivity.this, ErpWorkAddListActivity.class);
        } else if (href.equals("jianhuoburu")) {
            //WMS:拣货补入
            bundle.putString("type", "拣货补入");
            intent.setClass(JstWdaListViewComActivity.this, ErpWorkAddListActivity.class);
        } else if (href.equals("yanhuoburu")) {
            //WMS:验货补入
            bundle.putString("type", "验货补入");
            intent.setClass(JstWdaListViewComActivity.this, ErpWorkAddListActivity.class);
        } else if (href.equals("qtcrk_xianchang")) {
            //WMS:现场调拨
            intent.setClass(JstWdaListViewComActivity.this, ErpLiveAllotActivity.class);
        } else if (href.equals("zhengdanjianxuan")) {
            //整单拣选
            bundle.putString("title", "整单拣选");
            // One activity serves three picking modes: whole order by title only, split with the
            // "split" extra, and cancelled orders with the "cancel" extra.
            intent.setClass(JstWdaListViewComActivity.this, ErpFullPickActivity.class);
        } else if (href.equals("chaidanjianxuan")) {
            //拆单拣选
            bundle.putString("title", "拆单拣选");
            intent.putExtra("split", true);
            intent.setClass(JstWdaListViewComActivity.this, ErpFullPickActivity.class);
        } else if (href.equals("feidanjianxuan")) {
            //废单拣选
            bundle.putString("title", "废单拣选");
            intent.putExtra("cancel", true);
            intent.setClass(JstWdaListViewComActivity.this, ErpFullPickActivity.class);
        } else if (href.equals("zuhezhuangshangjia")) {
            //组合装上架
            RouterUtil.startActivity(this, "/wms/onShelves/aloneCommon?zu=true&default_pack_type=default&text=通用暂存位&co_id=" + mCoId);
            return;
        } else if (href.equals("chushihua-sptxmbd")) {
            // 商品条形码绑定
            bundle.putString("type", "init");
            bundle.putString("title", "商品条形码绑定");

            intent.setClass(JstWdaListViewComActivity.this, ErpSkuCodeBindActivity.class);

        } else if (href.equals("agvshangjia")) {
            bundle.putString("title", "AGV上架");
            intent.setClass(JstWdaListViewComActivity.this, ErpOnAgvShelveActivity.class);
        } else if (href.equals("agvjianhuo")) {
            bundle.putString("title", "AGV拣货");
            intent.setClass(JstWdaListViewComActivity.this, AGVWaveListActivity.class);
        } else if (href.equals("agvrenwuliebiao")) {
            bundle.putString("title", "任务列表");
            intent.setClass(JstWdaListViewComActivity.this, ErpAGVTaskListActivity.class);
        } else if (href.equalsIgnoreCase("kuacangdiaoboru")) {
            // These case-insensitive branches repeat earlier exact matches, so they are reached
            // only by codes that differ in letter case, for example "KuaCangDiaoBoRu".
            intent.setClass(JstWdaListViewComActivity.this, ErpAllocateInActivity.class);
        } else if (href.equalsIgnoreCase("kuacangdiaobochu")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpAllocateOutActivity.class);
        } else if (href.equalsIgnoreCase("qitaruku-ancw")) {
            RouterUtil.startActivity(this, "/wms/otherIn/bin");
            return;
        } else if (href.equalsIgnoreCase("qitaruku-zhuangxiang")) {
            RouterUtil.startActivity(this, "/wms/otherIn/pack");
            return;
        } else if (href.equalsIgnoreCase("qitaruku")) {
            RouterUtil.startActivity(this, "/wms/otherIn/sku");
            return;
        } else if (href.equalsIgnoreCase("qitachuku-ancw")) {
            RouterUtil.startActivity(this, "/wms/otherInout/otherOutBin");
            return;
        } else if (href.equalsIgnoreCase("qitachuku-anxiang")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpOtherOutActivity.class);
        } else if (href.equalsIgnoreCase("qitachuku-anshangpin")) {
            intent.setClass(JstWdaListViewComActivity.this, ErpOtherOutSkuActivity.class);
        } else if (href.equalsIgnoreCase("buhuoliebiao")) {
            // The isNewAdd config selects the V2 replenishment list over the older one.
            intent.setClass(JstWdaListViewComActivity.this, WmsConfig.getInstance().getConfig().isNewAdd() ? ErpAddStockV2Activity.class : ErpAddStockListActivity.class);
        } else if (href.equalsIgnoreCase("buhuopici")) {
            intent.setClass(JstWdaListViewComActivity.this, AddWaveListActivity.class);
        } else {
            // Any code not listed above only shows a not-supported toast.
            showToast("暂不支持");
            return;
        }
        // Only class-based branches reach here, so the bundle filled above is delivered with the
        // explicit intent.
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }
    
    private synchronized void test() {
    
    }

    /**
     * Updates the two count bubbles; each bubble is touched only when the parent menu code matches
     * it, so on other menus they keep their layout default.
     */
    private void updateOfflineView() {
        //离线上架气泡显示
        if (isOfflineShelves()) {
            // The bubble needs both the server config for offline shelving and the local off
            // switch left at its default of false.
            if (WmsConfig.getInstance().getConfig().IsOpenSkuShelveOffLine && !JustSP.get().getBoolean("switch_offline_on_shelves_off", false)) {
                //开启离线上架且未关闭本地总开关，才会显示气泡
                OfflineOnShelvesHelper.getInstance().checkUpdate(true);
                // checkUpdate(true) runs before getSize so that the count is read after the
                // helper's refresh.
                int size = OfflineOnShelvesHelper.getInstance().getSize();
                if (size > 0) {
                    // Counts above 99 are capped in the label, so 150 shows "99+", 7 shows "7",
                    // and 0 hides the bubble.
                    mTvOfflineNum.setText(size > 99 ? "99+" : String.valueOf(size));
                    mRlOfflineBubble.setVisibility(View.VISIBLE);
                } else {
                    mRlOfflineBubble.setVisibility(View.GONE);
                }
            } else {
                mRlOfflineBubble.setVisibility(View.GONE);
            }
        }

        //离线拣货
        if (isOfflinePick()) {
            // The pick bubble has no config gate; it depends only on the parent menu code and the
            // queued request count.
            int size = PickRequestCenter.getSize();
            if (size > 0) {
                mTvOfflineWaveNum.setText(size > 99 ? "99+" : String.valueOf(size));
                mRlOfflineWaveBubble.setVisibility(View.VISIBLE);
            } else {
                mRlOfflineWaveBubble.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only for the on-shelves parent menu; onCreate uses it to decide registration, and
     * updateOfflineView uses it to decide bubble updates.
     */
    private boolean isOfflineShelves() {
        return "shangjia".equals(parentMenuCode);
    }

    private boolean isOfflinePick() {
        return "jianhuo".equals(parentMenuCode);
    }

    /**
     * State changes of a queued request do not alter the count, so nothing is refreshed here.
     */
    @Override
    public void onStateChanged(OnShelvesReqBean offlineReqBean) {

    }

    /**
     * A removed request lowers the queue size, so the bubble is recomputed at once instead of
     * waiting for the next onResume.
     */
    @Override
    public void onRemoved(OnShelvesReqBean offlineReqBean) {
        updateOfflineView();
    }
}
