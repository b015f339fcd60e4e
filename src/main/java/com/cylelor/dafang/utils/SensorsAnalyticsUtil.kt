/*
 * Wraps the Sensors Data analytics SDK in one process-wide singleton. initSensorsAnalytics starts
 * the SDK, registers fixed super properties and a live dynamic-property object, and identifies the
 * device; the track helpers then turn event properties into JSON. The page, module and element
 * helpers copy the fields of the nested Page, Module and Element holders into the caller's map
 * before sending. Page views are linked in two steps: pageBrowseTrack parks the current page in
 * TEMP_*, updateLastPage promotes it to PROPERTY_LAST_PAGE*, and the next browse event reports
 * that as its last page. matchActivityIdAndChannelId feeds URL query parameters into the same
 * dynamic properties that every later event carries.
 */
package com.cylelor.dafang.utils

import android.content.Context
import android.text.TextUtils

import com.cylelor.dafang.MyApp
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.utilities.platform.PlatformUtils
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties

import java.net.URLDecoder

import org.json.JSONException
import org.json.JSONObject

object SensorsAnalyticsUtil {
    private const val SA_SERVER_URL_DEV = "https://analytics-dev.example/sa?project=default"
    private const val SA_SERVER_URL_PRO =
        "https://analytics.example/sa?project=production "
    const val PROPERTY_ALL_ACCOUNT_TYPE = "all_account_type"
    const val PROPERTY_ALL_ACTIVITY_ID = "all_activity_id"
    const val PROPERTY_ALL_APP_NAME = "all_app_name"
    const val PROPERTY_ALL_CHANNEL_ID = "all_channel_id"
    const val PROPERTY_ALL_CUR_PHONE = "all_cur_phone"
    const val PROPERTY_ALL_DOWNLOAD_CHANNEL = "all_download_channel"
    const val PROPERTY_ALL_IS_FUND_ACCOUNT_LOGIN = "all_is_fund_account_login"
    const val PROPERTY_ALL_PLATFORM_TYPE = "all_platform_type"
    const val PROPERTY_SPM = "SPM"
    /**
     * Previous page reported as last_page by browse events; set by setGlobalLastPage or by
     * updateLastPage copying TEMP_LAST_PAGE.
     */
    var PROPERTY_LAST_PAGE: String = ""
    /**
     * updateLastPage does not change this URL, so it keeps whatever setGlobalLastPage last stored.
     */
    var PROPERTY_LAST_PAGE_URL: String? = ""
    var PROPERTY_LAST_PAGE_NAME: String? = ""
    /**
     * Holds the page of the latest screen-level browse event until updateLastPage promotes it;
     * reset to empty after each promotion.
     */
    var TEMP_LAST_PAGE: String = ""
    var TEMP_LAST_PAGE_NAME: String = ""
    var WEB_LAST_PAGE: String = ""
    var WEB_LAST_PAGE_URL: String = ""
    var WEB_LAST_PAGE_NAME: String = ""
    /**
     * A single JSONObject handed to the SDK callback by reference, so each put into it changes the
     * properties of every event tracked afterwards without registering again.
     */
    private val dynamicSuperProperties = JSONObject()
    /**
     * Marker for URL query keys that should become common properties; the text after it becomes
     * the property key.
     */
    private const val DynamicPrefix = "_cmn_"
    fun initSensorsAnalytics(context: Context, isDebug: Boolean) {
        // Reads the collection server address from the application's manifest meta-data entry.
        var saServerUrl = PlatformUtils.getMetaData(context, "SENSORS_SERVER_ADDRESS")
        //设置SensorsData
        val configOptions = SAConfigOptions(saServerUrl).
        setAutoTrackEventType(15)
            .enableJavaScriptBridge(false).
            enableTrackPush(true).
            enableLog(isDebug).
            enableVisualizedAutoTrack(true).
            enableVisualizedProperties(true)
        // Must run before the sharedInstance() calls below, which act on the instance started
        // here.
        SensorsDataAPI.startWithConfigOptions(context, configOptions) //神策
        try {
            // Static super properties are fixed at startup and attached to every event.
            // MyApp.getInstance() must be non-null here, since a !! failure is not a JSONException
            // and escapes this catch.
            val superProperties = JSONObject()
            superProperties.put(
                PROPERTY_ALL_APP_NAME,
                "大方"
            )
            superProperties.put(
                PROPERTY_ALL_PLATFORM_TYPE,
                "Android"
            )
            superProperties.put(
                PROPERTY_ALL_DOWNLOAD_CHANNEL,
                ChannelInfo.getChannel(MyApp.getInstance()!!)
            )
            SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        try {
            // 公共属性 初始化
            dynamicSuperProperties.put(
                PROPERTY_ALL_CUR_PHONE,
                MyPreference.lastUser?.tel ?: ""
            )
            dynamicSuperProperties.put(PROPERTY_ALL_ACCOUNT_TYPE, "")
            dynamicSuperProperties.put(PROPERTY_ALL_IS_FUND_ACCOUNT_LOGIN, false)
            dynamicSuperProperties.put(PROPERTY_ALL_CHANNEL_ID, "")
            dynamicSuperProperties.put(PROPERTY_ALL_ACTIVITY_ID, "")
            dynamicSuperProperties.put(PROPERTY_SPM, "")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // 注册动态公共属性
        SensorsDataAPI.sharedInstance()
            .registerDynamicSuperProperties(object : SensorsDataDynamicSuperProperties {
                // Returns the live field itself, so the SDK reads whatever values it holds at the
                // moment of each event.
                override fun getDynamicSuperProperties(): JSONObject {
                    return dynamicSuperProperties
                }
            })
        // ID-Mapping
        SensorsDataAPI.sharedInstance().identify(PlatformUtils.getDeviceId(context))
    }

    /**
     * Adds or replaces one dynamic property. With Android's JSONObject a null value removes the
     * key, and a NaN or infinite number raises JSONException, which is only printed.
     */
    fun setCommonProperty(key: String, value: Any?) {
        try {
            dynamicSuperProperties.put(key, value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun track(eventName: String, properties: JSONObject) {
        SensorsDataAPI.sharedInstance().track(eventName, properties)
    }

    /**
     * Copies the map into a JSONObject one entry at a time, so a rejected value drops only that
     * key; null values end up absent because JSONObject.put removes them.
     */
    fun track(eventName: String, properties: Map<String, Any?>) {
        val jsonObject = JSONObject()
        for ((key, value) in properties) {
            try {
                jsonObject.put(key, value)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        SensorsDataAPI.sharedInstance().track(eventName, jsonObject)
    }

    fun trackAppInstall() {
        try {
            // Any failure, including a missing app instance, is printed and the install event is
            // then not sent.
            val jsonObject = JSONObject()
            jsonObject.put(
                "DownloadChannel",
                ChannelInfo.getChannel(MyApp.getInstance()!!)
            )
            SensorsDataAPI.sharedInstance().trackAppInstall(jsonObject)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun login(id: String?) {
        SensorsDataAPI.sharedInstance().login(id)
    }

    fun logout() {
        SensorsDataAPI.sharedInstance().logout()
    }

    /**
     * 设置全局 LastPage
     *
     * @param lastPage
     */
    fun setGlobalLastPage(
        lastPage: String?,
        lastPageName: String?,
        lastPageUrl: String?
    ) {
        // A null argument keeps the current value, so callers can update a single field alone.
        if (lastPage != null) {
            PROPERTY_LAST_PAGE = lastPage
        }
        if (lastPageName != null) {
            PROPERTY_LAST_PAGE_NAME = lastPageName
        }
        if (lastPageUrl != null) {
            PROPERTY_LAST_PAGE_URL = lastPageUrl
        }
    }

    /**
     * 页面浏览
     *
     * @param eventName
     * @param module
     * @param page
     * @param customizeProperties
     */
    fun pageBrowseTrack(
        eventName: String,
        module: Module,
        page: Page,
        customizeProperties: MutableMap<String, Any?>
    ) {
        // Writes into the caller's map, overwriting any same-named keys, so the caller's map holds
        // the standard fields after the call.
        customizeProperties.put(
            "primary_module",
            module.primary_module
        )
        customizeProperties.put(
            "secondary_module",
            module.secondary_module
        )
        customizeProperties.put(
            "three_level_module",
            module.three_level_module
        )
        customizeProperties.put("page_key", page.page_key)
        customizeProperties.put("page_name", page.page_name)
        // Reports the previously promoted page; it is read before TEMP is overwritten below.
        customizeProperties.put("last_page", PROPERTY_LAST_PAGE)
        customizeProperties.put("last_page_url", PROPERTY_LAST_PAGE_URL)
        customizeProperties.put("last_page_name", PROPERTY_LAST_PAGE_NAME)
        track(eventName, customizeProperties)
        // The current page waits in TEMP until updateLastPage runs. Example: browse A,
        // updateLastPage, then browse B sends last_page A.
        TEMP_LAST_PAGE = page.page_key
        TEMP_LAST_PAGE_NAME = page.page_name
    }


    fun pageBrowseTrack(
        eventName: String,
        module: Module,
        page: Page,
        customizeProperties: MutableMap<String, Any?>, isActivityOrFragment: Boolean
    ) {
        customizeProperties.put(
            "primary_module",
            module.primary_module
        )
        customizeProperties.put(
            "secondary_module",
            module.secondary_module
        )
        customizeProperties.put(
            "three_level_module",
            module.three_level_module
        )
        customizeProperties.put("page_key", page.page_key)
        customizeProperties.put("page_name", page.page_name)
        // Screen-level views use and update the global last-page chain; other views send the
        // last-page fields stored on the Page, which default to empty strings, and leave TEMP
        // untouched.
        if (isActivityOrFragment) {
            customizeProperties.put("last_page", PROPERTY_LAST_PAGE)
            customizeProperties.put("last_page_url", PROPERTY_LAST_PAGE_URL)
            customizeProperties.put("last_page_name", PROPERTY_LAST_PAGE_NAME)
            TEMP_LAST_PAGE = page.page_key
            TEMP_LAST_PAGE_NAME = page.page_name
        } else {
            customizeProperties.put("last_page", page.last_page)
            customizeProperties.put("last_page_name", page.last_page_name)
            customizeProperties.put("last_page_url", page.last_page_url)
        }
        track(eventName, customizeProperties)
    }


    /**
     * Reports the global last page but never writes TEMP, so showing a dialog does not make it the
     * last page of the next screen.
     */
    fun pageBrowseTrackForDialog(
        eventName: String,
        module: Module,
        page: Page,
        customizeProperties: MutableMap<String, Any?>
    ) {
        customizeProperties.put(
            "primary_module",
            module.primary_module
        )
        customizeProperties.put(
            "secondary_module",
            module.secondary_module
        )
        customizeProperties.put(
            "three_level_module",
            module.three_level_module
        )
        customizeProperties.put("page_key", page.page_key)
        customizeProperties.put("page_name", page.page_name)
        customizeProperties.put("last_page", PROPERTY_LAST_PAGE)
        customizeProperties.put("last_page_name", PROPERTY_LAST_PAGE_NAME)
        customizeProperties.put("last_page_url", PROPERTY_LAST_PAGE_URL)
        track(eventName, customizeProperties)
    }

    /**
     * Promotes the latest browsed page to the last page and clears TEMP; calling it twice without
     * a browse in between sets the last page to empty. The URL is left as it was.
     */
    fun updateLastPage() {
        PROPERTY_LAST_PAGE = TEMP_LAST_PAGE
        PROPERTY_LAST_PAGE_NAME = TEMP_LAST_PAGE_NAME
        TEMP_LAST_PAGE = ""
        TEMP_LAST_PAGE_NAME = ""
    }

    /**
     * 页面停留
     *
     * @param eventName
     * @param module
     * @param page
     * @param duration_time
     * @param customizeProperties
     */
    fun pageStayDurationTrack(
        eventName: String,
        module: Module,
        page: Page,
        duration_time: Long?,
        customizeProperties: MutableMap<String, Any?>
    ) {
        customizeProperties.put(
            "primary_module",
            module.primary_module
        )
        customizeProperties.put(
            "secondary_module",
            module.secondary_module
        )
        customizeProperties.put(
            "three_level_module",
            module.three_level_module
        )
        customizeProperties.put("page_key", page.page_key)
        customizeProperties.put("page_name", page.page_name)
        // Milliseconds become seconds as a float, e.g. 2500 becomes 2.5; a null duration leaves
        // the key out unless the caller's map already has it.
        if (duration_time != null) {
            customizeProperties.put("duration_time", duration_time.toFloat() / 1000)
        }
        track(eventName, customizeProperties)
    }

    /**
     * 　模块按钮点击
     *
     * @param eventName
     * @param module
     * @param page
     * @param element
     * @param customizeProperties
     */
    fun elementClickTrack(
        eventName: String,
        module: Module,
        page: Page,
        element: Element,
        customizeProperties: MutableMap<String, Any?>
    ) {
        customizeProperties.put(
            "primary_module",
            module.primary_module
        )
        customizeProperties.put(
            "secondary_module",
            module.secondary_module
        )
        customizeProperties.put(
            "three_level_module",
            module.three_level_module
        )
        customizeProperties.put("page_key", page.page_key)
        customizeProperties.put("page_name", page.page_name)
        // button_name is sent even when empty, since Element defaults it to an empty string.
        customizeProperties.put("element_key", element.element_key)
        customizeProperties.put("element_name", element.element_name)
        customizeProperties.put("button_name", element.button_name)
        track(eventName, customizeProperties)
    }

    /**
     * 　模块曝光
     *
     * @param eventName
     * @param module
     * @param page
     * @param element
     * @param length_elementView
     * @param customizeProperties
     */
    fun elementExposureTrack(
        eventName: String,
        module: Module,
        page: Page,
        element: Element,
        length_elementView: Long?,
        customizeProperties: MutableMap<String, Any?>
    ) {
        customizeProperties.put(
            "primary_module",
            module.primary_module
        )
        customizeProperties.put(
            "secondary_module",
            module.secondary_module
        )
        customizeProperties.put(
            "three_level_module",
            module.three_level_module
        )
        customizeProperties.put("page_key", page.page_key)
        customizeProperties.put("page_name", page.page_name)
        customizeProperties.put("element_key", element.element_key)
        customizeProperties.put("element_name", element.element_name)
        // The exposure length is sent as given, without the millisecond-to-second conversion used
        // for stay duration; null leaves it out.
        if (length_elementView != null) {
            customizeProperties.put("length_elementView", length_elementView)
        }
        track(eventName, customizeProperties)
    }

    /**
     * Page identity plus optional last-page fields, which default to empty and are read only by
     * the non-screen branch of pageBrowseTrack.
     */
    class Page(var page_key: String, var page_name: String) {
        var last_page: String = ""
        var last_page_name: String = ""
        var last_page_url: String = ""

        /**
         * Each secondary constructor chains to the shorter one, so last-page fields not passed
         * stay empty.
         */
        constructor(page_key: String, page_name: String, last_page: String) : this(
            page_key,
            page_name
        ) {
            this.last_page = last_page
        }

        constructor(
            page_key: String, page_name: String,
            last_page: String, last_page_name: String, last_page_url: String
        ) : this(page_key, page_name, last_page) {
            this.last_page_name = last_page_name
            this.last_page_url = last_page_url
        }
    }

    /**
     * Three-level module path that every page and element event copies into its properties.
     */
    class Module(
        var primary_module: String,
        var secondary_module: String,
        var three_level_module: String
    )

    /**
     * Element identity; button_name defaults to empty and is sent only by click events.
     */
    class Element(var element_key: String, var element_name: String) {
        var button_name: String = ""

        constructor(
            element_key: String,
            element_name: String,
            button_name: String
        ) : this(element_key, element_name) {
            this.button_name = button_name
        }
    }

    fun trackAppOpenNotification(categoryName: String?, messageId: String?, clientId: String?) {
        try {
            val properties = JSONObject()
            // Only the message id is sent with the push click event; JSONObject leaves it out when
            // it is null.
            properties.put("message_id", messageId)
            SensorsDataAPI.sharedInstance().track("\$AppPushClick", properties)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    //提取URL中的公共属性
    fun matchActivityIdAndChannelId(url: String) {
        // Exits early when no key can carry the prefix; the check covers the whole URL, so a match
        // anywhere still parses every parameter.
        if (!TextUtils.isEmpty(url) && url.contains(DynamicPrefix)) {
            try {
                // Splitting on both ? and & makes the part before ? a segment too; without an '='
                // it is skipped below.
                val split = url.split(Regex("\\?|&")).toTypedArray()
                for (i in split) {
                    // A limit of 2 keeps any further '=' signs inside the value.
                    val split1 = i.split("=", limit = 2).toTypedArray()
                    if (split1.size > 1) {
                        // Decoding turns '+' into a space and throws on a malformed % escape; the
                        // catch then stops at that parameter, keeping the properties already set.
                        val key = URLDecoder.decode(split1[0], "utf-8")
                        val value = URLDecoder.decode(split1[1], "utf-8")
                        if (key.contains(DynamicPrefix)) {
                            val i = key.indexOf(DynamicPrefix)
                            // Example: ?_cmn_all_channel_id=42 gives key all_channel_id and value
                            // 42, replacing the default seeded in initSensorsAnalytics; x_cmn_a=1
                            // gives key a.
                            val realKey = key.substring(i + DynamicPrefix.length)
                            setCommonProperty(realKey, value)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
