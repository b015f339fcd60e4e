/*
 * Navigates inside the app by means of ARouter paths and URL strings. go() turns http and https
 * URLs into the web view page with fixed display extras. It opens dafang-scheme URLs by their URI
 * path, and for the web view path it maps short query keys to named extras. Both branches attach
 * an optional activity_params string and the calling BaseActivity's Batch as parentBatch, after
 * updating that batch's timing fields. Empty input, a missing scheme and any other scheme open
 * nothing, and gotoXiaoC hands a fixed URI to whichever external app claims it.
 */
package com.cylelor.dafang.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.queryParameter
import com.cylelor.dafang.networks.SupportScheme
import com.cylelor.dafang.networks.models.Batch
import java.io.Serializable

object RouterUtil {

    /**
     * 特殊用途页
     */
    const val ROUTER_ACTIVITY_SPLASH = "/activity/splash"
    const val ROUTER_ACTIVITY_HOME = "/activity/home"
    const val ROUTER_ACTIVITY_LOGIN = "/modules/login"

    /**
     * 模块首页
     */
    // 我的 ito 首页
    const val ROUTER_ACTIVITY_ITO = "/modules/mine/fzzzvc"
    // ito 详情页
    const val ROUTER_ACTIVITY_ITO_INVESTOR = "/modules/ito/investor"
    // 客户:所有客户
    const val ROUTER_ACTIVITY_CUSTOMER = "/modules/customer/allCustomer"
    // 消息:结缘消息列表
    const val ROUTER_ACTIVITY_MESSAGE_INVEST_CHAT_GROUP = "/modules/message/interestList"
    // 理财:客户群
    const val ROUTER_ACTIVITY_CUSTOMER_GROUP = "/modules/customer/group"
    // 工作: 所有跳转列表
    const val ROUTER_ACTIVITY_WORK_MODULES_MORE = "/modules/work/more"
    // 消息: 聊天管理
    const val ROUTER_ACTIVITY_CHAT_GROUP = "/modules/chat/group"
    // 消息: 聊天
    const val ROUTER_ACTIVITY_CHAT_DETAIL = "/modules/chat/detail"
    // 消息: 结缘消息详情
    const val ROUTER_ACTIVITY_MESSAGE_INVEST_CHAT_DETAIL = "/modules/message/interestChat"
    // 客户:结缘
    const val ROUTER_ACTIVITY_CUSTOMER_ADVISOR = "/modules/customer/interest"
    // 客户:十二宫格
    const val ROUTER_ACTIVITY_CUSTOMER_PALACE = "/modules/customer/twelveGrid"
    // 客户:增值服务
    const val ROUTER_ACTIVITY_CUSTOMER_SERVICE = "/modules/customer/serverCustomer"
    // 客户:科创板块
    const val ROUTER_ACTIVITY_CUSTOMER_KE_CHUANG_PLATE = "/modules/customer/kechuangplate"
    //客户:快速筛查
    const val ROUTER_ACTIVITY_CUSTOMER_RAPID_SCREEN = "/modules/customer/rapidScreen"
    //客户:双融联动
    const val ROUTER_ACTIVITY_CUSTOMER_TWO_FUSION = "/modules/customer/twofusion"
    //客户:新增资金流转接口
    const val ROUTER_ACTIVITY_CUSTOMER_CASH_PORT = "/modules/customer/cash/port"
    //客户:小额委托
    const val ROUTER_ACTIVITY_CUSTOMER_SMALL_AMOUNT = "/modules/customer/smallamount"
    // 客户:搜索
    const val ROUTER_ACTIVITY_CUSTOMER_SEARCH = "/modules/customer/search"
    // 业务：视频直播
    const val ROUTER_ACTIVITY_TRAINING_LIVE = "/modules/work/fzvideoDetail"
    // 业务：视频课程
    const val ROUTER_ACTIVITY_TRAINING_COURSE = "/modules/work/fzvideoList"
    // 个人资料
    const val ROUTER_ACTIVITY_USER_PROFILE = "/modules/user/profile"
    // 关于
    const val ROUTER_ACTIVITY_ABOUT = "/modules/cylelor/about"
    // 设置
    const val ROUTER_ACTIVITY_SETTING = "/modules/cylelor/setting"
    // 新版本
    const val ROUTER_ACTIVITY_NEW_VERSION = "/modules/cylelor/new/version"
    // 广告页
    const val ROUTER_ACTIVITY_AD = "/modules/cylelor/ad"
    // 图片查看
    const val ROUTER_ACTIVITY_IMAGE_REVIEW = "/modules/cylelor/image/review"
    // webView
    const val ROUTER_ACTIVITY_WEB_VIEW = "/features/activity/webview"
    // 导出图片
    const val ROUTER_ACTIVITY_EXPORT = "/modules/cylelor/export"
    // 扫码开户
    const val ROUTER_ACTIVITY_SAO_MA_KAI_HU = "/modules/kaihu/saoma"
    //pdf显示
    const val ROUTER_ACTIVITY_PDF_VIEWER = "/modules/view/pdf"

    const val ROUTER_HOST = "dafang.com"

    const val ROUTER_SCHEME_DF = "dafang://"

    private const val ROUTER_SCHEME_XIAOC = "xiaoc://"

    /**
     * build only prepares a Postcard, and no page opens until navigation() is called on it.
     */
    private fun build(path: String) : Postcard {
        return ARouter.getInstance().build(path)
    }

    fun gotoLogin(context: Context? = null) {
        build(ROUTER_ACTIVITY_LOGIN).navigation(context)
    }

    fun gotoXiaoC(context: Context?) {
        val ctx = context ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("${ROUTER_SCHEME_XIAOC}${ROUTER_HOST}"))
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // When no installed app handles the scheme, the exception is swallowed and nothing
        // happens.
        try {
            ctx.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * params is passed through untouched as the activity_params string extra in both branches.
     */
    fun go(url: String?, activity: Context? = null, params: String? = null) {
        if (url.isNullOrEmpty()) return
        var batch: Batch? = null
        // The batch timing is updated before the scheme is checked, so it changes even when no
        // navigation follows. Example: with sceneReqTime 1000, keepTime 500 and a current time of
        // 4000, keepTime becomes 3500 and sceneReqTime becomes 4000. The activity's own batch
        // object is changed and then attached.
        activity?.let {
            if (it is BaseActivity) {
                it.getBatch()?.let {oriBatch ->
                    oriBatch.keepTime += (System.currentTimeMillis() - oriBatch.sceneReqTime)
                    oriBatch.sceneReqTime = System.currentTimeMillis()
                    batch = oriBatch
                }
            }
        }
        val uri = Uri.parse(url)
        // The scheme is compared in lower case. A URL without a scheme, such as a bare
        // "/modules/login", returns here without navigating.
        when(uri.scheme?.toLowerCase() ?: return) {
            SupportScheme.HTTP.text(), SupportScheme.HTTPS.text() -> {
                // http and https links always open the web view with an empty title, the
                // navigation bar and back button shown as "1", and status bar color "FFFFFF" given
                // without a leading '#'.
                build(ROUTER_ACTIVITY_WEB_VIEW)
                        .withString("navigation_title", "")
                        .withString("show_navigation", "1")
                        .withString("show_back", "1")
                        .withString("status_bar_color", "FFFFFF")
                        .withString("direct_url", uri.toString()).also {post ->
                            params?.let {paramsMap ->
                                post.withString("activity_params", paramsMap)
                            }
                            // The cast to Serializable throws a ClassCastException if Batch does
                            // not implement it.
                            batch?.let {parentBatch ->
                                post.withSerializable("parentBatch", parentBatch as Serializable)
                            }
                        }.navigation(activity)
            }
            SupportScheme.DAFANG.text() -> {
                 val routerPath = uri.path ?: return
                build(routerPath).also { post ->
                    when (routerPath) {
                        // Only the web view route reads query keys. Example: "?t=News&d=..." sets
                        // navigation_title and direct_url. Missing keys leave their extras unset
                        // instead of taking the http branch's defaults, and waterMark can be set
                        // only here.
                        ROUTER_ACTIVITY_WEB_VIEW -> {
                            uri.queryParameter("t")?.let {
                                post.withString("navigation_title", it)
                            }
                            uri.queryParameter("n")?.let {
                                post.withString("show_navigation", it)
                            }
                            uri.queryParameter("b")?.let {
                                post.withString("show_back", it)
                            }
                            uri.queryParameter("c")?.let {
                                post.withString("status_bar_color", it)
                            }
                            uri.queryParameter("d")?.let {
                                post.withString("direct_url", it)
                            }
                            uri.queryParameter("m")?.let {
                                post.withString("waterMark", it)
                            }
                        }

                    }

                    // Routes other than the web view receive only these two extras, and any query
                    // string on them is ignored.
                    params?.let {paramsMap ->
                        post.withString("activity_params", paramsMap)
                    }
                    batch?.let {parentBatch ->
                        post.withSerializable("parentBatch", parentBatch as Serializable)
                    }

                }.navigation(activity)
            }
            else -> return
        }
    }
}
