package com.cylelor.app.component.service.api;

import android.app.Activity;

/**
 *  投资文件需要的APP锁功能实现
 * 各新一代APP  需要依赖注入  此接口
 */

public interface TZYJLockService {

    /**
     * lock finish
     * @param activity
     */
    void addToLock(Activity activity);

    /**
     * Takes the same Activity argument as addToLock; both are looked up through ComponentManager.
     */
    void reCount(Activity activity);
}
