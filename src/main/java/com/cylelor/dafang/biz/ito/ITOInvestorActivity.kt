/*
 * Loads a list of ITO appointment entries from the server and shows them in a vertical list, with
 * pull-to-refresh, a back button and an error view that offers a retry. onCreate inflates the
 * layout, then initView wires the list and the controls before getData makes the first request.
 * Refreshing and retrying both call getData again. Each request ends in onCompleted, which hides
 * the loading indicator and stops the refresh spinner.
 */
package com.cylelor.dafang.biz.ito

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.biz.ito.adapter.ITOInvestorAdapter
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespITOAppoint
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.calnonex.slothrestme.SlothString
import kotlinx.android.synthetic.main.activity_ito_investor.*

@Route(path = RouterUtil.ROUTER_ACTIVITY_ITO_INVESTOR)
@AnalyzeScene("/modules/ito/investor")
class ITOInvestorActivity : BaseActivity(){

    var adapter = ITOInvestorAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ito_investor)
        initView()
        getData()
    }

    private fun initView(){
        rv_ito_invest_data.layoutManager = LinearLayoutManager(this)
        rv_ito_invest_data.adapter = adapter

        ito_invest_refresh.setOnRefreshListener {
            getData()
        }

        ito_invest_back.setOnClickListener {
            finish()
        }
    }

    // The response is parsed as RespITOAppoint, and the result is routed to the adapter, the
    // no-data view or the error view.
    fun getData(){
        showLoading(true)
        SlothString.request(RestConstants.ITO_APPOINT_QUERY).onSuccess(RespITOAppoint::class.java){
            // A response flagged as an error returns early without touching the adapter, so rows
            // from an earlier load stay visible.
            if (it.error()) {
                showLoading(false)
                showError(false,R.id.ito_invest_no_data)
                return@onSuccess
            }
            val data = it.info
            // A null or empty info list shows the no-data placeholder and leaves the adapter's
            // current rows in place.
            if (data.isNullOrEmpty()){
                showNoData(true,R.id.ito_invest_no_data, null, "")
            }else{
                // The no-data and error placeholders share the same view id, so both are hidden
                // before the rows are handed to the adapter.
                showNoData(false,R.id.ito_invest_no_data, null, "")
                showError(false,R.id.ito_invest_no_data)
                adapter.setData(it.info)
            }
        }.onFailed { _, _ ->
            showError(true, R.id.ito_invest_no_data) {
                getData()
            }
        }.onCompleted {
            // The spinner is cleared 1000 ms later rather than at once.
            ito_invest_refresh.postDelayed({ito_invest_refresh.isRefreshing=false},1000)
            showLoading(false)
        }.post()
    }
}
