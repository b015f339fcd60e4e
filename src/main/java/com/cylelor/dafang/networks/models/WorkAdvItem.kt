/*
 * Holds one module entry's strings, each mutable and empty by default.
 */
package com.cylelor.dafang.networks.models

class WorkAdvItem {
    var module = ""
    var title = ""
    var subtitle = ""
    var icon = ""
    var direct = ""
    var new = ""
    var updated = ""
}
