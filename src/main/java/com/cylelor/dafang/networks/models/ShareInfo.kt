/*
 * Holds share details as five mutable strings, each empty until set.
 */
package com.cylelor.dafang.networks.models

class ShareInfo {
    var type: String = ""
    var content:String = ""
    var title: String = ""
    var icon: String = ""
    var url: String = ""
}
