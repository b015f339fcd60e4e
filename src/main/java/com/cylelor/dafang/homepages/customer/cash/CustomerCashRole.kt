/*
 * Supplies the choice lists for filtering cash customers. Each list maps a localized label to the
 * code string sent for that choice. The first entry of status, sign and match maps to an empty
 * string. linkedMapOf keeps insertion order, so a menu built from a map shows its options in the
 * order written here. The filter map nests one level deeper: group title, then option label, then
 * value. Its two money groups encode each range as "low,high", and the top bucket's upper bound is
 * the localized unlimited text, for example "100," followed by that string.
 */
package com.cylelor.dafang.homepages.customer.cash

import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.string

/**
 * All labels are resolved through MyApp.getInstance() when the object is first touched, so the
 * application instance must exist by then. The resolved text stays fixed afterwards, so a later
 * locale change does not relabel these maps.
 */
object CustomerCashRole {
    // 状态
    val status = linkedMapOf(
        Pair(MyApp.getInstance().getString(R.string.customer_cash_status_all), ""),
        Pair(MyApp.getInstance().getString(R.string.customer_cash_status_tjkt), "1"),
        Pair(MyApp.getInstance().getString(R.string.customer_cash_status_cfgg), "2"),
        Pair(MyApp.getInstance().getString(R.string.customer_cash_status_cfyc), "3")
    )

    /**
     * 签约
     */
    val sign = linkedMapOf(
        Pair(MyApp.getInstance().getString(R.string.customer_cash_sign_all), ""),
        Pair(MyApp.getInstance().getString(R.string.customer_cash_sign_yqy), "1"),
        Pair(MyApp.getInstance().getString(R.string.customer_cash_sign_wqy), "2")
    )

    /**
     * 匹配程度
     */
    val match = linkedMapOf(
        Pair(MyApp.getInstance().getString(R.string.customer_cash_matched_all), ""),
        Pair(MyApp.getInstance().getString(R.string.customer_cash_matched_5), "5"),
        Pair(MyApp.getInstance().getString(R.string.customer_cash_matched_4), "4"),
        Pair(MyApp.getInstance().getString(R.string.customer_cash_matched_3), "3"),
        Pair(MyApp.getInstance().getString(R.string.customer_cash_matched_2), "2"),
        Pair(MyApp.getInstance().getString(R.string.customer_cash_matched_1), "1")
    )

    /**
     * 活动筛选
     */
    val filter = linkedMapOf(
        Pair(MyApp.getInstance().getString(R.string.customer_cash_active_status), linkedMapOf(
            Pair(MyApp.getInstance().getString(R.string.customer_cash_active_ycf), "1"),
            Pair(MyApp.getInstance().getString(R.string.customer_cash_active_wcf), "2"),
            Pair(MyApp.getInstance().getString(R.string.customer_cash_active_cfgg), "3"),
            Pair(MyApp.getInstance().getString(R.string.customer_cash_active_ty), "4"),
        )),

        Pair(MyApp.getInstance().getString(R.string.customer_cash_deposit) , linkedMapOf(
            Pair(MyApp.getInstance().getString(R.string.customer_filter_money_1), "0,20"),
            Pair(MyApp.getInstance().getString(R.string.customer_filter_money_2), "20,100"),
            Pair(MyApp.getInstance().getString(R.string.customer_filter_money_3), "100,${MyApp.getInstance().string(R.string.unlimited)}")
        )),

        Pair(MyApp.getInstance().getString(R.string.customer_cash_active_deposit) , linkedMapOf(
            Pair(MyApp.getInstance().getString(R.string.customer_filter_money_01), "0,10000"),
            Pair(MyApp.getInstance().getString(R.string.customer_filter_money_02), "10000,15000"),
            Pair(MyApp.getInstance().getString(R.string.customer_filter_money_03), "15000,${MyApp.getInstance().string(R.string.unlimited)}")
        ))
    )

}
