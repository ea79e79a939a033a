/*
 * An OkHttp interceptor that sends a request to another server picked by its "urlName" header. It
 * reads the first value of that header and looks it up in the map from ServerUrl.getUrlMap(). When
 * the entry gives a non-empty URL, it rebuilds the request URL with that URL's scheme, host and
 * port, keeping the path and query. Otherwise the request proceeds as it came.
 */
package com.galmeto.kkcommon.baseurl;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.galmeto.kkcommon.util.Logger;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BaseUrlInterceptor implements Interceptor {

    /**
     * The map is fetched once in the constructor and is the static map ServerUrl fills, keyed by
     * enum constant names such as "DOMAIN_API".
     */
    private ArrayMap<String, ServerUrl> urlMap;

    public BaseUrlInterceptor() {
        urlMap = ServerUrl.getUrlMap();
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        Request.Builder builder = request.newBuilder();
        Logger.logDebug("BaseUrlInterceptor", "host=" + url.host() + ",port=" + url.port());
        List<String> urlNameList = request.headers("urlName");
        if(urlNameList != null && urlNameList.size() > 0){
            // The removal is applied only to requests built from this builder, which happens only
            // on the rewrite branch below.
            builder.removeHeader("urlName");
            String urlName = urlNameList.get(0);
            Logger.logDebug("BaseUrlInterceptor", "urlName => " + urlName);

            if (!TextUtils.isEmpty(urlName)) {
                String host = url.host();
                ServerUrl serverUrl = urlMap.get(urlName);
                if (serverUrl != null) {
                    String baseUrl = serverUrl.getUrl();
                    if (!TextUtils.isEmpty(baseUrl)) {
                        // The URL from getUrl() is compared with the request's host, and the
                        // rewrite is skipped when they are equal.
                        if (!serverUrl.getUrl().equals(host)) {
                            Logger.logDebug("BaseUrlInterceptor", baseUrl + " 替换 " + host);
                            HttpUrl targetUrl = HttpUrl.parse(baseUrl);
                            url = url.newBuilder()
                                    .scheme(targetUrl.scheme())
                                    .host(targetUrl.host())
                                    .port(targetUrl.port())
                                    .build();
                            request = builder.url(url).build();
                            return chain.proceed(request);
                        }
                    }
                }else {
                    // The name is not in the map, so the request goes on to its original host.
                    Logger.logWarning("BaseUrlInterceptor", "no urlName => " + urlName);
                }
            }
        }
        return chain.proceed(request);
    }
}
