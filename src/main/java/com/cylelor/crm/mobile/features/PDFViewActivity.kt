/*
 * Downloads a PDF named by the "url" extra and shows it with PDFView, with an optional watermark
 * layer drawn over it. onCreate reads the extras, sets up the watermark and back button, and
 * starts an OkHttp download only for http or https URLs. The download callback writes the body to
 * a file under SystemUtil.getFilePath() and then posts r to the main-thread handler. r loads that
 * same file into pdfView. Every failure path posts hideLoading instead, and onDestroy removes both
 * runnables. Page changes update the page counter text.
 */
package com.cylelor.crm.mobile.features

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.extensions.color
import com.cylelor.crm.mobile.extensions.getHeightPixels
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.SupportScheme
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.utils.MarkUtil
import com.cylelor.crm.mobile.utils.SystemUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

import java.io.File
import java.io.IOException
import java.net.URLEncoder

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import okio.BufferedSink
import okio.buffer
import okio.sink

@AnalyzeScene("/modules/view/pdf")
open class PDFViewActivity : BaseActivity(), OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener, OnErrorListener {
  /**
   * pdfView and pageIndex are assigned only in the http/https branch of onCreate. r and
   * onPageChanged only run after that branch has started a download.
   */
  private lateinit var pdfView: PDFView
  private lateinit var pageIndex: AppCompatTextView
  private val handler = Handler(Looper.getMainLooper())
  private val hideLoading = Runnable { showLoading(false) }
  /**
   * Holds the last path segment of the URL. It is used both as the download file name and as the
   * file that r opens.
   */
  private var destName = ""

  private val r = object : Runnable {
    override fun run() {
      // If destName is empty, no PDF is loaded, but the loading indicator is still hidden below.
      if (destName.isNotEmpty()) {
        pdfView.setBackgroundColor(color(R.color.color_F5F5F6))
        pdfView
          .fromFile(File(SystemUtil.getFilePath(), destName))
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
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_pdf_viewer)
    showLoading(true)

    // A missing extra or a non-String extra becomes "". The same rule applies to url below.
    val title = getExtraByKey("title").run {
      if (this != null) {
        if (this is String) this else ""
      } else ""
    }

    val url = getExtraByKey("url").run {
      if (this != null) {
        if (this is String) this else ""
      } else ""
    }

    // Without a logged-in user the watermark layer falls back to hidden
    getExtraByKey("waterMark")?.let {
      // Only the exact value "1" shows the layer. Any other value, or no extra at all, hides it.
      if (it == "1") {
        findViewById<FrameLayout>(R.id.fl_pdf_mark).also { layout ->
          layout.visibility = View.VISIBLE
        }
        // The watermark background is drawn from the account text and sized to the full screen
        // width by half the screen height.
        SavedUser.get()?.info?.let { info ->
          findViewById<FrameLayout>(R.id.fl_pdf_mark).also { layout ->
            layout.background = MarkUtil.getMarkTextBitmapDrawable(
              this, info.account, getWidthPixels(), getHeightPixels() / 2
            )
          }
        }
      } else {
        findViewById<FrameLayout>(R.id.fl_pdf_mark).also { layout ->
          layout.visibility = View.GONE
        }
      }
    } ?: run {
      findViewById<FrameLayout>(R.id.fl_pdf_mark).also { layout ->
        layout.visibility = View.GONE
      }
    }

    // The listener returns false, so it consumes no touch events on the overlay.
    findViewById<FrameLayout>(R.id.fl_pdf_mark).setOnTouchListener { _, _ -> false }

    findViewById<View>(R.id.pdf_back).setOnClickListener(object :
      View.OnClickListener {
      override fun onClick(v: View?) {
        finish()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
      }
    })

    // With no URL, the method returns before batch.reqContent is set.
    if (url.isEmpty()) {
      showLoading(false)
      return
    }

    Uri.parse(url)?.apply {
      // The scheme is lowercased before comparing. Any scheme other than http or https only hides
      // the loading indicator.
      when (scheme?.toLowerCase()) {
        SupportScheme.HTTP.text(), SupportScheme.HTTPS.text() -> {
          destName = url.substring(url.lastIndexOf("/") + 1)

          val pdfBack = findViewById<AppCompatTextView>(R.id.pdf_view)

          pdfView = findViewById(R.id.pdf_viewer)

          pageIndex = findViewById(R.id.pdf_page)

          pdfBack.text = title

          // The token and idfv headers are added only when a saved user exists and
          // RestConstants.isHost accepts the URL. Otherwise the request carries no extra headers.
          val request =
          MyPreference.getUser()?.takeIf { RestConstants.isHost(url) }?.let { user ->
            Request.Builder().url(url).header("token", user.token)
              .header("idfv", SystemUtil.idfv()).build()
          } ?: Request.Builder().url(url).build()
          val client = OkHttpClient()
          client.newCall(request)
            .enqueue(object : Callback {
              // OkHttp calls these callbacks off the main thread, so all UI work goes through
              // handler.post.
              override fun onFailure(call: Call, e: IOException) {
                handler.post(hideLoading)
              }

              @Throws(IOException::class)
              override fun onResponse(call: Call, response: Response) {
                var sink: BufferedSink? = null
                try {
                  // A non-success response is closed here because no body is read from it.
                  if (!response.isSuccessful) {
                    response.close()
                    handler.post(hideLoading)
                    return
                  }
                  sink = File(SystemUtil.getFilePath(), destName).sink()
                    .buffer()
                  // A null body still leaves the file created and posts r.
                  response.body?.let { body -> sink.writeAll(body.source()) }
                  sink.close()
                  // r is posted only after the file is written and closed, so PDFView reads a
                  // complete file.
                  handler.post(r)
                } catch (e: Exception) {
                  handler.post(hideLoading)
                } finally {
                  // This also releases the file sink when writing throws partway through.
                  sink?.close()
                }
              }
            })
        }

        else -> {
          showLoading(false)
        }
      }
    }

    // Records the URL-encoded address on batch, when batch is not null.
    batch?.reqContent = URLEncoder.encode(url, "utf8")
  }

  override fun onDestroy() {
    super.onDestroy()
    // Drops any load or hide posts still queued, so they do not touch views after destroy.
    handler.removeCallbacks(r)
    handler.removeCallbacks(hideLoading)
  }

  override fun onPageChanged(page: Int, pageCount: Int) {
    // page is zero-based; for example, page 0 of 5 shows "1/5".
    pageIndex.text = "${page + 1}/$pageCount"
  }

  override fun loadComplete(nbPages: Int) {

  }

  override fun onPageError(page: Int, t: Throwable) {

  }

  override fun onError(t: Throwable) {

  }
}
