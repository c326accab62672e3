/*
 * Builds the work tab's two menu grids, a customer section and an "other" section, from a bundled
 * asset JSON and then filters them against the menu JSON the app supplies. At layout time every
 * local entry is parsed and the sections are hidden. The first filtering pass runs from
 * processLogic using the activity's menu, and later passes run from UpdateMenuEvent posts. Each
 * pass keeps only whitelisted names whose url appears in the supplied menu, and it reveals a
 * section only if it has entries. Taps are refused until the first menu update. After that a tap
 * is routed by name to a CRM permission check, a Small route or a web page.
 */
package com.tortarel.JustErp.app.main.work;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.app.main.R;
import com.tortarel.JustErp.app.main.adapter.GridMenuAdapter;
import com.tortarel.JustErp.app.main.event.UpdateMenuEvent;
import com.tortarel.JustErp.app.main.fragment.BaseFragment;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.crm.manager.WorkManager;
import com.tortarel.JustErp.lib.logic.model.erp.AppMenuModel;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.WebUtils;
import com.tortarel.JustErp.lib.utils.com.MyGridView;
import com.tortarel.JustErp.common.util.ToastUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.jaltador.small.Small;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewWorkFragment extends BaseFragment {

    /**
     * Static, so every instance shares it. It holds the MODEID seen by the last filtering pass,
     * and a different stored value forces a rebuild.
     */
    private static String type = "1";

    private static String TAG = "NewErpFragment";

    private MainActivity main;

    /**
     * Static and set by the first updateMenu call; until then the click listener only shows a
     * waiting toast.
     */
    private static boolean inited = false;

    private GridView common;
    /**
     * Starts empty and stays empty if the asset has no matching part; it is the unfiltered source
     * for each filtering pass.
     */
    private List<MenuModel> commonMenus = new ArrayList<>();
    private GridMenuAdapter commonAdapter;
    private LinearLayout crm;

    private GridView gyl;
    private List<MenuModel> gylMenus = new ArrayList<>();
    private GridMenuAdapter gylAdapter;
    private LinearLayout other;

    /**
     * Last menu JSON applied; starting as "" makes the first non-empty menu always trigger a
     * filtering pass.
     */
    private String jsonMenu = "";


    public static NewWorkFragment newInstance() {
        Bundle args = new Bundle();
        NewWorkFragment fragment = new NewWorkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private JustSP mSp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so menu events are received only
        // while the view exists.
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
        // Read before the grids are built so updateMenu's comparison starts from the current mode.
        type = mSp.getJustSetting("MODEID");

        mView = inflater.inflate(R.layout.fragment_new_work, null);
        main = (MainActivity) getActivity();
        this.initComponse();
        return mView;
    }


    private View mView;

    /**
     * Must run after mView is inflated; every later step uses the views and adapters assigned
     * here.
     */
    private void initComponse() {

        crm = mView.findViewById(R.id.fragment_work_crm);
        other = mView.findViewById(R.id.fragment_work_other);
        // Both sections stay hidden until chengeMenu finds at least one allowed entry for them.
        crm.setVisibility(View.INVISIBLE);
        other.setVisibility(View.INVISIBLE);

        common = (MyGridView) mView.findViewById(R.id.plus_items);
        gyl = (MyGridView) mView.findViewById(R.id.other_items);

        List<AppMenuModel> ms = new ArrayList<>();
        // Asset shape is an array of parts, each with a "part" name and a "menus" array of name,
        // pic, url, code and tag.
        String mOrdersJson = getJson("menu/appmenus.json");
        JSONArray mArr = JSON.parseArray(mOrdersJson);
        for (int i = 0; i < mArr.size(); i++) {
            JSONObject m = mArr.getJSONObject(i);
            AppMenuModel model = new AppMenuModel();
            model.setPart(m.getString("part"));
            JSONArray mcc = JSON.parseArray(m.getString("menus"));
            List<MenuModel> mccs = new ArrayList<>();
            for (int j = 0; j < mcc.size(); j++) {
                JSONObject t = (JSONObject) mcc.get(j);
                MenuModel mm = new MenuModel();
                mm.setName(t.getString("name"));
                // Icons are looked up under the work/ folder, so the asset stores only the file
                // name.
                mm.setPic("work/" + t.getString("pic"));
                mm.setUrl(t.getString("url"));
                mm.setCode(t.getString("code"));
                mm.setTag(t.getString("tag"));
                mccs.add(mm);
            }
            model.setMenus(mccs);
            ms.add(model);
        }

        // If two parts share a name, the later one wins, because each match overwrites the list.
        for (int i = 0; i < ms.size(); i++) {
            if (ms.get(i).getPart().equals("工作-客户+")) {
                commonMenus = ms.get(i).getMenus();
            }
            if (ms.get(i).getPart().equals("工作-其它功能")) {
                gylMenus = ms.get(i).getMenus();
            }
        }

        commonAdapter = new GridMenuAdapter(getActivity(), commonMenus);
        gylAdapter = new GridMenuAdapter(getActivity(), gylMenus);

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Until the first menu update the grids still show the empty initial adapters'
                // data and the tap is refused.
                if (!inited) {
                    Toast.makeText(main, "尚未初始化，请稍后", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    MenuModel item = ((MenuModel) parent.getAdapter().getItem(position));
                    // 我的客户
                    if (item.getName().contains("我的客户")) {
                        getPermissionsAndJump("Customer");
                        return;
                    }
                    // crm
                    if (item.getName().contains("CRM")) {
                        // The CRM page host depends on whether the configured root contains a
                        // given substring; the page opens without a title bar.
                        String urlCrm2b;
                        String stringUrl = MapiConfig.URL_ROOT + "/mobile/crm2b/customer/Index.aspx";
                        if (MapiConfig.URL_ROOT.contains("erp-alt.example")) {
                            urlCrm2b = "https://crm2b.erp-alt.example/mobile/crm2b/customer/Index.aspx";
                        } else {
                            urlCrm2b = "https://crm2b.erp-main.example/mobile/crm2b/customer/Index.aspx";
                        }
                        HashMap<String, String> data = new HashMap<>();
                        data.put("webUrl", WebUtils.urlAutoFull(urlCrm2b));
                        data.put("notitle", "true");
                        main.pageChange("web_ex", data);
                        return;
                    }
                    // 公有客户
                    if (item.getName().contains("公有客户")) {
                        getPermissionsAndJump("PubCustomer");
                        return;
                    }
                    // 冲突查询
                    if (item.getName().contains("冲突查询")) {
                        Small.openUri("mobile?from=conflictQuery", getActivity());
                        return;
                    }
                    // 代理登录申请
                    if (item.getName().contains("代理登录申请")) {
                        Small.openUri("mobile?from=agentAuthority", getActivity());
                        return;
                    }
                    // 售前申请
                    if (item.getName().contains("售前申请")) {
                        getPermissionsAndJump("PreSaleApply");
                        return;
                    }
                    // 拜访查询
                    if (item.getName().contains("拜访查询")) {
                        String mUrl = MapiConfig.URL_ROOT + "/mobile/crm2b/visitsearch/view/visitsearch_amain.aspx";
                        HashMap<String, String> data = new HashMap<>();
                        data.put("webUrl", WebUtils.urlAutoFull(mUrl));
                        data.put("notitle", "true");
                        main.pageChange("web_ex", data);
                        return;
                    }
                    // 接口查询
                    if (item.getName().contains("接口查询")) {
                        String mUrl = MapiConfig.URL_ROOT + "/mobile/h5/admin/shopsite/list.aspx";
                        HashMap<String, String> data = new HashMap<>();
                        data.put("webUrl", WebUtils.urlAutoFull(mUrl));
                        main.pageChange("web_ex", data);
                        return;
                    }
                    // 工单
                    if (item.getName().contains("工单")) {
                        String mUrl = MapiConfig.URL_ROOT + "/mobile/h5/tool.aspx";
                        HashMap<String, String> data = new HashMap<>();
                        data.put("webUrl", WebUtils.urlAutoFull(mUrl));
                        main.pageChange("web_ex", data);
                        return;
                    }

                    // Fallback for all other entries: the entry's url is appended to the root's h5
                    // path, e.g. url "wms/" gives ROOT + "/mobile/h5/wms/".
                    String tag = ((MenuModel) parent.getAdapter().getItem(position)).getUrl();
                    String url = MapiConfig.URL_ROOT + "/mobile/h5/" + tag;
                    Log.d(TAG, "onItemClick: " + ((MenuModel) parent.getAdapter().getItem(position)).getUrl());
                    // When not logged in, the fallback does nothing.
                    if (main.mSp.isLogin()) {
                        // indexOf > 0 rather than >= 0, which is enough here because the url
                        // always starts with URL_ROOT before any page name.
                        if (url.indexOf("logout.aspx") > 0 || url.indexOf("login.aspx") > 0) {
                            main.pageChange("logout", null);
                            return;
                        }
                        if (url.toLowerCase().contains("register.aspx")) {
                            main.pageChange("logout", null);
                            return;
                        }
                        if (url.endsWith("pos/storefront/bill/sale.aspx?isscan=1")) {
                            Log.e("devlog", "拿货开单，尚未添加");
                            return;
                        }
                        HashMap<String, String> data = new HashMap<>();
                        data.put("webUrl", WebUtils.urlAutoFull(url));
                        // Urls ending in the wms folder go to the "web_jst" page; every other
                        // fallback url opens in "web_ex".
                        if (url.endsWith("h5/wms/")) {
                            main.pageChange("web_jst", data);
                        } else {
                            main.pageChange("web_ex", data);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onItemClick: ", e);
                }
            }
        };
        common.setAdapter(commonAdapter);
        common.setOnItemClickListener(onItemClickListener);
        gyl.setAdapter(gylAdapter);
        gyl.setOnItemClickListener(onItemClickListener);
        commonAdapter.setItemImageEmbellish(itemImageEmbellish);
        gylAdapter.setItemImageEmbellish(itemImageEmbellish);
    }

    /**
     * 检查CRM权限，并且进行跳转
     *
     * @param pageType <font color="#cc99cc"><i>
     *                                        Customer：我的客户，
     *                                        PubCustomer：公有客户，
     *                                        PreSaleApply：售前申请
     *                                        </i></font>
     */
    private void getPermissionsAndJump(final String pageType) {
        // The server receives the page type as its single argument, e.g. ["Customer"].
        final List<Object> list = new ArrayList<>();
        list.add(pageType);
        JustRequestUtil.post(getActivity(), "/mobile/service/crm/customer.aspx", "CheckCrmPagePowers",
                list, new RequestCallBack<CrmPermission>() {
                    @Override
                    public void onSuccess(CrmPermission result, String message) {
                        if (result.HasPower) {
                            //有访问权限
                            switch (pageType) {
                                case "Customer":
                                    //我的客户
                                    Small.openUri("mobile?from=mineClient", getActivity());
                                    break;
                                case "PubCustomer":
                                    //公有客户
                                    Small.openUri("mobile?from=commonClient", getActivity());
                                    break;
                                case "PreSaleApply":
                                    //售前申请列表
                                    Small.openUri("mobile?from=presalelist", getActivity());
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            ToastUtil.getInstance().showToast("您没有访问权限");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        ToastUtil.getInstance().showToast(message);
                    }
                });
    }

    /**
     * 某些标签是否自然
     */
    private boolean haveNatural(String sn) {
        // True for the four names whose icons the display hook leaves alone.
        return sn.contains("我的客户") || sn.contains("公有客户") || sn.contains("冲突查询") || sn.contains("代理登录申请");
    }

    /**
     * Called by both adapters for each shown item and given the item's icon view.
     */
    GridMenuAdapter.ItemImageEmbellish itemImageEmbellish = new GridMenuAdapter.ItemImageEmbellish() {
        @Override
        public void onItemDisplay(MenuModel item, ImageView iv) {
            if (!haveNatural(item.getName())) {
                iv.getDrawable();
            }
        }

    };

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        if (getActivity() instanceof MainActivity) {
            updateMenu(((MainActivity) getActivity()).mAppMenus);
        }
    }

    /**
     * 接收更新菜单事件
     *
     * @param mEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handeMenuEvent(UpdateMenuEvent mEvent) {
        updateMenu(mEvent.menu);
    }

    /**
     * Lines are joined without separators, which leaves JSON valid; on IOException whatever was
     * read so far, possibly "", is returned.
     */
    private String getJson(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = getActivity().getAssets();
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Parses a flat array of menu objects, setting only name, pic and url, with the same work/
     * icon prefix as the asset parser.
     */
    private List<MenuModel> initMenu(String menu) {
        String mOrdersJson = menu;
        JSONArray mArr = JSON.parseArray(mOrdersJson);
        List<MenuModel> ms = new ArrayList<>();
        for (int i = 0; i < mArr.size(); i++) {
            JSONObject t = (JSONObject) mArr.get(i);
            MenuModel mm = new MenuModel();
            mm.setName(t.getString("name"));
            mm.setPic("work/" + t.getString("pic"));
            mm.setUrl(t.getString("url"));
            ms.add(mm);
        }
        return ms;
    }

    private void chengeMenu(String menu) {
        List<MenuModel> _commonMenus = new ArrayList<>();
        List<MenuModel> _gylMenus = new ArrayList<>();
        // A mode change clears the grids and records the new mode before the lists are rebuilt
        // below.
        if (!type.equalsIgnoreCase(mSp.getJustSetting("MODEID"))) {
            type = mSp.getJustSetting("MODEID");
            commonAdapter.changeListData(_commonMenus);
            gylAdapter.changeListData(_commonMenus);
        }

        // Collects every url in the supplied menu as a whitelist; one fixed service url is always
        // added.
        JSONArray mArr = JSON.parseArray(menu);
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < mArr.size(); i++) {
            JSONObject jsonObject = (JSONObject) mArr.get(i);
            stringList.add(jsonObject.getString("url"));
        }
        stringList.add("work/service/list.aspx");

        for (int i = 0; i < commonMenus.size(); i++) {
            MenuModel menuModel = commonMenus.get(i);
            // 默认显示模块
            if (menuModel.getName().contains("我的客户") || menuModel.getName().contains("公有客户") || menuModel.getName().contains("售前申请") || menuModel.getName().contains("CRM")) {
                if (stringList.contains(menuModel.getUrl())) {
                    _commonMenus.add(menuModel);
                }
            }
        }
        commonAdapter.changeListData(_commonMenus);
        // INVISIBLE keeps the section's layout space even when it has no entries.
        if (_commonMenus.size() > 0) {
            crm.setVisibility(View.VISIBLE);
        } else {
            crm.setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < gylMenus.size(); i++) {
            MenuModel menuModel = gylMenus.get(i);
            // Only these five names can appear in the other section, with the same whitelist
            // check.
            if (menuModel.getName().contains("代理登录申请") || menuModel.getName().contains("冲突查询") || menuModel.getName().contains("拜访查询") || menuModel.getName().contains("接口查询") || menuModel.getName().contains("工单")) {
                if (stringList.contains(menuModel.getUrl())) {
                    _gylMenus.add(menuModel);
                }
            }
        }

        gylAdapter.changeListData(_gylMenus);
        if (_gylMenus.size() > 0) {
            other.setVisibility(View.VISIBLE);
        } else {
            other.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Public so MainActivity and the event handler can push menus; it marks the fragment as ready
     * even if parsing later fails.
     */
    public void updateMenu(String menu) {
        inited = true;
        try {
            // Rebuilds only when the menu text differs, ignoring case, or the stored MODEID no
            // longer matches type; a repeated identical menu is skipped.
            if (!this.jsonMenu.equalsIgnoreCase(menu) || !type.equalsIgnoreCase(mSp.getJustSetting("MODEID"))) {
                this.jsonMenu = menu;
                Log.d(TAG, "updateMenu: " + menu);
                chengeMenu(this.jsonMenu);
            }
        } catch (Exception e) {
            Log.e(TAG, "updateMenu: ", e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the tab becomes visible, page powers and the lose-client type list are
        // requested again with no callback.
        if (!hidden) {
            // tab切换刷新
            WorkManager.gePagePowers(getActivity(), null);
            WorkManager.getLoseClientTypeList(getActivity(), null);
        }
    }


    /**
     * Result type of the permission request; only HasPower is read.
     */
    public static class CrmPermission {
        public boolean HasPower;
    }

}
