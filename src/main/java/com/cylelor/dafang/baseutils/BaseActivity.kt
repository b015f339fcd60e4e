/*
 * Base class for the app's screens that gathers shared UI plumbing: status-bar styling, a loading
 * dialog, message and exit dialogs, no-data and error overlays, runtime permission requests and
 * reading intent extras. onCreate styles the status bar, registers a user-update subscription that
 * onDestroy unregisters, reports each lifecycle step to the analytics helper and picks an entry
 * transition from the concrete class's simple name. Each overlay is a lazily created fragment kept
 * in a field and shown by posting a fragment transaction to the main looper, guarded by
 * isFinishing and isAdded checks. Hiding waits 500 ms, and for the loading dialog and error page a
 * show request in that window cancels the hide. Permission requests remember a caller type, and
 * the result callback either hands it to onPermissionGranted or offers to open the app's settings
 * page.
 */
package com.cylelor.dafang.baseutils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.cylelor.dafang.LoginActivity
import com.cylelor.dafang.R
import com.cylelor.dafang.SplashActivity
import com.cylelor.dafang.events.UserUpdateEvent
import com.cylelor.dafang.features.AdActivity
import com.cylelor.dafang.features.ExportActivity
import com.cylelor.dafang.features.ImageReviewActivity
import com.cylelor.dafang.features.NewVersionActivity
import com.cylelor.dafang.home.HomeActivity
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.utils.ColorUtil
import com.cylelor.dafang.utils.InstallUtil
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.cylelor.dafang.widget.ErrorFragment
import com.cylelor.dafang.widget.ExitDialog
import com.cylelor.dafang.widget.LoadingDialog
import com.cylelor.dafang.widget.MessageDialog
import com.cylelor.dafang.widget.NoDataFragment
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Mode
import com.calnonex.koala.eventhub.Subscription
import com.calnonex.slothrestme.SlothGson
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

@Suppress("PrivatePropertyName", "MemberVisibilityCanBePrivate")
abstract class BaseActivity : AppCompatActivity(), ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Each dialog or fragment is created on first access and then reused for this activity
     * instance, which is what lets the isAdded checks below detect that it is already shown.
     */
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog() }
    private val messageDialog: MessageDialog by lazy { MessageDialog() }
    private val errorFragment: ErrorFragment by lazy { ErrorFragment() }
    private val noDataFragment: NoDataFragment by lazy { NoDataFragment() }
    private val exitDialog: ExitDialog by lazy { ExitDialog() }
    /**
     * Set synchronously, before any posted work runs, so repeated showError calls with the same
     * flag collapse into one transaction.
     */
    private var errorIsShowing: Boolean = false
    /**
     * Holds the latest showLoading request; the delayed dismiss reads it so that a show arriving
     * after a hide keeps the dialog up.
     */
    private var loadingRequested: Boolean = false
    /**
     * Type from the most recent askPermission call, returned through onPermissionGranted; a second
     * request before the first result overwrites it.
     */
    private var permissionType: Int = 0
    private val deniedList = ArrayList<String>()

    /**
     * Upper bound on permissions per askPermission call; a larger array is dropped with no request
     * and no callback.
     */
    private val maxPERMISSIONS = 5

    /**
     * Request code sent with every permission request and used to filter
     * onRequestPermissionsResult.
     */
    private val _codeRequestPermission = 0x9011

    /**
     * Called from onCreate right after super.onCreate; subclasses override it to choose another
     * bar color or style.
     */
    open fun setStatusBarColor() {
        setStatusBarLightMode(ContextCompat.getColor(this, R.color.color_FFFFFF))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor()
        // userLoginSubscribe is declared further down, but property initializers run during
        // construction, so it is already set here.
        EventBus.getDefault().register(userLoginSubscribe)
        val ts = supportFragmentManager.beginTransaction()
        if (supportFragmentManager.findFragmentByTag("loadingDialog") == null) {
            ts.add(loadingDialog, "loadingDialog")
        }
        //埋点
        AnalyzeUtils.getInstance().onActivityStart(this)
        // Chooses the entry animation pair for this screen; see overrideInTransition.
        overrideInTransition()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in onCreate so the event bus no longer delivers to this
        // activity.
        EventBus.getDefault().unregister(userLoginSubscribe)
        //埋点
        AnalyzeUtils.getInstance().onActivityFinish(this)
    }

    override fun onPause() {
        super.onPause()
        //埋点
        AnalyzeUtils.getInstance().onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        //埋点
        AnalyzeUtils.getInstance().onActivityResume(this)
    }

    /**
     * 登录通知
     */
    protected open fun loginEvent() {}

    /**
     * Every UserUpdateEvent delivered to this subscription calls loginEvent, which does nothing
     * unless a subclass overrides it.
     */
    private val userLoginSubscribe = object : Subscription<UserUpdateEvent>(mode = Mode.standard) {
        override fun handleMessage(event: UserUpdateEvent) {
            loginEvent()
        }
    }

    /**
     * 全局 Loading
     */
    fun showLoading(show: Boolean) {
        // Reset on each call so back presses or outside touches cannot dismiss the loading dialog.
        loadingDialog.isCancelable = false
        if (isFinishing) return
        if (show) {
            // Written before posting so a pending delayed dismiss sees the new request.
            loadingRequested = true
            // Posting lets callers use this from any thread; isAdded is checked when the post
            // runs, so two quick show calls add the dialog only once.
            Handler(Looper.getMainLooper()).post {
                if (loadingDialog.isAdded) return@post
                val ts = supportFragmentManager.beginTransaction()
                if (supportFragmentManager.findFragmentByTag("loadingDialog") == null) {
                    ts.add(loadingDialog, "loadingDialog")
                }
                // Runs the transaction immediately and does not throw if the activity's state has
                // already been saved.
                ts.commitNowAllowingStateLoss()
            }
        } else {
            loadingRequested = false
            // Example: showLoading(false) at 0 ms, then showLoading(true) at 200 ms; at 500 ms
            // loadingRequested is true, so the dismiss is skipped and the dialog stays.
            Handler(Looper.getMainLooper()).postDelayed({
                if (!loadingRequested && loadingDialog.isAdded) loadingDialog.dismissAllowingStateLoss()
            }, 500)
        }
    }

    /**
     * 退出
     */
    fun showExit() {
        Handler(Looper.getMainLooper()).post {
            if (isFinishing) return@post
            if (exitDialog.isAdded) return@post
            val ts = supportFragmentManager.beginTransaction()
            // The tag lookup keeps a second copy from being added under the same tag.
            if (supportFragmentManager.findFragmentByTag("exitDialog") == null) {
                ts.add(exitDialog, "exitDialog")
            }
            ts.commitNowAllowingStateLoss()
        }
    }

    /**
     * 全局 Message
     */
    fun showMessage(title: String, content: String?) {
        // Title and content are written to the shared instance before posting; a null content
        // keeps whatever text was set earlier.
        messageDialog.isCancelable = false
        messageDialog.setTitle(title)
        if (content != null) {
            messageDialog.setContent(content)
        }
        Handler(Looper.getMainLooper()).post {
            if (isFinishing) return@post
            // When the dialog is already shown, no second transaction is made; only the fields set
            // above change.
            if (messageDialog.isAdded) return@post
            val ts = supportFragmentManager.beginTransaction()
            if (supportFragmentManager.findFragmentByTag("messageDialog") == null) {
                ts.add(messageDialog, "messageDialog")
            }
            ts.commitNowAllowingStateLoss()
        }
    }

    /**
     * 无数据提示
     */
    fun showNoData(show: Boolean, resId: Int = 0, title: String? = null, subTitle: String? = null) {
        if (isFinishing) return
        try {
            if (show) {
                // Title and subtitle are applied on every show, even when the fragment is already
                // added, and a null argument keeps the earlier text.
                Handler(Looper.getMainLooper()).post {
                    title?.let {
                        noDataFragment.setTitle(it)
                    }
                    subTitle?.let {
                        noDataFragment.setSubTitle(it)
                    }
                    if (noDataFragment.isAdded) return@post
                    val ts = supportFragmentManager.beginTransaction()
                    if (supportFragmentManager.findFragmentByTag("noDataFragment") == null) {
                        ts.add(noDataFragment, "noDataFragment")
                    }
                    // resId 0 (the default) places the fragment over the activity's whole content
                    // area; otherwise it goes into the given container.
                    if (resId == 0) {
                        ts.replace(android.R.id.content, noDataFragment)
                    } else {
                        ts.replace(resId, noDataFragment)
                    }
                    ts.commitNowAllowingStateLoss()
                }
            } else {
                // Removal happens 500 ms later and only if the fragment is still added at that
                // moment.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (!noDataFragment.isAdded) return@postDelayed
                    val ts = supportFragmentManager.beginTransaction()
                    ts.remove(noDataFragment)
                    ts.commitNowAllowingStateLoss()
                }, 500)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 全局 Error页
     */
    fun showError(show: Boolean, resId: Int = 0, retry: (((ErrorFragment.ErrorRetryBlock) -> Unit))? = null) {
        if (isFinishing) return
        if (show) {
            // While an error page is requested, further show calls return here, so their retry
            // blocks are not installed.
            if (errorIsShowing) return
            errorIsShowing = true
            Handler(Looper.getMainLooper()).post {
                retry?.let {
                    // The retry block is installed on the main thread before the isAdded check.
                    errorFragment.setBlock(it)
                }
                if (errorFragment.isAdded) return@post
                val ts = supportFragmentManager.beginTransaction()
                if (supportFragmentManager.findFragmentByTag("errorFragment") == null) {
                    ts.add(errorFragment, "errorFragment")
                }
                // Same container rule as showNoData: 0 means android.R.id.content, any other value
                // is a container id.
                if (resId == 0) {
                    ts.replace(android.R.id.content, errorFragment)
                } else {
                    ts.replace(resId, errorFragment)
                }
                ts.commitNowAllowingStateLoss()
            }
        } else {
            if (errorIsShowing.not()) return
            // Cleared at once so the delayed removal below can detect a later show.
            errorIsShowing = false
            Handler(Looper.getMainLooper()).postDelayed({
                // Example: hide at 0 ms, show at 100 ms sets errorIsShowing again; at 500 ms the
                // removal sees the flag and keeps the page.
                if (errorIsShowing || !errorFragment.isAdded) return@postDelayed
                val ts = supportFragmentManager.beginTransaction()
                ts.remove(errorFragment)
                ts.commitNowAllowingStateLoss()
            }, 500)
        }
    }

    /**
     * 全局activity转场样式
     */
    private fun overrideInTransition() {
        // Matching is by simple name, so a subclass of one of the listed screens has a different
        // name and gets the default open_enter/open_exit pair.
        val clazzName = javaClass.simpleName
        when (clazzName) {
            SplashActivity::class.java.simpleName -> overridePendingTransition(R.anim.open_enter_fade_in, R.anim.open_exit_state)
            LoginActivity::class.java.simpleName -> overridePendingTransition(R.anim.open_enter_fade_in, R.anim.open_exit_state)
            HomeActivity::class.java.simpleName -> overridePendingTransition(R.anim.open_enter_fade_in, R.anim.open_exit_state)
            NewVersionActivity::class.java.simpleName -> overridePendingTransition(R.anim.open_enter_fade_in, R.anim.open_exit_state)
            AdActivity::class.java.simpleName -> overridePendingTransition(R.anim.open_enter_fade_in, R.anim.open_exit_state)
            ExportActivity::class.java.simpleName -> overridePendingTransition(R.anim.open_enter_fade_in, R.anim.open_exit_state)
            ImageReviewActivity::class.java.simpleName -> overridePendingTransition(R.anim.open_enter_fade_in, R.anim.open_exit_state)
            else -> overridePendingTransition(R.anim.open_enter, R.anim.open_exit)
        }
    }

    /**
     * 重写关闭的方法，防止多次重复点击后重复关闭的问题
     */
    override fun finish() {
        // Calls after the first finish are ignored instead of being passed on again.
        if (isFinishing) return
        super.finish()
    }

    /**
     * fullScreen
     */
    open fun fullTheme(statusBarDarkFont: Boolean) {
        // The vendor step always requests dark icons, whatever statusBarDarkFont says.
        miFlyMe()
        val decorView = window.decorView
        // From API 23 the layout extends under a transparent status bar and the flag picks dark or
        // light icons; below that the bar is set to black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (statusBarDarkFont) {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
            window.statusBarColor = Color.TRANSPARENT
        } else {
            window.statusBarColor = Color.BLACK
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Removing the fragment manager's saved state means recreated activities do not restore
        // the overlay fragments, so the lazy fields create fresh instances instead.
        outState.remove("android:support:fragments")
    }

    /**
     * 权限请求结果回调
     */
    protected open fun onPermissionGranted(type: Int) {

    }

    /**
     * 权限请求
     */
    fun askPermission(permissions: Array<String>, type: Int = 19) {
        // Oversized requests also leave permissionType unchanged.
        if (permissions.size > maxPERMISSIONS) return
        permissionType = type
        requestPermissions(*permissions)
    }

    private fun requestPermissions(vararg per: String) {
        ActivityCompat.requestPermissions(this, per, _codeRequestPermission)
    }

    private fun startSettings() {
        // Opens the system details page for this app's own package so the user can grant
        // permissions there.
        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == _codeRequestPermission) {
            // Results whose array lengths differ are ignored, so neither the callback nor the
            // dialog appears.
            if (permissions.size != grantResults.size) {
                return
            }
            deniedList.clear()
            for (i in permissions.indices) {
                val s = permissions[i]
                // -1 is the platform's PERMISSION_DENIED value; each denied permission is
                // collected.
                if (grantResults[i] == -1)
                    deniedList.add(s)
            }
            // Only when nothing was denied does the stored type reach onPermissionGranted;
            // otherwise a dialog offers cancel or a jump to settings.
            if (deniedList.size == 0) {
                onPermissionGranted(permissionType)
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("权限缺失")
                builder.setMessage("权限未开启，请在设置中开启权限后再进行该操作")
                builder.setNegativeButton("取消") { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                builder.setPositiveButton("设置") { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    startSettings()
                }
                builder.create().show()
            }
        }
    }

    companion object {
        /**
         * System property keys read through getSystemProperty; a non-empty value marks the
         * matching system.
         */
        const val MIUI_VERSION_NAME = "ro.miui.ui.version.name"
        const val EMUI_VERSION_CODE = "ro.build.hw_emui_api_level"
        const val SMART = "ro.smartisan.version"

        /**
         * Intent extra keys: BATCH and PARENT hold serializable Batch objects, PARAMS holds a JSON
         * string read by getExtraByKey.
         */
        const val BATCH = "batch"
        const val PARENT = "parentBatch"
        const val PARAMS = "activity_params"
    }

    fun setStatusBarLightMode(color: Int) {
        // When ColorUtil.isDark returns true, the two vendor helpers and the standard
        // LIGHT_STATUS_BAR flag all request dark icons; the vendor helpers are tried on every
        // device and fail quietly where their hidden members do not exist.
        val isDark = ColorUtil.isDark(color)
        setMIUIStatusBarLightMode(this, isDark)
        setFlymeStatusBarLightMode(this, isDark)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.statusBarColor = color

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the window background becomes transparent and the layout is kept stable
            // under the bar.
            window.setBackgroundDrawableResource(android.R.color.transparent)
            if (isDark) {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            } else {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
            this.window.statusBarColor = color
        } else {
            // Below API 23 the bar is forced to black, replacing the color set above.
            window.statusBarColor = Color.BLACK
        }
    }

    /**
     * 设置MIUI状态栏图标及文字风格
     *
     * @param activity 需要设置的页面
     * @param darkmode 是否把状态栏图标及文字颜色设置为深色
     * @return boolean 成功执行返回true
     */
    private fun setMIUIStatusBarLightMode(activity: Activity, darkmode: Boolean): Boolean {
        // Uses reflection to load a hidden layout-params class, read its flag, and call
        // setExtraFlags(value, mask) with that flag as the mask, so only that bit changes; any
        // exception leaves the result false.
        var result = false
        val clazz = activity.window.javaClass
        try {
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            val darkModeFlag = field.getInt(layoutParams)
            val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            extraFlagField.invoke(activity.window, if (darkmode) darkModeFlag else 0, darkModeFlag)
            result = true
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * 设置状态栏图标为深色和魅族特定的文字风格，可以用来判断是否为Flyme用户
     *
     * @param activity 需要设置的页面
     * @param darkMode 是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    private fun setFlymeStatusBarLightMode(activity: Activity, darkMode: Boolean): Boolean {
        // Flips one bit in a hidden int field of the window attributes, then assigns the
        // attributes back so the window picks up the change. Example: field 0b0100, bit 0b0001
        // gives 0b0101 for dark mode and 0b0100 otherwise.
        var result = false
        try {
            val lp = activity.window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            if (darkMode) {
                value = value or bit
            } else {
                value = value and bit.inv()
            }
            meizuFlags.setInt(lp, value)
            activity.window.attributes = lp
            result = true
        } catch (e: Exception) {
        }

        return result
    }

    /**
     * 显示/关闭键盘
     * @param show
     */
    fun showKeyBoard(show: Boolean) {
        // The content root view is the target: showSoftInput uses it directly, hiding uses its
        // window token.
        val v = findViewById<View>(android.R.id.content)
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (show) {
            imm.showSoftInput(v, 0)
        } else {
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    /**
     * miui/flyMe
     */
    private fun miFlyMe() {
        // 判断当前系统类型，MIUI系统
        if (isMIUI()) {
            // Same reflection as setMIUIStatusBarLightMode, but it always sets the dark flag;
            // failures are only printed.
            val clazz = this.window.javaClass
            try {
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                val darkmodeFlag = field.getInt(layoutParams)
                val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                extraFlagField.invoke(this.window, darkmodeFlag, darkmodeFlag)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (isFlyme()) { //魅族flyme
            // Same bit update as setFlymeStatusBarLightMode, with the dark bit always set.
            val window = this.window
            if (window != null) {
                try {
                    val lp = window.attributes
                    val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                    val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
                    darkFlag.isAccessible = true
                    meizuFlags.isAccessible = true
                    val bit = darkFlag.getInt(null)
                    var value = meizuFlags.getInt(lp)
                    value = value or bit
                    meizuFlags.setInt(lp, value)
                    window.attributes = lp
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * 判断是否是MIUI系统
     */
    private fun isMIUI(): Boolean = try {
        // True only when the property reads as non-empty; any exception counts as false.
        TextUtils.isEmpty(getSystemProperty(MIUI_VERSION_NAME)).not()
    } catch (e: Exception) {
        false
    }

    /**
     * 判断是否是EMUI系统
     */
    private fun ifEMUI(): Boolean = try {
        TextUtils.isEmpty(getSystemProperty(EMUI_VERSION_CODE)).not()
    } catch (e: Exception) {
        false
    }

    /**
     * 判断是否是坚果系统
     */
    private fun ifSmartisan(): Boolean = try {
        TextUtils.isEmpty(getSystemProperty(SMART)).not()
    } catch (e: Exception) {
        false
    }

    /**
     * 判断是否是flyme系统
     */
    private fun isFlyme(): Boolean {
        return try {
            // The presence of this method on Build is used as the marker; a missing method throws
            // and yields false.
            Build::class.java.getMethod("hasSmartBar")
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 获取系统属性
     */
    private fun getSystemProperty(propName: String): String? {
        // Runs getprop in a child process and returns the first line of its output; an IOException
        // gives null, and the reader is closed in every case.
        var line: String
        var input: BufferedReader? = null
        try {
            val p = Runtime.getRuntime().exec("getprop $propName")
            input = BufferedReader(InputStreamReader(p.inputStream), 1024)
            line = input.readLine()
        } catch (ex: IOException) {
            return null
        } finally {
            if (input != null) {
                try {
                    input.close()
                } catch (e: IOException) {
                }

            }
        }
        return line
    }

    /**
     * 取key，没有返回null
     */
    fun getExtraByKey(key:String): Any? {
        // The PARAMS extra is parsed as a JSON object into a map; a missing extra, a null parse or
        // a missing key all give null.
        val params = intent.getStringExtra(PARAMS) ?: return null
        val map = SlothGson.fromJson(params, Map::class.java) ?: return null
        if (map.containsKey(key)) {
            return map[key]
        }
        return null
    }


    /**
     * 安装
     */
    fun startInstall(path: String) {
        InstallUtil.install(this, path)
    }

    /**
     * 取关联批次
     */
    var batch: Batch?
        @JvmName("batch") get() = getBatch()
        /**
         * The JvmName annotations give the property's accessors the JVM names batch, so they do
         * not clash with the explicit getBatch and setBatch methods that they delegate to.
         */
        @JvmName("batch") set(value) = setBatch(value)

    fun getBatch(): Batch? {
        // Returns null when the extra is missing or holds something other than a Batch.
        val batch = intent.getSerializableExtra(BATCH) ?: return null
        return if (batch is Batch) batch else null
    }

    /**
     * Writes into this activity's own intent, so later getBatch calls see the new value; null
     * removes the extra.
     */
    fun setBatch(batch: Batch?) {
        if (batch == null) {
            intent.removeExtra(BATCH)
        } else {
            intent.putExtra(BATCH, batch)
        }
    }

    /**
     * Reads the PARENT extra with the same type check as getBatch; nothing in this class writes
     * it.
     */
    fun parent(): Batch? {
        val batch = intent.getSerializableExtra(PARENT) ?: return null
        return if (batch is Batch) batch else null
    }
}
