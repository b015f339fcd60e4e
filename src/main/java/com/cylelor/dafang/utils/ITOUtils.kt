/*
 * Wraps the ITOService SDK for the app. initITO configures it with an environment, keys and UI
 * colours. login then asks the app's server for the saved user's registration record and signs
 * into the SDK with that record's account and token. isLogin and confirmInfo are shared state:
 * login sets confirmInfo, ITOLogin and loginOut change isLogin, and ITOconfirmAgreement reads
 * confirmInfo, so it needs a successful lookup first. The other methods start SDK flows
 * (authentication, binding, file list) and report their outcome only through toasts.
 */
package com.cylelor.dafang.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.text.TextUtils
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespITOAppoint
import com.cylelor.dafang.networks.responses.RespITORegQuery
import com.cylelor.dafang.persistent.SavedUser
import com.weldera.itolib.ITOService
import com.weldera.itolib.agreement.ITOInfo
import com.weldera.itolib.config.ITOConfig
import com.weldera.itolib.config.ITOOption
import com.weldera.itolib.login.ITOLoginServices
import com.calnonex.slothrestme.SlothString
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ITOUtils {

    /**
     * Set to true only by ITOLogin's success callback and back to false only by loginOut's success
     * callback; while it is true, login skips all network work.
     */
    var isLogin: Boolean = false

    /**
     * A failed logout leaves isLogin unchanged, so a later login still answers success at once.
     */
    fun loginOut() {
        ITOService.loginOut(object : ITOLoginServices.OnlogoutResultCallBack {
            override fun onFailure(p0: String?, p1: String?) {

            }

            override fun onSuccess() {
                isLogin = false
            }

        })
    }

    /**
     * Holds the last registration response whose info list was non-empty; ITOconfirmAgreement
     * reads its first entry, confirmTime and noteInfo.
     */
    var confirmInfo: RespITORegQuery? = null
    /**
     * The result goes to calback as a receiver lambda, so callers read success, code and msg
     * directly. If there is no saved user, nothing is requested and calback is never invoked.
     */
    fun login(activity: BaseActivity, calback: (ITOLoginCallBack.() -> Unit)? = null) {
        if (isLogin) {
            calback?.invoke(ITOLoginCallBack(true, null, null))
            return
        }
        // A saved user is expected to carry info; the !! below throws when it does not.
        val token = SavedUser.get()
        if (token != null) {
            SlothString.request(RestConstants.ITO_REGIST_QUERY)
                    .param("user_id", token.info!!.userId)
                    .onSuccess(RespITORegQuery::class.java) { resp ->
                        if (resp.error()) {
                            calback?.invoke(ITOLoginCallBack(false, null, null))
                            return@onSuccess
                        }
                        // A null info list and an empty one both give code "-1" with the same
                        // message, so callers cannot tell them apart.
                        if (resp.info != null) {
                            if (resp.info!!.size > 0) {
                                // Stored before the SDK login runs, so it stays set even if that
                                // login fails.
                                confirmInfo = resp
                                ITOLogin(activity, resp.info!![0], calback)
                            } else {
                                calback?.invoke(ITOLoginCallBack(false, "-1", "请先完成产品预约，预约成功后建议等待10分钟再进行中证签约"))
                            }
                        } else {
                            calback?.invoke(ITOLoginCallBack(false, "-1", "请先完成产品预约，预约成功后建议等待10分钟再进行中证签约"))
                        }
                    }
                    .onFailed { _, msg ->
                        calback?.invoke(ITOLoginCallBack(false, null, msg))
                    }.post()
        }
    }

    /**
     * Builds an ITOOption, initialises the ITOConfig singleton with it, then turns encryption on.
     * zz_env picks the server post type: "pro" gives 1, "pre" gives 2, and any other value gives
     * 3.
     */
    fun initITO(context: Context, zz_env: String, accessKeyId: String, accessKeySecret: String) {
        val options = ITOOption()

        val env = StringUtil.getString(zz_env)
        when (env) {
            "pro" -> options.setServerPostType(1)
            "pre" -> options.setServerPostType(2)
            else ->  options.setServerPostType(3)
        }
        options.setAccessKeyId(StringUtil.getString(accessKeyId))
        options.setAccessKeySecret(StringUtil.getString(accessKeySecret))
        options.setNavigationBarBg("#FF4F25")
        options.setNavigationTextColor("#FFFFFF")
        options.setConfirmBtnBg("#FF4F25")
        options.setConfirmBtnTitleColor("#FFFFFF")
        // Disabled buttons get the same colour pair as the confirm button.
        options.setDisableBtnBg("#FF4F25")
        options.setDisableBtnTitleColor("#FFFFFF")
        options.setFont(Typeface.MONOSPACE) //设置统一默认的字体
        ITOConfig.getInstance().init(context, options)
        ITOConfig.getInstance().setEncrypt(true)

    }

    /**
     * On success, isLogin becomes true and the SDK's string comes back as msg with a null code. On
     * failure, the SDK's two strings are passed on as code and msg. The SDK is given the
     * application instance; the activity is only used to show loading.
     */
    fun ITOLogin(activity: BaseActivity, dto: RespITORegQuery.RespITORegQueryDTO, calback: (ITOLoginCallBack.() -> Unit)? = null) {
        activity.showLoading(true)
        ITOService.login(MyApp.getInstance(), dto.itoAccount, dto.itoToken, object : ITOLoginServices.OnLoginResultCallBack {
            override fun onFailure(p0: String?, p1: String?) {
                calback?.invoke(ITOLoginCallBack(false, p0, p1))
            }

            override fun onSuccess(p0: String?) {
                isLogin = true
                calback?.invoke(ITOLoginCallBack(true, null, p0))
            }
        })
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default time zone, building a new
     * SimpleDateFormat on each call because that class is not thread-safe.
     */
    fun getFormatTime(timeData: Long): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val date = Date(timeData)
        return simpleDateFormat.format(date)
    }

    /**
     * Fills ITOInfo from the saved user and from confirmInfo, which login must already have set,
     * and then submits it. Only the ID card number comes from the first registration entry; the
     * confirm time and note come from the response itself. With no saved user, the ITOInfo is
     * submitted with none of these fields set. Code "-1" toasts a fixed network-error text; any
     * other code toasts the SDK's message.
     */
    fun ITOconfirmAgreement(context: Context) {
        val itoInfo = ITOInfo()
        val token = SavedUser.get()
        if (token != null) {
            itoInfo.name = token.info!!.nickName
            itoInfo.idCardNo = confirmInfo!!.info!![0].idCardNo
            itoInfo.phone = token.info!!.mobile
            itoInfo.type = "2"
            itoInfo.confirmTime = getFormatTime(confirmInfo!!.confirmTime)
            itoInfo.noteInfo = confirmInfo!!.noteInfo
            itoInfo.deviceInfo = "DaFang-Android"
        }

        ITOService.confirmAgreement(itoInfo, object : ITOService.OnConfirmResultCallBack {
            override fun onResult(p0: String?, p1: String?) {
                when (p0) {
                    "-1" -> ToastUtil.showLong("网络错误")
                    else -> ToastUtil.showLong(p1)
                }
            }
        })
    }

    /**
     * context must be a BaseActivity or the cast throws. Permissions are requested only when read
     * storage is not granted, and askPermission's outcome is not awaited before authentication
     * starts. The SDK's message is toasted for every result.
     */
    fun ITOauthentication(context: Context) {
        val activity = context as BaseActivity
        if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            )
            activity.askPermission(perms)
        }

        ITOService.authentication(context, object : ITOService.OnAuthResultCallBack {
            override fun onResult(p0: String?, p1: String?, p2: Int) {
                ToastUtil.showLong(p1)
            }

        })
    }

    fun ITObind(context: Context) {
        // The cast makes any context that is not a BaseActivity throw ClassCastException.
        val activity = context as BaseActivity
        ITOService.tobindDefault(context, object : ITOService.BindStatusCallBack {
            override fun bindStatus(p0: String?, p1: String?, p2: String?) {
                // p0 values "1" and "2" are the success cases with fixed texts. Otherwise p1 is
                // read as an error code, and codes without a fixed text fall back to the SDK
                // message p2.
                if ("1" == p0 || "2" == p0) {
                    when (p0) {
                        "1" -> ToastUtil.showLong("指纹验证成功")
                        "2" -> ToastUtil.showLong("手势验证成功")
                    }
                } else {
                    when (p1) {
                        "2005" -> ToastUtil.showLong("手势验证失败")
                        "2025", "2026" -> ToastUtil.showLong("验证错误次数过多，退出页面，稍后重试")
                        else -> {
                            ToastUtil.showLong(p2)
                        }
                    }
                }
            }
        })
    }

    fun ITOfiles(context: Context, dto: RespITOAppoint.RespITOAppointDTO) {

        // Requests the file list for dto.productCode, passing two empty strings for the middle
        // arguments.
        ITOService.fileList(context, dto.productCode, "", "", object : ITOService.OnFileListResuleCallBack {
            override fun onResult(havePendingSignature: Boolean, p1: String?, errorMsg: String?) {
                // A non-empty p1 or errorMsg counts as a failure, and errorMsg is toasted even
                // when only p1 is set.
                if (!TextUtils.isEmpty(p1) || !TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.showLong(errorMsg)
                } else {
                    if (havePendingSignature) {//存在待签署文件
                        ToastUtil.showLong("还有待签署文件")
                    }

                }
            }

        }, object : ITOService.OnDoubleVideoClickListener {
            // Toasts whatever string the SDK passes back from its video click.
            override fun onResult(p0: String?) {
                ToastUtil.showLong("双录文件:" + p0)
            }

        })
    }

    /**
     * code is "-1" for a missing registration, the SDK's failure code, or null.
     */
    class ITOLoginCallBack(val success: Boolean, val code: String?, val msg: String?)
}
