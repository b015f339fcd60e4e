/*
 * Lists training courses one page at a time, with pull-to-refresh, load-more and retry. Every load
 * goes through fetchData, which requests the page held in page. It then shows the no-data view,
 * shows the error view, or hands the list to the adapter and advances page to the server's next
 * page. Read notifications arrive over the event bus and are passed to the adapter between
 * onCreate and onDestroy.
 */
package com.cylelor.dafang.biz.financeTraining

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.biz.financeTraining.adapter.TrainingCourseAdapter
import com.cylelor.dafang.events.TrainingReadedEvent
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespTrainingCourse
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.widget.MySwipeRefreshLayout
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription
import com.calnonex.slothrestme.SlothString

@Route(path = RouterUtil.ROUTER_ACTIVITY_TRAINING_COURSE)
@AnalyzeScene("/modules/work/fzvideoList")
class TrainingCourseActivity : BaseActivity() {

    /**
     * Marks the course with the event's id as read in the list. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private val readedEvent = object : Subscription<TrainingReadedEvent>() {
        override fun handleMessage(event: TrainingReadedEvent) {
            adapter.checkReaded(event.id)
        }
    }

    /**
     * Page number sent on the next request. Refresh and retry reset it to 1, and a non-empty
     * result sets it from the response's nextPage.
     */
    private var page : Int = 1
    private var pageSize : Int = 10

    /**
     * Set in initAdapter, which onCreate runs before the first fetchData, so the success callback
     * can use it.
     */
    lateinit var adapter: TrainingCourseAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_training_course)
        EventBus.getDefault().register(readedEvent)
        findViewById<FrameLayout>(R.id.training_course_back).setOnClickListener { finish() }
        findViewById<MySwipeRefreshLayout>(R.id.refresh_training_course).setOnRefreshListener {
            page = 1
            fetchData()
        }
        initAdapter()
        fetchData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(readedEvent)
    }

    /**
     * For example, the first call sends pageNum=1 and pageSize=10. If the response's nextPage is
     * 2, the next load-more call sends pageNum=2.
     */
    internal fun fetchData() {
        SlothString.request(RestConstants.TRAINING_COURSE_LIST)
            .param("pageNum", page.toString())
            .param("pageSize", pageSize.toString())
            .param("statuses", "1")
            .onSuccess<RespTrainingCourse>(RespTrainingCourse::class.java) { response ->
                if (response.data != null) {
                    // A null data object, a null list and an empty list all end in the same
                    // no-data view, and in each of these cases the adapter is left unchanged.
                    if(response.data?.list != null) {
                        if(response.data?.list!!.isEmpty()) {
                            showNoData(true, R.id.training_course_noData, "暂无数据", "当前暂无数据记录，看看其他内容吧~")
                        } else {
                            showNoData(false, R.id.training_course_noData)
                            showError(false, R.id.training_course_error)
                            page = response.data!!.nextPage
                            // The response's last-page and first-page flags are forwarded with the
                            // list; how they are applied is up to the adapter.
                            adapter.setDataWithClear(response.data!!.list!!, response.data!!.isLastPage, response.data!!.isFirstPage)
                        }
                    } else {
                        showNoData(true, R.id.training_course_noData, "暂无数据", "当前暂无数据记录，看看其他内容吧~")
                    }
                } else {
                    showNoData(true, R.id.training_course_noData, "暂无数据", "当前暂无数据记录，看看其他内容吧~")
                }
            }
            .onFailed{ _, _ ->  showError(true, R.id.training_course_error){ page = 1; fetchData() }}
            .onCompleted {
                // The refresh spinner is cleared 500 ms after the request completes, on success or
                // failure. The ?. skips the update if the view is not found.
                Handler(Looper.getMainLooper()).postDelayed({
                    findViewById<MySwipeRefreshLayout>(R.id.refresh_training_course)?.isRefreshing = false
                }, 500)
            }
            .get()
    }

    private fun initAdapter() {
        adapter = TrainingCourseAdapter()
        adapter.canLoadMore = true
        adapter.canShowFooter = true
        var recyclerView = findViewById<RecyclerView>(R.id.rv_training_course)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Load-more reuses fetchData with the current page, which the previous successful load has
        // already advanced.
        adapter.setOnLoadMore {
            fetchData()
        }
    }
}
