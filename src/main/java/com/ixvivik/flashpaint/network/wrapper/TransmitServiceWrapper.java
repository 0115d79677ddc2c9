/*
 * Gives static access to TransmitService: the nested holder creates its proxy from the shared
 * Retrofit instance on first use. fetchUploadToken forwards the bodiless token POST as an
 * Observable that sends nothing until subscribed.
 */
package com.ixvivik.flashpaint.network.wrapper;

import com.ixvivik.flashpaint.entities.QiNiuUploadTokenDTO;
import com.ixvivik.flashpaint.network.TransmitService;

import io.reactivex.Observable;

/**
 * Transfer Server Service Wrapper
 */
public class TransmitServiceWrapper extends BaseServiceWrapper {
    private static class ServiceInstanceHolder {
        private static final TransmitService SERVICE_INSTANCE =
                sharedRetrofitInstance().create(TransmitService.class);
    }

    public static final TransmitService getServiceInstance() {
        return ServiceInstanceHolder.SERVICE_INSTANCE;
    }

    public static Observable<QiNiuUploadTokenDTO> fetchUploadToken() {
        return getServiceInstance()
                .fetchUploadToken();
    }
}
