/*
 * Builds server addresses from static roots and relative paths, and picks the active root from the
 * JustSP store. URL_ROOT is computed once at class load through getUrlRoot and is refreshed only
 * when isTest is called, so a change to the stored root is not seen until then. getErpRoot
 * rewrites the production PDA API host into a web host chosen from the stored host_gi or host_env
 * values. getWebapiRoot maps the current root to one of three web API roots, or falls back to the
 * root itself.
 */
package com.tortarel.JustErp.lib.logic.config;

import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

public class MapiConfig {
    public static String URL_ROOT_PUBLIC = "https://www.ordersuite.example";
    public static String URL_ROOT_WEBAPI = "https://pda-api.ordersuite.example"; //正式环境普通PDA调用的地址
    public static String URL_ROOT_WEBAPI_PRE = "https://pre-api.ordersuite.example"; //预发布环境
    public static String URL_ROOT_WEBAPI_DEV = "https://dev-api.cloudhub.example"; //测试环境

    public static String HOST_APP = "https://app.cloudhub.example";
    public static String HOST_ERP = "https://www.ordersuite.example";
    /**
     * Evaluated during class initialization, so JustSP must already be usable when MapiConfig is
     * first touched.
     */
    public static String URL_ROOT = getUrlRoot();
    /**
     * From here on the paths start with "/" and carry no host.
     */
    public static final String URL_DISTRIBUTOR = "/mobile/h5/plus/distributor.aspx?from=Android";  //分销渠道地址
    public static final String URL_SUPPLIER = "/mobile/h5/scm/bind/supplier.aspx?from=Android";  //供应商地址
    public static final String URL_SUPPLIER_2 = "/mobile/h5/plus/supplier2.aspx?ud=";  //英文国家供应商地址
    public static final String URL_PURCHASER = "/mobile/h5/scm/bind/purchaser.aspx?from=Android";  //采购商地址

    public static final String URL_LOGIN = "/login.aspx?from=Android";
    public static final String URL_START = "/mobile/h5/erp.aspx";
    public static String MESSAGE_UPLOAD_PATH = "";

    public static final String URL_API = "/mobile/api.aspx?from=Android&platform=Android"; //主接口 method
    public static final String URL_REG = "/mobile/api.aspx?from=Android&method=user.register";
    public static final String URL_CHECKCODE = "/mobile/api.aspx?from=Android&method=user.checkCode"; // 验证
    public static final String URL_USER_EDIT = "/mobile/user/"; //编辑资料 表单
    public static final String URL_SCAN_LOGIN = "/mobile/scan.aspx?from=Android&type=login&i="; //扫码登录
    public static final String URL_SCAN = "/mobile/scan.aspx?i="; //扫码关联
    public static final String URL_FIND_PASS = "/mobile/api.aspx?from=Android&method=user.resetPwd"; //找回密码
    public static final String URL_UPDATE_PASS = "/mobile/api.aspx?from=Android&method=user.changePwd";
    public static final String URL_MSG = "/mobile/service/msg/msg.aspx"; //消息中心
    public static final String URL_SET_MSG = "/mobile/h5/setting/msg/index.aspx"; //消息接收设置
    public static final String URL_SC = "/app/scm/SC/StoreSc.aspx"; //采购入库
    public static final String URL_SEED_WAVE = "/app/wms/Wave/SeedWave.aspx"; //订单下发地址
    public static final String URL_SEARCH = "/mobile/h5/erp/order/list.aspx?search="; //搜索
    public static final String URL_APP_URL = "/mobile/version.aspx?from=Android&action=download"; //APP 自动更新
    public static String URL_CODE = "/mobile/api.aspx?from=Android&platform=Android&method=user.sendCode"; //发送验证码
    public static String URL_TOKEN = "/mobile/api.aspx?from=Android&platform=Android&method=user.deviceToken&token="; //上传设备 token
    public static final String URL_VER = "/mobile/version.aspx?from=NewAndroid"; //自动升级
    public static String URL_ABOUT = "/mobile/about.aspx?from=Android&version=";
    public static String URL_IO_TEST = "/mobile/h5/demo/m.aspx"; //I/O日志测试地址

    public static final String URL_ALLOCATE = "/mobile/service/wms/allocate.aspx";  //调拨单
    public static final String URL_CLIENT = "/mobile/service/crm/customer.aspx";//客户
    public static final String URL_VISIT = "/mobile/service/crm/visit.aspx";  //拜访计划
    public static final String URL_WORK = "/mobile/h5/work.aspx";//工作台
    public static final String URL_WORK_GROUP = "/mobile/service/crm/workgroup.aspx";//工作群组
    public static final String URL_WMS_SETTING = "/mobile/service/base/setting.aspx";//Wms 配置

    public static String WMS_MAIN_MENU_URL = "";//wms菜单需要的数据
    public static String WMS_MAIN_MENU_TITLE = "";//wms菜单需要的标题

    /**
     * Root typed on the login screen in test mode ("http://host:port"); empty until one is set.
     */
    public static String URL_ROOT_TEST = "";

    /**
     * Points URL_ROOT at the test root while test mode is on and one was typed; otherwise at the
     * stored root (or the public one).
     */
    public static void isTest(boolean isTest) {
        if (isTest && !StringUtil.isEmpty(URL_ROOT_TEST)) {
            URL_ROOT = URL_ROOT_TEST;
        } else {
            URL_ROOT = getUrlRoot();
        }
    }

    /**
     * Falls back to URL_ROOT_PUBLIC when the stored root is empty.
     */
    public static String getUrlRoot() {
        String url = JustSP.get().getUrlRoot();
        if (StringUtil.isEmpty(url)) {
            url = URL_ROOT_PUBLIC;
        }
        return url;
    }

    public static String getErpRoot() {
        // In test mode the stored root is returned unchanged, with no host rewriting.
        if (JustSP.get().getIsTest()) {
            return getUrlRoot();
        }

        String giStr = JustSP.get().getString("host_gi");
        String envStr = JustSP.get().getString("host_env");
        String url = getUrlRoot();

        // Only roots on the production PDA API host are rewritten. Any other root is returned as
        // it is.
        if (url.contains("//pda-api.ordersuite.example")) {
            String str = "//www.ordersuite.example";

            // host_gi takes priority over host_env whenever it is an integer. -1 and -2 pick their
            // own hosts, and any other integer keeps the default www host without looking at
            // host_env. Example: gi "3" with env "x" keeps the www host, because the env branch is
            // skipped.
            if (!StringUtil.isEmpty(giStr) && StringUtil.isInt(giStr)) {
                switch (Integer.parseInt(giStr)) {
                    case -1:
                        str = "//w.ordersuite.example";
                        break;
                    case -2:
                        str = "//ww.ordersuite.example";
                        break;
                }
            } else if (StringUtil.isNotEmpty(envStr)) {
                // Example: with no integer gi and env "abc", str becomes "//abc." followed by the
                // same domain.
                str = "//" + envStr + ".ordersuite.example";
            }

            // replace swaps every occurrence, so the scheme and any path after the host are kept.
            url = url.replace("//pda-api.ordersuite.example", str);
        }

        return url;
    }

    /**
     * Outside test mode the argument is ignored and the production web API root is always
     * returned. In test mode the host in url selects the pre-release, dev or production root, and
     * an empty or unrecognized url yields "".
     */
    public static String getSupportWebapi(String url) {
        String webapi_url = MapiConfig.URL_ROOT_WEBAPI;
        if (JustSP.get().getIsTest()) {
            if (StringUtil.isEmpty(url)) {
                return "";
            }

            // The prefix and the domain are checked as separate substrings, so they need not sit
            // next to each other in url.
            if (url.contains("//pre-") && url.contains(".ordersuite.example")) {
                webapi_url = MapiConfig.URL_ROOT_WEBAPI_PRE;//预发布环境

            } else if (url.contains("//dev-") && url.contains(".cloudhub.example")) {
                webapi_url = MapiConfig.URL_ROOT_WEBAPI_DEV;//测试dev环境

            } else if (url.contains("//w.ordersuite.example") || url.contains("//ww.ordersuite.example") || url.contains("//www.ordersuite.example")) {
                webapi_url = MapiConfig.URL_ROOT_WEBAPI;//正式环境

            } else {
                webapi_url = "";//不识别，直接返回空

            }
        }

        return webapi_url;
    }


    /**
     * 根据主环境获取webapi地址
     */
    public static String getWebapiRoot() {


        // The stored root decides the web API root here, not URL_ROOT, so a test root typed into
        // URL_ROOT_TEST does not take part.
        String webapi_url = getSupportWebapi(getUrlRoot());

        if (StringUtil.isNotEmpty(webapi_url)) {
            return webapi_url;

        } else {
            // This branch is reached only in test mode, when getSupportWebapi did not recognize
            // the host. A root on the production domain still gets the production web API root.
            // Any other root, such as a custom test host, is used directly as the web API root.
            if (getUrlRoot().contains(".ordersuite.example")) {
                return MapiConfig.URL_ROOT_WEBAPI;
            } else {
                return MapiConfig.getUrlRoot();
            }
        }
    }

}
