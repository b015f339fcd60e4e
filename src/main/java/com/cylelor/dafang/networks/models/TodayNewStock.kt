/*
 * Holds one new stock issue record as mutable fields. All fields are empty strings except
 * moduleType.
 */
package com.cylelor.dafang.networks.models

class TodayNewStock {
    var id = ""
    var type = ""
    var issuestartdate = ""
    var tradingday = ""
    var onlinepuboffcode = ""
    var onlinepuboffname = ""
    var issueprice = ""
    var onlinepuboffapplycap = ""
    var onlinepuboffvalidapplyvol = ""
    var issuevol = ""
    var applycodeonline = ""
    var issuenameabbr_online = ""
    var applymaxonline = ""
    var sharesonline = ""
    var onlinepuboffunit = ""
    var onlinepuboffratio = ""
    var subsmoneyol = ""
    var lotrateonline = ""
    var changepct = ""
    var highprice = ""
    var closeprice = ""
    var estiissueprice = ""
    var paymentPrice = ""
    var marketPrice = ""
    var secucode = ""
    var securityabbr = ""
    var paydateonline = ""
    /**
     * This is the only Int field, and it holds -1 until assigned.
     */
    var moduleType: Int = -1
    var content = ""
}
