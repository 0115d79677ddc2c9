package com.ixvivik.flashpaint.network;

import com.ixvivik.flashpaint.entities.QiNiuUploadTokenDTO;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Callers build the JSON body themselves. CommunityServiceWrapper.fetchQiNiuUploadToken fills
 * suffix, size and filetype.
 */
public interface CommunityService {
    /**
     * Get Qiniu upload token, according to request json params below:
     *
     * Request body json.
     * suffix     文件后缀
     * size       文件大小
     * filetype   文件类型
     */
    @POST("/api/v4/album/photo/getuptoken")
    Observable<QiNiuUploadTokenDTO> fetchQiNiuUploadToken(@Body RequestBody requestBody);
}
