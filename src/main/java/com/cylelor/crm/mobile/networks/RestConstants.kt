package com.cylelor.crm.mobile.networks

import android.net.Uri
import com.cylelor.crm.mobile.MyApp
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.string
import com.cylelor.crm.mobile.utils.SystemUtil

object RestConstants {

    private const val HOST_DEV = "https://crm-dev.example"
    private const val HOST_PREVIEW = "http://crm-preview.example"
    private const val HOST_PROD = "https://crm.example"
    /**
     * This is evaluated once, at object initialization. Because it is a var it can be reassigned
     * at runtime, and every getter-based endpoint below picks up the new value on its next read.
     * The IM strings and XIAOC keep the host they were built with.
     */
    var HOST = if (CURRENT_SERVER_VERSION == ServerVersion.DEV) {
        HOST_DEV
    } else if (CURRENT_SERVER_VERSION == ServerVersion.PREV) {
        HOST_PREVIEW
    } else {
        HOST_PROD
    }

    private const val TEL_MOTIFY_HOST_DEV = "https://tel-dev.example"
    private const val TEL_MOTIFY_HOST_PROD = "https://tel.example"

    /**
     * Only DEV gets the dev telephone host, while PREV and every other value map to the production
     * one. MODIFY_TELEPHONE reads it on each access.
     */
    var TEL_MOTIFY_HOST: String = if (CURRENT_SERVER_VERSION == ServerVersion.DEV) {
        TEL_MOTIFY_HOST_DEV
    } else if (CURRENT_SERVER_VERSION == ServerVersion.PREV) {
        TEL_MOTIFY_HOST_PROD
    } else {
        TEL_MOTIFY_HOST_PROD
    }

    private const val IM_DEV = "http://im-dev.example"
    private const val IM_PREVIEW = "http://im-dev.example"
    private const val IM_PROD = "https://im.example"


    //投资IM
    private const val IM_INVEST_AUTH_DEV = "https://invest-dev.example"
    private const val IM_INVEST_AUTH_PREVIEW = "https://invest.example"
    private const val IM_INVEST_AUTH_PROD = "https://invest.example"

    private const val IM_INVEST_SESSION_DEV = "https://invest-dev.example"
    private const val IM_INVEST_SESSION_PREVIEW = "https://invest.example"
    private const val IM_INVEST_SESSION_PROD = "https://invest.example"

    private const val IM_INVEST_MESSAGE_DEV = "https://invest-dev.example"
    private const val IM_INVEST_MESSAGE_PREVIEW = "https://invest.example"
    private const val IM_INVEST_MESSAGE_PROD = "https://invest.example"

    //h5地址
    private const val H5HOST_DEV =
        "https://crm-dev.example/webapp_v2/static/#"
    private const val H5HOST_PREV =
        "http://crm-preview.example/webapp_v2/static/#"
    private const val H5HOST_PROD = "https://crm.example/webapp_v2/static/#"




    //隐私协议
    private const val PRIVACY_URL_DEBUG = "https://crm-dev.example/webapp_v2/static/privacy_agreement.html"
    private const val PRIVACY_URL_RELEASE = "https://crm.example/mcrm/static/privacy_agreement.html"
    /**
     * DEV and PREV both use the page on the dev host, and any other version gets the page under
     * /mcrm/static on the production host. This is a plain stored value, so reassigning HOST later
     * does not change it.
     */
    var PRIVACY_URL: String = if (CURRENT_SERVER_VERSION == ServerVersion.DEV || CURRENT_SERVER_VERSION == ServerVersion.PREV) PRIVACY_URL_DEBUG else PRIVACY_URL_RELEASE

    //注销账户协议
    private const val UNREGIST_URL_DEBUG = "https://crm-dev.example/webapp_v2/static/unregister_agreement.html"
    private const val UNREGIST_URL_RELEASE = "https://crm.example/mcrm/static/unregister_agreement.html"
    /**
     * This is chosen by the same two-way rule as PRIVACY_URL and is likewise fixed once set.
     */
    var UNREGIST_URL: String = if (CURRENT_SERVER_VERSION == ServerVersion.DEV || CURRENT_SERVER_VERSION == ServerVersion.PREV) UNREGIST_URL_DEBUG else UNREGIST_URL_RELEASE

    /**
     * Only the customer-service IM endpoint strings further down read this, and they read it once,
     * when the object initializes.
     */
    var IM_HOST: String = if (CURRENT_SERVER_VERSION == ServerVersion.DEV) {
        IM_DEV
    } else if (CURRENT_SERVER_VERSION == ServerVersion.PREV) {
        IM_PREVIEW
    } else {
        IM_PROD
    }

    /**
     * Auth, session and message calls each take their own host, so the three can be pointed at
     * different servers independently. In the shown constants, PREV and PROD share one address and
     * DEV has another.
     */
    var IM_INVEST_AUTH_HOST: String = if (CURRENT_SERVER_VERSION == ServerVersion.DEV) {
        IM_INVEST_AUTH_DEV
    } else if (CURRENT_SERVER_VERSION == ServerVersion.PREV) {
        IM_INVEST_AUTH_PREVIEW
    } else {
        IM_INVEST_AUTH_PROD
    }

    var IM_INVEST_SESSION_HOST: String = if (CURRENT_SERVER_VERSION == ServerVersion.DEV) {
        IM_INVEST_SESSION_DEV
    } else if (CURRENT_SERVER_VERSION == ServerVersion.PREV) {
        IM_INVEST_SESSION_PREVIEW
    } else {
        IM_INVEST_SESSION_PROD
    }

    var IM_INVEST_MESSAGE_HOST: String = if (CURRENT_SERVER_VERSION == ServerVersion.DEV) {
        IM_INVEST_MESSAGE_DEV
    } else if (CURRENT_SERVER_VERSION == ServerVersion.PREV) {
        IM_INVEST_MESSAGE_PREVIEW
    } else {
        IM_INVEST_MESSAGE_PROD
    }

    /**
     * This is the prefix for every H5 page built below. It ends in '#', so the resource paths
     * appended to it become part of the URL fragment.
     */
    var H5HOST: String = if (CURRENT_SERVER_VERSION == ServerVersion.DEV) {
        H5HOST_DEV
    } else if (CURRENT_SERVER_VERSION == ServerVersion.PREV) {
        H5HOST_PREV
    } else {
        H5HOST_PROD
    }

    // The following endpoints are always built from the current host; assigned values are ignored.
    var WORK: String
        get() = "$HOST/api/v2/auth/rule"
        set(_) {}
    var WORK_ADV: String
        get() = "$HOST/api/v2/auth/moduleadapter"
        set(_) {}
    var TABBAR: String
        get() = "$HOST/api/v2/auth/rule/tabbar"
        set(_) {}
    var LOGIN: String
        get() = "$HOST/api/v2/auth/login"
        set(_) {}
    /**
     * This is built from TEL_MOTIFY_HOST rather than HOST, so it follows reassignment of that host
     * instead.
     */
    var MODIFY_TELEPHONE: String
        get() = "$TEL_MOTIFY_HOST/dafang-web/userinfo/updateMyInfo"
        set(_) {}
    var CUSTOMER_SEARCH: String
        get() = "$HOST/api/v2/customers"
        set(_) {}
    var CUSTOMER_CASH: String
        get() = "$HOST/api/v2/customers/getcustomerxjg"
        set(_) {}
    var CUSTOMER_CASH_AVG: String
        get() = "$HOST/api/v2/customers/getcustavg"
        set(_) {}
    var MINE_SALARY: String
        get() = "$HOST/api/v2/wallet/salary/salaryandopenaccountdata"
        set(_) {}
    var CUSTOMER_ROLE: String
        get() = "$HOST/api/v2/customers/group"
        set(_) {}
    var CALL: String
        get() = "$HOST/api/v2/call"
        set(_) {}
    var SPLASH_AD: String
        get() = "$HOST/api/v2/common/launch"
        set(_) {}
    var UPGRADE: String
        get() = "$HOST/api/v2/common/upgrade"
        set(_) {}
    var MESSAGE: String
        get() = "$HOST/api/v2/info"
        set(_) {}
    var BATCH: String
        get() = "$HOST/api/v2/eventdata/batch"
        set(_) {}
    var GETUI_PUSH_BIND: String
        get() = "$HOST/api/v2/push/settings/bind"
        set(_) {}
    var READ_MESSAGE: String
        get() = "$HOST/api/v2/info/readmsgtype"
        set(_) {}
    var QUERY_MESSAGE_SETTING: String
        get() = "$HOST/api/v2/push/settings/readpushsetting"
        set(_) {}
    var UPGRADE_MESSAGE_SETTING: String
        get() = "$HOST/api/v2/push/settings/modifypushsetting"
        set(_) {}
    var UNREAD_MESSAGE_COUNT: String
        get() = "$HOST/api/v2/info/unreadmsgcount"
        set(_) {}
    var HOME_TODAY_NEW_STOCK: String
        get() = "$HOST/api/v2/calendar/today"
        set(_) {}
    var HOME_POPUP_LAST: String
        get() = "$HOST/api/v2/popup/last"
        set(_) {}
    var CUSTOMER_FILTER: String
        get() = "$HOST/api/v2/customers/customerfilter"
        set(_) {}
    var CUSTOMER_INFO_GATHER: String
        get() = "$HOST/api/v2/customers/custinfogather"
        set(_) {}
    var CUSTOMER_PALACE_LIST: String
        get() = "$HOST/api/v2/customers/twlvecustomerlist"
        set(_) {}
    var CUSTOMER_PALACE_CUSTOMER_PACKAGE: String
        get() = "$HOST/api/v2/customers/customerpkgtypelist"
        set(_) {}
    var CUSTOMER_MUST_CHANCE_COUNT: String
        get() = "$HOST/api/v2/businesschance/mustchancecount"
        set(_) {}
    var CUSTOMER_EVENT_SUBSCRIB_NUM: String
        get() = "$HOST/api/v2/businesschance/eventsubscibenum"
        set(_) {}
    var CUSTOMER_SERVICE_PKG_TYPE: String
        get() = "$HOST/api/v2/customers/pkgtypeandname"
        set(_) {}
    var CUSTOMER_SERVICE_PKG_CONTENT: String
        get() = "$HOST/api/v2/customers/pkgtypedcontent"
        set(_) {}
    var CUSTOMER_FUNC: String
        get() = "$HOST/api/v2/customers/func"
        set(_) {}
    var CUSTOMER_SMALL: String
        get() = "$HOST/api/v2/customers/small"
        set(_) {}
    var CUSTOMER_TWO_FUSION: String
        get() = "$HOST/api/v2/customers/margin"
        set(_) {}
    var CUSTOMER_TWO_FUSION_COUNT: String
        get() = "$HOST/api/v2/customers/margin/count"
        set(_) {}
    var DAY_CALENDAR_NOTIFY: String
        get() = "$HOST/api/v2/calendar/daycalendarnotify"
        set(_) {}
    var CUSTOMER_QUICK_QUERY_ITEM: String
        get() = "$HOST/api/v2/customers/quickqueryitem"
        set(_) {}
    var CUSTOMER_QUICK_QUERY_DETAIL: String
        get() = "$HOST/api/v2/customers/quickquerydetail"
        set(_) {}
    var CUSTOMER_INVESTMENT_LIST: String
        get() = "$HOST/api/v2/investment/getinvestmentcustlist"
        set(_) {}
    var CUSTOMER_INVESTMENT_COUNT: String
        get() = "$HOST/api/v2/investment/investmentcount"
        set(_) {}
    var MINE_INTEGRAL_POINT: String
        get() = "$HOST/api/v2/points/info"
        set(_) {}
    var SCAN_SPECIFIC_QRCODE: String
        get() = "$HOST/api/v2/points/mall/attribute"
        set(_) {}
    var TRAINING_COURSE_LIST: String
        get() = "$HOST/api/v2/appoint/video/find"
        set(_) {}
    var TRAINING_LIVE_DETAIL: String
        get() = "$HOST/api/v2/appoint/video/get"
        set(_) {}
    var TRAINING_LIVE_UPDATE: String
        get() = "$HOST/api/v2/appoint/video/watch"
        set(_) {}
    var ITO_REGIST_QUERY: String
        get() = "$HOST/api/v2/appoint/zzRegQuery"
        set(_) {}
    var ITO_APPOINT_QUERY: String
        get() = "$HOST/api/v2/appoint/appointQuery"
        set(_) {}

    //客服IM
    var IM_ORDER_SNATCHED = "${RestConstants.IM_HOST}/im/kefu/order/getSnatchedOrder"
    /**
     * These customer-service IM addresses are stored strings built once from IM_HOST, so
     * reassigning IM_HOST later leaves them unchanged. They must stay declared after IM_HOST,
     * because object properties initialize in declaration order.
     */
    var IM_ORDER_UNSNATCHE = "${RestConstants.IM_HOST}/im/kefu/order/getUnsnatchOrder"
    var IM_ORDER_SNATCH = "${RestConstants.IM_HOST}/im/kefu/order/snatchOrder"
    var IM_LOGIN = "${RestConstants.IM_HOST}/im/kefu/account/login"
    var IM_MSG_POLL = "${RestConstants.IM_HOST}/im/kefu/msg/poll"
    var IM_GET_CHAT_MESSAGE = "${RestConstants.IM_HOST}/im/kefu/msg/getMsgsByLastId"
    var IM_SEND_MESSAGE = "${RestConstants.IM_HOST}/im/kefu/msg/send"
    var IM_TRANSFER_GROUP = "${RestConstants.IM_HOST}/im/kefu/order/transferGroup"
    var IM_ORDER_COMMENT = "${RestConstants.IM_HOST}/im/kefu/comment/requestComment"
    var IM_ORDER_TYPE = "${RestConstants.IM_HOST}/im/kefu/order/businessType"
    var IM_ORDER_CLOSE = "${RestConstants.IM_HOST}/im/kefu/order/closeOrder"
    /**
     * Unlike the other IM addresses, this one ends in a slash, ready for a path segment to be
     * appended directly.
     */
    var IM_IMAGE_HOST = "${RestConstants.IM_HOST}/im/kefu/file/download/image/"

    /**
     * This is built from HOST at initialization and is read-only, so unlike the getter endpoints
     * it keeps the first host even if HOST is reassigned.
     */
    val XIAOC = "$HOST/founder-askw/dist/#main";

    //投资IM

    var IM_INVEST_AUTH = "${RestConstants.IM_INVEST_AUTH_HOST}/im/user/auth"
    /**
     * Polling, message list, send, delete and count calls go to the message host, while session
     * list and remark calls use the session host. Like the customer-service IM strings, all of
     * them are fixed at initialization.
     */
    var IM_INVEST_POLL = "${RestConstants.IM_INVEST_MESSAGE_HOST}/im/message/polling"
    var IM_INVEST_SESSION_LIST = "${RestConstants.IM_INVEST_SESSION_HOST}/im/session/active-list"
    var IM_INVEST_MESSAGE_LIST = "${RestConstants.IM_INVEST_MESSAGE_HOST}/im/message/getList"
    var IM_INVEST_SEND_MESSAGE = "${RestConstants.IM_INVEST_MESSAGE_HOST}/im/message/send"
    var IM_INVEST_SESSION_RENAME = "${RestConstants.IM_INVEST_SESSION_HOST}/im/session/remark"
    var IM_INVEST_SESSION_GET_REMARK = "${RestConstants.IM_INVEST_SESSION_HOST}/im/session/getRemark"
    var IM_INVEST_DELETE = "${RestConstants.IM_INVEST_MESSAGE_HOST}/im/message/delete"
    var IM_INVEST_READ_MESSAGE = "${RestConstants.IM_INVEST_MESSAGE_HOST}/im/message/update/new/count/zero"
    var IM_INVEST_ALL_UNREAD = "${RestConstants.IM_INVEST_MESSAGE_HOST}/im/message/get/new/count"
    /**
     * This address is fixed and does not depend on the server version.
     */
    var LOGING_SECURITY = "https://static-cdn.example/cdn_resources/dafang/protocol.htm"

    fun nativeModuleURL(module: String): String {
        return "dafang://dafang.com$module"
    }

    fun webModuleURL(direct: String, title: String = "", color: String = "FFFFFF"): String {
        return "dafang://dafang.com/features/activity/webview?t=$title&c=$color&d=$direct"
    }

    /**
     * A call reaches this overload only when it passes nav as a fourth argument. It adds n between
     * t and c.
     */
    fun webModuleURL(direct: String, title: String = "", color: String = "FFFFFF", nav: String = "1"): String {
        return "dafang://dafang.com/features/activity/webview?t=$title&n=$nav&c=$color&d=$direct"
    }

    /**
     * The customer number is formatted into the url_h5_customer_detail resource string through
     * getString with format arguments, then prefixed with H5HOST. The title also comes from a
     * resource.
     */
    fun customerDetail(customerNo: String): String {
        return webModuleURL(
            H5HOST + MyApp.instance.getString(R.string.url_h5_customer_detail, customerNo),
            MyApp.instance.string(R.string.customer_detail),
            "FFFFFF"
        )
    }

    /**
     * This is the only helper that passes nav "0", so it goes through the four-parameter overload.
     * Every other helper gets a link with no n parameter.
     */
    fun goJourney(): String {
        return webModuleURL(
            H5HOST + MyApp.instance.getString(R.string.url_h5_journey), "", "FFFFFF", "0"
        )
    }

    fun goJourneyExchange(): String {
        return webModuleURL(
            H5HOST + MyApp.instance.getString(R.string.url_h5_journey_exchange), "", "FFFFFF"
        )
    }

    fun businessCard(title: String): String {
        return webModuleURL(
            H5HOST + MyApp.instance.getString(R.string.url_h5_businesscard), title, "FFFFFF"
        )
    }

    fun MOT(title: String): String {
        return webModuleURL(
            H5HOST + MyApp.instance.getString(R.string.url_h5_mot), title, "FFFFFF"
        )
    }

    /**
     * The keywords query is written already percent-encoded and appended as-is after the articles
     * path. twoFusionArticles below differs only in that keyword.
     */
    fun keChuangArticles(): String {
        return webModuleURL(
            H5HOST + MyApp.instance.getString(R.string.url_h5_articles) + "?keywords=%E7%A7%91%E5%88%9B%E6%9D%BF&type=4",
            MyApp.instance.string(R.string.marketing_material),
            "FFFFFF"
        )
    }

    fun twoFusionArticles(): String {
        return webModuleURL(
            H5HOST + MyApp.instance.getString(R.string.url_h5_articles) + "?keywords=%E8%9E%8D%E8%B5%84%E8%9E%8D%E5%88%B8&type=4",
            MyApp.instance.string(R.string.marketing_material),
            "FFFFFF"
        )
    }

    /**
     * SystemUtil.version() is formatted into the resource path, so the requested page carries the
     * running app's version. updateHistory below builds its path the same way.
     */
    fun aboutApp(): String {
        return webModuleURL(
            H5HOST + MyApp.instance.getString(R.string.url_h5_aboutapp, SystemUtil.version()),
            MyApp.instance.string(R.string.about_introduction),
            "FFFFFF"
        )
    }

    fun updateHistory(): String {
        return webModuleURL(
            H5HOST + MyApp.instance.getString(R.string.url_h5_updatehistory, SystemUtil.version()),
            MyApp.instance.string(R.string.about_update_info),
            "FFFFFF"
        )
    }

    /**
     * id is appended as a query parameter, exactly as given, after the resource path.
     */
    fun call(id: String): String {
        return webModuleURL(
            H5HOST + MyApp.instance.getString(R.string.url_h5_call) + "?id=$id",
            MyApp.instance.string(R.string.make_call),
            "FFFFFF"
        )
    }

    /**
     * Unlike the other helpers, this one uses a literal string as the title rather than a
     * resource.
     */
    fun calendar(): String {
        return webModuleURL(
            H5HOST + MyApp.instance.getString(R.string.url_h5_calendar),
            "工作日历",
            "FFFFFF"
        )
    }

    /**
     * This passes an empty title, so the link carries t= with no value.
     */
    fun notice(): String {
        return webModuleURL(
            H5HOST + MyApp.instance.getString(R.string.url_h5_notice), "", "FFFFFF"
        )
    }

    /**
     * Whether an address (or a page origin) is on HOST, with its scheme: only there do pages and
     * downloads get the user's token and device id, or the device location.
     */
    fun isHost(url: String?): Boolean {
        // HOST is parsed on each call, so a reassigned HOST is honoured.
        val host = Uri.parse(HOST)
        val uri = Uri.parse(url ?: return false)
        return host.scheme.equals(uri.scheme, true) && host.authority.equals(uri.authority, true)
    }

}
