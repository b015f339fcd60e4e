/*
 * Shows the logged-in user's account-opening QR code on two tabs and lets the user save either one
 * to the gallery. The plain tab is built once in onCreate from SavedUser info, with a resized logo
 * laid over the centre. The second tab depends on currentDTO, a selected style. checkCurrent
 * restores it from MyPreference, onResume may fill it from the list fetched on each resume, and
 * the event subscription replaces it when the picker dialog posts a change. checkSpecificQrCode
 * reads that selection and picks one of the draw methods, each of which sets the same four views
 * to its own visible/hidden combination.
 */
package com.cylelor.dafang.biz.home.scan

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.media.MediaScannerConnection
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

import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.biz.home.scan.dialog.ScanSpecificChangeTypeDialog
import com.cylelor.dafang.events.ScanSpecificQrcodeChangeEvent
import com.cylelor.dafang.extensions.drawable
import com.cylelor.dafang.extensions.getMipmapResource
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.extensions.string
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespSpecificQrcode
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.StringUtil
import com.cylelor.dafang.utils.ToastUtil
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.cylelor.dafang.utils.qrcode.QrCustomUtil
import com.cylelor.dafang.utils.qrcode.QrUtil
import com.cylelor.dafang.widget.glide.GlideApp
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString

@Route(path = RouterUtil.ROUTER_ACTIVITY_SAO_MA_KAI_HU)
@AnalyzeScene("/modules/kaihu/saoma")
class KaiHuScannerActivity : BaseActivity() {

    /**
     * The selected style for the second tab; null means there is nothing to show, so
     * checkSpecificQrCode falls back to drawNull.
     */
    var currentDTO: RespSpecificQrcode.RespSpecificQrcodeDTO? = null
    /**
     * Last list returned by the fetch in onResume; it is cleared and refilled on each successful
     * reply and handed to the picker dialog by changeType.
     */
    private val specificList: MutableList<RespSpecificQrcode.RespSpecificQrcodeDTO> = mutableListOf()

    /**
     * One dialog instance serves the activity's whole lifetime, so changeType checks isAdded
     * before adding it and the event handler dismisses this same instance.
     */
    private val dialog = ScanSpecificChangeTypeDialog()

    /**
     * Preference key whose value is the selected DTO as JSON, stamped with the owner's userId so
     * that checkCurrent can reject another account's choice.
     */
    private val SAVE_KEY = "scan_qrcode_specific_id"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kaihu)
        findViewById<FrameLayout>(R.id.navigation_bar_back).setOnClickListener { finish() }
        // The subscription is a property initialised at construction, so it already exists here;
        // it stays registered until onDestroy unregisters it.
        EventBus.getDefault().register(onTypeChangedSubScription)
        initView()
        findViewById<AppCompatTextView>(R.id.kaihu_save).setOnClickListener {
            // Renders the QR container at its current on-screen size into an RGB_565 bitmap, which
            // has no alpha channel, so the view must already be laid out when the button is
            // clicked.
            val bitmap = Bitmap.createBitmap(findViewById<LinearLayout>(R.id.kaihu_qr_view).width, findViewById<LinearLayout>(R.id.kaihu_qr_view).height, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            findViewById<LinearLayout>(R.id.kaihu_qr_view).draw(canvas)
            val file = SystemUtil.saveBitmap(bitmap)
            // The bitmap is recycled right after saving, so SystemUtil.saveBitmap has to be
            // finished with the pixels before it returns.
            bitmap.recycle()

            // Logs the save on a copy of batch so the shared object's eventId is left as it was;
            // if copy returns null, no event is sent.
            Batch.copy(batch)?.run {
                eventId = "OpenAccount002"
                AnalyzeUtils.getInstance().onEvent(this)
            }

            // The gallery scan makes the new file visible to other apps, and the notice appears
            // only once the scan callback fires.
            MediaScannerConnection.scanFile(this@KaiHuScannerActivity, arrayOf(file.absolutePath), arrayOf("image/jpeg")) { _, _ ->
                showMessage(string(this@KaiHuScannerActivity, R.string.notice), "二维码已保存到相册")
            }
        }
        findViewById<AppCompatTextView>(R.id.navigation_bar_title).text = string(this, R.string.kh_scanner)
        // Restores the saved selection before the tab styling below, so a user with a valid saved
        // style opens straight onto the second tab, drawn from the stored DTO before onResume's
        // fetch returns.
        checkCurrent()
        if (currentDTO != null) {
            findViewById<View>(R.id.line_normal).visibility = View.GONE
            findViewById<View>(R.id.line_specific).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_normal).setTextColor(resources.getColor(R.color.color_333333))
            findViewById<TextView>(R.id.tv_specific).setTextColor(resources.getColor(R.color.color_FF4F25))
            findViewById<FrameLayout>(R.id.fl_normal).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_specific).visibility = View.VISIBLE

            checkSpecificQrCode()

        }

        val user = SavedUser.get()
        user?.let { savedUser ->
            savedUser.info?.let { info ->
                val bitmap = QrUtil.generateQrCode(info.qrcode, getWidthPixels(this) - resources.getDimensionPixelSize(R.dimen.dimen_120), 0, Color.WHITE)
                bitmap?.let { qrBitmap ->
                    var logo: Bitmap? = null
                    // Organisation "MZZQ" gets the mipmap logo, and every other value gets the
                    // fzzq drawable.
                    logo = if (info.organize == "MZZQ") BitmapFactory.decodeResource(resources, R.mipmap.m_logo) else {
                        BitmapFactory.decodeResource(resources, R.drawable.fzzq)
                    }
                    // The logo is scaled to a fifth of the QR width on both axes, with the
                    // division by 5 done in integers before the float division. Example: a 600 px
                    // QR and a 200x100 logo give 120/200 = 0.6 and 120/100 = 1.2, which makes a
                    // 120x120 logo, so the aspect ratio is not kept.
                    logo?.let { bmp ->
                        val scale_x = qrBitmap.width / 5 / bmp.width.toFloat()
                        val scale_y = qrBitmap.width / 5 / bmp.height.toFloat()
                        val matrix = Matrix()
                        matrix.postScale(scale_x, scale_y)
                        val logoResize = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
                        // At scale 1 createBitmap hands back bmp itself, which addLogo still draws.
                        if (logoResize !== bmp) bmp.recycle()

                        val mQrCodeBitmap = QrUtil.addLogo(qrBitmap, logoResize)

                        mQrCodeBitmap?.let { bitmap ->
                            val params = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            // Centres the image horizontally and uses the same gap on top.
                            // Example: a 1080 px screen and an 840 px QR give 120 px start, end
                            // and top margins.
                            val margin = (getWidthPixels(this) - qrBitmap.width) / 2
                            params.setMarginStart(margin)
                            params.setMarginEnd(margin)
                            params.topMargin = margin
                            findViewById<AppCompatImageView>(R.id.act_kaihu_qrcode).layoutParams = params
                            findViewById<AppCompatImageView>(R.id.act_kaihu_qrcode).setImageBitmap(bitmap)
                        }
                    }

                }
            }
        }
    }

    /**
     * Leaves currentDTO untouched when nothing is saved. Otherwise it keeps the parsed DTO only if
     * its userId matches the logged-in user's, and clears it when parsing throws.
     */
    private fun checkCurrent() {
        val save = MyPreference.get(SAVE_KEY)
        if (save.isNotEmpty()) {
            try {
                currentDTO = SlothGson.fromJson<RespSpecificQrcode.RespSpecificQrcodeDTO>(save, RespSpecificQrcode.RespSpecificQrcodeDTO::class.java)
                val user = SavedUser.get()
                user?.let { savedUser ->
                    val info = savedUser.info
                    info?.let { userinfo ->
                        currentDTO?.let { dto ->
                            if (userinfo.userId != dto.userId) {
                                currentDTO = null
                            }
                        }
                    }
                } ?: run {
                    // no logged-in user info or nothing parsed: drop the saved selection
                    currentDTO = null
                }

            } catch (ex: Exception) {
                currentDTO = null
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume so the list and the count in the tab title follow server changes;
        // type is always sent as "1".
        SlothString.request(RestConstants.SCAN_SPECIFIC_QRCODE).param("type", "1")
                .onSuccess(RespSpecificQrcode::class.java) { resp ->
                    // An error response shows the empty panel but keeps the previous list and tab
                    // count.
                    if (resp.error()) {
                        drawNull()
                        return@onSuccess
                    }
                    // A reply with no info leaves the list, the title and the selection unchanged.
                    resp.info?.let {
                        specificList.clear()
                        specificList.addAll(it)

                        // The tab title shows the count; for example, three items give the
                        // kaihu_gexing string followed by "(3)".
                        findViewById<TextView>(R.id.tv_specific).text = resources.getString(R.string.kaihu_gexing) + "(" + specificList.size + ")"

                        if (specificList.isEmpty()) {
                            drawNull()
                            return@onSuccess
                        }

                        // Picks the first item only when no selection exists yet. This assigns
                        // without drawing, so the panel shows it when the tab is next opened or an
                        // event arrives.
                        if (currentDTO == null && specificList.isNotEmpty()) {
                            currentDTO = specificList[0]
                        }
                    }
                }.onFailed { _, _ ->
                    drawNull()
                }.get()
    }

    /**
     * Receives the picker's choice: it closes the dialog, makes the chosen module current, stores
     * it for the current user and redraws.
     */
    private val onTypeChangedSubScription = object : Subscription<ScanSpecificQrcodeChangeEvent>() {
        override fun handleMessage(event: ScanSpecificQrcodeChangeEvent) {
            dialog.dismissAllowingStateLoss()
            currentDTO = event.module
            // Without user info the choice is still shown but not stored, so the next launch does
            // not restore it.
            SavedUser.get()?.info?.run {
                currentDTO?.let {
                    it.userId = userId
                    MyPreference.save(SAVE_KEY, SlothGson.toJson(it))
                }
            }
            checkSpecificQrCode()
        }
    }

    /**
     * Wires the tab strip, the save and exchange buttons and the style picker; the two tab
     * handlers set opposite states of the same six views.
     */
    private fun initView() {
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

            // Only the second tab redraws when selected, because the plain tab's image was fixed
            // in onCreate.
            checkSpecificQrCode()
        }

        findViewById<AppCompatTextView>(R.id.tv_scan_specific_download).setOnClickListener {

            // Does nothing when no style is selected. ARGB_8888 keeps the transparent background
            // that drawBill sets, the scan below declares PNG, and the file name comes from
            // dto.name.
            currentDTO?.let { dto ->

                val bitmap = Bitmap.createBitmap(findViewById<FrameLayout>(R.id.fl_specific).width, findViewById<FrameLayout>(R.id.fl_specific).height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                findViewById<FrameLayout>(R.id.fl_specific).draw(canvas)
                val file = SystemUtil.saveSpecificQrcode(bitmap, dto.name)
                bitmap.recycle()

                Batch.copy(batch)?.run {
                    eventId = "OpenAccount002"
                    AnalyzeUtils.getInstance().onEvent(this)
                }

                MediaScannerConnection.scanFile(this@KaiHuScannerActivity, arrayOf(file.absolutePath), arrayOf("image/png")) { _, _ ->
                    showMessage(string(this@KaiHuScannerActivity, R.string.notice), "二维码已保存到相册")
                }

            }
        }

        findViewById<AppCompatTextView>(R.id.tv_exchange_2).setOnClickListener {
            toExchange()
        }
        findViewById<LinearLayout>(R.id.ll_exchange_1).setOnClickListener {
            toExchange()
        }
        findViewById<LinearLayout>(R.id.ll_change_type).setOnClickListener {
            changeType()

        }
    }

    /**
     * Refreshes the dialog's data every time, even while it is showing. It adds the dialog only
     * when it is not already added and no fragment tagged scanSpecificDialog exists, and
     * commitNowAllowingStateLoss runs the transaction at once without throwing after state is
     * saved.
     */
    private fun changeType() {
        dialog.setData(specificList)
        if (!dialog.isAdded) {
            val ft = supportFragmentManager.beginTransaction()
            supportFragmentManager.findFragmentByTag("scanSpecificDialog")?.let {
            } ?: run {
                ft.add(dialog, "scanSpecificDialog")
            }

            ft.commitNowAllowingStateLoss()
        }
    }

    /**
     * Chooses the view: no selection gives drawNull, and a non-empty bgImg gives drawBill.
     * Otherwise a style whose parsed isGraphic is true gives drawGraphic, and anything else,
     * including an empty style, gives drawNormal. Example: an empty bgImg with isGraphic false
     * ends in drawNormal.
     */
    private fun checkSpecificQrCode() {

        currentDTO?.let {

        } ?: run {
            drawNull()
        }

        currentDTO?.let { dto ->
            if (dto.bgImg.isNullOrEmpty()) {
                if (!dto.style.isNullOrEmpty()) {
                    val gson: RespSpecificQrcode.RespSpecificQrcodeStyle = SlothGson.fromJson<RespSpecificQrcode.RespSpecificQrcodeStyle>(dto.style, RespSpecificQrcode.RespSpecificQrcodeStyle::class.java)
                            ?: throw NullPointerException()
                    if (gson.isGraphic) {
                        drawGraphic()
                        return
                    }
                }
                drawNormal()
            } else {
                drawBill()
            }
        }
    }


    /**
     * Shows the same avatar card as drawNormal, but the code comes from QrCustomUtil instead of a
     * gradient, and the style colours are not read.
     */
    private fun drawGraphic() {
        findViewById<AppCompatImageView>(R.id.iv_specific_1).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rl_recharge).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_specific_2).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fl_specific).setBackgroundResource(R.drawable.shap_scan_specific)

        // Needs both user info and a selection; without either, the card keeps its previous
        // contents.
        SavedUser.get()?.info?.let { userinfo ->
            currentDTO?.let { dto ->
                GlideApp.with(this)
                        .load(userinfo.photo)
                        .centerCrop()
                        .error(drawable(this, R.drawable.svg_avatar_default))
                        .placeholder(drawable(this, R.drawable.svg_avatar_default))
                        .into(findViewById<AppCompatImageView>(R.id.iv_scan_face))
                findViewById<AppCompatTextView>(R.id.tv_scan_name).text = userinfo.nickName
                findViewById<AppCompatTextView>(R.id.tv_scan_address).text = userinfo.branchName
                // A null result leaves the previous image in iv_specific_2.
                val bitmap = QrCustomUtil.createQRCodeBitmap(userinfo.qrcode, this)
                if (bitmap == null) {
                    Log.i("wzx", "nnn")
                } else {
                    findViewById<AppCompatImageView>(R.id.iv_specific_2).setImageBitmap(bitmap)
                }
            }
        }

    }

    /**
     * Shows the poster variant, a gradient QR merged into a bundled background image, on a
     * transparent frame so the saved PNG has no card shape.
     */
    private fun drawBill() {
        findViewById<AppCompatImageView>(R.id.iv_specific_1).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_specific_2).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rl_recharge).visibility = View.GONE

        findViewById<FrameLayout>(R.id.fl_specific).setBackgroundColor(resources.getColor(R.color.color_TRANSPARENT))

        SavedUser.get()?.info?.let { userinfo ->
            currentDTO?.let { dto ->

                var topColor = "#000000"
                var midColor = "#000000"
                var endColor = "#000000"

                // Each colour starts as black and is replaced by what StringUtil.getString returns
                // for that style field, with black as the fallback; a null or empty style keeps
                // all three black.
                dto.style?.let sss@{
                    if (dto.style.isNullOrEmpty()) {
                        return@sss
                    }
                    val gson: RespSpecificQrcode.RespSpecificQrcodeStyle = SlothGson.fromJson<RespSpecificQrcode.RespSpecificQrcodeStyle>(dto.style, RespSpecificQrcode.RespSpecificQrcodeStyle::class.java)
                            ?: throw NullPointerException()
                    topColor = StringUtil.getString(gson.top, "#000000")
                    midColor = StringUtil.getString(gson.mid, "#000000")
                    endColor = StringUtil.getString(gson.end, "#000000")
                }

                // Uses the same width rule as the plain tab's QR.
                val qrBitmap = QrUtil.createGradual(userinfo.qrcode, getWidthPixels(this) - resources.getDimensionPixelSize(R.dimen.dimen_120), topColor, midColor, endColor)
                qrBitmap?.let { bmp ->
                    val key = dto.bgImg!!.toLowerCase()
                    // bgImg is non-empty here because checkSpecificQrCode calls drawBill only in
                    // that case; its lowercase form picks, through getMipmapResource, the resource
                    // named scan_<key>, for example "Gold" gives scan_gold.
                    val logo = BitmapFactory.decodeResource(this.resources, this.getMipmapResource("scan_$key"))
                    logo?.let { main ->

                        val billBitmap = QrUtil.createBill(bmp, main, findViewById<AppCompatImageView>(R.id.iv_specific_1).width, findViewById<AppCompatImageView>(R.id.iv_specific_1).height)
                        // The bill is sized to iv_specific_1's current width and height. The early
                        // return skips the toast, so the toast shows only when decoding the
                        // background or createBill yields null; if createGradual returns null,
                        // neither happens.
                        billBitmap?.let {
                            findViewById<AppCompatImageView>(R.id.iv_specific_1).setImageBitmap(it)
                            return
                        }
                    }
                    ToastUtil.showLong("请更新APP版本")
                }


            }
        }
    }

    /**
     * Shows the avatar card with the user's name and branch, and a three-colour gradient QR taken
     * from the style.
     */
    private fun drawNormal() {
        findViewById<AppCompatImageView>(R.id.iv_specific_1).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rl_recharge).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_specific_2).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fl_specific).setBackgroundResource(R.drawable.shap_scan_specific)

        SavedUser.get()?.info?.let { userinfo ->
            currentDTO?.let { dto ->
                GlideApp.with(this)
                        .load(userinfo.photo)
                        .centerCrop()
                        .error(drawable(this, R.drawable.svg_avatar_default))
                        .placeholder(drawable(this, R.drawable.svg_avatar_default))
                        .into(findViewById<AppCompatImageView>(R.id.iv_scan_face))
                findViewById<AppCompatTextView>(R.id.tv_scan_name).text = userinfo.nickName
                findViewById<AppCompatTextView>(R.id.tv_scan_address).text = userinfo.branchName


                var topColor = "#000000"
                var midColor = "#000000"
                var endColor = "#000000"

                dto.style?.let sss@{
                    if (dto.style.isNullOrEmpty()) {
                        return@sss
                    }
                    val gson: RespSpecificQrcode.RespSpecificQrcodeStyle = SlothGson.fromJson<RespSpecificQrcode.RespSpecificQrcodeStyle>(dto.style, RespSpecificQrcode.RespSpecificQrcodeStyle::class.java)
                            ?: throw NullPointerException()
                    topColor = StringUtil.getString(gson.top, "#000000")
                    midColor = StringUtil.getString(gson.mid, "#000000")
                    endColor = StringUtil.getString(gson.end, "#000000")
                }

                // A null result keeps whatever image iv_specific_2 held before.
                val bitmap = QrUtil.createGradual(userinfo.qrcode, getWidthPixels(this) - resources.getDimensionPixelSize(R.dimen.dimen_120), topColor, midColor, endColor)
                if (bitmap != null) {
                    findViewById<AppCompatImageView>(R.id.iv_specific_2).setImageBitmap(bitmap)
                }
            }
        }

    }

    /**
     * Empty state: hides both code variants and the download row and shows the rl_recharge panel;
     * it is reached with no selection, an empty list, an error reply or a failed request.
     */
    private fun drawNull() {
        findViewById<AppCompatImageView>(R.id.iv_specific_1).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_specific_2).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rl_recharge).visibility = View.VISIBLE
    }

    /**
     * 去兑换
     */
    private fun toExchange() {
        // Routes to the exchange page from RestConstants; both exchange controls wired in initView
        // end here.
        RouterUtil.go(RestConstants.goJourneyExchange())
    }

    override fun onDestroy() {
        // Unregisters before calling super, so no later event reaches this activity's views.
        EventBus.getDefault().unregister(onTypeChangedSubScription)
        super.onDestroy()
    }
}
