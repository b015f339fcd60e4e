/*
 * Groups module entries, a notice string and home page report items.
 */
package com.cylelor.dafang.networks.models

class WorkAdv {
    val modules: MutableList<WorkAdvItem> = ArrayList()
    val notice = ""
    val homePageReport: MutableList<WorkMessageItem> = ArrayList()
}
