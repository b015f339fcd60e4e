/*
 * Contract an app supplies to its web pages: app logo, name and version, request headers built
 * from a given header map, event-handler registration, opening pages by URL with a source or event
 * name, forwarding activity results together with the WebView, and the JLR login and finish
 * actions.
 */
package com.cylelor.app.component.service.api;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.util.List;
import java.util.Map;

/**
 *  各新一代APP 务必实现此接口 ,以依赖注入的方式  通过 routeApiKey注册到  ComponentManager中
 */

public interface TZYJWebViewService {
    String getAppLogoUrl();
    int getAppLogo();
    String getAppName();
    String getAppVersion(Activity activity);

    Map<String,String> getHeader(Map<String, String> cmsHeader);


    void addEventHandler(List EventHandlers);

    void finishJLR();

    void gotoPageWithTitleAndURL(Activity activity, String url, String from);

    void gotoPageWithTitleAndURLAndEvent(Activity activity, String url, String source, String EventName);


    void openBing(Activity activity);


    void onActivityResult(Activity activity,WebView mWebView, int requestCode, int resultCode, Intent data);

    void loginJLR();
}
