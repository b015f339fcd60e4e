/*
 * Persists app settings and per-user navigation data in one private SharedPreferences file, and
 * keeps the logged-in RespLogin in memory. setUser is the entry point after login: it may update
 * the H5 host, stores the user info as lastUser, fixes the request headers and starts push.
 * Favourites, the full module list, recents and search history are stored as JSON under keys
 * ending in "_" plus the userId. Their methods therefore do nothing, or return false, null or an
 * empty Navigation, while no user with info is set. Recents are filtered against the stored full
 * module list, so saveNavigation must have stored it for them to contain anything.
 */
package com.cylelor.dafang.persistent

import android.content.Context
import android.content.SharedPreferences

import com.cylelor.dafang.MyApp
import com.cylelor.dafang.events.RecentChangedEvent
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.Navigation
import com.cylelor.dafang.networks.models.StatsModule
import com.cylelor.dafang.networks.models.UserInfo
import com.cylelor.dafang.networks.responses.RespLogin
import com.cylelor.dafang.push.MyGeTuiIntentService
import com.cylelor.dafang.push.MyGeTuiPushService
import com.cylelor.dafang.utils.SystemUtil
import com.igexin.sdk.PushManager
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.slothrestme.SlothClient
import com.calnonex.slothrestme.SlothGson

object MyPreference {

    private val sharedPreferences: SharedPreferences =
        MyApp.instance.getSharedPreferences(MyApp.instance.packageName + "_preferences", Context.MODE_PRIVATE)

    /**
     * Held only in memory; of the login data, only the info part survives a restart, through
     * lastUser.
     */
    private var userInfo: RespLogin? = null

    var showPermissionDialog: Boolean
        get() {
            // Reads true while the key is absent, so the dialog shows on a fresh install.
            return sharedPreferences.getBoolean(PERMISSION_DIALOG, true)
        }
        set(older) {
            // Once set, the dialog is never shown again
            putBoolean(PERMISSION_DIALOG, false)
        }

    /**
     * Reads return the empty string when nothing has been stored.
     */
    var adUrl: String
        get() = sharedPreferences.getString(DATA_AD_URL, "")!!
        set(redrectUrl) = putString(DATA_AD_URL, redrectUrl)

    var zzEnv: String
        get() = sharedPreferences.getString(DATA_ZZ_ENV, "")!!
        set(redrectUrl) = putString(DATA_ZZ_ENV, redrectUrl)

    /**
     * These three redirect values live only in memory and are lost when the process ends.
     */
    var redrectUrl: String? = null

    var redirectParams: String? = null

    var redirectType: String? = null

    /**
     * The flag is stored per version name and defaults to 1 when absent. For version codes of 5000
     * or below it is always read. Above 5000, only codes 5400, 6000, 6200 and 6300 read it, and
     * any other code yields 0 whatever is stored; for example, code 6100 gives 0. The setter
     * writes under the current version name whatever the code.
     */
    var isNewVersion: Int
        get() {
            return if (SystemUtil.versionCode() > 5000) {
                when (SystemUtil.versionCode()) {
                    5400L -> {
                        sharedPreferences.getInt(DATA_VERSION + "_" + SystemUtil.version(), 1)
                    }
                    6000L -> {
                        sharedPreferences.getInt(DATA_VERSION + "_" + SystemUtil.version(), 1)
                    }
                    6200L -> {
                        sharedPreferences.getInt(DATA_VERSION + "_" + SystemUtil.version(), 1)
                    }
                    6300L -> {
                        sharedPreferences.getInt(DATA_VERSION + "_" + SystemUtil.version(), 1)
                    }
                    else -> 0
                }
            } else {
                sharedPreferences.getInt(DATA_VERSION + "_" + SystemUtil.version(), 1)
            }
        }
        set(older) = putInt(DATA_VERSION + "_" + SystemUtil.version(), older)

    fun getUser(): RespLogin? {
        return userInfo
    }

    /**
     * Setting a non-null user rewrites lastUser and re-runs push initialisation on every call.
     * Passing null only clears the token header and leaves lastUser and the idfv header in place.
     */
    fun setUser(value: RespLogin?) {
        userInfo = value
        if (value != null) {
            value.info?.apply {
                val h5Host = staticAccelerateUrl.orEmpty()
                // An empty or missing staticAccelerateUrl keeps the current H5HOST rather than
                // blanking it.
                if (h5Host.isNotEmpty()) {
                    RestConstants.H5HOST = h5Host
                }
            }
            lastUser = value.info
            SlothClient.fixHeader(
                "idfv",
                SystemUtil.idfv()
            )
            SlothClient.fixHeader("token", value.token)
            initPush()
        } else {
            SlothClient.fixHeader("token", null)
        }
    }

    /**
     * Parsed again from preferences on every read, so changes to the returned object are not saved
     * unless it is passed to setFavouritesModules. With no user, or nothing parsed, this is an
     * empty Navigation.
     */
    val favouritesModules: Navigation
        get() {
            var favourites: Navigation? = null
            getUser()?.info?.apply {
                favourites = SlothGson.fromJson(
                    get(DATA_FAVORITE_MODULES + "_" + this.userId),
                    Navigation::class.java
                )
            }
            return favourites ?: Navigation()
        }

    /**
     * Marks every item as a favourite before storing. commit writes synchronously and returns
     * whether the write succeeded; false is returned when no user info is set.
     */
    fun setFavouritesModules(nav: Navigation): Boolean {
        getUser()?.info?.apply {
            nav.items.forEach {
                it.fav = true
            }
            val favouritesStr = SlothGson.toJson(nav)
            sharedPreferences.edit()
                .putString(DATA_FAVORITE_MODULES + "_" + this.userId, favouritesStr).apply {
                    return commit()
                }
        }
        return false
    }

    /**
     * Rebuilds the favourites from a fresh module list supplied by the API, then stores that list
     * as the full module list.
     */
    fun saveNavigation(nav: Navigation): Boolean {
        getUser()?.info?.apply {
            val new = Navigation()
            // An empty nav leaves new empty, which clears the stored favourites.
            if (nav.items.isNotEmpty()) {
                val old = favouritesModules.items
                if (old.isEmpty()) {
                    // Only the very first save seeds favourites, with up to the first 7 modules;
                    // for example, 10 modules give the first 7. If the key exists but holds an
                    // empty list, the user's empty favourites are kept.
                    if (!sharedPreferences.contains(DATA_FAVORITE_MODULES + "_" + this.userId)) {
                        if (nav.items.size > 7) {
                            new.items = nav.items.subList(0, 7)
                        } else {
                            new.items = nav.items
                        }
                    }
                } else {
                    // Keeps the old favourites in their own order and drops any whose module is no
                    // longer in nav. Icon, title and direct are refreshed only from non-empty API
                    // values.
                    old.forEach {
                        val apiSrc = nav.items.find { src -> src.module == it.module }
                        if (apiSrc != null) {
                            if (apiSrc.icon.isNotEmpty()) {
                                it.icon = apiSrc.icon
                            }
                            if (apiSrc.title.isNotEmpty()) {
                                it.title = apiSrc.title
                            }
                            if (apiSrc.direct.isNotEmpty()) {
                                it.direct = apiSrc.direct
                            }
                            new.items.add(it)
                        }
                    }
                }
            }
            // The result of this commit is ignored; only the all-modules commit below decides the
            // return value.
            setFavouritesModules(new)
            val navJson = SlothGson.toJson(nav)
            sharedPreferences.edit()
                .putString(DATA_ALL_MODULES + "_" + this.userId, navJson).apply {
                    return commit()
                }
        }
        return false
    }

    fun getNavigation(): Navigation {
        var all: Navigation? = null
        getUser()?.info?.apply {
            all = SlothGson.fromJson(
                get(DATA_ALL_MODULES + "_" + this.userId),
                Navigation::class.java
            )
        }
        return all ?: Navigation()
    }

    /**
     * Modules not in the stored full list are ignored. The saved list is cut to 4, the module is
     * put first only if it is absent, then the list is trimmed to 4. Saved A,B,C,D plus E gives
     * E,A,B,C, while saving B again leaves A,B,C,D unchanged.
     */
    fun saveRecent(module: Navigation.Navi) {
        val all = getNavigation().items
        if (all.any { module.module == it.module }) {
            val recent = Navigation()
            getUser()?.info?.apply {
                val savedRecent = SlothGson.fromJson(
                    get(DATA_RECENT_MODULES + "_" + this.userId),
                    Navigation::class.java
                ) ?: Navigation()
                savedRecent.items.forEachIndexed { index, navi ->
                    if (index < 4) {
                        recent.items.add(navi)
                    }
                }
                if (recent.items.none { module.module == it.module }) {
                    recent.items.add(0, module)
                }
                if (recent.items.size > 4) {
                    recent.items = recent.items.subList(0, 4)
                }
                putString(DATA_RECENT_MODULES + "_" + this.userId, SlothGson.toJson(recent))
                // Listeners are notified after the apply-based write has been queued.
                EventBus.default.post(RecentChangedEvent(recent))
            }
        }
    }

    /**
     * With nothing stored, the first 3 modules of the full list are used. Otherwise each saved
     * entry is replaced by its current version from the full list, and entries no longer present
     * are dropped. The result is written back on every call, so the first call seeds the stored
     * recents.
     */
    fun getRecent(): Navigation {
        val recent = Navigation()
        getUser()?.info?.apply {
            val size = get(DATA_RECENT_MODULES + "_" + this.userId).length
            if (size == 0) {
                getNavigation().items.forEachIndexed { index, navi ->
                    if (index < 3) {
                        recent.items.add(navi)
                    }
                }
            } else {
                val savedRecent = SlothGson.fromJson(
                    get(DATA_RECENT_MODULES + "_" + this.userId),
                    Navigation::class.java
                )
                if (savedRecent != null) {
                    val allModules = getNavigation()
                    savedRecent.items.forEach {
                        val matchNavi = allModules.items.find { all -> it.module == all.module }
                        if (matchNavi != null) {
                            recent.items.add(matchNavi)
                        }
                    }
                }
            }
            putString(DATA_RECENT_MODULES + "_" + this.userId, SlothGson.toJson(recent))
        }
        return recent
    }

    fun getSearchHistory(): List<String>? {
        var searchHistory: List<*>? = null

        getUser()?.info?.apply {
            searchHistory = SlothGson.fromJson(
                get(DATA_SEARCH_HISTORY + "_" + this.userId),
                List::class.java
            )
        }
        return searchHistory as List<String>?
    }

    /**
     * Moves key to the end of the history and removes any earlier copy, keeping at most 10
     * entries. With 10 other entries saved, the oldest is dropped before appending. If key was
     * among 10, removing it leaves 9, so nothing else is dropped.
     */
    fun setSearchHistory(key: String) {
        getUser()?.info?.apply {
            val history =
                get(DATA_SEARCH_HISTORY + "_" + this.userId)

            val list = mutableListOf<String>()
            val savedList = SlothGson.fromJson(history, List::class.java)
            if (savedList != null) {
                savedList.forEach { item ->
                    if (key != item) {
                        list.add(item as String)
                    }
                }
                if (list.size > 9) {
                    list.removeAt(0)
                }
                list.add(key)
            } else {
                list.add(key)
            }
            val searchHistory = SlothGson.toJson(list)
            save(DATA_SEARCH_HISTORY + "_" + this.userId, searchHistory)
        }
    }

    fun clearSearchHistory() {
        getUser()?.info?.apply {
            remove(DATA_SEARCH_HISTORY + "_" + this.userId)
        }
    }

    /**
     * Writes a StatsModule snapshot only once; later calls keep the first one.
     */
    fun saveDeviceInfo() {
        if (!sharedPreferences.contains(DATA_DEVICE_INFO)) {
            val stats = StatsModule()
            val json = SlothGson.toJson(stats)
            putString(DATA_DEVICE_INFO, json)
        }
    }

    fun save(key: String, value: String) {
        putString(key, value)
    }

    /**
     * "idfv" and "token" are computed rather than read from preferences. Any other key returns its
     * stored string, or the empty string when absent.
     */
    operator fun get(key: String): String {
        return when (key) {
            "idfv" -> {
                SystemUtil.idfv()
            }
            "token" -> {
                getUser()?.token ?: ""
            }
            else -> sharedPreferences.getString(key, "")!!
        }
    }

    /**
     * For version codes above 5000, only code 6000 reads the per-module flag and any other code
     * returns false. At 5000 or below the flag is read, and it stays true until
     * saveModuleHasStarted writes false for the current version name.
     */
    fun isFirstModuleStart(module: String): Boolean {
        return if (SystemUtil.versionCode() > 5000) {
            when (SystemUtil.versionCode()) {
                6000L ->
                    sharedPreferences.getBoolean(
                        module + "_" + SystemUtil.version(), true
                    )
                else -> false
            }
        } else {
            sharedPreferences.getBoolean(
                module + "_" + SystemUtil.version(), true
            )
        }
    }

    fun saveModuleHasStarted(module: String) {
        putBoolean(
            module + "_" + SystemUtil.version(),
            false
        )
    }

    /**
     * Setting null removes the key; reading parses the stored JSON.
     */
    var lastUser: UserInfo?
        get() {
            return SlothGson.fromJson(sharedPreferences.getString(DATA_LAST_USER, "")!!, UserInfo::class.java)
        }
        set(value) {
            value?.apply {
                putString(DATA_LAST_USER, SlothGson.toJson(this))
            } ?: remove(DATA_LAST_USER)
        }

    fun remove(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }

    /**
     * apply queues the write asynchronously, unlike the commit calls used for navigation data.
     */
    private fun putString(key: String, value: String) {
        val edit = sharedPreferences.edit()
        edit.putString(key, value)
        edit.apply()
    }

    private fun putInt(key: String, value: Int) {
        val edit = sharedPreferences.edit()
        edit.putInt(key, value)
        edit.apply()
    }

    private fun putLong(key: String, value: Long) {
        val edit = sharedPreferences.edit()
        edit.putLong(key, value)
        edit.apply()
    }

    private fun putBoolean(key: String, value: Boolean) {
        val edit = sharedPreferences.edit()
        edit.putBoolean(key, value)
        edit.apply()
    }

    private fun initPush() {
        PushManager.getInstance().initialize(MyApp.instance, MyGeTuiPushService::class.java)
        PushManager.getInstance().registerPushIntentService(MyApp.instance, MyGeTuiIntentService::class.java)
    }

    /**
     * Per-user data is stored under these keys followed by "_" and the userId.
     */
    private const val DATA_FAVORITE_MODULES = "favorite_modules"

    private const val DATA_ALL_MODULES = "all_modules"

    private const val DATA_RECENT_MODULES = "recent_modules"

    const val DATA_CUSTOMER_SELECT_INFO = "customer_select_info"

    private const val DATA_SEARCH_HISTORY = "search_history"

    private const val DATA_DEVICE_INFO = "device_info"

    private const val DATA_ZZ_ENV = "dev"

    private const val DATA_AD_URL = "ad_url"

    private const val PERMISSION_DIALOG = "permission_dialog"

    private const val DATA_VERSION = "version"

    private const val DATA_LAST_USER = "last_user"
}
