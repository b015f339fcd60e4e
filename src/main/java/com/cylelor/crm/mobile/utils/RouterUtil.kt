/*
 * Centralizes screen navigation: route path constants are handed to ARouter postcards, and go()
 * turns a URL string into a navigation. go() first folds elapsed time into the calling
 * BaseActivity's Batch. It then branches on the URI scheme. Non-HTTP URIs whose scheme matches
 * SupportScheme.DAFANG are routed by their path, copying web-view query parameters as extras when
 * that path is the web-view route. http/https URLs always open the web-view route with fixed
 * display extras. gotoLogin and gotoXiaoC are separate entry points; gotoLogin depends on a
 * persisted privacy-consent flag.
 */
package com.cylelor.crm.mobile.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.extensions.queryParameter
import com.cylelor.crm.mobile.networks.SupportScheme
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.persistent.MyPreference

object RouterUtil {
    /**
     * ARouter路由
     */
    private fun build(path: String): Postcard{
        // Every navigation in this object goes through this wrapper, and callers chain extras onto
        // the returned Postcard before calling navigation().
        return ARouter.getInstance().build(path)
    }
    /**
     * Route paths are the keys ARouter matches against registered destinations; go() also accepts
     * them as the path part of a custom-scheme URI.
     */
    const val ROUTER_ACTIVITY_LOGIN = "/modules/login"
    fun gotoLogin(context: Context? = null){
        // A missing preference counts as false, so nothing happens until the "is_agreed_privacy"
        // flag has been stored as true.
        if(!MyPreference.getBoolean("is_agreed_privacy",false)) return
        build(ROUTER_ACTIVITY_LOGIN).navigation(context)
    }

    const val ROUTER_ACTIVITY_HOME = "/activity/home"
    const val ROUTER_ACTIVITY_USER_PROFILE = "/modules/user/profile"
    const val ROUTER_ACTIVITY_SPLASH = "/activity/splash"
    const val ROUTER_ACTIVITY_SAO_MA_KAI_HU = "/modules/kaihu/saoma"
    const val ROUTER_ACTIVITY_WORK_MODULES_MORE = "/modules/work/more"
    const val ROUTER_ACTIVITY_CUSTOMER_ADVISOR = "/modules/customer/interest"
    const val ROUTER_ACTIVITY_CUSTOMER_PALACE = "/modules/customer/twelveGrid"
    const val ROUTER_ACTIVITY_CUSTOMER_SEARCH = "/modules/customer/search"
    const val ROUTER_ACTIVITY_CUSTOMER_GROUP = "/modules/customer/group"
    /**
     * 信息
     */
    const val ROUTER_ACTIVITY_MESSAGE_INVEST_CHAT_GROUP = "/modules/message/interestList"
    const val ROUTER_ACTIVITY_MESSAGE_INVEST_CHAT_DETAIL = "/modules/message/interestChat"
    const val ROUTER_ACTIVITY_CHAT_GROUP = "/modules/chat/group"
    const val ROUTER_ACTIVITY_CHAT_DETAIL = "/modules/chat/detail"
    /**
     * 客户
     */
    const val ROUTER_ACTIVITY_CUSTOMER_TWO_FUSION = "/modules/customer/twofusion"
    const val ROUTER_ACTIVITY_CUSTOMER_KE_CHUANG_PLATE = "/modules/customer/kechuangplate"
    const val ROUTER_ACTIVITY_CUSTOMER_CASH_PORT = "/modules/customer/cash/port"
    const val ROUTER_ACTIVITY_CUSTOMER_SMALL_AMOUNT = "/modules/customer/smallamount"
    const val ROUTER_ACTIVITY_CUSTOMER_RAPID_SCREEN = "/modules/customer/rapidScreen"
    // 全部客户页面
    const val ROUTER_ACTIVITY_CUSTOMER = "/modules/customer/allCustomer"
    const val ROUTER_ACTIVITY_CUSTOMER_SERVICE = "/modules/customer/serverCustomer"

    /**
     *  网页
     */
    const val ROUTER_ACTIVITY_WEB_VIEW = "/features/activity/webview"
    const val ROUTER_ACTIVITY_PDF_VIEWER = "/modules/view/pdf"

    /**
     * 设置
     */
    const val ROUTER_ACTIVITY_SETTING = "/modules/cylelor/setting"
    const val ROUTER_ACTIVITY_ABOUT = "/modules/cylelor/about"
    const val ROUTER_ACTIVITY_AD = "/modules/cylelor/ad"
    const val ROUTER_ACTIVITY_EXPORT = "/modules/cylelor/export"
    const val ROUTER_ACTIVITY_NEW_VERSION = "/modules/cylelor/new/version"

    /**
     * 我的投资人
     */
    const val ROUTER_ACTIVITY_ITO = "/modules/mine/fzzzvc"
    const val ROUTER_ACTIVITY_ITO_INVESTOR = "/modules/ito/investor"

    /**
     * 直播间
     */
    const val ROUTER_ACTIVITY_TRAINING_COURSE = "/modules/work/fzvideoList"
    const val ROUTER_ACTIVITY_TRAINING_LIVE = "/modules/work/fzvideoDetail"

    const val ROUTER_ACTIVITY_IMAGE_REVIEW = "/modules/cylelor/image/review"
    
    /**
     * 自定义路由，现仅小c使用，只做跳转，不需要其他参数
     */
    private const val ROUTER_SCHEME_XIAOC = "xiaoc://"
    /** 跳转scheme(dafang://) */
    const val ROUTER_SCHEME_DF = "dafang://"
    /** 跳转host(dafang.com) */
    const val ROUTER_HOST = "dafang.com"
    fun gotoXiaoC(context: Context?){
        // A null context returns at once; the URI is ROUTER_SCHEME_XIAOC joined with ROUTER_HOST,
        // with no path or query.
        val ctx = context ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$ROUTER_SCHEME_XIAOC$ROUTER_HOST"))
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise startActivity throws.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // When no installed app handles the scheme, ActivityNotFoundException is caught and the
        // call does nothing.
        try {
            ctx.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }
    /**
     * Null or empty u does nothing. Any Context may be passed, but only a BaseActivity contributes
     * a batch. params is attached as "activity_params" on both branches, while webTitle is used
     * only for http/https URLs.
     */
    fun go(u: String?, activity: Context? = null, params: String? = null, webTitle: String? = null) {
        u?.let {
            if(it.isEmpty()) return
            var batch: Batch? = null
            activity?.let {
                if(activity is BaseActivity){
                    val thisBatch = activity.getBatch()
                    thisBatch?.let {
                        // keepTime accumulates the time since sceneReqTime, and sceneReqTime
                        // restarts at now, so repeated calls do not count the same span twice:
                        // with keepTime 5000 and sceneReqTime 2000 ms ago, keepTime becomes 7000.
                        // The same Batch object is later attached as "parentBatch".
                        it.keepTime = it.keepTime + System.currentTimeMillis() - it.sceneReqTime
                        it.sceneReqTime = System.currentTimeMillis()
                        batch = it
                    }
                }
            }
            // Uri.parse does not validate, so a string such as "abc" gives a null scheme and the
            // let block below is skipped without navigating.
            val uri = Uri.parse(it)
            // Scheme checks use the lowercased scheme, so an upper-case "HTTPS" still takes the
            // web branch. Non-HTTP schemes other than DAFANG fall through with no navigation.
            uri.scheme?.let { scheme ->
                if(scheme.lowercase() != SupportScheme.HTTP.text() && scheme.lowercase() != SupportScheme.HTTPS.text()){
                    // 非http协议跳转逻辑
                    if(scheme.lowercase() == SupportScheme.DAFANG.text()){
                        // The URI path itself becomes the ARouter route, and the host is not
                        // checked. A URI with a null path does nothing.
                        uri.path?.let { p ->
                            val buildPostcard = build(p)
                            // Only the web-view route reads query parameters. Each single-letter
                            // parameter that is present is copied under the extra key beside it;
                            // absent ones are not set.
                            if(p == ROUTER_ACTIVITY_WEB_VIEW){
                                uri.queryParameter("t")?.let { p ->
                                    // 设置webView标题
                                    buildPostcard.withString("navigation_title", p)
                                }
                                uri.queryParameter("n")?.let { p ->
                                    // 是否显示标题
                                    buildPostcard.withString("show_navigation", p)
                                }
                                uri.queryParameter("b")?.let { p ->
                                    // 是否显示返回键
                                    buildPostcard.withString("show_back", p)
                                }
                                uri.queryParameter("c")?.let { p ->
                                    // 设置状态栏颜色
                                    buildPostcard.withString("status_bar_color", p)
                                }
                                uri.queryParameter("d")?.let { p ->
                                    // 需要直接访问的url
                                    buildPostcard.withString("direct_url", p)
                                }
                                uri.queryParameter("m")?.let { p ->
                                    // 是否需要水印
                                    buildPostcard.withString("waterMark", p)
                                }
                            }
                            // These two extras are added for whatever route the path names, after
                            // any web-view extras.
                            params?.let { p -> buildPostcard.withString("activity_params", p) }
                            batch?.let { b-> buildPostcard.withSerializable("parentBatch",b) }
                            buildPostcard.navigation(activity)
                        }
                    }
                }else{
                    // http、https协议跳转逻辑
                    val buildPostcard = build(ROUTER_ACTIVITY_WEB_VIEW)
                        .withString("navigation_title", webTitle?:"") // 设置webView标题
                        .withString("show_navigation", "1") // 是否显示标题
                        .withString("show_back", "1") // 是否显示返回键
                        .withString("status_bar_color", "FFFFFF") // 设置状态栏颜色
                        .withString("direct_url", uri.toString())
                    // At this point the web-view postcard carries fixed display flags and the full
                    // URL re-serialized by Uri.toString(); a null webTitle becomes an empty title.
                    // params and batch are then added as in the custom-scheme branch.
                    params?.let { p -> buildPostcard.withString("activity_params", p) }
                    batch?.let { b -> buildPostcard.withSerializable("parentBatch",b) }
                    buildPostcard.navigation(activity)
                }
            }
        }
    }
}
