/*
 * Declares a Retrofit GET that sends OS type, version number and source as query parameters and
 * emits the update response as an RxJava Observable.
 */
package com.ixvivik.flashpaint.network;

import com.ixvivik.flashpaint.entities.AppUpdateDTO;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AppService {

    /**
     * Check update
     */
    @GET("/upgradePackage/upgrade")
    Observable<AppUpdateDTO> checkAppUpdate(
            @Query("osType") String osType,
            @Query("versionNum") String versionNum,
            @Query("source") String source);
}
