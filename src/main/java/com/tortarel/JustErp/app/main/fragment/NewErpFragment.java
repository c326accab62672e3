/*
 * Shows ERP menu tiles in four grids, each inside a section that is shown or hidden. On view
 * creation it parses the bundled menu/appmenus.json into four candidate lists chosen by part name.
 * It then keeps only the entries whose url appears in a JSON array of permitted menus, taken first
 * from MainActivity.mAppMenus and later from UpdateMenuEvent posts. updateMenu skips the rebuild
 * when neither that JSON nor the MODEID setting has changed. A tap opens a Small plugin page or a
 * web page through MainActivity.pageChange, and delete buttons move tiles between groups through
 * allList.
 */
package com.tortarel.JustErp.app.main.fragment;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.app.main.R;
import com.tortarel.JustErp.app.main.adapter.GridMenuAdapter;
import com.tortarel.JustErp.app.main.event.UpdateMenuEvent;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.erp.AppMenuModel;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.model.log.TrackingDispatcher;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.JustTrackingKey;
import com.tortarel.JustErp.lib.logic.util.WebUtils;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.MyGridView;
import com.tencent.stat.StatService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import net.jaltador.small.Small;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * erp模块
 */
public class NewErpFragment extends BaseFragment {

    private static String TAG = "NewErpFragment";
    private MainActivity main;
    private LinearLayout linearLayoutCommon, linearLayoutGyl, linearLayoutFx, linearLayoutOther;
    private GridView common, gyl, fx, other;
    private GridMenuAdapter commonAdapter, gylAdapter, fxAdapter, otherAdapter;
    /**
     * Candidate menus per group, replaced by initComponse with the lists parsed for each part; a
     * part missing from the asset leaves its list empty, so the filtering in chengeMenu still runs
     * and that section ends up hidden.
     */
    private List<MenuModel> commonMenus = new ArrayList<>(),
            gylMenus = new ArrayList<>(),
            fxMenus = new ArrayList<>(),
            otherMenus = new ArrayList<>();

    private View mView;
    /**
     * Static, so once any updateMenu call sets it, taps stay enabled for later instances in the
     * same process; until then onItemClick only shows a toast.
     */
    private static boolean inited = false;
    private JustSP mSp;
    private List<AppMenuModel> mMenus = new ArrayList<>();
    /**
     * MODEID value the grids were last built for; static, so it is shared by every instance of
     * this fragment.
     */
    private static String type = "1";
    /**
     * Permitted-menu JSON last applied; starts empty so the first non-empty JSON passed to
     * updateMenu always triggers a rebuild.
     */
    private String jsonMenu = "";
    TrackingDispatcher trackingDispatcher;

    /**
     * Creates the fragment with an empty argument Bundle; nothing in this class reads the
     * arguments.
     */
    public static NewErpFragment newInstance() {
        Bundle args = new Bundle();
        NewErpFragment fragment = new NewErpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before super.onCreateView so the subscription is active before processLogic
        // builds the first menus; onDestroyView removes it, which keeps each registration paired
        // with one view lifetime.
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
        mSp = JustSP.getInstance();
        // Records the mode at view creation, so chengeMenu resets the adapters only when MODEID
        // has changed since this point.
        type = mSp.getJustSetting("MODEID");
        mView = inflater.inflate(R.layout.fragment_new_erp, null);
        main = (MainActivity) getActivity();
        trackingDispatcher = new TrackingDispatcher(JustTrackingKey.page_type_home);
        // Must run after mView is inflated, because it looks up the grids and sections inside that
        // view.
        initComponse();
        return mView;
    }

    /**
     * Binds the four grids and their section layouts, then parses the asset menu into AppMenuModel
     * entries. Each entry holds a part name and a nested menus array whose items carry name, pic,
     * url, code and tag. Finally it assigns each group's list by exact part-name match. If a part
     * name occurs twice, the later entry wins.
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

        // An empty result, as after a read failure, leaves nothing usable to parse; the resulting
        // exception is not caught here and escapes from view creation.
        String json = getJson("menu/appmenus.json");
        List<AppMenuModel> appMenuModels = new ArrayList<>();
        JSONArray jsonArray = JSON.parseArray(json);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject menu = jsonArray.getJSONObject(i);
            AppMenuModel appMenuModel = new AppMenuModel();
            appMenuModel.setPart(menu.getString("part"));
            JSONArray jsonArrayMenu = JSON.parseArray(menu.getString("menus"));
            List<MenuModel> menuModels = new ArrayList<>();
            for (int j = 0; j < jsonArrayMenu.size(); j++) {
                JSONObject menuTemp = (JSONObject) jsonArrayMenu.get(j);
                MenuModel menuModel = new MenuModel();
                menuModel.setName(menuTemp.getString("name"));
                // Icon paths are stored relative to an app folder; for example a pic of erp.png
                // becomes app/erp.png.
                menuModel.setPic("app/" + menuTemp.getString("pic"));
                menuModel.setUrl(menuTemp.getString("url"));
                menuModel.setCode(menuTemp.getString("code"));
                menuModel.setTag(menuTemp.getString("tag"));
                menuModels.add(menuModel);
            }
            appMenuModel.setMenus(menuModels);
            appMenuModels.add(appMenuModel);
        }

        for (int i = 0; i < appMenuModels.size(); i++) {
            if ((appMenuModels.get(i)).getPart().equals("ERP-常用推荐")) {
                commonMenus = appMenuModels.get(i).getMenus();
            }

            if ((appMenuModels.get(i)).getPart().equals("ERP-供应链")) {
                gylMenus = appMenuModels.get(i).getMenus();
            }

            if ((appMenuModels.get(i)).getPart().equals("ERP-分销模块")) {
                fxMenus = appMenuModels.get(i).getMenus();
            }

            if ((appMenuModels.get(i)).getPart().equals("ERP-其它设置")) {
                otherMenus = appMenuModels.get(i).getMenus();
            }
        }
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Builds the first menu state from the JSON held by the host activity; other hosts get no
        // menus until an UpdateMenuEvent arrives.
        if (getActivity() instanceof MainActivity) {
            updateMenu(((MainActivity) getActivity()).mAppMenus);
        }
    }

    /**
     * Runs on the main thread because updateMenu rebuilds adapters and changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handeMenuEvent(UpdateMenuEvent event) {
        updateMenu(event.menu);
    }

    /**
     * 从Asset中读取json文件
     *
     * @param fileName
     * @return
     */
    private String getJson(String fileName) {
        StringBuilder sb = new StringBuilder();
        AssetManager am = getActivity().getAssets();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(am.open(fileName)));
            String line;
            // Lines are joined without separators, which JSON tolerates. On an IOException the
            // text read so far is returned, possibly empty.
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Parses a flat JSON array of menu objects with the same fields and the same app/ icon prefix
     * as the nested menus read in initComponse.
     */
    private List<MenuModel> initMenu(String json) {
        JSONArray jsonArray = JSON.parseArray(json);
        List<MenuModel> menuModels = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject json_test = (JSONObject) jsonArray.get(i);
            MenuModel menu = new MenuModel();
            menu.setName(json_test.getString("name"));
            menu.setPic("app/" + json_test.getString("pic"));
            menu.setUrl(json_test.getString("url"));
            menu.setCode(json_test.getString("code"));
            menu.setTag(json_test.getString("tag"));
            menuModels.add(menu);
        }
        return menuModels;
    }

    /**
     * Rebuilds all four grids from the permitted-menu JSON. Each group keeps only its candidates
     * whose url is in that array, gets a new adapter and is hidden when empty. allList is then
     * replaced with the four new lists in group order, so the delete listener works on the current
     * data.
     */
    private void chengeMenu(String json) {
        Log.d("xxooxx", "chengeMenu start");
        List<MenuModel> list1 = new ArrayList<>();
        List<MenuModel> list2 = new ArrayList<>();
        List<MenuModel> list3 = new ArrayList<>();
        List<MenuModel> list4 = new ArrayList<>();
        // When the mode changed since the last build, the old adapters are first emptied with the
        // fresh empty lists, and the stored mode is updated so the next updateMenu comparison uses
        // the new value.
        if (!type.equalsIgnoreCase(mSp.getJustSetting("MODEID"))) {
            type = mSp.getJustSetting("MODEID");
            if (commonAdapter != null) {
                commonAdapter.changeListData(list1);
            }

            if (gylAdapter != null) {
                gylAdapter.changeListData(list2);
            }

            if (fxAdapter != null) {
                fxAdapter.changeListData(list3);
            }

            if (otherAdapter != null) {
                otherAdapter.changeListData(list4);
            }
        }
        // Only the url field of each permitted entry is used; the other fields of the permitted
        // JSON are ignored.
        JSONArray jsonArray = JSON.parseArray(json);
        List<String> listUrl = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject json_test = (JSONObject) jsonArray.get(i);
            listUrl.add(json_test.getString("url"));
        }
        // Since && binds tighter than ||, a common menu is kept when its own url is permitted,
        // when sale_new.aspx is permitted at all (then every common menu is kept), or when the
        // exact url stall is permitted and this menu's url is stall/. Example: with only stall
        // permitted, just the stall/ tile shows.
        for (int i = 0; i < commonMenus.size(); i++) {
            if (listUrl.contains(commonMenus.get(i).getUrl())
                    || listUrl.contains("app/storefront/bill/sale_new.aspx")
                    || listUrl.contains("stall") && commonMenus.get(i).getUrl().equals("stall/")) {
                list1.add(commonMenus.get(i));
            }
        }

        commonAdapter = new GridMenuAdapter(getActivity(), list1);
        common.setAdapter(commonAdapter);
        common.setOnItemClickListener(onItemClick);

        if (list1.size() > 0) {
            linearLayoutCommon.setVisibility(View.VISIBLE);
        } else {
            linearLayoutCommon.setVisibility(View.GONE);
        }

        // Numbers the kept candidates from zero in list order; for example, with five supply menus
        // where the first and fourth are permitted, they get positions 0 and 1. The position is
        // written on the shared MenuModel objects.
        int position1 = 0;
        for (int i = 0; i < gylMenus.size(); i++) {
            if (listUrl.contains(gylMenus.get(i).getUrl())) {
                list2.add(gylMenus.get(i));
                gylMenus.get(i).setPosition(position1++);
            }
        }

        gylAdapter = new GridMenuAdapter(getActivity(), list2);
        gyl.setAdapter(gylAdapter);
        gyl.setOnItemClickListener(onItemClick);

        if (list2.size() > 0) {
            linearLayoutGyl.setVisibility(View.VISIBLE);
        } else {
            linearLayoutGyl.setVisibility(View.GONE);
        }

        // The counter restarts so each group numbers its tiles independently.
        position1 = 0;
        for (int i = 0; i < fxMenus.size(); i++) {
            if (listUrl.contains(fxMenus.get(i).getUrl())) {
                list3.add(fxMenus.get(i));
                fxMenus.get(i).setPosition(position1++);
            }
        }

        fxAdapter = new GridMenuAdapter(getActivity(), list3);
        fx.setAdapter(fxAdapter);
        fx.setOnItemClickListener(onItemClick);

        if (list3.size() > 0) {
            linearLayoutFx.setVisibility(View.VISIBLE);
        } else {
            linearLayoutFx.setVisibility(View.GONE);
        }

        position1 = 0;
        for (int i = 0; i < otherMenus.size(); i++) {
            if (listUrl.contains(otherMenus.get(i).getUrl())) {
                list4.add(otherMenus.get(i));
                otherMenus.get(i).setPosition(position1++);
            }
        }

        otherAdapter = new GridMenuAdapter(getActivity(), list4);
        other.setAdapter(otherAdapter);
        other.setOnItemClickListener(onItemClick);

        if (list4.size() > 0) {
            linearLayoutOther.setVisibility(View.VISIBLE);
        } else {
            linearLayoutOther.setVisibility(View.GONE);
        }
        // Group ids 0 to 3 here match the order of allList, which the delete listener uses to find
        // the list a tile belongs to.
        commonAdapter.setDelBtnClickListener(delBtnClickListener, 0);
        gylAdapter.setDelBtnClickListener(delBtnClickListener, 1);
        fxAdapter.setDelBtnClickListener(delBtnClickListener, 2);
        otherAdapter.setDelBtnClickListener(delBtnClickListener, 3);
        allList = new ArrayList<>();
        allList.add(list1);
        allList.add(list2);
        allList.add(list3);
        allList.add(list4);

    }


    /**
     * Handles a tile tap. It records analytics, then opens the target only when the user is logged
     * in; logged-out taps do nothing further. Any exception is logged and swallowed, so a bad menu
     * entry cannot crash the tap.
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int posi, long catg) {
            if (!inited) {
                Toast.makeText(main, "尚未初始化，请稍后", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                MenuModel clickMenu = ((MenuModel) parent.getAdapter().getItem(posi));
                String clickName = clickMenu.getName();
                // Names starting with @ are the ones sent to the tracking dispatcher, without the
                // @; for example @Orders is logged as Orders.
                if (!StringUtil.isEmpty(clickName) && clickName.substring(0, 1).equalsIgnoreCase("@")) {
                    clickName = clickName.substring(1);
                    trackingDispatcher.addClickEvent(clickName);
                }
                // 添加自定义事件
                Properties prop = new Properties();
                // Each tap is reported as one key-value event keyed by the menu url with the
                // displayed name as value.
                prop.setProperty(clickMenu.getUrl(), clickMenu.getName());
                StatService.trackCustomKVEvent(main, "button_click_crm", prop);

                MenuModel module_data = (MenuModel) parent.getAdapter().getItem(posi);
                // The full h5 address is needed only for the login checks and for the web
                // fallback; plugin pages receive the bare menu url instead.
                String url = MapiConfig.URL_ROOT + "/mobile/h5/" + module_data.getUrl();

                Log.d(TAG, "onItemClick: " + ((MenuModel) parent.getAdapter().getItem(posi)).getUrl());
                if (main.mSp.isLogin()) {
                    // Links to login, logout or register pages all go through the activity's
                    // logout route rather than being opened as web pages.
                    if (url.indexOf("logout.aspx") > 0 || url.indexOf("login.aspx") > 0) {
                        main.pageChange("logout", null);
                    } else if (url.toLowerCase().contains("register.aspx")) {
                        main.pageChange("logout", null);
                    } else {
                        String tag = clickMenu.getTag();
                        int type = -1;
                        // Maps known menu urls to a route number. 15 goes to the stallssync
                        // plugin, 0 to 14 go to the mobile plugin, and -1 means open as a web
                        // page.
                        switch (clickMenu.getUrl()) {
                            case "report/index.aspx":
                                type = 1;
                                break;
                            case "erp/shop/list.aspx":
                                type = 2;
                                break;
                            case "erp/sku/list.aspx":
                                type = 3;
                                break;

                            case "erp/stock/list.aspx":
                                type = 4;
                                break;

                            case "drp/supplier/list.aspx":
                                type = 5;
                                break;
                            case "drp/my_supplier/list.aspx":
                                type = 6;
                                break;
                            case "scm/sales/list.aspx":
                                type = 7;
                                break;
                            case "scm/purchase/list.aspx":
                                type = 8;
                                break;
                            case "scm/supplier/list.aspx":
                                type = 9;
                                break;
                            case "scm/sales/PurchaserList.aspx":
                                type = 10;
                                break;
                            case "o2o/supplier/order/list.aspx":
                                type = 11;
                                break;
                            case "o2o/supplier/buyer/list.aspx":
                                type = 12;
                                break;
                            case "setting/scm/index.aspx":
                                type = 13;
                                break;
                            case "admin/company/list.aspx":
                                type = 14;
                                break;

                            case "stallssync/":
                                type = 15;
                                break;
                            case "erp/order/index.aspx":
                                type = 0;
                                break;
                            default:
                                type = -1;
                                break;
                        }
                        switch (type) {
                            case 15:
                                // The menu url is passed as the from parameter; for example
                                // stallssync/ opens stallssync?from=stallssync/ and then plays a
                                // right-to-left slide transition.
                                Small.openUri("stallssync?from=" + clickMenu.getUrl(), main);
                                main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                break;
                            case 14:
                                Small.openUri("mobile?from=" + clickMenu.getUrl(), main);
                                main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                break;
                            case 13:
                                Small.openUri("mobile?from=" + clickMenu.getUrl(), main);
                                main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                break;
                            case 12:
                                Small.openUri("mobile?from=" + clickMenu.getUrl(), main);
                                main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                break;
                            case 11:
                                Small.openUri("mobile?from=" + clickMenu.getUrl(), main);
                                main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                break;
                            case 10:
                                Small.openUri("mobile?from=" + clickMenu.getUrl(), main);
                                main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                break;
                            case 9:
                                Small.openUri("mobile?from=" + clickMenu.getUrl(), main);
                                main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                break;
                            case 8:
                                Small.openUri("mobile?from=" + clickMenu.getUrl(), main);
                                main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                break;
                            case 7:
                                Small.openUri("mobile?from=" + clickMenu.getUrl(), main);
                                main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                break;
                            case 6:
                                Small.openUri("mobile?from=" + clickMenu.getUrl(), main);
                                main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                break;
                            case 5:
                                Small.openUri("mobile?from=" + clickMenu.getUrl(), main);
                                main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                break;
                            case 4:
                                Small.openUri("mobile?from=" + clickMenu.getUrl(), main);
                                main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                break;
                            case 3:
                                Small.openUri("mobile?from=" + clickMenu.getUrl(), main);
                                main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                break;
                            case 2:
                                Small.openUri("mobile?from=" + clickMenu.getUrl(), main);
                                main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                break;
                            case 1:
                                Small.openUri("mobile?from=" + clickMenu.getUrl(), main);
                                main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                break;
                            case 0:
                                // Every case from 0 to 14 runs this same call; for example
                                // erp/sku/list.aspx, mapped to 3, opens
                                // mobile?from=erp/sku/list.aspx.
                                Small.openUri("mobile?from=" + clickMenu.getUrl(), main);
                                main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                break;
                            default:
                                // Unmapped urls open in a web page. The activity receives the
                                // completed address under the webUrl key.
                                HashMap<String, String> data = new HashMap<String, String>();
                                data.put("webUrl", WebUtils.urlAutoFull(url));
                                // The page type is picked by url suffix: h5/wms/ opens web_jst,
                                // stall/ opens web_stall, and anything else opens web_ex.
                                if (url.endsWith("h5/wms/")) {
                                    main.pageChange("web_jst", data);
                                } else if (url.endsWith("stall/")) {
                                    main.pageChange("web_stall", data);
                                } else {
                                    main.pageChange("web_ex", data);
                                }
                                break;

                        }

                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "onItemClick: ", ex);
            }
        }
    };

    /**
     * Entry point for both the initial and the event-driven menu JSON. Taps are enabled before any
     * comparison, so they work even when the rebuild is skipped. A rebuild happens only when the
     * JSON differs, ignoring case, from the last applied one or MODEID differs from the stored
     * mode. Parse or build errors are logged and the existing grids stay as they were.
     */
    public void updateMenu(String json) {
        Log.d("xxooxx", "updateMenu start");
        inited = true;
        try {
            if (!jsonMenu.equalsIgnoreCase(json)
                    || !type.equalsIgnoreCase(mSp.getJustSetting("MODEID"))) {
                // Stored before chengeMenu runs, so a failing JSON is not retried until different
                // JSON arrives or the mode changes.
                jsonMenu = json;
                Log.d("xxooxx", "updateMenu2");

                chengeMenu(json);
            }
        } catch (Exception e) {
            Log.e("xxooxx", "updateMenu: ", e);
        }
    }

    /**
     * Handles a tile's delete button by moving the tile between groups in allList and then
     * refreshing the grids.
     */
    View.OnClickListener delBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The adapter's button carries two tags: the group id keyed by the view's own id, and
            // the item position as the plain tag.
            int groupId = (int) view.getTag(view.getId());
            int position = (int) view.getTag();
            MenuModel moveMenu = allList.get(groupId).remove(position);
            // A tile removed from the first group is appended back to it when its url matches any
            // common candidate or is stall/. It is also appended to each other group once for
            // every candidate there whose url is contained in its url. A tile from any other group
            // is appended to the first group.
            if (groupId == 0) {
                for (int i = 0; i < commonMenus.size(); i++) {
                    if (moveMenu.getUrl().equals(commonMenus.get(i).getUrl()) || moveMenu.getUrl().equals("stall/")) {
                        allList.get(0).add(moveMenu);
                        break;
                    }
                }
                for (int i = 0; i < gylMenus.size(); i++) {
                    if (moveMenu.getUrl().contains(gylMenus.get(i).getUrl()))
                        allList.get(1).add(moveMenu);
                }
                for (int i = 0; i < fxMenus.size(); i++) {
                    if (moveMenu.getUrl().contains(fxMenus.get(i).getUrl()))
                        allList.get(2).add(moveMenu);
                }
                for (int i = 0; i < otherMenus.size(); i++) {
                    if (moveMenu.getUrl().contains(otherMenus.get(i).getUrl()))
                        allList.get(3).add(moveMenu);
                }
            } else
                allList.get(0).add(moveMenu);
            // onResume is called directly to reuse its adapter refresh.
            onResume();

        }
    };

    /**
     * The four displayed lists in group order, replaced on each rebuild; the adapters hold these
     * same list objects, so changes here show after notifyDataSetChanged.
     */
    List<List<MenuModel>> allList = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // All four adapters are created together in chengeMenu, so checking one of them is enough
        // to know whether the grids exist yet.
        if (otherAdapter != null) {
            commonAdapter.notifyDataSetChanged();
            gylAdapter.notifyDataSetChanged();
            fxAdapter.notifyDataSetChanged();
            otherAdapter.notifyDataSetChanged();
        }


    }
}
