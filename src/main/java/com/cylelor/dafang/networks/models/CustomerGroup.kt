/*
 * Describes one customer group with an id, numeric background, group number, texts, total and URL.
 */
package com.cylelor.dafang.networks.models

class CustomerGroup {
    var id: String = ""
    var background: Int = 0
    var groupNo: String = ""
    var caption: String = ""
    var content: String = ""
    var total: String = ""
    var url: String = ""
}
