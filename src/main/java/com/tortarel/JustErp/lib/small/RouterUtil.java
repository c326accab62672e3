package com.tortarel.JustErp.lib.small;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens screens by route path ("/group/page?a=b"), the way the ARouter calls of the app name them.
 * No route table is generated, so the table below maps every path the app uses to its screen
 * class. Classes are looked up by name, so a screen that is not in the build shows a toast
 * instead of breaking the build.
 * <p>
 * The query after '?' becomes intent extras. Values are URL-decoded and put as strings, except
 * the keys a screen reads as boolean, int or long (see PARAM_TYPES), which are put with that type.
 * A path that starts with "jst://pda" is the same route as a server menu url; an http(s) url
 * opens the web page host.
 */
public class RouterUtil {

    /**
     * Prefix joined to every relative class name in the table; the trailing dot is needed because
     * the names start with a package segment.
     */
    private static final String PKG = "com.tortarel.JustErp.";
    private static final String JST_PDA = "jst://pda";

    /**
     * The web host: buildIntent sends every http(s) url and every path without a leading '/' here.
     */
    public static final String PATH_WEB = "/web/main";
    /**
     * Also used directly by gotoZxing, which builds its own intent instead of calling buildIntent.
     */
    public static final String PATH_ZXING = "/common/zxing";
    /**
     * gotoWaveListTab opens this route with its skip flag in a bundle.
     */
    public static final String PATH_WAVE_LIST_TAB = "/wms/pick/new_waveList";

    /** route path -> screen class (relative to com.tortarel.JustErp.) */
    private static final Map<String, String> ROUTES = new HashMap<>();
    /** route path -> "key:type,..." for the extras the screen reads typed (b = boolean, i = int) */
    private static final Map<String, String> PARAM_TYPES = new HashMap<>();

    static {
        // about
        route("/about/cloudPrintTemplate", "app.about.CloudPrintTemplateActivity");
        route("/about/cosearch", "app.about.CompanySearchActivity");                            // no such screen in the app: opening it shows the not-found toast
        route("/about/updatePwd", "app.about.UpdatePassActivity");
        // printing
        route("/app/print/qrcodeTemplate", "app.mobile.page.other.ui.PrintTemplateSetActivity");
        // The four chooser paths share one screen; the printChoose helpers add a "choose" query
        // value that tells the screen which list to show.
        route("/app/print/choosePageSize", "app.mobile.page.other.ui.PrintChooseActivity");
        route("/app/print/chooseTemplate", "app.mobile.page.other.ui.PrintChooseActivity");
        route("/app/print/chooseBrand", "app.mobile.page.other.ui.PrintChooseActivity");
        route("/app/print/chooseModel", "app.mobile.page.other.ui.PrintChooseActivity");
        // reports
        route("/app/report/expressReport", "app.mobile.page.report.activity.ReportFormsExpressActivity");
        route("/app/report/goodsSaleReport", "app.mobile.page.report.activity.GoodsSaleReportActivity");
        route("/app/report/kxSupplier", "app.mobile.page.report.activity.ReportFormsKXSupplierActivity");
        route("/app/report/saleReport", "app.mobile.page.report.activity.ShopSaleReportActivity");
        route("/app/report/shipmentReport", "app.mobile.page.report.activity.ShipmentActivity");
        route("/app/report/stockReport", "app.mobile.page.report.activity.ReportFormsStockActivity");
        route("/app/report/workerReport", "app.mobile.page.report.activity.ReportFormsWorkerActivity");
        // common
        route(PATH_ZXING, "lib.logic.activity.CaptureActivity");
        // mobile
        route("/mobile/CoListChoose", "app.mobile.page.skulist.CoListChooseActivity");
        route("/mobile/P2DPurchaser/check", "app.mobile.page.supply.activity.P2DPurchaseListCheckActivity");
        route("/mobile/P2DPurchaser/printList", "app.mobile.page.supply.activity.P2DPurchasePrintListActivity");
        route("/mobile/P2DPurchaserList", "app.mobile.page.supply.activity.P2DPurchaseListActivity");
        route("/mobile/PurchaserList", "app.mobile.page.supply.activity.PurchaserListActivity");
        route("/mobile/ScheduleDelivery", "app.mobile.crm.activity.ScheduleDeliveryActivity");
        // With ":i", "?SupplierId=12" reaches the screen as the int 12, not the string "12".
        route("/mobile/ScheduleDelivery/PurchaserList", "app.mobile.crm.activity.SchedulePurchaserListActivity", "SupplierId:i");
        route("/mobile/ScheduleDelivery/Setting", "app.mobile.crm.activity.ScheduleDeliverySettingActivity");
        route("/mobile/ScheduleDelivery/WarehouseList", "app.mobile.crm.activity.ScheduleWarehouseInfoListActivity", "SupplierId:i");
        route("/mobile/erpAppStatement", "app.mobile.page.report.activity.AIDataMainFormsActivity");
        route("/mobile/invoicePicUpload", "app.mobile.page.supply.activity.InvoicesPicUploadActivity");
        route("/mobile/jht/pickup", "app.mobile.page.nahuo.ui.PickupActivity");
        route("/mobile/jht/pickup/payDetail", "app.mobile.page.nahuo.ui.PayDetailActivity");
        route("/mobile/jht/pickup/payhistory", "app.mobile.page.nahuo.ui.PayHistoryActivity");
        route("/mobile/jht/pickupDetail", "app.mobile.page.nahuo.ui.PickupDetailActivity");
        route("/mobile/jht/pickupList", "app.mobile.page.nahuo.ui.PickupStallListActivity");
        route("/mobile/jht/pickupUnable", "app.mobile.page.nahuo.ui.PickupUnableActivity");
        route("/mobile/main", "app.mobile.MainActivity");
        route("/mobile/offlineremark", "app.mobile.page.ordercenter.activity.OfflineRemarkActivity");
        route("/mobile/order/o2o/list", "app.mobile.page.order.activity.HourupOrderListActivity");
        // Boolean.parseBoolean is used, so only "true" in any case gives true; "1" or "yes" give
        // false.
        route("/mobile/order/o2o/pick", "app.mobile.page.order.activity.HourupPickActivity", "has_delivery:b");
        route("/mobile/order/o2o/search", "app.mobile.page.order.activity.OrderSearchLightActivity");
        route("/mobile/order/o2o/searchresult", "app.mobile.page.order.activity.HourupSearchResultActivity");
        route("/mobile/order/o2o/setting", "app.mobile.page.order.activity.HourupOrderSettingActivity");
        route("/mobile/orderCenter", "app.mobile.page.ordercenter.activity.OrderCenterActivity");
        route("/mobile/p2d/nahuo", "app.mobile.page.nahuo.ui.NahuoActivity");
        route("/mobile/shopList", "app.mobile.page.stores.StoreListActivity");
        route("/mobile/sku/category", "app.mobile.page.skulist.SkuCategoryActivity");
        route("/mobile/sku/label", "app.mobile.page.skulist.SkuLabelActivity");
        route("/mobile/sku/lwhVolume", "app.mobile.page.skulist.SkuLwhVolumeActivity");
        route("/mobile/skuListSelectSearch", "app.mobile.page.skulist.SkuListSelectSearchActivity");
        route("/mobile/skuinfo", "app.mobile.page.skulist.SkuInfoActivity");
        route("/mobile/skuinfoNew", "app.mobile.page.skulist.SkuInfoNewV2Activity", "type:i");
        // Several typed keys are separated by commas, and each one is "key:type".
        route("/mobile/skulist", "app.mobile.page.skulist.SkuListActivity", "zu:b,keepCondition2UI:b");
        route("/mobile/stock/listSetting", "app.mobile.page.stock.StockListSettingActivity");
        route("/mobile/stock/skuDetail", "app.mobile.page.stock.StockSkuDetailActivity");
        route("/mobile/supplierList", "app.mobile.page.supplier.SupplierListActivity", "extra_show_clear:b");
        // stall
        route("/stall/Diaobo", "app.stalls.diaobo.DiaoboActivity");
        route("/stall/ErpStallCount", "app.stalls.pandian.ErpStallCountActivity");
        route("/stall/ErpStoreFrontBillDistribution", "app.stalls.ErpStoreFrontBillDistributionActivity");
        route("/stall/Nhkd", "app.stalls.NhkdActivity");
        route("/stall/PandianList", "app.stalls.pandian.PandianListActivity");
        route("/stall/Pfkd", "app.stalls.PfkdActivity");
        route("/stall/main", "app.stalls.MainActivity");
        // web
        route(PATH_WEB, "app.webinfo.x5.MainActivity", "web2:b");
        // wms
        route("/wms/Log", "app.wms.erp.wmslog.OpLogListActivity");
        route("/wms/LogSetting", "app.wms.erp.wmslog.OpLogListSettingActivity");
        route("/wms/P2D/arrived", "app.wms.erp.topspeedsale.activity.PickupArrivedActivity");
        route("/wms/P2D/seed", "app.wms.erp.topspeedsale.activity.ErpP2DSeedListActivity");
        route("/wms/P2D/seedOrderProduct", "app.wms.erp.topspeedsale.activity.ErpP2DSeedOrderProductActivity");
        route("/wms/P2D/seedSearch", "app.wms.erp.topspeedsale.activity.ErpP2DSeedSearchActivity");
        route("/wms/P2D/speedreprint", "app.wms.erp.topspeedsale.activity.ErpP2DSpeedRePrintActivity");
        route("/wms/afterSale", "app.wms.erp.aftersale.activity.ErpAfterActivity");
        route("/wms/afterSale/afterScanV4", "app.wms.erp.aftersale.activity.ErpAfterScanV4Activity");
        route("/wms/afterSale/express_regist", "app.wms.erp.aftersale.activity.ErpAfterExpressRegisterActivity");
        route("/wms/afterSale/express_regist_setting", "app.wms.erp.aftersale.activity.ExpressRegistSettingActivity");
        route("/wms/afterSale/question", "app.wms.erp.aftersale.activity.AfterSaleQuestionActivity");
        route("/wms/allocate/choosewarehouse", "app.wms.erp.allocate.activity.AllocateOutChooseWarehouseActivity");
        route("/wms/allocate/outsetting", "app.wms.erp.allocate.activity.AllocateOutSettingActivity");
        route("/wms/changeskumanufactor", "app.wms.erp.manufactureout.ui.ChangeSkuOutActivity");
        route("/wms/changeskumanufactorsetting", "app.wms.erp.manufactureout.ui.ChangeSkuOutSettingActivity");
        route("/wms/checkout/checkout2", "app.wms.erp.checkout.ui.ErpCheckout2Activity");
        route("/wms/checkout/checkoutGroup", "app.wms.erp.checkout.ui.ErpCheckoutGroupActivity");
        route("/wms/checkout/checkoutGroupSetting", "app.wms.erp.checkout.ui.ErpCheckoutGroupSettingActivity");
        route("/wms/checkout/checkoutMulti", "app.wms.erp.checkout.ui.ErpCheckoutMultiActivity");
        route("/wms/checkout/checkoutSingle", "app.wms.erp.checkout.ui.ErpCheckoutSingleActivity");
        route("/wms/checkout/checkoutSingleContinue", "app.wms.erp.checkout.ui.ErpCheckoutSingleContinuousActivity");
        route("/wms/checkout/checkoutSkuList", "app.wms.erp.checkout.ui.ErpCheckoutSkuListActivity");
        route("/wms/configInfo", "app.wms.erp.eggs.ui.activity.ErpWmsConfigInfoActivity");
        // Any query key that is not listed here, for example "name", is still passed as a string.
        route("/wms/erpSkuList", "app.wms.erp.common.ui.ErpSkuListActivity", "seller_id:i");
        route("/wms/expresschoose", "app.wms.erp.express.ExpressChooseActivity", "includeEmpty:b");
        route("/wms/hotSale", "app.wms.erp.hotsale.ui.ErpHotSaleListActivity");
        route("/wms/hotSaleType", "app.wms.erp.hotsale.ui.ErpHotSaleTypeActivity");
        route("/wms/inCount/inoutQcList", "app.wms.erp.incount.ui.activity.InoutListActivity");
        route("/wms/inventBinSku", "app.wms.erp.inventorycount.ui.ErpInventoryCountBinSkuActivity");
        route("/wms/inventory/commonsetting", "app.wms.erp.inventorycount.ui.ErpInventoryCommonSettingActivity", "from:i");
        route("/wms/inventory/warehousesetting", "app.wms.erp.inventorycount.ui.ErpInventoryCountWarehouseSettingActivity");
        route("/wms/lookSkuSeeded", "app.wms.erp.pick.ui.activity.ErpLookSkuSeededActivity", "isMustPickSeed:b,isOffline:b");
        route("/wms/main", "app.wms.MainActivity");
        route("/wms/moveGood", "app.wms.erp.movegood.ErpMoveGoodsActivity");
        route("/wms/moveGood/setting", "app.wms.erp.movegood.ErpMoveGoodsSettingActivity");
        route("/wms/offShelves", "app.wms.erp.offshelve.ErpOffShelvesActivity");
        route("/wms/offShelvesSetting", "app.wms.erp.offshelve.ErpOffShelvesSettingActivity");
        route("/wms/onShelves/aloneCommon", "app.wms.erp.onshelves.ui.ErpOnShelvesCommonActivity", "isInit:b,zu:b,isWarehouse:b");
        route("/wms/onShelves/alonePack", "app.wms.erp.onshelves.ui.ErpOnShelvesPackActivity");
        route("/wms/onShelves/aloneQuick", "app.wms.erp.onshelves.ui.QuickOnShelvesActivity");
        route("/wms/onShelves/aloneQuickV2", "app.wms.erp.onshelves.ui.QuickOnShelvesV2Activity");
        route("/wms/onShelves/aloneSn", "app.wms.erp.onshelves.ui.ErpOnShelvesSnActivity");
        route("/wms/onShelves/byOrder", "app.wms.erp.onshelves.ui.ErpOnShelvesByOrderActivity");
        route("/wms/onShelves/byOrderSetting", "app.wms.erp.onshelves.ui.ErpOnShelvesByOrderSettingActivity");
        route("/wms/onShelves/dynamicBin", "app.wms.erp.onshelves.ui.ErpOnShelvesDynamicBinActivity");
        route("/wms/onShelves/dynamicBinSetting", "app.wms.erp.onshelves.ui.ErpShelvesSettingDynamicBinActivity");
        route("/wms/onShelves/offlineList", "app.wms.erp.onshelves.ui.OfflineOnShelvesListActivity");
        route("/wms/onShelves/other", "app.wms.erp.onshelves.ui.ErpShelvesSettingOtherActivity", "isInit:b,isZu:b");
        route("/wms/onShelves/return", "app.wms.erp.onshelves.ui.ErpShelvesSettingReturnActivity");
        route("/wms/onShelves/settingDefective", "app.wms.erp.onshelves.ui.ErpShelvesSettingDefectiveActivity");
        route("/wms/onShelves/settingbypack", "app.wms.erp.onshelves.ui.ErpShelvesSettingByPackActivity");
        route("/wms/onShelves/settingin", "app.wms.erp.onshelves.ui.ErpShelvesSettingInActivity");
        route("/wms/onShelves/sn", "app.wms.erp.onshelves.ui.ErpShelvesSettingSnActivity");
        route("/wms/otherIn/bin", "app.wms.erp.otherinout.ui.ErpOtherInBinActivity");
        route("/wms/otherIn/pack", "app.wms.erp.otherinout.ui.ErpOtherInPackActivity");
        route("/wms/otherIn/sku", "app.wms.erp.otherinout.ui.ErpOtherInSkuActivity");
        route("/wms/otherInout/otherOutBin", "app.wms.erp.otherinout.ui.ErpOtherOutBinActivity");
        route("/wms/pick/blind", "app.wms.erp.pick.ui.activity.BlindPickActivity");
        route("/wms/pick/freepick", "app.wms.erp.pick.ui.activity.ErpFreePickActivity");
        // The 'l' type puts the value as a long; a value that is not a number leaves the extra
        // out.
        route("/wms/pick/hotsale", "app.wms.erp.pick.ui.activity.HotPickActivity", "wave_id:l");
        route("/wms/pick/hotsale/pickwave", "app.wms.erp.pick.ui.activity.HotScanWaveActivity");
        route("/wms/pick/listpick", "app.wms.erp.pick.ui.activity.ListPickActivity", "wave_id:l");
        route("/wms/pick/listpicksetting", "app.wms.erp.pick.ui.activity.ListPickSettingActivity");
        route(PATH_WAVE_LIST_TAB, "app.wms.erp.wave.ui.PickWaveActivity", "skip:b");
        route("/wms/pick/waveTypeList", "app.wms.erp.wave.ui.WaveTypeListActivity", "waveOnly:b,excludePickWave:b");
        // waveId is parsed as an int on this route, while the hot-sale and list-pick routes use
        // the key wave_id as a long.
        route("/wms/pickOffline", "app.wms.erp.pick.ui.activity.ErpOfflinePickActivity",
                "waveId:i,skip:b,isDesc:b,OrderPick:b,is_agv_pick:b,is_offline_wave:b,isSupportDecimal:b,isYunCangPick:b,isSplitPick:b,is_all_sku_no_pick:b");
        route("/wms/pickOfflineList", "app.wms.erp.pick.ui.activity.ErpOfflinePickListActivity");
        route("/wms/pickReturn", "app.wms.erp.onshelves.ui.ErpPickReturnActivity");
        route("/wms/pickSkip", "app.wms.erp.pick.ui.activity.ErpPickSkipActivity",
                "waveId:i,isDesc:b,is_agv_pick:b,is_offline_wave:b,isSupportDecimal:b");
        route("/wms/pickV2", "app.wms.erp.pick.ui.activity.ErpPickV2Activity",
                "waveId:i,skip:b,isDesc:b,OrderPick:b,is_agv_pick:b,is_offline_wave:b,isSupportDecimal:b");
        route("/wms/productPermission", "app.wms.erp.eggs.ui.activity.ErpProductPermissionActivity");
        route("/wms/purchasePermission", "app.wms.erp.eggs.ui.activity.ErpPurchasePermissionActivity");
        route("/wms/purchaseSkuChoice", "app.wms.erp.incount.ui.activity.PurchaseSkuMultiChoiceActivity");
        route("/wms/qc/inputSetting", "app.wms.erp.incount.ui.activity.ErpQcInputSettingActivity");
        route("/wms/search", "app.wms.erp.search.ui.activity.ErpSearchActivity", "isDst:b");
        route("/wms/searchSkuDetail", "app.wms.erp.search.ui.activity.ErpSearchSkuDetailActivity");
        route("/wms/seed/offlineWaveList", "app.wms.erp.seed.activity.ErpSeedOfflineWaveListActivity");
        route("/wms/send/anpici", "app.wms.erp.fahuo.ui.ErpSendsAnpiciActivity");
        route("/wms/sends/quantitySetting", "app.wms.erp.fahuo.ui.ErpSendsQuantitySettingActivity");
        route("/wms/sku_capacity", "app.wms.erp.kurong.ErpSkuCapacityActivity");
        route("/wms/supplierPack", "app.wms.erp.topack.ui.ErpSupplierPackActivity");
        route("/wms/toPack", "app.wms.erp.topack.ui.ErpToPackActivity");
        route("/wms/toPackByBin", "app.wms.erp.topack.ui.ErpToPackByBinActivity");
        // This route has two int keys, so "?type=1&dataType=2" gives two int extras.
        route("/wms/whidchoose", "app.wms.erp.onshelves.ui.WhIdChooseActivity", "type:i,dataType:i");
    }

    /**
     * Registering a path a second time replaces the first class, because HashMap.put keeps only
     * the last value.
     */
    private static void route(String path, String className) {
        ROUTES.put(path, PKG + className);
    }

    /**
     * paramTypes is stored raw and is parsed only when a query is present, in putQuery.
     */
    private static void route(String path, String className, String paramTypes) {
        route(path, className);
        PARAM_TYPES.put(path, paramTypes);
    }

    /* ------------------------------------------------------------------ routes */

    public static void startActivity(Context context, String path) {
        startActivity(context, path, (Bundle) null);
    }

    /**
     * A context that is not an activity, such as the application context, needs
     * FLAG_ACTIVITY_NEW_TASK before Android will start the activity.
     */
    public static void startActivity(Context context, String path, Bundle bundle) {
        Intent intent = buildIntent(context, path, bundle);
        if (intent == null) return;
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Fragment fragment, String path) {
        startActivity(fragment, path, null);
    }

    public static void startActivity(Fragment fragment, String path, Bundle bundle) {
        // fragment.getContext() is null for a detached fragment, and then buildIntent returns null
        // without a toast, so nothing opens.
        Intent intent = buildIntent(fragment.getContext(), path, bundle);
        if (intent == null) return;
        fragment.startActivity(intent);
    }

    public static void startActivityForResult(Context context, String path, int requestCode) {
        // -1 for both animations means overridePendingTransition is not called.
        startActivityForResult(context, path, null, -1, -1, requestCode);
    }

    /**
     * The bundle is added before the query extras, so a query key with the same name replaces the
     * bundle value.
     */
    public static void startActivityForResult(Context context, String path, Bundle bundle, int requestCode) {
        startActivityForResult(context, path, bundle, -1, -1, requestCode);
    }

    /**
     * enterAnim/exitAnim are applied after the start, as overridePendingTransition, unless one is -1.
     */
    public static void startActivityForResult(Context context, String path, int enterAnim, int exitAnim, int requestCode) {
        startActivityForResult(context, path, null, enterAnim, exitAnim, requestCode);
    }

    public static void startActivityForResult(Fragment fragment, String path, int requestCode) {
        startActivityForResult(fragment, path, null, requestCode);
    }

    public static void startActivityForResult(Fragment fragment, String path, Bundle bundle, int requestCode) {
        Intent intent = buildIntent(fragment.getContext(), path, bundle);
        if (intent == null) return;
        fragment.startActivityForResult(intent, requestCode);
    }

    private static void startActivityForResult(Context context, String path, Bundle bundle,
                                               int enterAnim, int exitAnim, int requestCode) {
        // This is the overload that every Context-based startActivityForResult ends in.
        Intent intent = buildIntent(context, path, bundle);
        if (intent == null) return;
        Activity activity = findActivity(context);
        if (activity == null) {
            // Without an activity no result can come back; the screen is still opened.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        // overridePendingTransition has to come right after the start, so that the new transition
        // takes the animations.
        activity.startActivityForResult(intent, requestCode);
        // If only one of the two animations is -1, no transition is applied at all.
        if (enterAnim != -1 && exitAnim != -1) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /* ------------------------------------------------------------------ helpers */

    /** Barcode/QR scanner; the scanned text comes back in the "text" extra. */
    public static void gotoZxing(Context context, int requestCode) {
        // With an empty param, the scanner gets only the "from" extra.
        gotoZxing(context, "", requestCode);
    }

    /**
     * param is a query such as "?jsFun=..." or "?from=js&jsFun=...". It is passed without
     * decoding, because a jsFun callback holds a "%s" placeholder for the scanned value.
     */
    public static void gotoZxing(Context context, String param, int requestCode) {
        // The scanner class comes from the route table, so a build without it shows the not-found
        // toast and returns.
        Intent intent = newIntent(context, ROUTES.get(PATH_ZXING), PATH_ZXING);
        if (intent == null) return;
        // This is put first, so a "from" key in param replaces it.
        intent.putExtra("from", "js");
        if (!TextUtils.isEmpty(param)) {
            // The leading '?' is optional; "?from=js&jsFun=cb(%s)" gives the extras from="js" and
            // jsFun="cb(%s)", with the value kept undecoded.
            String query = param.startsWith("?") ? param.substring(1) : param;
            for (String pair : query.split("&")) {
                if (pair.length() == 0) continue;
                int eq = pair.indexOf('=');
                // A key without '=' is still passed, with the empty string as its value.
                if (eq < 0) {
                    intent.putExtra(pair, "");
                } else {
                    intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        // Only an activity can receive onActivityResult; from any other context, the scanner opens
        // in a new task and requestCode is not used.
        Activity activity = findActivity(context);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** Login screen as the only screen of a new task (after logout or from a link). */
    public static void gotoLogin(Context context) {
        // "login" is used only as the name shown in the not-found toast.
        Intent intent = newIntent(context, PKG + "app.main.login.ui.AppLoginActivity", "login");
        if (intent == null) return;
        // CLEAR_TASK together with NEW_TASK removes every screen of the task, so Back cannot
        // return to screens from before logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Back to the home screen; screens above it are closed. */
    public static void gotoMain(Context context) {
        Intent intent = newIntent(context, PKG + "app.main.MainActivity", "main");
        if (intent == null) return;
        // With CLEAR_TOP and SINGLE_TOP, an existing home screen is kept and receives the intent
        // through onNewIntent instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void gotoSetting(Context context) {
        // startClass goes around the route table, so these class names are not in ROUTES and take
        // no query.
        startClass(context, PKG + "app.about.JstSettingFunctionActivity", null);
    }

    public static void gotoPrintSetting(Context context) {
        startClass(context, PKG + "app.mobile.page.other.ui.PrintSetActivity", null);
    }

    public static void gotoBthPrinterSet(Context context) {
        startClass(context, PKG + "app.about.JstBlueThPrinterActivity", null);
    }

    /** Plain web view for agreements and help pages. */
    public static void gotoLightWeb(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        startClass(context, PKG + "app.webinfo.JstWebViewActivity", bundle);
    }

    /** Wave list of one kind (type "seed" = seeding); skip = paper (skip) picking. */
    public static void gotoWaveList(Context context, String title, String type, boolean skip) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("type", type);
        // The skip flag is put as a real boolean, because it comes in a bundle and not in a query
        // string.
        bundle.putBoolean("skip", skip);
        startClass(context, PKG + "app.wms.erp.wave.ui.ErpWaveListActivity", bundle);
    }

    /** Pick wave list with its "to pick" and "picked" tabs; isGuide = pick guide (paper picking). */
    public static void gotoWaveListTab(Context context, boolean isGuide) {
        Bundle bundle = new Bundle();
        // The route also types skip as boolean, so a "?skip=true" query has the same effect as
        // this bundle value.
        bundle.putBoolean("skip", isGuide);
        startActivity(context, PATH_WAVE_LIST_TAB, bundle);
    }

    /** Choosers of the barcode print settings (one screen; choose names its list); each stores its choice under the keys of stype. */
    public static void printChoosePageSize(Context context, String stype) {
        // Uri.encode keeps '&' or '=' inside stype from splitting the query; putQuery decodes it
        // again, so "a&b" goes out as "a%26b" and arrives as "a&b".
        startActivity(context, "/app/print/choosePageSize?choose=pageSize&stype=" + Uri.encode(stype));
    }

    public static void printChooseTemplate(Context context, String stype) {
        startActivity(context, "/app/print/chooseTemplate?choose=template&stype=" + Uri.encode(stype));
    }

    public static void printChooseBrand(Context context, String stype) {
        startActivity(context, "/app/print/chooseBrand?choose=brand&stype=" + Uri.encode(stype));
    }

    public static void printChooseModel(Context context, String stype) {
        startActivity(context, "/app/print/chooseModel?choose=model&stype=" + Uri.encode(stype));
    }

    /* ------------------------------------------------------------------ building */

    /**
     * Resolves path (route, "jst://pda" route or web url) to an intent with the query and the
     * bundle as extras. Returns null (after a toast) when no screen fits.
     */
    private static Intent buildIntent(Context context, String path, Bundle bundle) {
        // A null context or an empty path returns null without a toast, because the toast itself
        // would need the context.
        if (context == null || TextUtils.isEmpty(path)) return null;
        String url = path.trim();
        if (url.startsWith(JST_PDA)) {
            // Trimming first means a leading space does not stop the prefix from matching.
            url = url.substring(JST_PDA.length());
        }
        // The lower-case copy is used only for the test; the url keeps its own case when it is
        // passed on.
        String lower = url.toLowerCase();
        // Any text beginning with "http" in any case, https included, goes to the web host.
        if (lower.startsWith("http")) {
            // A url passed whole through Uri.encode ("https%3A%2F%2F...") is decoded first.
            if (!url.contains("://")) {
                url = Uri.decode(url);
            }
            Intent intent = newIntent(context, ROUTES.get(PATH_WEB), PATH_WEB);
            if (intent == null) return null;
            intent.putExtra("url", url);
            // The bundle is added after "url", so a "url" key in the bundle replaces the parsed
            // url.
            if (bundle != null) intent.putExtras(bundle);
            return intent;
        }
        // Anything else that has no leading '/', such as "page/list", goes to the web host
        // unchanged as a relative url.
        if (!url.startsWith("/")) {
            // A relative page of the ERP site, e.g. a server menu url.
            Intent intent = newIntent(context, ROUTES.get(PATH_WEB), PATH_WEB);
            if (intent == null) return null;
            intent.putExtra("url", url);
            if (bundle != null) intent.putExtras(bundle);
            return intent;
        }
        String route = url;
        String query = null;
        // The split is at the first '?', and the route is looked up exactly; "/wms/main/" or
        // "/WMS/main" does not match and gives the not-found toast.
        int q = url.indexOf('?');
        if (q >= 0) {
            route = url.substring(0, q);
            query = url.substring(q + 1);
        }
        Intent intent = newIntent(context, ROUTES.get(route), route);
        if (intent == null) return null;
        // The bundle goes in first, then the query, so query values win on shared keys.
        if (bundle != null) intent.putExtras(bundle);
        if (query != null) {
            // PARAM_TYPES.get returns null for a route with no typed keys, and then every value is
            // passed as a string.
            putQuery(intent, query, PARAM_TYPES.get(route));
        }
        return intent;
    }

    private static void putQuery(Intent intent, String query, String paramTypes) {
        // Builds a key-to-type-letter map from "key:type" items; "zu:b,keepCondition2UI:b" gives
        // zu→'b' and keepCondition2UI→'b'.
        Map<String, Character> types = new HashMap<>();
        if (paramTypes != null) {
            for (String item : paramTypes.split(",")) {
                int colon = item.indexOf(':');
                types.put(item.substring(0, colon), item.charAt(colon + 1));
            }
        }
        // Empty pieces from "&&" or a trailing '&' are skipped.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) continue;
            int eq = pair.indexOf('=');
            // Both key and value are URL-decoded, and a pair without '=' gets the empty string, so
            // "?a" gives a="".
            String key = Uri.decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : Uri.decode(pair.substring(eq + 1));
            Character type = types.get(key);
            if (type == null) {
                // Untyped keys stay strings, even when the value looks like a number.
                intent.putExtra(key, value);
            } else if (type == 'b') {
                // A missing value ("") parses as false.
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else if (type == 'i') {
                try {
                    // Surrounding spaces are trimmed, so " 12" parses as 12, while "12.5" or ""
                    // throws and leaves the extra out.
                    intent.putExtra(key, Integer.parseInt(value.trim()));
                } catch (NumberFormatException e) {
                    // A value that is no number is left out; the screen keeps its default.
                }
            } else if (type == 'l') {
                try {
                    // A value beyond the long range also throws here and leaves the extra out.
                    intent.putExtra(key, Long.parseLong(value.trim()));
                } catch (NumberFormatException e) {
                    // Likewise left out.
                }
            }
        }
    }

    private static void startClass(Context context, String className, Bundle bundle) {
        if (context == null) return;
        // The class name also serves as the toast text, because these screens have no route path.
        Intent intent = newIntent(context, className, className);
        if (intent == null) return;
        if (bundle != null) intent.putExtras(bundle);
        // As in startActivity, the new-task flag is added only when no activity is found behind
        // the context.
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Intent newIntent(Context context, String className, String path) {
        // className is null when the path is not in ROUTES; it goes straight to the toast.
        if (className != null) {
            try {
                // Class.forName loads the screen by name at run time, so a missing class fails
                // here and not when the app is built.
                return new Intent(context, Class.forName(className));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Shows the route or class that could not be opened; callers stop when they get null.
        Toast.makeText(context, "找不到页面：" + path, Toast.LENGTH_SHORT).show();
        return null;
    }

    private static Activity findActivity(Context context) {
        // Unwraps wrappers such as a themed context around an activity until it reaches an
        // Activity. An application context ends at a base that is not a ContextWrapper and returns
        // null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
