/*
 * Gives static access to UserInfoService: the nested holder builds its proxy from the shared
 * Retrofit instance on first use. fetchAvatarByAccount forwards the account as a query parameter,
 * and the request is sent only when the returned Observable is subscribed.
 */
package com.ixvivik.flashpaint.network.wrapper;

import com.ixvivik.flashpaint.entities.BaseStringRespDTO;
import com.ixvivik.flashpaint.network.UserInfoService;

import io.reactivex.Observable;

/**
 * User Info service wrapper
 */
public class UserInfoServiceWrapper extends BaseServiceWrapper {

    private static class ServiceInstanceHolder {
        private static final UserInfoService SERVICE_INSTANCE =
                sharedRetrofitInstance().create(UserInfoService.class);
    }

    public static final UserInfoService getServiceInstance() {
        return UserInfoServiceWrapper.ServiceInstanceHolder.SERVICE_INSTANCE;
    }

    public static Observable<BaseStringRespDTO> fetchAvatarByAccount(String account) {
        return getServiceInstance()
                .fetchAvatarByAccount(account);
    }
}
