/*
 * Gives static access to AppService: the nested holder creates the proxy from the shared Retrofit
 * instance when getServiceInstance is first called. checkAppUpdate forwards its three query values
 * unchanged.
 */
package com.ixvivik.flashpaint.network.wrapper;

import com.ixvivik.flashpaint.entities.AppUpdateDTO;
import com.ixvivik.flashpaint.network.AppService;

import io.reactivex.Observable;

public class AppServiceWrapper extends BaseServiceWrapper {

    private static class ServiceInstanceHolder {
        private static final AppService SERVICE_INSTANCE = sharedRetrofitInstance().create(AppService.class);
    }

    public static final AppService getServiceInstance() {
        return ServiceInstanceHolder.SERVICE_INSTANCE;
    }

    public static Observable<AppUpdateDTO> checkAppUpdate(String osType, String versionNum, String source) {
        return getServiceInstance().checkAppUpdate(osType, versionNum, source);
    }
}
