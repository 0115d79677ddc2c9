/*
 * Retrofit asks this factory for a converter for each response type. The factory looks up Gson's
 * adapter for that type and pairs it with the shared Gson in CustomGsonResponseBodyConverter. Only
 * response bodies are handled here; request bodies fall to Converter.Factory's default, which
 * returns null.
 */
package com.ixvivik.flashpaint.network.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converter whose answers go through CustomGsonResponseBodyConverter, so a failed call
 * becomes ServiceApiException.
 */
public class CustomGsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    public static CustomGsonConverterFactory create(Gson gson) {
        // A null Gson fails when the factory is created, not on the first response.
        if (gson == null) throw new NullPointerException("gson == null");
        return new CustomGsonConverterFactory(gson);
    }

    private CustomGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Gson caches adapters, so repeated lookups for the same type are cheap.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new CustomGsonResponseBodyConverter<>(gson, adapter);
    }
}
