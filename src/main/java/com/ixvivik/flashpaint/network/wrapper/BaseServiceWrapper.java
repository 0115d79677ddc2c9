/*
 * Builds one Retrofit instance, with its OkHttp client, that the service wrapper subclasses share
 * through sharedRetrofitInstance. The client caches responses on disk, applies the CommonConstants
 * timeouts and adds a network interceptor. Retrofit decodes bodies with the custom Gson converter
 * factory and returns RxJava 2 types.
 */
package com.ixvivik.flashpaint.network.wrapper;

import com.google.gson.GsonBuilder;
import com.ixvivik.flashpaint.App;
import com.ixvivik.flashpaint.StorageHelper;
import com.ixvivik.flashpaint.constants.CommonConstants;
import com.ixvivik.flashpaint.network.converter.gson.CustomGsonConverterFactory;
import com.ixvivik.flashpaint.network.interceptor.AppendRequestParamIntercepter;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class BaseServiceWrapper {
    private static Retrofit createRetrofitInstance(String baseUrl) {
        CustomGsonConverterFactory gsonConverterFactory =
                CustomGsonConverterFactory.create(new GsonBuilder().create());

        // The cache holds up to 20*1024*1024 = 20,971,520 bytes, and connect and read give up
        // after 15 and 20 seconds. A network interceptor is not invoked for responses served
        // straight from the cache.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cache(new Cache(StorageHelper.getHttpCacheDir(App.getContext()), CommonConstants.HTTP_CACHE_SIZE))
                .connectTimeout(CommonConstants.HTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(CommonConstants.HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new AppendRequestParamIntercepter())
                .build();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private static class SharedRetrofitInstanceHolder {
        /**
         * Built on first request, so App's context and base URL must be available by then. The URL
         * is read once, and later changes to it are not picked up.
         */
        private static final Retrofit RETROFIT_INSTANCE = createRetrofitInstance(App.getServerBaseUrl());
    }

    public final static Retrofit sharedRetrofitInstance() {
        return SharedRetrofitInstanceHolder.RETROFIT_INSTANCE;
    }
}
