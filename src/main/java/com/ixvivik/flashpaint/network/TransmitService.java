package com.ixvivik.flashpaint.network;

import com.ixvivik.flashpaint.entities.QiNiuUploadTokenDTO;

import io.reactivex.Observable;

import retrofit2.http.POST;

/**
 * Transmit Service
 */
public interface TransmitService {


    /**
     * Get Qiniu upload token
     */
    @POST("/qiniu/getToken")
    Observable<QiNiuUploadTokenDTO> fetchUploadToken();
}
