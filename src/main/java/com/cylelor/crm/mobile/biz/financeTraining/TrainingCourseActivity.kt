/*
 * Shows training courses page by page in a list, with pull-to-refresh and load-more. All fetches
 * share the page and pageSize fields. A successful fetch sets page to the server's nextPage, so
 * load-more asks for the next page. Pull-to-refresh, retry after an error and the reload on resume
 * all set page back to 1 first. No data is requested in onCreate; the first load runs one second
 * after onResume. initAdapter must run in onCreate before any fetch, because the success callback
 * uses the lateinit adapter.
 */
package com.cylelor.crm.mobile.biz.financeTraining

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.biz.financeTraining.adapter.TrainingCourseAdapter
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.responses.RespTrainingCourse
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.widget.MySwipeRefreshLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.calnonex.slothrestme.SlothString

@AnalyzeScene("/modules/work/fzvideoList")
class TrainingCourseActivity : BaseActivity() {

    /**
     * Sent as pageSize on every request; no code changes it.
     */
    private var pageSize = 10
    /**
     * Starts at 1 and is replaced by dto.nextPage after each non-empty page.
     */
    private var page = 1

    lateinit var adapter: TrainingCourseAdapter

    private val reloadHandler = Handler(Looper.getMainLooper())
    /**
     * Reloads from the first page, so each return to the screen shows fresh data from the top.
     */
    private val reloadRunnable = Runnable {
        page = 1
        fetchData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_training_course)
        findViewById<FrameLayout>(R.id.training_course_back).setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<MySwipeRefreshLayout>(R.id.refresh_training_course).setOnRefreshListener {
            page = 1
            fetchData()
        }
        initAdapter()
    }

    override fun onResume() {
        super.onResume()
        // The pending reload is removed before a new one is posted, so several resumes within one
        // second cause only one fetch.
        reloadHandler.removeCallbacks(reloadRunnable)
        reloadHandler.postDelayed(reloadRunnable, 1000L)
    }

    override fun onDestroy() {
        // A reload still pending would call fetchData after the activity is gone, so it is
        // cancelled here.
        reloadHandler.removeCallbacks(reloadRunnable)
        super.onDestroy()
    }

    fun fetchData() {
        SlothString
                .request(RestConstants.TRAINING_COURSE_LIST)
                .param("pageNum", "$page")
                .param("pageSize", "$pageSize")
                .param("statuses", "1")
                .onSuccess(RespTrainingCourse::class.java) { result ->
                    result.data?.let { dto ->
                        val dataList = dto.list
                        dataList?.let {
                            // An empty list shows the no-data view and leaves the lambda early, so
                            // page and the adapter keep their earlier values.
                            if (it.isEmpty()) {
                                showNoData(true, R.id.training_course_noData, "暂无数据",
                                        "当前暂无数据记录，看看其他内容吧~")
                                return@onSuccess
                            }  else {
                                showNoData(false, R.id.training_course_noData)
                                showError(false, R.id.training_course_error)
                            }
                            // For example, after page 1 comes back with nextPage 2, the next
                            // load-more sends pageNum=2.
                            page = dto.nextPage
                            // Along with the list, the adapter gets the server's first-page and
                            // last-page flags.
                            adapter.setDataWithClear(it, dto.isLastPage, dto.isFirstPage)
                        } ?: run {
                            // A null list shows the same no-data view as an empty one.
                            showNoData(true, R.id.training_course_noData, "暂无数据",
                                    "当前暂无数据记录，看看其他内容吧~")
                        }
                    } ?: run {
                        // A null data field shows the same no-data view as an empty list; it is
                        // not shown as an error.
                        showNoData(true, R.id.training_course_noData, "暂无数据",
                                "当前暂无数据记录，看看其他内容吧~")
                    }
                }
                .onFailed { _, _ ->
                    showError(true, R.id.training_course_error) {
                        // Retrying after a failure starts again from page 1, not from the page
                        // that failed.
                        page = 1
                        fetchData()
                    }
                }
                .onCompleted {
                    // Runs after success and failure alike; the spinner is cleared half a second
                    // after the request ends.
                    Handler(Looper.getMainLooper()).postDelayed({
                        findViewById<MySwipeRefreshLayout>(R.id.refresh_training_course)?.isRefreshing = false
                    }, 500L)
                }
                .get()
    }

    private fun initAdapter() {
        adapter = TrainingCourseAdapter()
        adapter.setCanLoadMore(true)
        adapter.setCanShowFooter(true)
        findViewById<RecyclerView>(R.id.rv_training_course).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_training_course).layoutManager = LinearLayoutManager(this)
        // Load-more calls fetchData with the current page, which the last successful fetch moved
        // forward.
        adapter.setOnLoadMore {
            fetchData()
        }
    }
}
