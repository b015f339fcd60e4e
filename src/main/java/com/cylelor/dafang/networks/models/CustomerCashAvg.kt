/*
 * Carries an average amount, the previous average, and two counts kept as strings.
 */
package com.cylelor.dafang.networks.models

class CustomerCashAvg {
    var avgAmount: Double = 0.0
    var lastAvgAmount: Double = 0.0
    var ktCount: String = ""
    var cfCount: String = ""
}
