/*
 * Shows the "work" tab as two grids of entry menus, one for customer features and one for other
 * features. Both grids are built from a bundled asset JSON and then filtered and renamed against a
 * server menu JSON. That server JSON arrives from MainActivity.mAppMenus in processLogic or from
 * an EventBus UpdateMenuEvent, and each time it goes through updateMenu into changeMenu.
 * initComponse must run before any updateMenu call, because changeMenu uses the adapters and
 * section views it creates. Clicks are blocked until the static inited flag is set; after that
 * they are routed by menu name to permission-checked native screens, embedded web pages, or a
 * default H5 page built from the item's url.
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
import com.tortarel.JustErp.lib.logic.fragment.BaseFragment;
import com.tortarel.JustErp.lib.logic.model.crm.manager.WorkManager;
import com.tortarel.JustErp.lib.logic.model.erp.AppMenuModel;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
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

/**
 * 首页-工作
 * <p>
 * 一些二级入口
 *
 */
@SuppressWarnings("all")
public class WorkFragment extends BaseFragment {

    /**
     * The arguments Bundle is empty, but attaching it means getArguments returns a Bundle rather
     * than null.
     */
    public static WorkFragment newInstance() {
        Bundle args = new Bundle();
        WorkFragment fragment = new WorkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here lets handeMenuEvent receive UpdateMenuEvent. The unregister in
        // onDestroyView stops the bus from delivering to a fragment whose views are gone.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private static final String TAG = "WorkFragment";
    /**
     * Static, so it is shared by every instance of this fragment. The first updateMenu call sets
     * it to true and nothing resets it; onItemClick checks it before routing any click.
     */
    private static boolean inited = false;

    private GridView crmGrid, otherGrid;
    private GridMenuAdapter crmAdapter, otherAdapter;
    private List<MenuModel> localCrmMenus =new ArrayList<>();
    private List<MenuModel> localOtherMenus =new ArrayList<>();
    private MainActivity main;
    private View mView;
    private LinearLayout crm, other;

    /**
     * Holds the last server menu JSON that was applied. It starts empty, so the first non-empty
     * payload counts as a change and triggers a rebuild.
     */
    private String jsonMenu = "";

    @Override
    protected View initLayoutView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated with a null parent. mView must be set before initComponse runs, because
        // initComponse looks up every view through it.
        mView = inflater.inflate(R.layout.fragment_new_work, null);
        main = (MainActivity) getActivity();
        initComponse();
        return mView;
    }

    private void initComponse() {
        crm = (LinearLayout) mView.findViewById(R.id.fragment_work_crm);
        other = (LinearLayout) mView.findViewById(R.id.fragment_work_other);
        // Both sections stay hidden until changeMenu shows or collapses them based on the server
        // menu.
        crm.setVisibility(View.INVISIBLE);
        other.setVisibility(View.INVISIBLE);

        crmGrid = (MyGridView) mView.findViewById(R.id.plus_items);
        otherGrid = (MyGridView) mView.findViewById(R.id.other_items);

        List<AppMenuModel> appMenus = new ArrayList<>();
        // The asset must be a JSON array of parts, each with a "part" name and a "menus" list. If
        // the asset cannot be read, getJson returns whatever text it got, possibly none.
        JSONArray jsonPart = JSON.parseArray(getJson("menu/appmenus.json"));

        for (int k = 0; k < jsonPart.size(); k++) {
            JSONObject part = jsonPart.getJSONObject(k);
            AppMenuModel appMenu = new AppMenuModel();
            appMenu.setPart(part.getString("part"));
            // The menus field is read as text and parsed again, so each entry becomes a JSONObject
            // with name, pic, url, code and tag.
            JSONArray menus = JSON.parseArray(part.getString("menus"));
            List<MenuModel> menuList = new ArrayList<>();
            for (int i = 0; i < menus.size(); i++) {
                JSONObject jsonMenu = (JSONObject) menus.get(i);
                MenuModel menuModel = new MenuModel();
                menuModel.setName(jsonMenu.getString("name"));
                // Icons are taken from the work/ folder, so a pic of "a.png" is stored as
                // "work/a.png".
                menuModel.setPic("work/" + jsonMenu.getString("pic"));
                menuModel.setUrl(jsonMenu.getString("url"));
                menuModel.setCode(jsonMenu.getString("code"));
                menuModel.setTag(jsonMenu.getString("tag"));

                menuList.add(menuModel);
            }

            appMenu.setMenus(menuList);
            appMenus.add(appMenu);
        }

        // Parts are selected by exact name match. If a name appears twice, the later part wins. If
        // a name is missing, its list stays empty.
        for (int i = 0; i < appMenus.size(); i++) {
            if (appMenus.get(i).getPart().equals("工作-客户+")) {
                localCrmMenus = appMenus.get(i).getMenus();
            }
            if (appMenus.get(i).getPart().equals("工作-其它功能")) {
                localOtherMenus = appMenus.get(i).getMenus();
            }
        }

        // Each adapter starts with the full local list. changeMenu later replaces that list with
        // the subset the server allows.
        crmAdapter = new GridMenuAdapter(getActivity(), localCrmMenus);

        otherAdapter = new GridMenuAdapter(getActivity(), localOtherMenus);

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Until a server menu has been applied at least once, a click only shows a toast.
                if (!inited) {
                    ToastUtil.getInstance().showToast("尚未初始化，请稍后");
                    return;
                }

                try {
                    MenuModel item = (MenuModel) parent.getAdapter().getItem(position);

                    // The branches are tried in order and the first match returns. This url test
                    // runs first, so a matching item is routed directly whatever its name is.
                    if (item.getUrl().startsWith("jst://pda") && item.getUrl().contains("/about/cosearch")) {
                        RouterUtil.startActivity(getActivity(), item.getUrl());
                        return;
                    }

                    // Matching uses contains on the display name. Because changeMenu can rename
                    // items from server data, the server name decides which branch an item takes.
                    if(item.getName().contains("我的客户")){
                        getPermissionsAndJump("Customer");
                        return;
                    }

                    if(item.getName().contains("CRM")){
                        String url = MapiConfig.getErpRoot();
                        // Picks one of two fixed CRM pages, depending on which domain the
                        // configured ERP root contains.
                        String crmUrl = MapiConfig.getErpRoot().contains("erp321.com") ? "https://crm2b.erp321.com/mobile/crm2b/customer/Index.aspx" : "https://crm2b.tortarel.com/mobile/crm2b/customer/Index.aspx";
                        HashMap<String, String> bundle = new HashMap<>();
                        bundle.put("webUrl", WebUtils.urlAutoFull(crmUrl));
                        // notitle is passed to the web page together with its url.
                        bundle.put("notitle","true");
                        main.pageChange("web_ex", bundle);
                        return;
                    }

                    if(item.getName().contains("公有客户")){
                        getPermissionsAndJump("PubCustomer");
                        return;
                    }

                    if(item.getName().contains("冲突查询")){
                        // This entry opens a native route with no permission check, unlike the
                        // three entries that call getPermissionsAndJump.
                        RouterUtil.startActivity(getActivity(),"/mobile/main?from=conflictQuery");
                        return;
                    }

                    if(item.getName().contains("售前申请")){
                        getPermissionsAndJump("PreSaleApply");
                        return;
                    }

                    if(item.getName().contains("拜访查询")){
                        String url = MapiConfig.getErpRoot()+"/mobile/crm2b/visitsearch/view/visitsearch_amain.aspx";
                        HashMap<String, String> bundle = new HashMap<>();
                        bundle.put("webUrl", WebUtils.urlAutoFull(url));
                        bundle.put("notitle","true");
                        main.pageChange("web_ex", bundle);
                        return;
                    }

                    if(item.getName().contains("接口查询")){
                        String url = MapiConfig.getErpRoot()+"/mobile/h5/admin/shopsite/list.aspx";
                        HashMap<String, String> bundle = new HashMap<>();
                        bundle.put("webUrl", WebUtils.urlAutoFull(url));
                        main.pageChange("web_ex", bundle);
                        return;
                    }

                    if(item.getName().contains("工单")){
                        String url = MapiConfig.getErpRoot()+"/mobile/h5/tool.aspx";
                        HashMap<String, String> bundle = new HashMap<>();
                        bundle.put("webUrl", WebUtils.urlAutoFull(url));
                        main.pageChange("web_ex", bundle);
                        return;
                    }
                    if(item.getName().contains("订货2.0工具")){
                        // The item's own url is appended to the ERP root after a slash, unlike the
                        // default path, which inserts /mobile/h5/.
                        String url = MapiConfig.getErpRoot()+"/"+item.getUrl();
                        HashMap<String, String> bundle = new HashMap<>();
                        bundle.put("webUrl", WebUtils.urlAutoFull(url));
                        main.pageChange("web_ex", bundle);
                        return;
                    }

                    // Default path: the ERP root, then "/mobile/h5/", then the item's relative
                    // url. For example, an item url of "wms/" yields root + "/mobile/h5/wms/",
                    // which takes the web_jst branch below.
                    String url = MapiConfig.getErpRoot() + "/mobile/h5/" + ((MenuModel) parent.getAdapter().getItem(position)).getUrl();

                    // When the user is not logged in, nothing happens for these default entries.
                    if (main.mSp.isLogin()) {
                        // Login and logout links are matched case-sensitively, while register is
                        // matched on the lower-cased url. All three end in the "logout" page
                        // change.
                        if (url.indexOf("logout.aspx") > 0 || url.indexOf("login.aspx") > 0) {
                            main.pageChange("logout", null);
                        } else if (url.toLowerCase().contains("register.aspx")) {
                            main.pageChange("logout", null);
                        } else if (url.endsWith("pos/storefront/bill/sale.aspx?isscan=1")) {
                            // This entry only writes a log line and opens nothing.
                            DebugLog.e("yansun", "拿货开单，尚未添加");
                        } else {
                            HashMap<String, String> bundle = new HashMap<>();
                            bundle.put("webUrl", WebUtils.urlAutoFull(url));

                            if (url.endsWith("h5/wms/")) {
                                main.pageChange("web_jst", bundle);
                            } else {
                                main.pageChange("web_ex", bundle);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, for example from a null name or url, is logged and the click
                    // is dropped.
                    DebugLog.e(TAG, "onItemClick: ", e);
                }
            }
        };

        // One listener serves both grids. It reads the item through parent.getAdapter(), so it
        // always sees the list of the grid that was tapped.
        crmGrid.setAdapter(crmAdapter);
        crmGrid.setOnItemClickListener(listener);

        otherGrid.setAdapter(otherAdapter);
        otherGrid.setOnItemClickListener(listener);
    }

    /**
     * 检查 CRM 页面权限，有权限则跳转
     *
     * @param permissionType 指的是 下面几个
     *                       Customer      我的客户
     *                       PubCustomer      公有客户
     *                       PreSaleApply    售前申请
     */
    private void getPermissionsAndJump(final String permissionType) {
        // The service method takes a single argument, the permission type.
        List<Object> strings = new ArrayList<>();
        strings.add(permissionType);

        // Posts to the CheckCrmPagePowers service method, and the response is turned into a
        // CrmPermission.
        JustRequestUtil.post(getActivity(), "/mobile/service/crm/customer.aspx", "CheckCrmPagePowers", strings, new RequestCallBack<CrmPermission>() {
            @Override
            public void onSuccess(CrmPermission data, String msg) {
                // On HasPower, each known type opens its own native route. An unknown type matches
                // no case and does nothing.
                if (data.HasPower) {
                    switch (permissionType) {
                        case "Customer":
                            RouterUtil.startActivity(getActivity(),"/mobile/main?from=mineClient");
                            break;
                        case "PubCustomer":
                            RouterUtil.startActivity(getActivity(),"/mobile/main?from=commonClient");
                            break;
                        case "PreSaleApply":
                            RouterUtil.startActivity(getActivity(),"/mobile/main?from=presalelist");
                            break;
                        default:

                    }
                }
                else {
                    ToastUtil.getInstance().showToast("您没有访问权限");
                }
            }

            @Override
            public void onFailure(int errCode, String message) {
                // On failure, the message from the request callback is shown as-is.
                ToastUtil.getInstance().showToast(message);
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Applies the menus already held by MainActivity, so a fragment created after those menus
        // arrived does not have to wait for an event.
        if (getActivity() instanceof MainActivity) {
            updateMenu(((MainActivity) getActivity()).mAppMenus);
        }

    }


    /**
     * Response body of the permission check. HasPower defaults to false when the value is absent.
     */
    public static class CrmPermission{
        public boolean HasPower;
    }

    /**
     * MAIN thread mode runs updateMenu on the UI thread, which it needs because it changes
     * adapters and visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handeMenuEvent(UpdateMenuEvent event) {
        updateMenu(event.menu);
    }

    private String getJson(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;
        try {
            // Needs an attached activity for its AssetManager. Lines are joined without
            // separators, which is harmless for JSON.
            AssetManager assetManager = getActivity().getAssets();
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // On a read error, the text gathered so far is returned, possibly an empty string.
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException ignored) {
                }
            }
        }
        return stringBuilder.toString();
    }

    private void changeMenu(String json) {
        // The server JSON is an array of {url, name} objects keyed by url. A duplicate url keeps
        // the last entry.
        JSONArray jsonArray = JSON.parseArray(json);
        Map<String, MenuModel> pageMap = new HashMap<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonMenu = (JSONObject) jsonArray.get(i);
            MenuModel menuModel = new MenuModel();
            menuModel.setUrl(jsonMenu.getString("url"));
            menuModel.setName(jsonMenu.getString("name"));
            pageMap.put(jsonMenu.getString("url"), menuModel);
        }

        List<MenuModel> crmMenus = new ArrayList<>();
        // Keeps only local items whose url the server lists, in local order. For example, with
        // local urls a, b, c and server urls c, a, the section shows a and then c.
        for (MenuModel menuModel : localCrmMenus) {
            if (pageMap.containsKey(menuModel.getUrl())) {
                if (pageMap.get(menuModel.getUrl()) != null && StringUtil.isNotEmpty(pageMap.get(menuModel.getUrl()).getName())) {
                    // Renames the shared MenuModel inside localCrmMenus, so the new name persists
                    // into later rebuilds and into click routing.
                    menuModel.setName(pageMap.get(menuModel.getUrl()).getName());
                }

                crmMenus.add(menuModel);
            }
        }

        crmAdapter.changeListData(crmMenus);
        // GONE rather than INVISIBLE, so an empty section takes up no space.
        crm.setVisibility(crmMenus.size() > 0 ? View.VISIBLE : View.GONE);

        List<MenuModel> otherMenus = new ArrayList<>();
        for (MenuModel menuModel : localOtherMenus) {
            if (pageMap.containsKey(menuModel.getUrl())) {
                if (pageMap.get(menuModel.getUrl()) != null && StringUtil.isNotEmpty(pageMap.get(menuModel.getUrl()).getName())) {
                    menuModel.setName(pageMap.get(menuModel.getUrl()).getName());
                }

                otherMenus.add(menuModel);
            }
        }

        otherAdapter.changeListData(otherMenus);
        // Same filter and rename as the customer section, applied to the other-features list.
        other.setVisibility(otherMenus.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 按服务端菜单刷新入口，菜单未变化时不刷新
     *
     * @param json
     */
    public void updateMenu(String json) {
        // Set before the comparison, so clicks are enabled even when the payload is unchanged or
        // changeMenu throws.
        inited = true;
        try {
            // A payload equal to the last one, ignoring case, skips the rebuild. jsonMenu is
            // updated before changeMenu runs, so a payload that throws is not retried.
            if (!jsonMenu.equalsIgnoreCase(json)) {
                jsonMenu = json;
                changeMenu(json);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "updateMenu: ", e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // Each time the tab becomes visible, page powers are fetched again, with a null second
            // argument.
            WorkManager.gePagePowers(getActivity(), null);
            //获取流失客户类型列表
            WorkManager.getLoseClientTypeList(getActivity(), null);
        }
    }
}
