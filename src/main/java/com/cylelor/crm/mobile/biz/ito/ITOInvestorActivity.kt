/*
 * Shows a screen that lists records from RestConstants.ITO_APPOINT_QUERY in a RecyclerView backed
 * by ITOInvestorAdapter. onCreate inflates the layout, wires up the list, pull-to-refresh and back
 * button, then loads data. getData is also called on each refresh and on each error retry. It
 * sorts the RespITOAppoint result into an error, no-data or filled-list state, all shown on the
 * ito_invest_no_data view, and when the request completes it hides the loading and refresh
 * indicators.
 */
package com.cylelor.crm.mobile.biz.ito

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.biz.ito.adapter.ITOInvestorAdapter
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.responses.RespITOAppoint
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.calnonex.slothrestme.SlothString
import kotlinx.android.synthetic.main.activity_ito_investor.*

@AnalyzeScene("/modules/ito/investor")
class ITOInvestorActivity : BaseActivity() {

    // Kept as one instance for the activity's life, so each load replaces its rows instead of
    // swapping adapters.
    var adapter = ITOInvestorAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initView, since the synthetic view properties resolve against this
        // inflated layout.
        setContentView(R.layout.activity_ito_investor)
        initView()
        getData()
    }


    private fun initView() {
        rv_ito_invest_data.layoutManager = LinearLayoutManager(this)
        rv_ito_invest_data.adapter = adapter
        ito_invest_refresh.setOnRefreshListener{
            getData()
        }
        ito_invest_back.setOnClickListener {
            finish()
        }
    }

    fun getData() {
        showLoading(true)
        SlothString.request(RestConstants.ITO_APPOINT_QUERY)
                .onSuccess(RespITOAppoint::class.java) {
                    if (it.error()) {
                        showLoading(false)
                        showError(false, R.id.ito_invest_no_data)
                    } else {
                        // A null or empty info list shows the no-data state, and the adapter is
                        // not given new rows.
                        if (it.info == null || it.info.isEmpty()) {
                            showNoData(true, R.id.ito_invest_no_data, null, "")
                        } else {
                            showNoData(false, R.id.ito_invest_no_data, null, "")
                            showError(false, R.id.ito_invest_no_data)
                            adapter.setData(it.info)
                        }
                    }
                }
                .onFailed { _, _ ->
                    showError(true, R.id.ito_invest_no_data) {
                        // The retry reruns the whole request, including the loading indicator.
                        getData()
                    }
                }
                .onCompleted {
                    // The refresh spinner is cleared after a fixed 1000 ms delay, while the
                    // loading indicator is hidden at once.
                    ito_invest_refresh.postDelayed({
                        ito_invest_refresh.isRefreshing = false
                    }, 1000)
                    showLoading(false)
                }
                .post()
    }
}
