/*
 * Opens a PDF named by the "url" extra. When the link is http(s), OkHttp downloads it into
 * SystemUtil.getFilePath() under the link's last path segment, then a main-thread handler posts
 * loadPdfTask to render that file with PDFView. Any other link, or an empty one, only hides the
 * loading indicator. An account watermark overlay appears when the "waterMark" extra is "1" and a
 * saved user exists. pdfView and pageIndex are assigned only on the http(s) path, and loadPdfTask
 * is posted only from there. onDestroy drops any queued handler work.
 */
package com.cylelor.dafang.features

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.extensions.getHeightPixels
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.SupportScheme
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.MarkUtil
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink
import java.io.File
import java.io.IOException
import java.net.URLEncoder

@Route(path = RouterUtil.ROUTER_ACTIVITY_PDF_VIEWER)
@AnalyzeScene("/modules/view/pdf")
open class PDFViewActivity : BaseActivity(), OnPageChangeListener,
    OnLoadCompleteListener, OnPageErrorListener, OnErrorListener {

    private lateinit var pdfView: PDFView
    private lateinit var pageIndex: AppCompatTextView

    /**
     * OkHttp callbacks run off the UI thread, so every view update is posted through this
     * main-looper handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Stays empty unless the link is http(s); loadPdfTask checks it, so an empty name skips
     * rendering but still hides the loading indicator.
     */
    private var destName = ""
    private val loadPdfTask = Runnable {
        if (destName.isNotEmpty()) {
            pdfView.setBackgroundColor(color(R.color.color_F5F5F6))
            // Reads the exact directory and name that onResponse wrote to, so both must stay in
            // step.
            pdfView.fromFile(File(SystemUtil.getFilePath(), destName))
                .enableAnnotationRendering(true)
                .pageFitPolicy(FitPolicy.BOTH)
                .enableAntialiasing(true)
                .spacing(10)
                .onLoad(this@PDFViewActivity)
                .onPageChange(this@PDFViewActivity)
                .onPageError(this@PDFViewActivity)
                .onError(this@PDFViewActivity)
                .load()
        }
        showLoading(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        this.showLoading(true)
        val title = this.getExtraByKey("title")
        // Any extra that is not a String falls back to an empty title; the "url" extra below is
        // handled the same way.
        val pdfTitle = if (title is String) title else ""
        val download = this.getExtraByKey("url")
        val download0 = if (download is String) download else ""
        val waterMark = this.getExtraByKey("waterMark")
        // Only the string "1" shows the overlay; any other value, including null, hides it.
        when (waterMark) {
            "1" -> {
                // 添加水印
                this.findViewById<FrameLayout>(R.id.fl_pdf_mark).visibility = View.VISIBLE
                // The drawable is built from the account text, sized to the full screen width and
                // half the screen height.
                SavedUser.get()?.info?.let {
                    this.findViewById<FrameLayout>(R.id.fl_pdf_mark).background =
                        MarkUtil.getMarkTextBitmapDrawable(
                            this,
                            it.account,
                            this.getWidthPixels(),
                            this.getHeightPixels() / 2
                        )
                } ?: run {
                    // No saved user info means no text to draw, so the overlay is hidden.
                    this.findViewById<FrameLayout>(R.id.fl_pdf_mark).visibility = View.GONE
                }
            }
            else -> {
                this.findViewById<FrameLayout>(R.id.fl_pdf_mark).visibility = View.GONE
            }

        }
        // Returning false leaves every touch unconsumed by this listener.
        this.findViewById<FrameLayout>(R.id.fl_pdf_mark).setOnTouchListener { _, _ ->
            false
        }

        this.findViewById<View>(R.id.pdf_back).setOnClickListener { finish() }
        // Returning here also skips setting batch?.reqContent at the end of onCreate.
        if (download0.isEmpty()) {
            showLoading(false)
            return
        }

        val parseUri = Uri.parse(download0)
        val scheme = parseUri?.scheme?.lowercase()
        // Only http(s) links are downloaded; the batch content is recorded either way
        if (scheme != null && ((scheme == SupportScheme.HTTP.text()) || (scheme == SupportScheme.HTTPS.text()))) {
            // Keeps everything after the last slash, e.g. "/docs/report.pdf" gives "report.pdf"; a
            // query string would stay part of the name.
            destName = download0.substring(download0.lastIndexOf("/") + 1)

            val loadPdfButton = this.findViewById<AppCompatTextView>(R.id.pdf_view)
            pdfView = this.findViewById(R.id.pdf_viewer)
            pageIndex = this.findViewById(R.id.pdf_page)
            loadPdfButton.text = pdfTitle

            // The token and idfv headers are sent only when a user is stored and
            // RestConstants.isHost accepts the link; otherwise the request is plain.
            val user = MyPreference.getUser()?.takeIf { RestConstants.isHost(download0) }
            val b = if (user != null) {
                Request.Builder()
                    .url(download0)
                    .header("token", user.token)
                    .header("idfv", SystemUtil.idfv())
                    .build()
            } else {
                Request.Builder().url(download0).build()
            }
            val okHttpClient = OkHttpClient()
            okHttpClient.newCall(b).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    handler.post { showLoading(false) }

                }

                override fun onResponse(call: Call, response: Response) {
                    var sink: BufferedSink? = null
                    try {
                        // On a non-2xx reply no file is written; the finally block still closes
                        // the response.
                        if (!response.isSuccessful) {
                            handler.post { showLoading(false) }
                            return
                        }
                        val file = File(SystemUtil.getFilePath(), destName)
                        // Any existing file with the same name is overwritten.
                        sink = file.sink().buffer()
                        // If the body is null, an empty file is still created and loadPdfTask is
                        // still posted.
                        response.body?.let { responseBody ->
                            sink.writeAll(responseBody.source())
                        }
                        // Closing before posting flushes the file before PDFView reads it; the
                        // close in finally covers the exception paths.
                        sink.close()
                        handler.post(loadPdfTask)
                    } catch (ex: Exception) {
                        handler.post { showLoading(false) }

                    } finally {
                        sink?.close()
                        response.close()
                    }
                }
            })
        } else {
            showLoading(false)
        }

        // Runs for any non-empty link, http(s) or not, and stores it URL-encoded as UTF-8.
        batch?.reqContent = URLEncoder.encode(download0, "utf8")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops loadPdfTask or any loading-hide call still queued, so none of them runs after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPageChanged(page: Int, pageCount: Int) {
        // page is zero-based, so the first of five pages shows "1/5".
        pageIndex.text = "${page + 1}/$pageCount"
    }

    override fun loadComplete(nbPages: Int) {

    }

    override fun onError(t: Throwable) {

    }

    override fun onPageError(page: Int, t: Throwable) {

    }
}
