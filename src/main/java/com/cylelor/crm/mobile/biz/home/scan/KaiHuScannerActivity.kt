/*
 * Shows the signed-in user's account-opening QR code in two tabs: a plain code with an
 * organisation logo, and a personalised code whose styles come from the server. onCreate builds
 * the plain code, wires the tabs and buttons, and restores a saved style selection. onResume
 * reloads the style list into specificList, and the style dialog reports the user's pick through
 * an event bus subscription, which persists it and redraws. checkSpecificQrCode routes the current
 * style to drawBill, drawGraphic, drawNormal or drawNull, and either download button renders the
 * visible view into a bitmap, saves it and asks the media scanner to index the file.
 */
package com.cylelor.crm.mobile.biz.home.scan

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.biz.home.scan.dialog.ScanSpecificChangeTypeDialog
import com.cylelor.crm.mobile.events.ScanSpecificQrcodeChangeEvent
import com.cylelor.crm.mobile.extensions.drawable
import com.cylelor.crm.mobile.extensions.getMipmapResource
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.cylelor.crm.mobile.extensions.string
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.networks.responses.RespSpecificQrcode
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.StringUtil
import com.cylelor.crm.mobile.utils.ToastUtil
import com.cylelor.crm.mobile.utils.SystemUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.cylelor.crm.mobile.utils.qrcode.QrCustomUtil
import com.cylelor.crm.mobile.utils.qrcode.QrUtil
import com.cylelor.crm.mobile.widget.glide.GlideApp
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString

import java.util.Locale

@AnalyzeScene("/modules/kaihu/saoma")
class KaiHuScannerActivity : BaseActivity() {
    /**
     * The style being shown on the personalised tab; null means none, which leaves the recharge
     * panel showing. It is set from preferences in checkCurrent, from the first list item in
     * onResume, or from a dialog event.
     */
    var currentDTO: RespSpecificQrcode.RespSpecificQrcodeDTO? = null
    /**
     * Filled only by a successful onResume request and handed to the style dialog; it is cleared
     * before each refill, so it never holds entries from an older response.
     */
    private val specificList: MutableList<RespSpecificQrcode.RespSpecificQrcodeDTO> = ArrayList()
    /**
     * One dialog instance is kept for the activity's lifetime, so changeType must check whether it
     * is already added before adding it again.
     */
    private val dialog: ScanSpecificChangeTypeDialog = ScanSpecificChangeTypeDialog()
    /**
     * Preference key under which the chosen style is stored as JSON, together with the owning
     * userId.
     */
    private val SAVE_KEY = "scan_qrcode_specific_id"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kaihu)
        findViewById<FrameLayout>(R.id.navigation_bar_back).setOnClickListener {
            finish()
        }

        // Registered before any drawing so a style pick is never missed; onDestroy unregisters the
        // same object.
        EventBus.default.register(onTypeChangedSubScription)

        initView()

        findViewById<AppCompatTextView>(R.id.kaihu_save).setOnClickListener {
            // The view must already be laid out, because Bitmap.createBitmap rejects a zero width
            // or height.
            val targetView = findViewById<LinearLayout>(R.id.kaihu_qr_view)
            val bitmap = Bitmap.createBitmap(
                targetView.width,
                findViewById<LinearLayout>( R.id.kaihu_qr_view).height,
                Bitmap.Config.RGB_565
            )
            val c = Canvas(bitmap)
            findViewById<LinearLayout>( R.id.kaihu_qr_view).draw(c)
            // The bitmap is recycled straight after saving, so SystemUtil.saveBitmap has to finish
            // writing it before it returns.
            val file = SystemUtil.saveBitmap(bitmap)
            bitmap.recycle()

            // Batch.copy may return null, in which case no analytics event is sent; otherwise the
            // copy is tagged with the event id and reported.
            Batch.copy(batch)?.apply {
                eventId = "OpenAccount002"
                AnalyzeUtils.getInstance().onEvent(this)
            }

            // Indexing the saved file makes it appear in the gallery; the notice is shown only in
            // the completion callback, after the scan ends.
            MediaScannerConnection.scanFile(this@KaiHuScannerActivity, arrayOf(file.absolutePath), arrayOf("image/jpeg"),
                    object : MediaScannerConnection.OnScanCompletedListener {
                        override fun onScanCompleted(path: String?, uri: Uri?) {
                            showMessage(string(this@KaiHuScannerActivity, R.string.notice), "二维码已保存到相册")
                        }
                    })
        }

        val titleView = findViewById<AppCompatTextView>(R.id.navigation_bar_title)
        titleView.text = string(this, R.string.kh_scanner)

        // Must run before the check below, which decides from currentDTO whether to open on the
        // personalised tab.
        checkCurrent()

        // A saved, still-valid selection opens the personalised tab directly, with the same view
        // changes the tab_specific click makes in initView.
        if (currentDTO != null) {
            findViewById<View>(R.id.line_normal).visibility = View.GONE
            findViewById<View>(R.id.line_specific).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_normal).setTextColor(resources.getColor(R.color.color_333333))
            findViewById<TextView>(R.id.tv_specific).setTextColor(resources.getColor(R.color.color_FF4F25))
            findViewById<FrameLayout>(R.id.fl_normal).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_specific).visibility = View.VISIBLE

            checkSpecificQrCode()
        }

        val info = SavedUser.get()?.info
        if (info != null) {
            // The code's side is the screen width minus the dimen_120 pixel size. For example, on
            // a 1080 px screen with a 120 px dimension it is 960 px.
            val qrCode = QrUtil.generateQrCode(info.qrcode,
                getWidthPixels(this) - resources.getDimensionPixelSize(R.dimen.dimen_120), 0, Color.WHITE)
            if (qrCode != null) {
                var logo: Bitmap? = null
                // The organize value picks the logo resource; every other value, including null,
                // gets the fzzq drawable.
                if (info.organize == "MZZQ") {
                    logo = BitmapFactory.decodeResource(resources, R.mipmap.m_logo)
                } else {
                    logo = BitmapFactory.decodeResource(resources, R.drawable.fzzq)
                }
                if (logo != null) {
                    // the logo is scaled to a fifth of the QR code's width in both directions
                    val logoWidth = qrCode.width / 5

                    // Separate x and y factors force a square logo. For example, a 960 px code
                    // gives logoWidth 192, and a 384×256 logo gets w = 0.5 and h = 0.75, ending up
                    // 192×192.
                    val w: Float = logoWidth.toFloat() / logo.getWidth();
                    val h: Float = logoWidth.toFloat() / logo.getHeight();

                    val matrix = Matrix()
                    matrix.postScale(w, h)

                    val scaledLogo = Bitmap.createBitmap(logo, 0, 0, logo.width, logo.height, matrix, true)
                    // The unscaled logo is no longer needed once the scaled copy exists.
                    logo.recycle()

                    val scanQrCode = QrUtil.addLogo(qrCode, scaledLogo)
                    if (scanQrCode != null) {
                        // Centres the image horizontally and uses the same gap on top. For
                        // example, (1080 − 960) / 2 gives 60 px on each side.
                        val margin = (getWidthPixels(this) - qrCode.width) / 2
                        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        layoutParams.marginStart = margin
                        layoutParams.marginEnd = margin
                        layoutParams.topMargin = margin
                        findViewById<AppCompatImageView>(R.id.act_kaihu_qrcode).layoutParams = layoutParams
                        findViewById<AppCompatImageView>(R.id.act_kaihu_qrcode).setImageBitmap(scanQrCode)
                    }
                }
            }
        }
    }

    private fun checkCurrent() {
        // Holds the JSON written by the subscription handler; an empty value means nothing was
        // saved.
        val id = MyPreference.get(SAVE_KEY)
        if (id.isNotEmpty()) {
            try {
                currentDTO = SlothGson.fromJson(id, RespSpecificQrcode.RespSpecificQrcodeDTO::class.java)
                //如果用户更换了，也清空currentDTO
                val info = SavedUser.get()?.info
                // A selection saved under another account, or JSON that parses to null, is
                // dropped, so a new user starts without a style.
                if (info == null || currentDTO == null
                        || info.userId != currentDTO!!.userId) {
                    currentDTO = null
                }
            } catch (e: Exception) {
                currentDTO = null
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the list and tab count refresh after returning from other
        // screens.
        SlothString.request(RestConstants.SCAN_SPECIFIC_QRCODE)
                .param("type", "1")
                .onSuccess(RespSpecificQrcode::class.java, { resp ->
                    if (resp.error()) {
                        drawNull()
                        return@onSuccess
                    }
                    // A null info list returns without touching specificList or the tab label, so
                    // the previous data stays.
                    val data = resp.info ?: return@onSuccess
                    specificList.clear()
                    specificList.addAll(data)

                    val tvSpecific = findViewById<TextView>(R.id.tv_specific)
                    // Shows the style count after the label, for example "(3)" for three styles.
                    tvSpecific.text = resources.getString(R.string.kaihu_gexing) + "(" + specificList.size + ")"
                    if (specificList.isEmpty()) {
                        drawNull()
                        return@onSuccess
                    }

                    // Falls back to the first style only when nothing was restored. No redraw
                    // happens here, so it is drawn the next time checkSpecificQrCode runs, for
                    // example on a tab click.
                    if (currentDTO == null && specificList.isNotEmpty()) {
                        currentDTO = specificList[0]
                    }
                })
                .onFailed { _, _ ->
                    drawNull()
                }
                .get()
    }

    private fun initView() {
        // The two tab listeners mirror each other: each shows its underline and panel, hides the
        // other's, and swaps the highlight colours.
        findViewById<LinearLayout>(R.id.tab_normal).setOnClickListener {
            findViewById<View>(R.id.line_normal).visibility = View.VISIBLE
            findViewById<View>(R.id.line_specific).visibility = View.GONE
            findViewById<TextView>(R.id.tv_normal).setTextColor(resources.getColor(R.color.color_FF4F25))
            findViewById<TextView>(R.id.tv_specific).setTextColor(resources.getColor(R.color.color_333333))
            findViewById<FrameLayout>(R.id.fl_normal).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_specific).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.tab_specific).setOnClickListener {
            findViewById<View>(R.id.line_normal).visibility = View.GONE
            findViewById<View>(R.id.line_specific).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_normal).setTextColor(resources.getColor(R.color.color_333333))
            findViewById<TextView>(R.id.tv_specific).setTextColor(resources.getColor(R.color.color_FF4F25))
            findViewById<FrameLayout>(R.id.fl_normal).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_specific).visibility = View.VISIBLE

            // The personalised content is drawn again on every switch to this tab, so it always
            // reflects the current currentDTO.
            checkSpecificQrCode()
        }

        findViewById<AppCompatTextView>(R.id.tv_scan_specific_download).setOnClickListener {
            // With no style selected the button does nothing, and the name needed for the file
            // comes from the style.
            val data = currentDTO ?: return@setOnClickListener
            val targetView = findViewById<FrameLayout>(R.id.fl_specific)
            val bitmap = Bitmap.createBitmap(
                    targetView.width,
                    findViewById<FrameLayout>(R.id.fl_specific).height,
                    Bitmap.Config.ARGB_8888)
            val c = Canvas(bitmap)
            findViewById<FrameLayout>(R.id.fl_specific).draw(c)
            val file = SystemUtil.saveSpecificQrcode(bitmap, data.name)
            bitmap.recycle()

            Batch.copy(batch)?.apply {
                eventId = "OpenAccount002"
                AnalyzeUtils.getInstance().onEvent(this)
            }

            MediaScannerConnection.scanFile(this@KaiHuScannerActivity, arrayOf(file.absolutePath), arrayOf("image/png"),
                    object : MediaScannerConnection.OnScanCompletedListener {
                        override fun onScanCompleted(path: String?, uri: Uri?) {
                            showMessage(string(this@KaiHuScannerActivity, R.string.notice), "二维码已保存到相册")
                        }
                    })
        }

        // Both exchange views lead to the same route.
        findViewById<AppCompatTextView>(R.id.tv_exchange_2).setOnClickListener {
            toExchange()
        }
        findViewById<LinearLayout>(R.id.ll_exchange_1).setOnClickListener {
            toExchange()
        }
        //切换各种二维码样式
        findViewById<LinearLayout>(R.id.ll_change_type).setOnClickListener {
            changeType()
        }
    }

    //切换各种二维码样式
    private fun changeType() {
        // The list is pushed on each open so the dialog shows whatever the latest onResume loaded.
        dialog.setData(specificList)
        if (!dialog.isAdded) {
            val ft = supportFragmentManager.beginTransaction()
            // Prevent multiple add calls
            if (supportFragmentManager.findFragmentByTag("scanSpecificDialog") == null) {
                ft.add(dialog, "scanSpecificDialog")
            }
            // A synchronous commit makes isAdded true at once, which stops a quick second tap from
            // adding the dialog twice. The state-loss variant also lets it commit after the
            // activity state has been saved.
            ft.commitNowAllowingStateLoss()
        }
    }

    /**
     * 验证当前选择的样式
     */
    private fun checkSpecificQrCode() {
        // drawNull shows the recharge panel when there is no style, and the null return below then
        // stops the rest.
        if (currentDTO == null) {
            drawNull()
        }
        val dto = currentDTO ?: return
        // A background image takes priority. Otherwise the style JSON decides between graphic and
        // normal, and missing or unparseable style JSON falls through to drawNormal.
        if (dto.bgImg.isNullOrEmpty().not()) {
            //带背景的
            drawBill()
        } else {
            if (dto.style.isNullOrEmpty().not()) {
                try {
                    val styleDto = SlothGson.fromJson(dto.style, RespSpecificQrcode.RespSpecificQrcodeStyle::class.java)!!
                    //仅绘图形
                    if (styleDto.isGraphic) {
                        drawGraphic()
                        return
                    }
                } catch (e: Exception) {
                    e.stackTrace
                }
            }
            //普通的
            drawNormal()
        }
    }

    /**
     * 图形样式
     */
    private fun drawGraphic() {
        // The view setup matches drawNormal; only the code source differs, since QrCustomUtil
        // builds the code here instead of a gradient code.
        findViewById<AppCompatImageView>(R.id.iv_specific_1).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rl_recharge).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_specific_2).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fl_specific).setBackgroundResource(R.drawable.shap_scan_specific)

        val info = SavedUser.get()?.info
        if (info != null && currentDTO != null) {
            GlideApp.with(this)
                    .load(info.photo)
                    .centerCrop()
                    .error(drawable(this, R.drawable.svg_avatar_default))
                    .placeholder(drawable(this, R.drawable.svg_avatar_default))
                    .into(findViewById<AppCompatImageView>(R.id.iv_scan_face))
            findViewById<AppCompatTextView>(R.id.tv_scan_name).text = info.nickName
            findViewById<AppCompatTextView>(R.id.tv_scan_address).text = info.branchName

            // Unlike the gradient paths, this call gets no colours or size from the style.
            val qrCode = QrCustomUtil.createQRCodeBitmap(info.qrcode, this)
            if (qrCode != null) {
                findViewById<AppCompatImageView>(R.id.iv_specific_2).setImageBitmap(qrCode)
            } else {
                Log.i("wzx", "nnn")
            }
        }
    }

    /**
     * 带背景图的
     */
    private fun drawBill() {
        findViewById<AppCompatImageView>(R.id.iv_specific_1).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_specific_2).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rl_recharge).visibility = View.GONE
        // A transparent frame lets the composed bill image supply the entire background.
        findViewById<FrameLayout>(R.id.fl_specific).setBackgroundColor(resources.getColor(R.color.color_TRANSPARENT))

        val info = SavedUser.get()?.info
        if (info != null && currentDTO != null) {
            // Black is the fallback for every gradient stop, both when style is empty and when
            // parsing throws.
            var top = "#000000"
            var mid = "#000000"
            var end = "#000000"
            if (currentDTO!!.style.isNullOrEmpty().not()) {
                try {
                    val styleDto = SlothGson.fromJson(currentDTO!!.style, RespSpecificQrcode.RespSpecificQrcodeStyle::class.java)!!
                    top = StringUtil.getString(styleDto.top, "#000000")
                    mid = StringUtil.getString(styleDto.mid, "#000000")
                    end = StringUtil.getString(styleDto.end, "#000000")
                } catch (e: Exception) {
                    e.stackTrace
                }
            }
            // Uses the same width rule as the plain code in onCreate, with the three parsed
            // colours as gradient stops.
            val qrCode = QrUtil.createGradual(info.qrcode,
                    getWidthPixels(this) - resources.getDimensionPixelSize(R.dimen.dimen_120),
                    top, mid, end)
            if (qrCode != null) {
                // The resource name is built from the lowercased bgImg. For example, a bgImg of
                // "Red" looks up the mipmap named "scan_red".
                val billBg = BitmapFactory.decodeResource(resources, getMipmapResource(this, "scan_" + currentDTO!!.bgImg!!.lowercase(Locale.getDefault())))
                if (billBg != null) {
                    // The image view's current size sets the composed bitmap's size, so the view
                    // needs to have been laid out already.
                    val scanQrCode = QrUtil.createBill(qrCode, billBg,
                            findViewById<AppCompatImageView>(R.id.iv_specific_1).width,
                            findViewById<AppCompatImageView>(R.id.iv_specific_1).height)
                    if (scanQrCode != null) {
                        findViewById<AppCompatImageView>(R.id.iv_specific_1).setImageBitmap(scanQrCode)
                        return
                    }
                }
                // Reached when the background cannot be decoded or the bill cannot be composed,
                // after a successful QR render.
                ToastUtil.showLong("请更新APP版本")
            }
        }
    }

    /**
     * 普通的样式，用户头像+姓名+公司地址+渐变二维码
     */
    private fun drawNormal() {
        findViewById<AppCompatImageView>(R.id.iv_specific_1).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rl_recharge).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_specific_2).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fl_specific).setBackgroundResource(R.drawable.shap_scan_specific)

        val info = SavedUser.get()?.info
        // The avatar, name and branch are filled only when both the user info and a style exist;
        // otherwise the views keep their previous content.
        if (info != null && currentDTO != null) {
            GlideApp.with(this)
                    .load(info.photo)
                    .centerCrop()
                    .error(drawable(this, R.drawable.svg_avatar_default))
                    .placeholder(drawable(this, R.drawable.svg_avatar_default))
                    .into(findViewById<AppCompatImageView>(R.id.iv_scan_face))
            findViewById<AppCompatTextView>(R.id.tv_scan_name).text = info.nickName
            findViewById<AppCompatTextView>(R.id.tv_scan_address).text = info.branchName

            var top = "#000000"
            var mid = "#000000"
            var end = "#000000"
            // As in drawBill, a style that fails to parse here leaves all three colours black.
            if (currentDTO!!.style.isNullOrEmpty().not()) {
                try {
                    val styleDto = SlothGson.fromJson(currentDTO!!.style, RespSpecificQrcode.RespSpecificQrcodeStyle::class.java)!!
                    top = StringUtil.getString(styleDto.top, "#000000")
                    mid = StringUtil.getString(styleDto.mid, "#000000")
                    end = StringUtil.getString(styleDto.end, "#000000")
                } catch (e: Exception) {
                    e.stackTrace
                }
            }
            val qrCode = QrUtil.createGradual(info.qrcode,
                    getWidthPixels(this) - resources.getDimensionPixelSize(R.dimen.dimen_120),
                    top, mid, end)
            if (qrCode != null) {
                findViewById<AppCompatImageView>(R.id.iv_specific_2).setImageBitmap(qrCode)
            }
        }
    }

    /**
     * 未获取到样式数据，显示充值有礼
     */
    private fun drawNull() {
        // Hides all three style views and the download bar, so no download can be attempted while
        // no style is shown.
        findViewById<AppCompatImageView>(R.id.iv_specific_1).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_specific_2).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rl_recharge).visibility = View.VISIBLE
    }

    private val onTypeChangedSubScription = object : Subscription<ScanSpecificQrcodeChangeEvent>() {
        override fun handleMessage(event: ScanSpecificQrcodeChangeEvent) {
            // Dismisses first because each style pick from the shared dialog ends the selection.
            dialog.dismissAllowingStateLoss()
            currentDTO = event.module
            //保存用户的选择
            val info = SavedUser.get()?.info
            if (info != null && currentDTO != null) {
                // Stamping the current userId into the stored copy lets checkCurrent reject it
                // later if a different user signs in.
                currentDTO!!.userId = info.userId
                MyPreference.save(SAVE_KEY, SlothGson.toJson(currentDTO))
            }
            checkSpecificQrCode()
        }
    }

    private fun toExchange() {
        RouterUtil.go(RestConstants.goJourneyExchange())
    }

    override fun onDestroy() {
        // Unregisters before super, pairing with the registration in onCreate so the bus holds no
        // reference to a destroyed activity.
        EventBus.default.unregister(onTypeChangedSubScription)
        super.onDestroy()
    }
}
