package com.cylelor.dafang.networks

import android.net.Uri
import com.cylelor.dafang.BuildConfig
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.string
import com.cylelor.dafang.utils.SystemUtil

/**
 * Rest Constants
 */
object RestConstants {

    private val HOST_DEV = "https://dev.crm.example"
    private val HOST_H5_DEV = "$HOST_DEV/webapp_v2/static/#"

    private val HOST_PREVIEW = "http://preview.crm.example"

    private val HOST_H5_PREVIEW = "$HOST_PREVIEW/webapp_v2/static/#"

    private val HOST_PROD = "https://crm.example"
    private val HOST_H5_PROD = "$HOST_PROD/webapp_v2/static/#"
    // 在线客服 IM
    private val IM_DEV = "http://dev.im.example"
    private val IM_PREVIEW = "http://dev.im.example"
    private val IM_PROD = "https://im.example"

    // IM 认证
    private val IM_INVEST_AUTH_DEV = "https://dev.invest.example"
    private val IM_INVEST_AUTH_PREVIEW = "http://invest.example"
    private val IM_INVEST_AUTH_PROD = "https://invest.example"

    // IM 会话
    private val IM_INVEST_SESSION_DEV = "https://dev.invest.example"
    private val IM_INVEST_SESSION_PREVIEW = "http://invest.example"
    private val IM_INVEST_SESSION_PROD = "https://invest.example"

    // IM push message
    private val IM_INVEST_MESSAGE_DEV = "https://dev.invest.example"
    private val IM_INVEST_MESSAGE_PREVIEW = "http://invest.example"
    private val IM_INVEST_MESSAGE_PROD = "https://invest.example"


    /**
     * Evaluated once when the object is first touched. Because it is a var, a later assignment
     * changes what the getter-backed endpoints and isHost see, but not the IM or XIAOC fields that
     * were concatenated at initialization.
     */
    var HOST = run {
        if (BuildConfig.FLAVOR == "DEV") {
            HOST_DEV
        } else if (BuildConfig.FLAVOR == "PREV") {
            HOST_PREVIEW
        } else {
            HOST_PROD
        }
    }
    // 在线客服 IM
    var IM_HOST = if (BuildConfig.FLAVOR == "DEV" || BuildConfig.FLAVOR == "PREV") {
        // The IM order, login, message and image endpoints below are plain initializers declared
        // after this field. They copy IM_HOST's value once, and reassigning IM_HOST afterwards
        // does not update them.
        IM_DEV
    } else {
        IM_PROD
    }
    /**
     * The three invest hosts each follow the same three-way flavor choice. Auth, session and
     * message endpoints below are built from the matching host, so the three can point at
     * different servers.
     */
    var IM_INVEST_AUTH_HOST = if (BuildConfig.FLAVOR == "DEV") {
        IM_INVEST_AUTH_DEV
    } else if (BuildConfig.FLAVOR == "PREV") {
        IM_INVEST_AUTH_PREVIEW
    } else {
        IM_INVEST_AUTH_PROD
    }
    var IM_INVEST_SESSION_HOST = if (BuildConfig.FLAVOR == "DEV") {
        IM_INVEST_SESSION_DEV
    } else if (BuildConfig.FLAVOR == "PREV") {
        IM_INVEST_SESSION_PREVIEW
    } else {
        IM_INVEST_SESSION_PROD
    }
    var IM_INVEST_MESSAGE_HOST = if (BuildConfig.FLAVOR == "DEV") {
        IM_INVEST_MESSAGE_DEV
    } else if (BuildConfig.FLAVOR == "PREV") {
        IM_INVEST_MESSAGE_PREVIEW
    } else {
        IM_INVEST_MESSAGE_PROD
    }
    /**
     * Chosen with the same flavor test as HOST. It is read by every H5 helper below, which reads
     * it at call time.
     */
    var H5HOST = run {
        if (BuildConfig.FLAVOR == "DEV") {
            HOST_H5_DEV
        } else if (BuildConfig.FLAVOR == "PREV") {
            HOST_H5_PREVIEW
        } else {
            HOST_H5_PROD
        }
    }

    // 在线客服
    // 订单列表 (已抢)
    var IM_ORDER_SNATCHED = IM_HOST + "/im/kefu/order/getSnatchedOrder"
    // 订单列表(未抢)
    var IM_ORDER_UNSNATCHE = IM_HOST + "/im/kefu/order/getUnsnatchOrder"
    // 抢订单
    var IM_ORDER_SNATCH = IM_HOST + "/im/kefu/order/snatchOrder"
    // 登陆
    var IM_LOGIN = IM_HOST + "/im/kefu/account/login"
    // 拉取消息
    var IM_MSG_POLL = IM_HOST + "/im/kefu/msg/poll"
    // 查询指定消息
    var IM_GET_CHAT_MESSAGE = IM_HOST + "/im/kefu/msg/getMsgsByLastId"
    // 发送消息
    var IM_SEND_MESSAGE = IM_HOST + "/im/kefu/msg/send"
    // 订单转组
    var IM_TRANSFER_GROUP = IM_HOST + "/im/kefu/order/transferGroup"
    // 订单评价
    var IM_ORDER_COMMENT = IM_HOST + "/im/kefu/comment/requestComment"
    // 订单分类
    var IM_ORDER_TYPE = IM_HOST + "/im/kefu/order/businessType"
    // 订单关闭
    var IM_ORDER_CLOSE = IM_HOST + "/im/kefu/order/closeOrder"
    // 图片下载
    var IM_IMAGE_HOST = IM_HOST + "/im/kefu/file/download/image/"

    // 小C
    val XIAOC = HOST + "/askw/dist/#main"
    // IM 在线客服
    // 认证
    var IM_INVEST_AUTH = IM_INVEST_AUTH_HOST + "/im/user/auth"
    // 消息推送
    var IM_INVEST_POLL = IM_INVEST_MESSAGE_HOST + "/im/message/polling"
    // 客服列表
    var IM_INVEST_SESSION_LIST = IM_INVEST_SESSION_HOST + "/im/session/active-list"
    // 获取会话消息
    var IM_INVEST_MESSAGE_LIST = IM_INVEST_MESSAGE_HOST + "/im/message/getList"
    // 发送消息
    var IM_INVEST_SEND_MESSAGE = IM_INVEST_MESSAGE_HOST + "/im/message/send"
    // 重命名
    var IM_INVEST_SESSION_RENAME = IM_INVEST_SESSION_HOST + "/im/session/remark"
    // 获取备注
    var IM_INVEST_SESSION_GET_REMARK = IM_INVEST_SESSION_HOST + "/im/session/getRemark"
    // 删除 会话 消息
    var IM_INVEST_DELETE = IM_INVEST_MESSAGE_HOST + "/im/message/delete"
    // 读消息
    var IM_INVEST_READ_MESSAGE = IM_INVEST_MESSAGE_HOST + "/im/message/update/new/count/zero"
    // 未读数
    var IM_INVEST_ALL_UNREAD = IM_INVEST_MESSAGE_HOST + "/im/message/get/new/count"

    /**
     * A fixed CDN address that does not depend on the flavor.
     */
    var LOGING_SECURITY = "https://cdn.example/cdn_resources/app/protocol.htm"

    /**
     * The getter rebuilds the address from HOST on every read and the setter discards any assigned
     * value, so the field is effectively read-only yet follows changes to HOST. The same pattern
     * holds for every endpoint down to ITO_APPOINT_QUERY.
     */
    var WORK
        get() = "$HOST/api/v2/auth/rule"
        set(_) {}

    var WORK_ADV
        get() = "$HOST/api/v2/auth/moduleadapter"
        set(_) {}

    var TABBAR
        get() = "$HOST/api/v2/auth/rule/tabbar"
        set(_) {}

    var LOGIN
        get() = "$HOST/api/v2/auth/login"
        set(_) {}

    var MODIFY_TELEPHONE
        get() = "$HOST/api/v2/profile/telmodify"
        set(_) {}

    var CUSTOMER_SEARCH
        get() = "$HOST/api/v2/customers"
        set(_) {}

    var CUSTOMER_CASH
        get() = "$HOST/api/v2/customers/getcustomerxjg"
        set(_) {}

    var CUSTOMER_CASH_AVG
        get() = "$HOST/api/v2/customers/getcustavg"
        set(_) {}

    var MINE_SALARY
        get() = "$HOST/api/v2/wallet/salary/salaryandopenaccountdata"
        set(_) {}

    var CUSTOMER_ROLE
        get() = "$HOST/api/v2/customers/group"
        set(_) {}

    var CALL
        get() = "$HOST/api/v2/call"
        set(_) {}

    var SPLASH_AD
        get() = "$HOST/api/v2/common/launch"
        set(_) {}

    var UPGRADE
        get() = "$HOST/api/v2/common/upgrade"
        set(_) {}

    var MESSAGE
        get() = "$HOST/api/v2/info"
        set(_) {}

    //批量上报
    var BATCH
        get() = "$HOST/api/v2/eventdata/batch"
        set(_) {}

    //获取个推token后绑定ID
    var GETUI_PUSH_BIND
        get() = "$HOST/api/v2/push/settings/bind"
        set(_) {}

    //设置已读状态
    var READ_MESSAGE
        get() = "$HOST/api/v2/info/readmsgtype"
        set(_) {}

    //设置页消息设置
    var QUERY_MESSAGE_SETTING
        get() = "$HOST/api/v2/push/settings/readpushsetting"
        set(_) {}

    //更新消息设置
    var UPGRADE_MESSAGE_SETTING
        get() = "$HOST/api/v2/push/settings/modifypushsetting"
        set(_) {}

    //首页未读消息数
    var UNREAD_MESSAGE_COUNT
        get() = "$HOST/api/v2/info/unreadmsgcount"
        set(_) {}

    //首页打新日历
    var HOME_TODAY_NEW_STOCK
        get() = "$HOST/api/v2/calendar/today"
        set(_) {}

    var HOME_POPUP_LAST
        get() = "$HOST/api/v2/popup/last"
        set(_) {}

    //客户筛选
    var CUSTOMER_FILTER
        get() = "$HOST/api/v2/customers/customerfilter"
        set(_) {}

    //客户信息采集
    var CUSTOMER_INFO_GATHER
        get() = "$HOST/api/v2/customers/custinfogather"
        set(_) {}

    //客户宫格列表展示
    var CUSTOMER_PALACE_LIST
        get() = "$HOST/api/v2/customers/twlvecustomerlist"
        set(_) {}

    //宫格权限点击列表
    var CUSTOMER_PALACE_CUSTOMER_PACKAGE
        get() = "$HOST/api/v2/customers/customerpkgtypelist"
        set(_) {}

    //宫格机会客户标签数
    var CUSTOMER_MUST_CHANCE_COUNT
        get() = "$HOST/api/v2/businesschance/mustchancecount"
        set(_) {}

    //宫格合作订阅客户标签数
    var CUSTOMER_EVENT_SUBSCRIB_NUM
        get() = "$HOST/api/v2/businesschance/eventsubscibenum"
        set(_) {}

    //服务跟踪标签名
    var CUSTOMER_SERVICE_PKG_TYPE
        get() = "$HOST/api/v2/customers/pkgtypeandname"
        set(_) {}

    //服务跟踪标签内容
    var CUSTOMER_SERVICE_PKG_CONTENT
        get() = "$HOST/api/v2/customers/pkgtypedcontent"
        set(_) {}

    //大方客户
    var CUSTOMER_FUNC
        get() = "$HOST/api/v2/customers/func"
        set(_) {}

    //小方客户
    var CUSTOMER_SMALL
        get() = "$HOST/api/v2/customers/small"
        set(_) {}

    //两融客户
    var CUSTOMER_TWO_FUSION
        get() = "$HOST/api/v2/customers/margin"
        set(_) {}

    //两融客户数
    var CUSTOMER_TWO_FUSION_COUNT
        get() = "$HOST/api/v2/customers/margin/count"
        set(_) {}

    var DAY_CALENDAR_NOTIFY
        get() = "$HOST/api/v2/calendar/daycalendarnotify"
        set(_) {}


    //快速查询详情界面查询的项
    var CUSTOMER_QUICK_QUERY_ITEM
        get() = "$HOST/api/v2/customers/quickqueryitem"
        set(_) {}

    //快速查询详情
    var CUSTOMER_QUICK_QUERY_DETAIL
        get() = "$HOST/api/v2/customers/quickquerydetail"
        set(_) {}

    //同赢客户列表
    var CUSTOMER_INVESTMENT_LIST
        get() = "$HOST/api/v2/investment/getinvestmentcustlist"
        set(_) {}

    //宫格同赢客户列表
    var CUSTOMER_INVESTMENT_COUNT
        get() = "$HOST/api/v2/investment/investmentcount"
        set(_) {}

    //积分信息
    var MINE_INTEGRAL_POINT
        get() = "$HOST/api/v2/points/info"
        set(_) {}

    //查询商品信息
    var SCAN_SPECIFIC_QRCODE
        get() = "$HOST/api/v2/points/mall/attribute"
        set(_) {}

    //列表
    var TRAINING_COURSE_LIST
        get() = "$HOST/api/v2/appoint/video/find"
        set(_) {}

    /**
     * This endpoint and TRAINING_LIVE_UPDATE share the appoint/video path with
     * TRAINING_COURSE_LIST and differ only in the last segment.
     */
    var TRAINING_LIVE_DETAIL
        get() = "$HOST/api/v2/appoint/video/get"
        set(_) {}

    var TRAINING_LIVE_UPDATE
        get() = "$HOST/api/v2/appoint/video/watch"
        set(_) {}

    //注册途径预约状态查询
    var ITO_REGIST_QUERY
        get() = "$HOST/api/v2/appoint/zzRegQuery"
        set(_) {}

    //见面途径预约状态查询
    var ITO_APPOINT_QUERY
        get() = "$HOST/api/v2/appoint/appointQuery"
        set(_) {}

    /*
   * Native
   * */
    fun nativeModuleURL(module: String): String {
        return "dafang://dafang.com" + module
    }

    /*
    * webModuleURL
    * @param direct 跳转路由
    * @param title 标题
    * @param color color代码
    * */
    fun webModuleURL(direct: String, title: String = "", color: String = "FFFFFF"): String {
        return "dafang://dafang.com" + "/features/activity/webview" + "?t=$title&c=$color&d=$direct"
    }

    /*
    * webModuleURL
    * @param direct 跳转路由
    * @param title 标题
    * @param color color代码
    * @param nav 导航栏参数
    * */
    fun webModuleURL(direct: String, title: String = "", color: String = "FFFFFF", nav: String = "1"): String {
        // Only reached when nav is passed explicitly as a fourth argument, as goJourney does with
        // "0". The n parameter sits between t and c in the query.
        return "dafang://dafang.com" + "/features/activity/webview" + "?t=$title&n=$nav&c=$color&d=$direct"
    }

    /*
    * web Event
    * */

    /*
    * 客户详情
    * */
    fun customerDetail(customerNo: String): String {
        // The customer number is substituted as a format argument into the url_h5_customer_detail
        // resource before H5HOST is prefixed. The title comes from the customer_detail resource.
        return webModuleURL(H5HOST + MyApp.instance.getString(R.string.url_h5_customer_detail, customerNo), MyApp.instance.string(R.string.customer_detail))
    }

    /*
    * 开户之旅
    * */
    fun goJourney(): String {
        // This is the one helper that passes all four arguments, selecting the nav overload with
        // an empty title, white colour and nav "0".
        return webModuleURL(H5HOST + MyApp.instance.getString(R.string.url_h5_journey), "", "FFFFFF", "0")
    }

    fun goJourneyExchange(): String {
        // With a single argument this resolves to the three-parameter overload, giving an empty
        // title and colour FFFFFF.
        return webModuleURL(H5HOST + MyApp.instance.getString(R.string.url_h5_journey_exchange))
    }

    /*
        * 营业部名片
        * */
    fun businessCard(title: String): String {
        // The caller's title is passed through unchanged as the t parameter.
        return webModuleURL(H5HOST + MyApp.instance.getString(R.string.url_h5_businesscard), title)
    }

    /*
         * MOT测评
         * */
    fun MOT(title: String): String {
        return webModuleURL(H5HOST + MyApp.instance.getString(R.string.url_h5_mot), title)
    }

    /*
        * 科创板文章列表
        * */
    fun keChuangArticles(): String {
        // The query string is appended after the resource route, with the keyword already
        // percent-encoded and type fixed at 4. It therefore sits inside the d value of the
        // wrapping link.
        return webModuleURL(H5HOST + MyApp.instance.getString(R.string.url_h5_articles) + "?keywords=%E7%A7%91%E5%88%9B%E6%9D%BF&type=4", MyApp.instance.string(R.string.marketing_material))
    }

    /*
        * 两融-融资融券
        * */
    fun twoFusionArticles(): String {
        // Same route and type as keChuangArticles, with only the encoded keyword differing.
        return webModuleURL(H5HOST + MyApp.instance.getString(R.string.url_h5_articles) + "?keywords=%E8%9E%8D%E8%B5%84%E8%9E%8D%E5%88%B8&type=4", MyApp.instance.string(R.string.marketing_material))
    }


    /*
        * 关于我们
        * */
    fun aboutApp(): String {
        // The current app version from SystemUtil.version() is a format argument of the route
        // resource, so the page receives it in its path or query.
        return webModuleURL(H5HOST + MyApp.instance.getString(R.string.url_h5_aboutapp, SystemUtil.version()), MyApp.instance.string(R.string.about_introduction))
    }

    /*
       * 版本更新信息
       * */
    fun updateHistory(): String {
        // The version is substituted in the same way as in aboutApp, but into the update-history
        // route with its own title resource.
        return webModuleURL(H5HOST + MyApp.instance.getString(R.string.url_h5_updatehistory, SystemUtil.version()), MyApp.instance.string(R.string.about_update_info))
    }

    /*
    * 拨打电话记录
    * */
    fun call(id: String): String {
        // The id is added as "?id=" plus the id after the resource route, without encoding. For
        // example, id "7" gives route + "?id=7" inside d.
        return webModuleURL(H5HOST + MyApp.instance.getString(R.string.url_h5_call) + "?id=" + id, MyApp.instance.string(R.string.make_call))
    }

    /*
    * 工作日历
    * */
    fun calendar(): String {
        // Unlike its neighbours, this title is a literal rather than a string resource.
        return webModuleURL(H5HOST + MyApp.instance.getString(R.string.url_h5_calendar), "工作日历")
    }

    /*
    * 公告
    * */
    fun notice(): String {
        // An empty title is passed explicitly, which is the same as the default.
        return webModuleURL(H5HOST + MyApp.instance.getString(R.string.url_h5_notice), "")
    }

    /**
     * Whether an address (or a page origin) is on HOST, with its scheme: only there do pages and
     * downloads get the user's token and device id, or the device location.
     */
    fun isHost(url: String?): Boolean {
        // HOST is parsed on every call, so the check follows any reassignment of HOST.
        val host = Uri.parse(HOST)
        // A null address returns false before any parsing.
        val uri = Uri.parse(url ?: return false)
        return host.scheme.equals(uri.scheme, true) && host.authority.equals(uri.authority, true)
    }

}
