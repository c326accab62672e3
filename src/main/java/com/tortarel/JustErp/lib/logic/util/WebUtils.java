/*
 * URL and dialog helpers. urlAutoFull rewrites the API host outside test mode based on stored
 * settings. It then puts the ERP root in front of relative paths and passes the result through
 * StringUtil.toHttps. The other helpers add, strip or check a URL scheme, or ask before placing a
 * phone call.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

public class WebUtils {

    /**
     * url网址补全
     * 可能的状态 （1）绝对地址：http:// (2)相对地址 /ac/erp.aspx  (3)简单地址：ac/erp.aspex
     */
    public static String urlAutoFull(String urlString) {
        if (StringUtil.isEmpty(urlString)) {
            return "";
        }

        //此处给pda-api服务器更换环境
        String root = MapiConfig.getErpRoot();
        // host_gi and host_env are stored settings that pick the replacement host. The rewrite
        // only happens outside test mode, for URLs that contain the API host.
        String host_gi = JustSP.get().getString("host_gi");
        String host_env = JustSP.get().getString("host_env");
        if (!JustSP.get().getIsTest()) {
            if (urlString.contains("//pda-api.company.example")) {
                // An empty or non-numeric host_gi uses the host_env subdomain if one is set, and
                // the default host if not. A numeric value maps -2 and -1 to two specific hosts,
                // and 0 or any other number to the default host.
                if (StringUtil.isEmpty(host_gi) || !StringUtil.isInt(host_gi)) {
                    if (StringUtil.isNotEmpty(host_env)) {
                        host_gi = "//" + host_env + ".company.example";
                    } else {
                        host_gi = "//www.company.example";
                    }
                } else {
                    switch (Integer.parseInt(host_gi)) {
                        case -2:
                            host_gi = "//ww.company.example";
                            break;
                        case -1:
                            host_gi = "//w.company.example";
                            break;
                        case 0:
                        default:
                            host_gi = "//www.company.example";
                            break;
                    }
                }
                // replace changes every occurrence, not only the first.
                urlString = urlString.replace("//pda-api.company.example", host_gi);
            }

        }

        // An uppercase copy makes the scheme check case-insensitive. A scheme anywhere in the
        // string counts, not only at the start.
        String tempString = urlString.toUpperCase();
        boolean isNotFullByIndex = tempString.indexOf("HTTP://") < 0
                && tempString.indexOf("HTTPS://") < 0;

        //没有绝对地址，就判断前面有没有/
        if (isNotFullByIndex) {

            // Both "/ac/erp.aspx" and "ac/erp.aspx" become root + "/ac/erp.aspx".
            if (tempString.startsWith("/")) {
                urlString = root + urlString;
            } else {
                urlString = root + "/" + urlString;
            }
        }

        //HTTPS specific
        urlString = StringUtil.toHttps(urlString);

        return urlString;
    }

    /**
     * 弹出拨号框
     */
    public static void showPhoneDialog(final String phoneNum, final Activity act) {
        String msg = "是否现在拨打电话(" + phoneNum + ")";
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                try {//格式不正确，或权限失效可能拨号报错
                    // ACTION_CALL dials right away and needs call permission. A bad number or a
                    // missing permission throws, and an error dialog is shown instead.
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + phoneNum));
                    act.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(act, "电话功能被系统禁用，请用户自行到设置->应用权限->示例应用 去开启！", 3);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public static String urlPlusHttp(String urlString) {
        if (StringUtil.isEmpty(urlString)) {
            return "";
        }

        String tempString = urlString.toUpperCase();
        boolean isHTT = tempString.indexOf("HTTP://") < 0
                && tempString.indexOf("HTTPS://") < 0;

        //补充http协议
        if (isHTT) {
            urlString = "http://" + urlString;
        }

        return urlString;
    }

    public static String urlClearHttp(String urlString) {
        if (StringUtil.isEmpty(urlString)) {
            return "";
        }

        String tempString = urlString.toUpperCase();
        if (tempString.startsWith("HTTP://")) {
            urlString = urlString.replaceFirst("(?i)http://", "");
        } else if (tempString.startsWith("HTTPS://")) {
            urlString = urlString.replaceFirst("(?i)https://", "");
        }

        return urlString;
    }

    public static boolean urlIsSafe(String urlString) {
        if (StringUtil.isEmpty(urlString)) {
            return false;
        }

        if (urlString.startsWith("http://") || urlString.startsWith("https://")) {
            return true;
        }
        return false;
    }

}
