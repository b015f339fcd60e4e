/*
 * Contract for starting trade login or phone-plus-trade login from an Intent and Context, checking
 * trade and phone login state, and reading the phone number, CRM auth value, WeiXin name and
 * account name.
 */
package com.cylelor.app.component.service.api;

import android.content.Context;
import android.content.Intent;

/**
 *
 * 各新一代APP 务必实现此接口 ,以依赖注入的方式  通过 routeApiKey注册到  ComponentManager中
 */

public interface TZYJLoginService {



    void startLoginTrade(Intent intent,Context context);

    void startLoginPhoneAndLoginTrade(Intent intent,Context context);

    boolean checkTrade();

    boolean checkPhone();

    String getPhoneNumber();

    String getCrmAuth();


    String getWeiXinName(Context context);

    String getAccountName();


}
