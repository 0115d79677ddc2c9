/*
 * OkHttp interceptor that rebuilds each request's URL before passing the request down the chain.
 * newBuilder keeps the method, headers and body and changes only the URL.
 */
package com.ixvivik.flashpaint.network.interceptor;

import com.ixvivik.flashpaint.App;
import com.ixvivik.flashpaint.ApplicationUtils;
import com.ixvivik.flashpaint.ClientUserManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Appends the app's common parameters (app version, backend source, language and the user's
 * token) to the query of every request. A parameter the request already names is left as it is.
 */
public class AppendRequestParamIntercepter implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        HttpUrl.Builder builder = url.newBuilder();
        // The order of these four calls sets the order of the added parameters. Each value is read
        // fresh for every request, so a changed token or language applies from the next call on.
        append(url, builder, "version", ApplicationUtils.getAppVersionName());
        append(url, builder, "source", App.getBackendSource());
        append(url, builder, "language", ApplicationUtils.getAppLanguage());
        append(url, builder, "token", ClientUserManager.getInstance().getCurrentUserToken());
        return chain.proceed(request.newBuilder().url(builder.build()).build());
    }

    private static void append(HttpUrl url, HttpUrl.Builder builder, String name, String value) {
        // The check runs against the original url, not the builder: for example, a request with
        // ?language=en keeps it, and no second language parameter is added.
        if (url.queryParameter(name) == null) {
            builder.addQueryParameter(name, value);
        }
    }
}
