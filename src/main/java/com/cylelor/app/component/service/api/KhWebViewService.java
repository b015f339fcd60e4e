package com.cylelor.app.component.service.api;

import android.app.Activity;

/**
 *  开户H5服务接口，需要 崩溃重启后跳转到指定页面，（哪一步崩溃 重启后跳转到哪一步）
 * 开户h5 务必实现此接口 ，以依赖注入的方式  通过 routeApiKey注册到  ComponentManager中
 */

public interface KhWebViewService {

    /**
     * Takes the current Activity; callers find the implementation through
     * ComponentManager.getService.
     */
    void complete(Activity activity);


}
