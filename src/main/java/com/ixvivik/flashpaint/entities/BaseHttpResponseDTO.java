/*
 * Gson fills the three public fields by their JSON names, and subclasses add the payload.
 * isResponseSuccess compares only the numeric code, so msg and result play no part in the result.
 */
package com.ixvivik.flashpaint.entities;

import com.google.gson.annotations.SerializedName;
import com.ixvivik.flashpaint.constants.CommonConstants;

/**
 * Fields every server answer carries. A code other than SERVICE_API_RESP_CODE_SUCCESS is a
 * failure, described by msg or result.
 */
public class BaseHttpResponseDTO {

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String msg;

    @SerializedName("result")
    public String result;

    public boolean isResponseSuccess() {
        return code == CommonConstants.SERVICE_API_RESP_CODE_SUCCESS;
    }
}
