/*
 * Base type for pluggable components: subclasses implement the create and stop hooks and may
 * override getRouter, which returns null by default.
 */
package com.cylelor.app.component;

import java.util.List;

public abstract class AbsComponent {

    /**
     * 初始化组件
     */
    public abstract void onCreate();

    /**
     * 停止组件
     */
    public abstract void onStop();


    /**
     * 获取component提供的Router
     */
    public List<Object> getRouter(String moduleName) {return null;}

}
