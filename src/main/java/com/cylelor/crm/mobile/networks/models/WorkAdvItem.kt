/*
 * Mutable holder of one module entry's strings, each starting empty.
 */
package com.cylelor.crm.mobile.networks.models

class WorkAdvItem {
    var icon = ""
    var module = ""
    var title = ""
    var subtitle = ""
    var direct = ""
    var new = ""
    var updated: String = ""
}
