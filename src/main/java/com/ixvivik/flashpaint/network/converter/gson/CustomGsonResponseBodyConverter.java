/*
 * Turns an HTTP response body into the requested type in two passes. First the raw JSON is parsed
 * as BaseHttpResponseDTO to check the server status. Only on success is the same text handed to
 * the type adapter; otherwise a ServiceApiException is thrown. The body is closed on both paths.
 */
package com.ixvivik.flashpaint.network.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.ixvivik.flashpaint.entities.BaseHttpResponseDTO;
import com.ixvivik.flashpaint.network.exception.ServiceApiException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Converter;

public class CustomGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    private final static Charset UTF_8 = Charset.forName("UTF-8");

    public CustomGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // A response body can be consumed only once, so it is read whole into a string that both
        // passes reuse.
        String originString = value.string();

        BaseHttpResponseDTO baseHttpResponseDTO = gson.fromJson(originString, BaseHttpResponseDTO.class);
        if (!baseHttpResponseDTO.isResponseSuccess()) {
            value.close();

            // The message prefers msg, then result, then an empty string, so a failure with
            // neither field still carries its code.
            if (baseHttpResponseDTO.msg != null) {
                throw new ServiceApiException(baseHttpResponseDTO.code, baseHttpResponseDTO.msg);
            } else if (baseHttpResponseDTO.result != null) {
                throw new ServiceApiException(baseHttpResponseDTO.code, baseHttpResponseDTO.result);
            } else {
                throw new ServiceApiException(baseHttpResponseDTO.code, "");
            }

        }

        MediaType contentType = value.contentType();
        // Falls back to UTF-8 when there is no content type or no charset parameter. Encoding and
        // decoding with this same charset gives the adapter the same text.
        Charset charset = contentType != null ? contentType.charset(UTF_8) : UTF_8;

        InputStream inputStream = new ByteArrayInputStream(originString.getBytes(charset));

        Reader reader = new InputStreamReader(inputStream, charset);

        JsonReader jsonReader = gson.newJsonReader(reader);
        try {
            return adapter.read(jsonReader);
        } finally {
            value.close();
        }
    }
}
