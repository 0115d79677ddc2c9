/*
 * Declares a Retrofit GET that sends the account as a query parameter and emits the string
 * response wrapper as an Observable.
 */
package com.ixvivik.flashpaint.network;

import com.ixvivik.flashpaint.entities.BaseStringRespDTO;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UserInfoService {

    /**
     * Get avatar by account
     */
    @GET("/api/v1/app/getAvatarByAccount?")
    Observable<BaseStringRespDTO> fetchAvatarByAccount(@Query("account") String account);
}
