package com.cylelor.dafang.networks.models

/**
 * A page of customer-service orders.
 */
class IMOrderInfo {
    var list: List<IMOrderItem> = ArrayList()
}
