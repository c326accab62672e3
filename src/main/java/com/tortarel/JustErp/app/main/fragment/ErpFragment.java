/*
 * Builds the ERP home menu from the bundled asset `menu/appmenus.json`, which holds four sections.
 * It then keeps only the entries that a server-supplied JSON list allows, or that the asset or
 * config permits. `initLayoutView` parses the asset into four local lists. `processLogic` and
 * EventBus `UpdateMenuEvent`s both feed `updateMenu`, which rebuilds the grids through
 * `changeMenu` only when the menu string changes. One shared click listener handles every grid: it
 * checks the static `inited` flag and proxy-login rights, then opens a native route or a web page
 * through `MainActivity`. EventBus registration lasts from `onCreateView` to `onDestroyView`.
 */
package com.tortarel.JustErp.app.main.fragment;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.app.main.R;
import com.tortarel.JustErp.app.main.adapter.GridMenuAdapter;
import com.tortarel.JustErp.app.main.event.UpdateMenuEvent;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.fragment.BaseFragment;
import com.tortarel.JustErp.lib.logic.model.erp.AppMenuModel;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.model.log.TrackingDispatcher;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.JustTrackingKey;
import com.tortarel.JustErp.lib.logic.util.WebUtils;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.com.MyGridView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ErpFragment extends BaseFragment {
    private static String TAG = "NewErpFragment";

    /**
     * Creates the fragment with an empty arguments Bundle; nothing in this class reads the
     * arguments.
     */
    public static ErpFragment newInstance() {
        Bundle args = new Bundle();
        ErpFragment fragment = new ErpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View mView;
    private MainActivity main;
    /**
     * Created anew each time the layout is inflated, using the home page type. It records clicks
     * only for menu names that start with "@".
     */
    TrackingDispatcher trackingDispatcher;
    // 常用
    private GridView common;
    // 供应链
    private GridView gyl;
    // 分销
    private GridView fx;
    // 其他
    private GridView other;
    private GridMenuAdapter commonAdapter;
    private GridMenuAdapter gylAdapter;
    private GridMenuAdapter fxAdapter;
    private GridMenuAdapter otherAdapter;

    private LinearLayout linearLayoutCommon;
    private LinearLayout linearLayoutGyl;
    private LinearLayout linearLayoutFx;
    private LinearLayout linearLayoutOther;

    /**
     * Each list starts empty and is replaced wholesale by the matching asset section. `changeMenu`
     * later changes these same MenuModel objects in place (name, proxy), so server renames stay on
     * them across rebuilds.
     */
    private List<MenuModel> commonLocalMenus = new ArrayList<>();
    private List<MenuModel> gylLocalMenus = new ArrayList<>();
    private List<MenuModel> fxLocalMenus = new ArrayList<>();
    private List<MenuModel> otherLocalMenus = new ArrayList<>();
    /**
     * Static, so it is shared by every instance. It is set true by the first `updateMenu` call,
     * even one that fails, and nothing here resets it; until then clicks only show a toast.
     */
    private static boolean inited;
    /**
     * Holds the last server menu string applied. It starts empty, so the first different string
     * triggers a rebuild. The check is case-insensitive, so a string that differs only in letter
     * case counts as unchanged.
     */
    private String jsonMenu = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here and unregistering in `onDestroyView` means `UpdateMenuEvent`s are only
        // received while this fragment's view exists, so `changeMenu` never touches views that are
        // gone.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View initLayoutView(LayoutInflater inflater, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_new_erp, null);
        // The click handler uses `main.mSp` and `main.pageChange`, so the host must be a
        // `MainActivity`; any other host makes this cast throw.
        main = (MainActivity) getActivity();
        trackingDispatcher = new TrackingDispatcher(JustTrackingKey.page_type_home);
        initComponse();
        return mView;
    }

    /**
     * Finds the four grids and their section containers, then turns the asset JSON into
     * AppMenuModels. The asset is an array of objects with "part" and a "menus" array; each menu
     * has name, pic, url, code and tag. Parts are matched by exact name. Unknown parts are
     * ignored, and a repeated part overwrites the earlier one.
     */
    private void initComponse() {
        common = (MyGridView) mView.findViewById(R.id.common_items);
        gyl = (MyGridView) mView.findViewById(R.id.gyl_items);
        fx = (MyGridView) mView.findViewById(R.id.fx_items);
        other = (MyGridView) mView.findViewById(R.id.other_items);
        linearLayoutCommon = (LinearLayout) mView.findViewById(R.id.fragment_erp_common);
        linearLayoutGyl = (LinearLayout) mView.findViewById(R.id.fragment_erp_gyl);
        linearLayoutFx = (LinearLayout) mView.findViewById(R.id.fragment_erp_fx);
        linearLayoutOther = (LinearLayout) mView.findViewById(R.id.fragment_erp_other);
        List<AppMenuModel> menus = new ArrayList<>();
        // `getJson` returns an empty or partial string if the asset cannot be read; the exception
        // is printed, not thrown.
        JSONArray jsonArray = JSON.parseArray(getJson("menu/appmenus.json"));
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject app = jsonArray.getJSONObject(i);
            AppMenuModel appMenuModel = new AppMenuModel();
            appMenuModel.setPart(app.getString("part"));
            JSONArray array = JSON.parseArray(app.getString("menus"));
            List<MenuModel> user = new ArrayList<>();
            for (int j = 0; j < array.size(); j++) {
                JSONObject object = (JSONObject) array.get(j);
                MenuModel menu = new MenuModel();
                menu.setName(object.getString("name"));
                // The icon path is made relative to an "app/" folder, e.g. pic "order.png" becomes
                // "app/order.png".
                menu.setPic("app/" + object.getString("pic"));
                menu.setUrl(object.getString("url"));
                menu.setCode(object.getString("code"));
                menu.setTag(object.getString("tag"));
                user.add(menu);
            }
            appMenuModel.setMenus(user);
            menus.add(appMenuModel);
        }
        for (AppMenuModel menu : menus) {
            switch (menu.getPart()) {
                case "ERP-常用推荐":
                    commonLocalMenus = menu.getMenus();
                    break;
                case "ERP-供应链":
                    gylLocalMenus = menu.getMenus();
                    break;
                case "ERP-分销模块":
                    fxLocalMenus = menu.getMenus();
                    break;
                case "ERP-其它设置":
                    otherLocalMenus = menu.getMenus();
                    break;
            }
        }
    }

    /**
     * Applies whatever menu string the host activity already holds in `mAppMenus`. Later changes
     * arrive through `handeMenuEvent`.
     */
    @Override
    protected void processLogic(Bundle savedInstanceState) {
        if (getActivity() instanceof MainActivity) {
            updateMenu(((MainActivity) getActivity()).mAppMenus);
        }
    }


    /**
     * Delivered on the main thread because `updateMenu` replaces adapters and changes view
     * visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handeMenuEvent(UpdateMenuEvent event) {
        updateMenu(event.menu);
    }

    /**
     * Joins the asset's lines without line breaks. This does not change parsed JSON, since line
     * breaks there are only whitespace between tokens. The reader is closed in `finally` even when
     * a read fails.
     */
    private String getJson(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = getActivity().getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            try {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } finally {
                bf.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }


    /**
     * Turns the server JSON array into a map keyed by url, holding the name (with a leading "@"
     * removed) and the isProxy flag. If two entries share a url, the later one wins. The four
     * local sections are then filtered against this map, and each grid gets a new adapter.
     */
    private void changeMenu(String menu) {
        JSONArray jsonArray = JSON.parseArray(menu);
        Map<String, MenuModel> menus = new HashMap<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject app = (JSONObject) jsonArray.get(i);
            String name = app.getString("name");
            if (name.startsWith("@")) {
                name = name.substring(1);
            }
            MenuModel m = new MenuModel();
            m.setUrl(app.getString("url"));
            m.setName(name);
            m.setProxy(app.getBooleanValue("isProxy"));
            menus.put(app.getString("url"), m);
        }

        // Common section: an entry is kept if the server lists its url or its local tag is "1".
        // Two exceptions are handled first, and "stall/" has its own rule.
        List<MenuModel> commonRemoteMenus = new ArrayList<>();
        for (MenuModel menu1 : commonLocalMenus) {
            if (menus.containsKey(menu1.getUrl()) || StringUtil.equals(menu1.getTag(), "1")) {     //如果系统里面包含了这个操作
                // The invoice-picture upload entry is dropped unless the WMS config's
                // `IsOpenInoutAttachment` is on, even when the server lists it.
                if (menu1.getUrl().contains("/mobile/invoicePicUpload") && !WmsConfig.getInstance().getConfig().IsOpenInoutAttachment) { //如果有配置显示才显示
                    continue;
                }
                // The app-introduction entry is shown only when neither storefront key
                // ("app/storefront/bill/sale_new.aspx" or "stall") is in the server map. Otherwise
                // it is skipped.
                if (menu1.getUrl().contains("jht/h5/app/#/pages/appIntroduction/index")) {
                    if (menus.containsKey("app/storefront/bill/sale_new.aspx") || menus.containsKey("stall")) {
                        continue;
                    } else {
                        // A non-empty server name replaces the local name, and the server's proxy
                        // flag is copied. Tag-"1" entries that the server does not list keep their
                        // asset name and proxy value.
                        if (menus.get(menu1.getUrl()) != null && StringUtil.isNotEmpty(menus.get(menu1.getUrl()).getName())) {
                            menu1.setName(menus.get(menu1.getUrl()).getName());
                        }
                        if (menus.get(menu1.getUrl()) != null) {
                            menu1.setProxy(menus.get(menu1.getUrl()).isProxy());
                        }
                        commonRemoteMenus.add(menu1);
                    }
                } else {
                    if (menus.get(menu1.getUrl()) != null && StringUtil.isNotEmpty(menus.get(menu1.getUrl()).getName())) {
                        menu1.setName(menus.get(menu1.getUrl()).getName());
                    }
                    if (menus.get(menu1.getUrl()) != null) {
                        menu1.setProxy(menus.get(menu1.getUrl()).isProxy());
                    }
                    commonRemoteMenus.add(menu1);
                }
            } else if (menu1.getUrl().equals("stall/")) {
                if (menus.containsKey("app/storefront/bill/sale_new.aspx") || menus.containsKey("stall")) {  //有门店功能菜单时才显示h5门店
                    if (menus.get(menu1.getUrl()) != null && StringUtil.isNotEmpty(menus.get(menu1.getUrl()).getName())) {
                        menu1.setName(menus.get(menu1.getUrl()).getName());
                    }
                    if (menus.get(menu1.getUrl()) != null) {
                        menu1.setProxy(menus.get(menu1.getUrl()).isProxy());
                    }
                    commonRemoteMenus.add(menu1);
                }
            }
        }
        // A section with no kept entries hides its whole container, so the heading disappears
        // along with the empty grid.
        commonAdapter = new GridMenuAdapter(getActivity(), commonRemoteMenus);
        common.setAdapter(commonAdapter);
        common.setOnItemClickListener(onItemClick);
        linearLayoutCommon.setVisibility(commonRemoteMenus.size() > 0 ? View.VISIBLE : View.GONE);


        List<MenuModel> gylRemoteMenus = new ArrayList<>();
        for (MenuModel menu1 : gylLocalMenus) {
            // Supply-chain section: tag-"1" entries are added at once, with no server name or
            // proxy. Other entries keep their local names, take only the server proxy flag, and
            // some are dropped when their WMS config switch is off.
            if (menus.containsKey(menu1.getUrl()) || StringUtil.equals(menu1.getTag(), "1")) {     //如果系统里面包含了这个操作
                if (StringUtil.equals(menu1.getTag(), "1")) {
                    gylRemoteMenus.add(menu1);
                } else if (("jst://pda/mobile/P2DPurchaserList".equals(menu1.getUrl()) || "jst://pda/mobile/P2DPurchaser/check".equals(menu1.getUrl()))
                        && !WmsConfig.getInstance().getConfig().P2DSpeedFunction) {   //如果有配置显示才显示
                    continue;
                } else if ("jst://pda/mobile/ScheduleDelivery".equals(menu1.getUrl())
                        && !WmsConfig.getInstance().getConfig().OpenSPCooperation) {   //如果有配置显示才显示
                    continue;
                } else if ("jst://pda/mobile/jht/pickupList".equals(menu1.getUrl())
                        && !WmsConfig.getInstance().getConfig().P2dStallPick) {   //如果有配置显示才显示
                    continue;
                } else if ("jst://pda/wms/P2D/arrived".equals(menu1.getUrl())
                        && !WmsConfig.getInstance().getConfig().P2dStallPick) {   //如果有配置显示才显示
                    continue;
                } else {
                    if (menus.get(menu1.getUrl()) != null) {
                        menu1.setProxy(menus.get(menu1.getUrl()).isProxy());
                    }
                    gylRemoteMenus.add(menu1);
                }
            }
        }
        gylAdapter = new GridMenuAdapter(getActivity(), gylRemoteMenus);
        gyl.setAdapter(gylAdapter);
        gyl.setOnItemClickListener(onItemClick);

        linearLayoutGyl.setVisibility(gylRemoteMenus.size() > 0 ? View.VISIBLE : View.GONE);

        // Distribution section: only urls the server lists are shown, with no tag bypass and no
        // config switches. Server names and proxy flags apply as in the common section.
        List<MenuModel> fxRemoteMenus = new ArrayList<>();
        for (MenuModel menu1 : fxLocalMenus) {
            if (menus.containsKey(menu1.getUrl())) {     //如果系统里面包含了这个操作
                if (menus.get(menu1.getUrl()) != null && StringUtil.isNotEmpty(menus.get(menu1.getUrl()).getName())) {
                    menu1.setName(menus.get(menu1.getUrl()).getName());
                }
                if (menus.get(menu1.getUrl()) != null) {
                    menu1.setProxy(menus.get(menu1.getUrl()).isProxy());
                }
                fxRemoteMenus.add(menu1);
            }
        }
        fxAdapter = new GridMenuAdapter(getActivity(), fxRemoteMenus);
        fx.setAdapter(fxAdapter);
        fx.setOnItemClickListener(onItemClick);
        linearLayoutFx.setVisibility(fxRemoteMenus.size() > 0 ? View.VISIBLE : View.GONE);

        // The other-settings section follows the same rule as distribution: kept only if the
        // server lists the url.
        List<MenuModel> otherRemoteMenus = new ArrayList<>();
        for (MenuModel menu1 : otherLocalMenus) {
            if (menus.containsKey(menu1.getUrl())) {     //如果系统里面包含了这个操作
                if (menus.get(menu1.getUrl()) != null && StringUtil.isNotEmpty(menus.get(menu1.getUrl()).getName())) {
                    menu1.setName(menus.get(menu1.getUrl()).getName());
                }
                if (menus.get(menu1.getUrl()) != null) {
                    menu1.setProxy(menus.get(menu1.getUrl()).isProxy());
                }
                otherRemoteMenus.add(menu1);
            }
        }
        otherAdapter = new GridMenuAdapter(getActivity(), otherRemoteMenus);
        other.setAdapter(otherAdapter);
        other.setOnItemClickListener(onItemClick);
        linearLayoutOther.setVisibility(otherRemoteMenus.size() > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * Shared by all four grids. It reads the clicked MenuModel from whichever grid's adapter was
     * clicked.
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!inited) {
                ToastUtil.getInstance().showToast("尚未初始化，请稍后");
                return;
            }
            try {
                MenuModel menu = (MenuModel) parent.getAdapter().getItem(position);
                // Under proxy login, only entries that the server marked isProxy can open; others
                // show a permission toast.
                if (JustSP.get().isProxyLogin() && !menu.isProxy()) {
                    ToastUtil.getInstance().showToast("请申请操作权限");
                    return;
                }
                String name = menu.getName();
                // Only names with a leading "@" are sent to the tracking dispatcher, after
                // stripping the "@". UMeng gets the name in every case; an "@" on a
                // server-supplied name was already removed in `changeMenu`.
                if (!StringUtil.isEmpty(name) && name.startsWith("@")) {
                    name = name.substring(1);
                    trackingDispatcher.addClickEvent(name);
                }
                UMengEvent.appMenuOnClick(name);
                String url;
                // Urls starting with "http" are used as they are. Relative ones are placed under
                // the ERP root, e.g. "erp/order/index.aspx" becomes `getErpRoot()` +
                // "/mobile/h5/erp/order/index.aspx".
                if (menu.getUrl().startsWith("http")) {
                    url = menu.getUrl();
                } else {
                    url = MapiConfig.getErpRoot() + "/mobile/h5/" + menu.getUrl();
                }
                // When not logged in, the click does nothing.
                if (main.mSp.isLogin()) {
                    // Login, logout and registration pages are not opened as menu pages. They all
                    // go to the "logout" page change.
                    if (url.indexOf("logout.aspx") > 0 || url.indexOf("login.aspx") > 0) {
                        main.pageChange("logout", null);
                    } else if (url.toLowerCase().contains("register.aspx")) {
                        main.pageChange("logout", null);
                    } else {
                        final String menuCode = menu.getUrl();
                        if (menuCode.startsWith("jst://pda")) { // App
                            if (menuCode.contains("/mobile/p2d/nahuo") || menuCode.contains("/mobile/jht/pickupList")
                                    || menuCode.contains("/wms/P2D/arrived") || menuCode.contains("/mobile/erpAppStatement")
                                    || menuCode.contains("/mobile/invoicePicUpload") || menuCode.contains("/mobile/P2DPurchaserList")
                                    || menuCode.contains("/mobile/P2DPurchaser/check") || menuCode.contains("/mobile/ScheduleDelivery")) { //App端定制看到链接直接跳过去

                                RouterUtil.startActivity(getActivity(), menu.getUrl());
                                return;
                            }
                        }
                        // -1 means "not a known ERP page", and such urls reach the default web
                        // branch. The mapping compares the raw relative menu url, not the full url
                        // built above.
                        int type = -1;

                        switch (menu.getUrl()) {
                            case "erp/order/index.aspx": // 订单查询
                                type = 0;
                                break;
                            case "report/index.aspx": //  报表数据
                                type = 2;
                                break;
                            case "erp/shop/list.aspx": // 店铺对接
                                type = 3;
                                break;
                            case "erp/sku/list.aspx": // 商品列表
                                type = 4;
                                break;
                            case "erp/stock/list.aspx":
                                type = 5;
                                break;
                            case "drp/supplier/list.aspx":
                                type = 6;
                                break;
                            case "drp/my_supplier/list.aspx":
                                type = 7;
                                break;
                            case "scm/sales/list.aspx":
                                type = 8;
                                break;
                            case "scm/purchase/list.aspx": // 采购单
                                type = 9;
                                break;
                            case "scm/supplier/list.aspx": //  供应商管理
                                type = 10;
                                break;
                            case "scm/sales/PurchaserList.aspx": //  客户管理
                                type = 11;
                                break;
                            case "o2o/supplier/order/list.aspx":
                                type = 12;
                                break;
                            case "o2o/supplier/buyer/list.aspx":
                                type = 13;
                                break;
                            case "scm/sales/storage_purchaserList.aspx":
                                type = 14;
                                break;
                            case "admin/company/list.aspx": // 公司管理
                                type = 15;
                                break;
                            case "stallssync/":
                                type = 16;
                                break;
                            case "ka/x1/main.aspx":
                                type = 17;
                                break;
                            case "setting/scm/index.aspx":
                                type = 1;
                                break;
                        }

                        // Type 0 opens the order center and type 1 the print settings. Types 2–16
                        // open the native main route with the menu url as a query, e.g.
                        // "/mobile/main?from=erp/shop/list.aspx".
                        switch (type) {
                            case 0:
                                RouterUtil.startActivity(getActivity(),"/mobile/orderCenter");
                                break;
                            case 1: // 设置
                                RouterUtil.gotoPrintSetting(getActivity());
                                break;
                            case 2: // 报表数据
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                                RouterUtil.startActivity(getActivity(),"/mobile/main?from="+menu.getUrl());
                                break;
                            // With no break, this falls through into the default branch after
                            // `url` has been rebuilt from the raw menu url by `urlAutoFull`.
                            case 17:
                                url = WebUtils.urlAutoFull(menu.getUrl());
                            default: // 默认
                                HashMap<String, String> mapParams = new HashMap<String, String>();
                                mapParams.put("webUrl", WebUtils.urlAutoFull(url));
                                // The web page kind depends on how the url ends. For example, the
                                // local "stall/" entry becomes root + "/mobile/h5/stall/" and
                                // opens as "web_stall"; "h5/wms/" urls open as "web_jst";
                                // everything else opens as "web_ex".
                                if (url.endsWith("h5/wms/")) {
                                    main.pageChange("web_jst", mapParams);
                                } else if (url.endsWith("stall/")) {
                                    main.pageChange("web_stall", mapParams);
                                } else {
                                    main.pageChange("web_ex", mapParams);
                                }
                                break;

                        }

                    }
                }
            } catch (Exception e) {
                // Any failure while handling the click, such as a missing url, is logged and the
                // click is dropped, so the grid stays usable.
                DebugLog.e(TAG, "onItemClick: ", e);
            }
        }
    };

    /**
     * Marks the fragment ready before parsing, so clicks are allowed even if this update throws. A
     * parse error is printed, and any sections already rebuilt in that call remain.
     */
    public void updateMenu(String menu) {
        inited = true;
        try {
            if (!jsonMenu.equalsIgnoreCase(menu)) {
                jsonMenu = menu;
                changeMenu(menu);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // `changeMenu` assigns `otherAdapter` last, after the other three, so a non-null
        // `otherAdapter` means all four adapters exist. This refreshes the grids, for example
        // after proxy or name data changed while the screen was away.
        if (otherAdapter != null) {
            commonAdapter.notifyDataSetChanged();
            gylAdapter.notifyDataSetChanged();
            fxAdapter.notifyDataSetChanged();
            otherAdapter.notifyDataSetChanged();
        }
    }


}
