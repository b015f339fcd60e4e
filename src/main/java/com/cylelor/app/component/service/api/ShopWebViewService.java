package com.cylelor.app.component.service.api;

/**
 *  商城H5服务接口，需要 与 APP 对接
 */

public interface ShopWebViewService {

    /**
     * Takes no arguments, so the implementation must hold any context it needs.
     */
    void jumpToNext();


}
