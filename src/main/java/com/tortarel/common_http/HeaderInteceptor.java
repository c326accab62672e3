/*
 * An OkHttp interceptor that adds a fixed set of "jst-" headers only to requests aimed at the
 * app's own API hosts. These include the token, device IDs, location, app and SDK versions, and a
 * timestamp taken from the request's "timestamp" header when one is present. Requests to any other
 * host are passed on unchanged. For matching hosts, a request with no positive max-age is also
 * forced to bypass the cache.
 */
package com.tortarel.common_http;

import android.text.TextUtils;

import com.braletro.app.lib.utils.platform.DeviceIDUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.common_http.crypto.Rsa;
import com.tortarel.common_http.util.tools.CryptoUtils;
import com.tortarel.common_http.util.tools.Logs;
import com.tortarel.common_http.util.tools.NetUtils;
import com.tortarel.common_http.util.tools.Tools;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Http request 请求数据header拦截器，功能：在请求接口前，添加网络请求header
 */
public class HeaderInteceptor implements Interceptor {
    /**
     * Tag used for the request URL debug log.
     */
    private static final String TAG = HeaderInteceptor.class.getSimpleName();

    /**
     * 拦截器重写okHttp封装的方法 这里给reques添加上了需要添加的jst头部信息
     *
     * @param chain Interceptor所存在的chain
     * @return 重新加载了header的response
     * @throws IOException
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        //获取Request
        Request request = chain.request();
        //请求的host Name
        String hostName = null;
        //获取请求hostName
        if (request != null && request.url() != null && !TextUtils.isEmpty(request.url().host())) {
            // The null checks come before host(), so a request with no host skips the steps below.
            hostName = request.url().host();
        }
        // A request with no host gets no headers and goes to the next interceptor as it is.
        if (TextUtils.isEmpty(hostName)) {
            return chain.proceed(request);
        }

        //获取请求URL
        String requestUrl = request.url().toString();
        //获取请求头部
        Request.Builder builder = request.newBuilder();
        //输出接口路径
        Logs.d(TAG, "requestUrl: " + requestUrl);
        // Token and device headers are added only for hosts in the list, so they are never sent to
        // other servers.
        if (isHostInWhiteList(hostName)) {
            // The User-Agent is added only when non-empty. addHeader appends rather than replaces,
            // so any User-Agent already on the request stays beside this one.
            if (!TextUtils.isEmpty(JstNet.getUserAgent())) {
                //设置用户代理
                builder.addHeader("User-Agent", JstNet.getUserAgent());
            }
            //设置 jst协议版本
            builder.addHeader("jst-pv", JstNet.PROTOCOL_VERSION);
            //设置SDK版本
            builder.addHeader("jst-sdkv", JstNet.SDK_VERSION);
            //设置 appKey
            builder.addHeader("jst-appkey", JstNet.getAppKey());
            //设置时间戳，优先使用请求中的timestamp
            builder.addHeader("jst-ts", TextUtils.isEmpty(request.header("timestamp")) ? String.valueOf(System.currentTimeMillis()) : request.header("timestamp"));

            //设置 屏幕信息
            builder.addHeader("jst-screen", Tools.getScreenDescription());

            // 设置静态设备信息
            builder.addHeader("jst-static", Tools.getStaticDescription());
            //设置用户登陆令牌
            builder.addHeader("jst-ssotoken", JstNet.getToken());
            //设置 app版本信息
            builder.addHeader("jst-appv", JstNet.getAppVersion());
            //设置 应用程序构建信息
            builder.addHeader("jst-appb", JstNet.getAppBuild());
            //设置渠道
            builder.addHeader("jst-channel", JstNet.getAppChannel());
            //设置手机device的唯一标识
            builder.addHeader("jst-devid", DeviceIDUtil.getDeviceId());


            //设置设备UUID
            builder.addHeader("jst-devuuid", Tools.getDeviceUUID());
            //设置设备网络信息，例如 wifi  4G 5G 等
            builder.addHeader("jst-n", NetUtils.getNetWork());
            //设置定位信息
            builder.addHeader("jst-location", Tools.getLocation());
            //设置签名
            builder.addHeader("jst-sign", Rsa.decryptN("-"));
            //设置APP版本号
            builder.addHeader("version-code", String.valueOf(JstNet.getAppVersionCode()));
            // maxAgeSeconds is -1 when unset, so both "unset" and "max-age=0" lead to
            // FORCE_NETWORK. For example, a request carrying max-age=60 keeps its own cache
            // control.
            CacheControl cacheControl = request.cacheControl();
            if (cacheControl == null || (cacheControl.maxAgeSeconds() <= 0)) {
                //未设置缓存时强制从网络获取数据
                builder.cacheControl(CacheControl.FORCE_NETWORK);
            }
        }
        // For hosts not in the list, the builder was never changed, so this sends an equal copy of
        // the original request.
        return chain.proceed(builder.build());
    }

    /**
     * 验证码校验
     * <p>
     * Parma：从服务端获取的key
     */
    private String getValidateCode(String requestUrl) {
        // A null or empty URL leaves the builder empty, so the hash is taken over empty input
        // instead of failing.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(requestUrl)) {
            builder.append(requestUrl);
        }
        // The result is the MD5 of the full URL string, query included.
        String result = CryptoUtils.md5(builder.toString());

        return result;
    }

    /*
     * 判断host是否需要添加请求头，只有应用自己服务器的host满足条件
     */
    private boolean isHostInWhiteList(String host) {
        if (JstNet.isDebug()) {
        }
        // Only the host is compared, ignoring case. Scheme and port don't matter, so http and
        // https on the same host both match.
        for (String root : new String[]{MapiConfig.URL_ROOT, MapiConfig.getUrlRoot(), MapiConfig.getErpRoot(), MapiConfig.getWebapiRoot(), MapiConfig.HOST_APP, MapiConfig.HOST_ERP}) {
            // HttpUrl.parse returns null for text it cannot read as an http or https URL, such as
            // a bare host without a scheme, and that entry is skipped.
            HttpUrl url = HttpUrl.parse(root);
            if (url != null && host.equalsIgnoreCase(url.host())) {
                return true;
            }
        }
        // No root matched, so the request is treated as going to an outside host.
        return false;
    }
}
