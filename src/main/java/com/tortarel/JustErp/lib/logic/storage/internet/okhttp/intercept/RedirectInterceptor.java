/*
 * Re-sends a request to its final URL when a redirect changed the scheme or the method is not GET;
 * otherwise the chain's response is returned unchanged.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp.intercept;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RedirectInterceptor implements Interceptor{

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl orignHttpUrl = request.url();
        Response originResponse = chain.proceed(request);
        HttpUrl httpUrl = originResponse.request().url();
        //未重定向，或同协议的GET请求，直接返回
        if (orignHttpUrl.equals(httpUrl) || (orignHttpUrl.scheme().equals(httpUrl.scheme()) && request.method().equals("GET"))) {
            return originResponse;
        }
        //协议变化或非GET请求时，用重定向后的地址重新请求
        originResponse.close();
        // The first response is closed, then the original method, headers and body are rebuilt
        // onto the URL that the chain finally reached.
        return chain.proceed(request.newBuilder().url(originResponse.request().url()).build());
    }
}
