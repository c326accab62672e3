/*
 * Turns short slash-separated route strings into fully qualified activity class names and launches
 * those activities by reflection, carrying the route's query text along as an intent extra.
 * openUri splits the route into an app segment and a page segment and maps known pairs onto page
 * names. It then hands the built class name to startActivityForResult, which resolves the class
 * with Class.forName and shows a toast when it can't. A launched activity reads the carried query
 * back through getUri. Static state holds the Application registered by attachApplication and a
 * start timestamp, both read back through plain getters.
 */
package net.jaltador.small;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

public class Small {

    public static final String EXTRAS_KEY_RET = "small-ret";
    public static final String KEY_QUERY = "small-query";

    /**
     * Stays null until attachApplication runs, so getContext returns null if it is called earlier.
     */
    private static Application sContext;
    private static long startTime;
    public static boolean isFromScreenOff2OnForNetFrame = false;

    public static void setStartTime(long startTime) {
        Small.startTime = startTime;
    }

    public static Context getContext() {
        return sContext;
    }

    public static long getStartTime() {
        return startTime;
    }

    /**
     * Open an application with URI
     *
     * @param uri           the Uri to open
     * @param fromContext   the Android context
     * @param requestCode   request code match the response
     */
    @Deprecated
    public static void openUri(final String uri, final Activity fromContext, int requestCode) {
        String uris = uri;
        // Drops one leading slash so "/stall/nhkd" and "stall/nhkd" split the same way.
        if (uris.startsWith("/")) {
            uris = uris.substring(1);
        }
        // If the path is "stall/nhkd" with query "?id=1", this builds
        // "com.tortarel.JustErp.app.stalls.NhkdActivity" and passes "?id=1" as the query extra.
        String path = CRequest.UrlPage(uris);
        String AppName;
        // Only an exact two-segment path yields both an app and a page. One segment, or three or
        // more, keeps the whole path as the app name with an empty page, so "main" alone opens
        // main.MainActivity.
        if (path.split("/").length == 2) {
            AppName = path.split("/")[0];
        } else {
            AppName = path;
        }
        String queryString = "";
        String toPage;
        if (path.split("/").length == 2) {
            toPage = path.split("/")[1];
        } else {
            toPage = "";
        }
        // Fallback page for any app or page not listed below, so "wms/unknown" becomes
        // wms.MainActivity.
        String pageName = "Main";
        // Keeps everything from the first question mark, including the mark itself. A mark at
        // index 0 is ignored because the test is strictly greater than zero.
        if (uris.indexOf("?") > 0) queryString = uris.substring(uris.indexOf("?"));
        // Maps the app and page segments to a page name relative to the app package; only the
        // listed pairs change the default.
        switch (AppName) {
            case "mobile":
                if (toPage.equals("skulist")) {
                    pageName = "page.skulist.SkuList";
                }
                break;
            case "wms":
                switch (toPage) {
                    case "erpsearch":
                        pageName = "erp.ErpSearch";
                        break;
                    case "lowwms":
                        pageName = "JstWdaViewLow";
                        break;
                    default:
                        break;
                }
                break;
            case "main": //主界面
                switch (toPage) {
                    case "adv":
                        pageName = "Advert";
                        break;
                    case "login":
                        pageName = "AppLogin";
                        break;
                    default:
                        break;
                }
                break;
            case "about": //侧边栏
                switch (toPage) {
                    case "update":
                        pageName = "UpdatePass";
                        break;
                    case "bthprint":
                        pageName = "JstBlueThPrinter";
                        break;
                    default:
                        break;
                }
                break;
            case "stall": //庫存
                switch (toPage) {
                    case "diaobo":
                        pageName = "Diaobo";
                        break;
                    case "rrpstorefrontbilldistribution":
                        pageName = "ErpStoreFrontBillDistribution";
                        break;
                    case "nhkd":
                        pageName = "Nhkd";
                        break;
                    case "pfkd":
                        pageName = "Pfkd";
                        break;
                    case "erpstallcount":
                        pageName = "ErpStallCount";
                        break;
                    case "pandianlist":
                        pageName = "PandianList";
                        break;
                    default:
                        break;
                }
                // stall pages live in the "stalls" package
                AppName = "stalls";
                break;
            case "webinfo":
                // The page name holds a dot, so the class resolves one package deeper, as
                // webinfo.x5.MainActivity.
                pageName = "x5.Main";
                break;
            case "stallssync": //库存
                // Reassigns the same value, so this route opens stallssync.MainActivity whatever
                // the page segment is.
                AppName = "stallssync";
                break;
            default:
                break;
        }

        startActivityForResult(fromContext, "com.tortarel.JustErp.app." + AppName + "." + pageName + "Activity", queryString, requestCode);//通过反射方式打开activity
    }

    /**
     * Open an application with URI
     *
     * @param uri the Uri to open
     */
    @Deprecated
    public static void openUri(String uri, Activity fromContext) {
        // Uses the fixed request code 71 when the caller doesn't pick one.
        openUri(uri, fromContext, 71);
    }

    /**
     * Retrieve the URI of calling
     *
     * @param context the Android context
     * @return the calling Uri if has else <code>null</code>
     */
    @Deprecated
    public static Uri getUri(Activity context) {
        Intent in = context.getIntent();
        Bundle extras = in.getExtras();
        // Returns null both when the intent has no extras and when the query extra is missing, so
        // callers must check.
        if (extras == null) return null;

        String location = extras.getString(KEY_QUERY);
        if (location == null) return null;

        // The stored text starts with the question mark kept by openUri, so the parsed Uri holds a
        // query but no scheme or path.
        return Uri.parse(location);
    }


    public static void attachApplication(Application application) {
        sContext = application;
    }


    @Deprecated
    private static void startActivity(Context context, String clsName) {
        String forwardUri = null;
        startActivity(context, clsName, forwardUri);
    }

    @Deprecated
    private static void startActivity(Context context, String clsName,
                                      String location) {
        Intent in = new Intent();
        try {
            // Starting an activity from a non-Activity context such as the Application requires
            // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
            if((context instanceof Activity) == false){
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // For the login screen, CLEAR_TASK together with NEW_TASK empties the existing task,
            // so the back button can't return to earlier screens.
            if(clsName.endsWith("AppLoginActivity")){
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            Class<?> klass = Class.forName(clsName);
            in.setClass(context, klass);

            if (location != null && location.length() > 0) {
                in.putExtra(KEY_QUERY, location);
            }

            context.startActivity(in);
        } catch (ClassNotFoundException e) {
            // A missing class is reported as a toast showing its name instead of crashing the
            // caller.
            e.printStackTrace();
            Toast.makeText(context, clsName + "找不到", Toast.LENGTH_SHORT).show();
        }
    }


    @Deprecated
    private static void startActivityForResult(Activity context, String clsName,
                                               String location, int requestCode) {

        Intent in = new Intent();
        Bundle b = new Bundle();
        try {
            // Class.forName needs the fully qualified name built in openUri; a route with no
            // matching activity lands in the catch below.
            Class<?> klass = Class.forName(clsName);
            in.setClass(context, klass);

            if (location != null && location.length() > 0) {
                in.putExtra(KEY_QUERY, location);
            }
            // Request codes 112 and 113 also carry a wh_id extra of "2" or "3"; any other code
            // sends only the query extra.
            if (requestCode==112) {
                b.putString("wh_id", "2");
                in.putExtras(b);
            }
            if (requestCode==113) {
                b.putString("wh_id", "3");
                in.putExtras(b);
            }
            // The result comes back to the calling activity's onActivityResult under this same
            // request code.
            context.startActivityForResult(in, requestCode);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, clsName + "找不到", Toast.LENGTH_SHORT).show();
        }
    }

}
