/*
 * Inherits code, msg and result and adds a data field with no setter, so the value comes only from
 * Gson deserialization.
 */
package com.ixvivik.flashpaint.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A server answer whose payload is one string, under "data".
 */
public class BaseStringRespDTO extends BaseHttpResponseDTO {

    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }
}
