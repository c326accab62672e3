/*
 * Turns a logical call into an OkHttp POST Request in one of two styles. The form style, from
 * getOkRequest, wraps the method name and arguments into a __CALLBACKPARAM JSON field plus session
 * fields, and posts them as a form to the MapiConfig root URL with mettd and uuid query
 * parameters. The WebApi style, from getWebapiRequest, posts the stored JSON string to a WebApi
 * URL that may gain a gateway prefix and company-id query parameters. Both styles add a timestamp
 * header and a referer header taken from the relative URL, then merge in the caller's headers.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.PostDataArg;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CompanyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 构建okRequest的辅助类 公开方法返回已经构建好的okRequest
 *
 */
public class OkRequestBuilder {

    private JustSP mSp;
    private HashMap<String, String> header;
    private String afterUrl = null;
    private String method = null;
    /**
     * JSON text used as the WebApi request body; when non-null it also replaces the Args array in
     * the form-style payload.
     */
    private String jsonBody = null;
    /**
     * Items for the form-style Args array; only the list constructor sets it, so it stays null for
     * WebApi-style builders.
     */
    private List<Object> dataList = null;


    // 定义哪些请求不走网关
    private static final String[] NOT_GATEWAY_HOST = new String[]{
            "wmsapi.tortarel.com",
    };
    // 定义哪些PATH 不走网关
    private static final String[] NOT_GATEWAY_PATH = new String[]{
            "/usercenterapi/", //账号中心
            "/usercenter/", //账号中心
            "/gyl/",
    };

    /**
     * afterUrl may be relative to the MapiConfig root or a full http(s) URL, and the header map
     * may be null.
     */
    public OkRequestBuilder(JustSP justSP, String afterUrl, String method,
                            List<Object> dataList, HashMap<String, String> header) {
        this.mSp = justSP;
        this.afterUrl = afterUrl;
        this.method = method;
        this.dataList = dataList;
        this.header = header;
    }

    /**
     * 方式WebApi调用
     */
    public OkRequestBuilder(JustSP justSP, String afterUrl, String method,
                            String jsonData, HashMap<String, String> header) {
        // jsonData is sent unchanged as the application/json body by getWebapiRequest, which reads
        // afterUrl, jsonBody and header.
        this.mSp = justSP;
        this.afterUrl = afterUrl;
        this.method = method;
        this.jsonBody = jsonData;
        this.header = header;
    }

    /**
     * 返回已经构建好的Request
     */
    public Request getOkRequest() {
        // Each call builds a new Request, and the uuid query value and the timestamp header both
        // carry the current time, so repeated calls give different URLs.
        return buildOkRequest(getUrl(this.afterUrl),
                dataList2Map(this.method, this.dataList), this.header);
    }

    /**
     * 返回已经构建好的Request
     */
    public Request getWebapiRequest() {
        // No session fields go into this body; company ids travel as query parameters added by
        // getWebapiUrl.
        return buildWebapiRequest(getWebapiUrl(this.afterUrl), this.jsonBody, this.header);
    }

    /**
     * Example with method "Save", dataList ["A", 3, a PostDataArg with key k and value v], no
     * jsonBody and neither item filtered: the result has field k=v and __CALLBACKPARAM holding
     * Method "Save", CallControl "{page}" and Args ["A",3], next to __CALLBACKID and an empty
     * __VIEWSTATE.
     */
    private HashMap<String, String> dataList2Map(String method, List<Object> dataList) {
        final HashMap<String, String> body = new HashMap<>();

        JSONObject argsObject = new JSONObject();
        argsObject.put("Method", method);
        JSONArray args = new JSONArray();
        argsObject.put("CallControl", "{page}");

        FliterReqParams.delete("");

        if (dataList != null) {
            for (Object data : dataList) {
                // Null entries stay in Args as JSON nulls, which keeps later arguments at their
                // positions, and they skip the filter and type check that call toString and
                // getClass.
                if (data == null) {
                    args.add(data);
                    continue;
                }
                // An item whose text FliterReqParams matches under the app_rm: prefix is left out
                // of both Args and the form fields.
                if (FliterReqParams.getFliterParams(data.toString(), "app_rm:"))
                    continue;
                // The test is on the fully qualified class name. Such items become standalone form
                // fields instead of Args entries, and fields put later, such as u__ or
                // owner_co_id, replace one with the same key.
                if (data.getClass().getName().indexOf("PostDataArg") >= 0) {
                    PostDataArg p = (PostDataArg) data;
                    body.put(p.getKey(), p.getValue());
                    continue;
                }
                args.add(data);
            }
        }

        // Because fastjson stores the String as is, Args is then rendered as a quoted JSON string
        // and the collected args array is discarded.
        argsObject.put("Args", jsonBody != null ? jsonBody : args);

        body.put("__CALLBACKPARAM", argsObject.toJSONString());
        body.put("__CALLBACKID", "ACall1");
        body.put("__VIEWSTATE", "");
        // When logged in, u__ carries the stored ReturnValue preference and company ids are added;
        // when logged out, u__ is empty and neither the company fields nor the filter step runs.
        if (mSp.isLogin()) {
            body.put("u__", mSp.getString("ReturnValue"));
            body.put("owner_co_id", CompanyUtil.getOwnerCoId());

            // 如果在授权的状态下: 强加授权公司id字段
            String authorizeCoId = CompanyUtil.getAuthorizeCoId();
            if (StringUtil.isNotEmpty(authorizeCoId)) {
                body.put("authorize_co_id", authorizeCoId);
            }

            // This runs after every field is in place, so the callback can remove any key
            // FliterReqParams passes to it, session fields included.
            FliterReqParams.dealFliter("app_rm:", new kotlin.jvm.functions.Function1<String, Unit>() {
                @Override
                public Unit invoke(String key) {
                    body.remove(key);
                    return null;
                }
            });
        } else {
            body.put("u__", "");
        }

        return body;
    }

    /**
     * 获取链接地址
     */
    public String getUrl(String afterUrl) {
        // Example: root R, afterUrl "a.aspx?x=1" and method Save give R +
        // "a.aspx?x=1&mettd=Save&uuid=<UUID>-<millis>". An absolute afterUrl ignores the root, and
        // a relative one is appended with no slash added.
        String h = MapiConfig.getUrlRoot();

        //强制https
        if (StringUtil.isNotEmpty(h)) {
            h = StringUtil.toHttps(h);
        }

        String urlPerfix = "";
        if (afterUrl.startsWith("http://") || afterUrl.startsWith("https://")) {
            urlPerfix = afterUrl;
        } else {
            urlPerfix = h + afterUrl;
        }

        //添加uuid防止页面缓存
        String beforeUrl = urlPerfix + (urlPerfix.contains("?") ? "&" : "?") + "mettd=" + this.method;

        // beforeUrl always contains '?' after the mettd step, so the uuid is joined with '&';
        // JustRequestUtil.UUID plus the current millis makes each URL distinct.
        return (beforeUrl.contains("?") ? (beforeUrl + "&uuid=" + JustRequestUtil.UUID + "-" + System.currentTimeMillis()) : (beforeUrl + "?uuid=" + JustRequestUtil.UUID + "-" + System.currentTimeMillis()));
    }

    /**
     * 获取链接地址
     */
    public String getWebapiUrl(String afterUrl) {
        // Example outside test mode, with a root R that is not an excluded host: "order/list"
        // gives R/erp/order/list, "/jht/x" gives R/jht/jht/x, and "/usercenter/y" stays
        // R/usercenter/y. With owner id 5 and authorize id 7 set,
        // "?owner_co_id=5&authorize_co_id=7" is then appended.
        String h = MapiConfig.getWebapiRoot();

        // 强制https
        if (StringUtil.isNotEmpty(h)) {
            h = StringUtil.toHttps(h);
        }

        String beforeUrl = "";

        String urlPerfix = "";
        if (afterUrl.startsWith("http://") || afterUrl.startsWith("https://")) {
            urlPerfix = afterUrl;
        } else {
            // A leading slash is forced so the prefix and root join cleanly; absolute URLs skip
            // this and all gateway routing but still get the company-id parameters.
            if (!afterUrl.startsWith("/")) {
                afterUrl = "/" + afterUrl;
            }

            // In test mode only a root containing one of the two hard-coded production host names
            // gets gateway prefixes; any other test root just has the path appended.
            if (JustSP.get().getIsTest()) {
                // 测试环境下只有生产环境地址才走网关
                if (h.contains("api.erp321.com") || h.contains("api.tortarel.com")) {
                    // Host exclusions are checked against the root and path exclusions against
                    // afterUrl, both as case-insensitive substrings, unlike the case-sensitive
                    // /jht/ test below; either match skips the prefix.
                    if (existInUnGateWay(h)) {
                        urlPerfix = h + afterUrl;
                    } else if (pathUnNeedWrap(afterUrl)) {
                        urlPerfix = h + afterUrl;
                    } else {
                        if (afterUrl.contains("/jht/")) {
                            urlPerfix = h + "/jht" + afterUrl;
                        } else {
                            urlPerfix = h + "/erp" + afterUrl;
                        }
                    }
                } else {
                    urlPerfix = h + afterUrl;
                }


            } else {
                // Same routing as the test-mode production branch, applied to every root.
                if (existInUnGateWay(h)) {
                    urlPerfix = h + afterUrl;
                } else if (pathUnNeedWrap(afterUrl)) {
                    urlPerfix = h + afterUrl;
                } else {
                    if (afterUrl.contains("/jht/")) {
                        urlPerfix = h + "/jht" + afterUrl;
                    } else {
                        //不是在测试环境 需要走网关
                        urlPerfix = h + "/erp" + afterUrl;
                    }
                }
            }
        }

        // 如果有公司权限id
        if (StringUtil.isNotEmpty(CompanyUtil.getOwnerCoId())) {
            // Each parameter picks '?' or '&' by whether a query already exists, so either one can
            // come first or stand alone.
            urlPerfix += (urlPerfix.contains("?") ? "&" : "?")
                    + "owner_co_id=" + CompanyUtil.getOwnerCoId();
        }

        // 如果在授权的状态下: 强加授权公司id字段
        if (StringUtil.isNotEmpty(CompanyUtil.getAuthorizeCoId())) {
            urlPerfix += (!urlPerfix.contains("?") ? "?" : "&")
                    + "authorize_co_id=" + CompanyUtil.getAuthorizeCoId();
        }
        beforeUrl = urlPerfix;


        return beforeUrl;
    }

    /**
     * 判断路径是否属于不走网关的配置
     */
    private boolean existInUnGateWay(String headUrl) {
        for (String nh : NOT_GATEWAY_HOST) {
            if (StringUtil.containsIgnoreCase(headUrl, nh)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断路径是否不需要走网关
     */
    private boolean pathUnNeedWrap(String afterUrl) {
        for (String p : NOT_GATEWAY_PATH) {
            if (StringUtil.containsIgnoreCase(afterUrl, p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entries are added in HashMap iteration order, so the order of form fields is not fixed.
     */
    private Request buildOkRequest(String url, HashMap<String, String> body,
                                   HashMap<String, String> myheader) {
        if (body == null)
            body = new HashMap<>();

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        for (String key : body.keySet())
            bodyBuilder.add(key, body.get(key));

        RequestBody requestBody = bodyBuilder.build();

        Request.Builder builder = new Request.Builder().url(url);
        // Request.Builder.header replaces earlier values, so a timestamp key in the caller's map
        // overrides this one.
        builder.header("timestamp", "" + System.currentTimeMillis());
        if (myheader != null) {
            // Referer is afterUrl cut at the first '?', e.g. "a.aspx?x=1" gives "a.aspx".
            String referer;
            if (this.afterUrl.contains("?"))
                referer = this.afterUrl.substring(0, this.afterUrl.indexOf("?"));
            else
                referer = this.afterUrl;
            // This writes into the caller's own map, replacing any referer it held, and the entry
            // stays there after the call.
            myheader.put("referer", referer);
            for (Map.Entry<String, String> entry : myheader.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        } else {
            String referer;
            if (this.afterUrl.contains("?"))
                referer = this.afterUrl.substring(0, this.afterUrl.indexOf("?"));
            else
                referer = this.afterUrl;
            builder.header("referer", referer);
        }

        return builder.post(requestBody).build();
    }


    private final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private Request buildWebapiRequest(String url, String body, HashMap<String, String> webApiheader) {

        RequestBody requestBody = RequestBody.create(JSON, body);
        okhttp3.Headers.Builder mHeaders = new okhttp3.Headers.Builder();
        // Headers.Builder.add appends, so a timestamp key in the caller's map adds a second value
        // instead of replacing this one; headers(...) below then replaces all headers on the
        // request builder.
        mHeaders.add("timestamp", "" + System.currentTimeMillis());
        if (webApiheader != null) {
            String referer;
            if (this.afterUrl.contains("?"))
                referer = this.afterUrl.substring(0, this.afterUrl.indexOf("?"));
            else
                referer = this.afterUrl;
            webApiheader.put("referer", referer);
            for (Map.Entry<String, String> entry : webApiheader.entrySet()) {
                mHeaders.add(entry.getKey(), entry.getValue());
            }
        } else {
            String referer;
            if (this.afterUrl.contains("?"))
                referer = this.afterUrl.substring(0, this.afterUrl.indexOf("?"));
            else
                referer = this.afterUrl;
            mHeaders.add("referer", referer);
        }

        okhttp3.Headers headers = mHeaders.build();
        return new Request.Builder().url(url).post(requestBody).headers(headers).build();
    }
}
